/*
 * Adds the list of doors to the shared answer fields; the list is null when the answer has none.
 */
package com.oblenix.door_push.http;

import com.hl.http.entity.BaseResponse;

import java.util.List;

/**
 * GetDoorList's answer.
 */
public class DoorResult extends BaseResponse {
    private List<DeviceBean> doors;

    public List<DeviceBean> getDoors() {
        return doors;
    }
}
