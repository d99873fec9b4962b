package com.oblenix.door_push.service;

/**
 * The signed-in account: the title the server gives (the address), the name, phone and ID number.
 */
public class LoginInfo {
    private final String title;
    private final String name;
    private final String tel;
    private final String idNumber;

    public LoginInfo(String title, String name, String tel, String idNumber) {
        this.title = title;
        this.name = name;
        this.tel = tel;
        this.idNumber = idNumber;
    }

    public String getAddress() {
        return title;
    }
}
