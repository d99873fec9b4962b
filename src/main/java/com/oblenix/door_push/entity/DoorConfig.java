package com.oblenix.door_push.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The bound door, as RespBindDoor gives it: the P2P ids of the door and its centre, and the
 * address fields (district, building, unit, floor, room) that notices are filtered by.
 */
public class DoorConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private String centerID;
    private String devID;
    private String qh;
    private String dh;
    private String dyh;
    private String ch;
    private String fh;

    public static DoorConfig newFromJSONObj(JSONObject obj) {
        DoorConfig config = new DoorConfig();
        config.centerID = obj.optString("CenterID");
        config.devID = obj.optString("DevID");
        config.qh = obj.optString("QH");
        config.dh = obj.optString("DH");
        config.dyh = obj.optString("DYH");
        config.ch = obj.optString("CH");
        config.fh = obj.optString("FH");
        return config;
    }

    public String getCenterID() {
        return centerID;
    }

    public String getDevID() {
        return devID;
    }

    public String getQh() {
        return qh;
    }

    public String getDh() {
        return dh;
    }

    public String getDyh() {
        return dyh;
    }

    public String getCh() {
        return ch;
    }

    public String getFh() {
        return fh;
    }
}
