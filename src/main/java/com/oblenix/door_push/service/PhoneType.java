/*
 * Each constant pairs a code string with a lowercase maker name. getPhoneType returns the first
 * constant whose maker appears in Build.MANUFACTURER, and OTHER when none does.
 */
package com.oblenix.door_push.service;

import android.os.Build;

/**
 * The device maker, sent with the sign-in as phonetype.
 */
public enum PhoneType {
    OTHER("0", ""), HUAWEI("1", "huawei"), XIAOMI("2", "xiaomi"), OPPO("3", "oppo"), VIVO("4", "vivo"), MEIZU("5", "meizu");

    private final String typeCode;
    private final String maker;

    PhoneType(String typeCode, String maker) {
        this.typeCode = typeCode;
        this.maker = maker;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public static PhoneType getPhoneType() {
        String manufacturer = String.valueOf(Build.MANUFACTURER).toLowerCase();
        for (PhoneType type : values()) {
            // OTHER is skipped because its maker is empty and would match any name. For example,
            // "HUAWEI" lowercases to "huawei" and gives HUAWEI, code "1".
            if (type != OTHER && manufacturer.contains(type.maker)) {
                return type;
            }
        }
        return OTHER;
    }
}
