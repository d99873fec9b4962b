/*
 * Copies Title, Content and Time from one JSON record into a notice that can only be read through
 * getters. Because optString is used, an absent key gives an empty string instead of an exception.
 */
package com.oblenix.door_push.entity;

import org.json.JSONObject;

/**
 * One notice of the centre, from RespNotice's Records.
 */
public class Notice {
    private String title;
    private String content;
    private String time;

    public static Notice newFromJSONObj(JSONObject obj) {
        Notice notice = new Notice();
        notice.title = obj.optString("Title");
        notice.content = obj.optString("Content");
        notice.time = obj.optString("Time");
        return notice;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
