/*
 * SMS-code login screen. The code button validates the phone number, disables itself for a
 * 60-second countdown and asks AccountManager for a code. The confirm button only checks that a
 * code was requested in this screen. Widgets come from the view inflated in initView, so initView
 * has to run before initVariable, and onDestroy cancels the countdown.
 */
package com.evdelix.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.evdelix.ui.base.BaseCloseActivity;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.AccountManager;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.evdelix_res.R;

public class SmsLoginActivity extends BaseCloseActivity {

    private String tel;
    private EditText telEtx;
    private EditText verificationCodeEtx;
    private Button getVerificationCodeBtn;
    private Button okBtn;

    private View inflaterView;

    private AccountManager mAccountManager;

    /**
     * Becomes true once a code request passes phone validation and stays true while the screen
     * lives, regardless of the server's answer.
     */
    private boolean isVerifyCodeBtnClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariable() {
        super.initVariable();
        telEtx = inflaterView.findViewById(R.id.evdelix_etx_sms_login_tel);
        verificationCodeEtx = inflaterView.findViewById(R.id.evdelix_etx_sms_login_verification_code);
        getVerificationCodeBtn = inflaterView.findViewById(R.id.evdelix_btn_sms_login_get_verification_code);
        okBtn = inflaterView.findViewById(R.id.evdelix_btn_sms_login_ok);

        mAccountManager = new AccountManager();
    }

    @Override
    protected void initView() {
        super.initView();
        FrameLayout frameLayout = findViewById(R.id.evdelix_flyt_container);
        LayoutInflater inflater = getLayoutInflater();
        inflaterView = inflater.inflate(R.layout.evdelix_activity_sms_login, null);

        frameLayout.addView(inflaterView);
    }

    @Override
    protected void initListener() {
        super.initListener();
        okBtn.setOnClickListener(this);
        getVerificationCodeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == getVerificationCodeBtn.getId()) {
            requestVerifyCode();
        } else if (id == okBtn.getId()) {
            smsLogin();
        }
    }

    private void requestVerifyCode() {
        tel = telEtx.getText().toString();
        if (UiUtil.validateTel(this, tel)) {
            // The button is disabled and the countdown started only for a valid number; the flag
            // is set before the request completes.
            getVerificationCodeBtn.setClickable(false);
            countDownTimer.start();
            isVerifyCodeBtnClick = true;
            UserInfo userInfo = new UserInfo();
            userInfo.setTelNum(tel);
            // The request carries the union event "forgetPassword", the same value the
            // forgotten-password screen sends.
            userInfo.setUnionEvent("forgetPassword");
            mAccountManager.requestVerifyCode(userInfo, new UnionCallBack() {
                @Override
                public void onSuccess(Object data) {

                }

                @Override
                public void onFailure(String msg) {
                    UiUtil.showShortToastOnUiThread(SmsLoginActivity.this, msg);
                }
            });
        }
    }

    private void smsLogin() {

        // With no code requested, the user is prompted to get one first; once the flag is set,
        // nothing is shown.
        if (!isVerifyCodeBtnClick) {
            UiUtil.showShortToast(this, "请先获取验证码～");
        }

    }

    /**
     * Counts 60 000 ms in 1000 ms steps. The remaining milliseconds divided by 1000 give whole
     * seconds on the button, so 45 200 ms shows 45. At the end the button is clickable again.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long l) {
            getVerificationCodeBtn.setText(l / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            getVerificationCodeBtn.setClickable(true);
            getVerificationCodeBtn.setText("重新发送");
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling keeps the timer from touching the button after the activity is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }


}
