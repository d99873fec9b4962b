/*
 * Retrofit service interface for the door-access backend. Each method issues a GET to a relative
 * path, resolved against the base URL of the Retrofit instance that builds it, and adds its
 * arguments as query parameters. Replies arrive as RxJava Observables and are parsed into
 * BaseResponse, AppVersion, DoorResult or ResultRecord. The download method is the exception: it
 * returns the raw body. CommonApiService wraps an instance and forwards calls to it one to one.
 */
package com.hl.http.api;

import com.oblenix.door_push.http.DoorResult;
import com.oblenix.door_push.http.ResultRecord;
import com.hl.http.entity.BaseResponse;
import com.hl.update.AppVersion;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface CommonApi {
    /**
     * 发送验证码
     */
    @GET("Ancor/SendVerifyCode.aspx")
    Observable<BaseResponse> sendVerifySMS(@Query("weixin") String weixin, @Query("tel") String tel, @Query("IDNumber") String IDNumber);
    /**
     * 使用验证码试图登录
     */
    @GET("Ancor/CheckVerifyCode.aspx")
    Observable<BaseResponse> login(@Query("appid") String appid,
                             @Query("IDNumber") String IDNumber,
                             @Query("Telephone") String Telephone,
                             @Query("verifycode") String verifycode,
                             @Query("notifyid") String notifyid,
                             @Query("questId") String questId,
                             @Query("phonetype") String phonetype);



    /**
     * 获取最新版本号
     */
    @GET("Ancor/CheckUpdate.aspx?UpdateMark=AndroidDoorTalk")
    Observable<AppVersion> getNewAppVersion();


    @GET
    Observable<ResponseBody> downloadApp(@Url String url);

    /**
     * 获取设备列表
     */
    @GET("Ancor/GetDoorList.aspx")
    Observable<DoorResult> doorList(@Query("appid") String appid);

    /**
     * 获取开门记录
     */
    @GET("Ancor/GetOpenRecord.aspx")
    Observable<ResultRecord> getOpenRecord(@Query("appid") String appid);

    /**
     * 验证是否登录
     */
    @GET("Ancor/CheckBindAppID.aspx")
    Observable<BaseResponse> verifyLogin(@Query("appid") String appid,@Query("telphone") String telphone,@Query("idnumber") String idnumber);
}
