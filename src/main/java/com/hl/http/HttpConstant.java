/*
 * Endpoint paths relative to BASE_URL, which HttpManager uses as the Retrofit base; the
 * update-check path carries its query string inline.
 */
package com.hl.http;

public interface HttpConstant {

    String BASE_URL = "https://www.door-service.example/";
    String SEND_SMS = "Ancor/SendVerifyCode.aspx";
    String APP_LOGIN = "Ancor/CheckVerifyCode.aspx";
    String CHECK_APPID = "Ancor/CheckBindAppID.aspx";
    String DOOR_LIST = "Ancor/GetDoorList.aspx";
    String OPEN_RECORD = "Ancor/GetOpenRecord.aspx";
    String GET_OPEN_DOOR_RECORD = "Ancor/SendVerifyCode.aspx";
    String OPEN_DOOR = "Ancor/PostOpenDoor.aspx";
    String GET_NEW_APP_VERION = "Ancor/CheckUpdate.aspx?UpdateMark=AndroidDoorTalk";
}
