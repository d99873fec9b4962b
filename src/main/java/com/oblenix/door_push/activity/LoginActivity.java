/*
 * Runs an ID-number and phone login that uses an SMS verification code. Tapping the send-code view
 * requests an SMS and, on success, starts a one-second Handler countdown that keeps that view
 * disabled until the count is used up. Tapping log-in checks the three fields, sends them with the
 * push token and device id, then stores the returned profile in SPUtils and the shared service
 * before opening MainActivity. The countdown counter num is shared by the send-code callback and
 * the Handler, and onDestroy clears any pending ticks.
 */
package com.oblenix.door_push.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.oblenix.door_push.APP;
import com.oblenix.door_push.R;
import com.oblenix.door_push.activity.base.BaseActivity;
import com.oblenix.door_push.annotation.NoNeedLogin;
import com.oblenix.door_push.service.LoginInfo;
import com.oblenix.door_push.service.PhoneType;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.hl.http.BaseHttpObserver;
import com.hl.http.HttpManager;
import com.hl.http.entity.BaseResponse;
import com.hl.util.PromptTool;
import com.hl.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

@NoNeedLogin
public class LoginActivity extends BaseActivity{
    EditText ed_number;
    EditText ed_phone;
    TextView tv_send_code;
    private EditText ed_code;
    /**
     * Seconds left on the resend countdown; the Handler sets it back to 60 when it reaches 0, so
     * each countdown starts fresh.
     */
    int num =60;//倒计时
    private final static int CODE_TIME_DECREASE = 1;//验证码时间倒数
    /**
     * Each tick lowers num, shows it and posts the next tick one second later. Starting at 60, the
     * first tick shows (59) at once; the tick at 59 s shows (0); the tick at 60 s sees 0 and
     * enables the view again.
     */
    final Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what == CODE_TIME_DECREASE){
                if(num == 0){
                    tv_send_code.setText("获取验证码");
                    tv_send_code.setEnabled(true);
                    // This drops any extra queued tick so the finished countdown stays idle.
                    handler.removeMessages(CODE_TIME_DECREASE);
                    num = 60;
                }else{
                    num --;
                    tv_send_code.setText("("+num+")");
                    handler.sendEmptyMessageDelayed(CODE_TIME_DECREASE,1000);
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        TextView button =  findViewById(R.id.tv_log_in);
        ed_phone = findViewById(R.id.ed_phone);
        ed_number = findViewById(R.id.ed_number);
        ed_code  = findViewById(R.id.ed_code);
        tv_send_code  =  findViewById(R.id.tv_send_code);
        // Both fields must be filled before the SMS request is sent. The view is disabled and the
        // countdown started only in the success callback, so a failed request leaves it clickable.
        tv_send_code.setOnClickListener((view)->{
            String number =   ed_number.getText().toString().trim();
            String phone =  ed_phone.getText().toString().trim();
            if(TextUtils.isEmpty(number)){
                ToastUtil.i(getApplicationContext(), "请输入证件号");
                return;
            }
            if(TextUtils.isEmpty(phone)){
                ToastUtil.i(getApplicationContext(), "请输入手机号");
                return;
            }
            HttpManager.getInstance().getCommonApiService().sendVerifySMS(APP.getApp().getUniqueId(),phone,number)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseHttpObserver(getContext()) {
                        @Override
                        public void handleResponseData(BaseResponse data) {
                            ToastUtil.i(LoginActivity.this.mContext,"验证码发送成功");
                            tv_send_code.setEnabled(false);
                            handler.sendEmptyMessage(CODE_TIME_DECREASE);
                        }
                    });
        });
        // All three fields must be non-empty. The push token falls back to "default" when none is
        // stored, so only a stored empty token stops the login here. The unique id is sent both as
        // the unique id and as the device id.
        button.setOnClickListener((view)->{
            if(ed_number.getText().toString().trim().isEmpty()){
                ToastUtil.i(getApplicationContext(), "请输入证件号");
                return;
            }
            if( ed_phone.getText().toString().trim().isEmpty()){
                ToastUtil.i(getApplicationContext(), "请输入手机号");
                return;
            }
            if( ed_code.getText().toString().trim().isEmpty()){
                ToastUtil.i(getApplicationContext(), "请输入验证码");
                return;
            }
            String uniqueId = APP.getApp().getUniqueId();
            String number = ed_number.getText().toString().trim();
            String phone = ed_phone.getText().toString().trim();
            String code = ed_code.getText().toString().trim();
            String pushToken = SPUtils.getInstance().getString("push_token", "default");
            String deviceId = APP.getApp().getUniqueId();
            String typeCode = PhoneType.getPhoneType().getTypeCode();
            if(TextUtils.isEmpty(pushToken)){
                PromptTool.showToast(R.string.deng_lu_shi_bai);
                return;
            }
            HttpManager.getInstance().getCommonApiService().login(uniqueId,number,phone,code,pushToken,deviceId,typeCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseHttpObserver<BaseResponse>(getContext()) {
                        // The phone and ID number are read again from the fields, and title and
                        // name come from mResponse. The ID number is written with SPUtils' commit
                        // flag, so it is saved synchronously. finish() takes the login screen off
                        // the back stack.
                        @Override
                        public void handleResponseData(BaseResponse data) {
                            String phone = ed_phone.getText().toString().trim();
                            String number = ed_number.getText().toString().trim();
                            SPUtils.getInstance().put("TITLE",mResponse.getTitle());
                            SPUtils.getInstance().put("NAME",mResponse.getName());
                            SPUtils.getInstance().put("TEL",phone);
                            SPUtils.getInstance().put("IDNUMBER",number,true);
                            mService.setLoginInfo(new LoginInfo(mResponse.getTitle(), mResponse.getName(), phone, number));
                            startActivity(new Intent(LoginActivity.this.mContext, MainActivity.class));
                            finish();
                        }
                    });
        });
        // The test account is filled in on a debuggable build only.
        if (AppUtils.isAppDebug()) {
            ed_number.setText("13600000000");
            ed_phone.setText("13600000000");
            ed_code.setText("8888");
        }
    }

    /**
     * Dropping the pending countdown messages keeps the Handler from updating views after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }
}
