package com.hl.http.entity;

/**
 * The fields that every answer of the web backend carries, under the names that the server sends:
 * errorcode 0 is success, any other value comes with errormsg.
 */
public class BaseResponse implements Entity {

    private int errorcode;
    private String errormsg;
    private boolean success;
    private String title;
    private String name;

    public int getErrorcode() {
        return errorcode;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }
}
