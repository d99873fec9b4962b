package com.oblenix.door_push.http;

import com.hl.http.entity.BaseResponse;
import com.oblenix.door_push.entity.CallRecord;

import java.util.List;

/**
 * getOpenRecord's answer: the records of the account's doors.
 */
public class ResultRecord extends BaseResponse {
    private List<CallRecord> records;
}
