/*
 * Thin pass-through over a CommonApi. Each method hands its arguments, unchanged and in the same
 * order, to the CommonApi method of the same name and returns that Observable as is. Threading,
 * error handling and subscription are left to the caller.
 */
package com.hl.http.api;

import com.oblenix.door_push.http.DoorResult;
import com.oblenix.door_push.http.ResultRecord;
import com.hl.http.entity.BaseResponse;
import com.hl.update.AppVersion;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

public class CommonApiService  {

    /**
     * Protected so subclasses can reach endpoints that have no wrapper here. A null given to the
     * constructor is not checked and only fails on the first call.
     */
    protected CommonApi mService;

    public CommonApiService(CommonApi api) {
        mService = api;
    }

    public Observable<DoorResult> doorList(String appid) {
        return mService.doorList(appid);
    }
    public Observable<ResultRecord> getOpenRecord(String appid) {
        return mService.getOpenRecord(appid);
    }

    public Observable<BaseResponse> verifyLogin(String appid,String telphone,String idnumber) {
        return mService.verifyLogin(appid,telphone,idnumber);
    }
    public Observable<BaseResponse> sendVerifySMS(String weixin,String tel , String IDNumber) {
        return mService.sendVerifySMS(weixin,tel,IDNumber);
    }
    /**
     * All seven arguments are Strings, so swapping two of them still compiles; the order must
     * match CommonApi.login exactly.
     */
    public Observable<BaseResponse> login(String appid,String IDNumber,String Telephone,String verifycode,String notifyid,String questId,String phonetype) {
        return mService.login(appid, IDNumber,Telephone,verifycode,notifyid,questId,phonetype);
    }

    public Observable<AppVersion> getNewAppVersion() {
        return mService.getNewAppVersion();
    }
    public Observable<ResponseBody> downloadApp(String url) {
        return mService.downloadApp(url);
    }
}
