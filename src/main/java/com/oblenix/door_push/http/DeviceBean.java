package com.oblenix.door_push.http;

import com.google.gson.annotations.SerializedName;

/**
 * A door of the account, as GetDoorList gives it: its P2P code, device and card ids, and a name.
 */
public class DeviceBean {
    @SerializedName("DevCode")
    private String devCode;
    @SerializedName("DevID")
    private String devID;
    @SerializedName("CardID")
    private String cardID;
    @SerializedName("DevName")
    private String devName;

    public String getDevCode() {
        return devCode;
    }

    public String getDevID() {
        return devID;
    }

    public String getCardID() {
        return cardID;
    }

    public String getDevName() {
        return devName;
    }
}
