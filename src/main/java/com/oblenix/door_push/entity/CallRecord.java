/*
 * Reads one call's Name and Time from a JSON object into a pair exposed through getters only.
 * optString turns a missing key into an empty string, not null.
 */
package com.oblenix.door_push.entity;

import org.json.JSONObject;

/**
 * One call of the bound door, from RespCallRec's Records.
 */
public class CallRecord {
    private String name;
    private String time;

    public static CallRecord newFromJSONObj(JSONObject obj) {
        CallRecord record = new CallRecord();
        record.name = obj.optString("Name");
        record.time = obj.optString("Time");
        return record;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }
}
