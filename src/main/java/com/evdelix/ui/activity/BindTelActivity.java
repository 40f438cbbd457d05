/*
 * Binds a phone number to the current account in two steps: request an SMS code for the typed
 * number, then submit the number and the code. initView inflates the layout into the
 * BaseCloseActivity container, so initVariable, which looks widgets up in inflaterView, must run
 * after it. A 60-second CountDownTimer disables the request button and rewrites its label while it
 * counts, and onDestroy cancels it. isVerifyCodeBtnClick links the two steps: bindTel refuses to
 * send until a code has been requested.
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
import com.velvonex.core.db.UserDao;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.AccountManager;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.evdelix_res.R;

public class BindTelActivity extends BaseCloseActivity {

    private EditText telEtx;
    private EditText verificationCodeEtx;
    private Button getVerificationCodeBtn;
    private Button okBtn;

    private View inflaterView;

    /**
     * Set to true as soon as a code request is sent, whatever its result, and never reset, so one
     * request unlocks submitting for the rest of this activity's life.
     */
    private boolean isVerifyCodeBtnClick = false;

    private String tel;

    private AccountManager mAccountManager;

    /**
     * Runs 60,000 ms in 1,000 ms steps; the label shows whole seconds by integer division, so
     * 59,990 ms left shows 59.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            getVerificationCodeBtn.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            // Only this restores clickability after requestVerifyCode disabled it, so the button
            // stays inactive for the full minute even if the request failed.
            getVerificationCodeBtn.setClickable(true);
            getVerificationCodeBtn.setText("重新发送");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void initView() {
        super.initView();

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.evdelix_flyt_container);
        LayoutInflater layoutInflater = getLayoutInflater();
        inflaterView = layoutInflater.inflate(R.layout.evdelix_activity_bind_tel, null);
        frameLayout.addView(inflaterView);
    }

    @Override
    protected void initVariable() {
        super.initVariable();

        telEtx = (EditText) inflaterView.findViewById(R.id.evdelix_etx_bind_tel_tel);
        verificationCodeEtx = (EditText) inflaterView.findViewById(R.id.evdelix_etx_bind_tel_verification_code);
        getVerificationCodeBtn = (Button) inflaterView.findViewById(R.id.evdelix_btn_bind_tel_get_verification_code);
        okBtn = (Button) inflaterView.findViewById(R.id.evdelix_btn_bind_tel_ok);

        // Tag named like the "sdk_log_phone_success" event sent after a successful bind.
        okBtn.setTag("sdk_log_phone_yes");

        mAccountManager = new AccountManager();
    }

    /**
     * 点击事件监听
     */
    @Override
    protected void initListener() {
        super.initListener();
        okBtn.setOnClickListener(this);
        getVerificationCodeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id =  v.getId();
        if(id == getVerificationCodeBtn.getId()){
            requestVerifyCode();
        } else if (id == okBtn.getId()) {
            bindTel();
        }
    }

    /**
     * 绑定手机号
     */
    private void bindTel(){

        tel = telEtx.getText().toString();
        String verifyCode = verificationCodeEtx.getText().toString();

        // This branch fires only when both fields are empty; if just one is empty, the checks
        // below handle it.
        if (tel.isEmpty() && verifyCode.isEmpty()) {
            UiUtil.showShortToast(BindTelActivity.this, "请输入手机号～");
        } else if (!isVerifyCodeBtnClick) {
            UiUtil.showShortToast(BindTelActivity.this, "请先获取验证码～");
        }
        else if (UiUtil.validateTel(BindTelActivity.this, tel)
                && UiUtil.validateSmsCode(BindTelActivity.this, verifyCode)) {

            UserInfo userInfo = new UserInfo();
            // The account sent is the value UserDao returns for the CUR_ACCOUNT key.
            userInfo.setUserAccount(UserDao.getInstance(BindTelActivity.this).findPassword(UserDao.CUR_ACCOUNT));
            userInfo.setTelNum(tel);
            userInfo.setVerifyCode(verifyCode);

            mAccountManager.bindTel(userInfo, new UnionCallBack() {
                @Override
                public void onSuccess(Object o) {

                    UiUtil.showShortToastOnUiThread(BindTelActivity.this, "绑定手机号码成功");
                    ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_log_phone_success", BindTelActivity.this));
                    // Closes the screen only on success; on failure the user stays to correct the
                    // input.
                    finish();
                }

                @Override
                public void onFailure(String msg) {
                    UiUtil.showShortToastOnUiThread(BindTelActivity.this, msg);
                }
            });
        }
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode(){

        tel = telEtx.getText().toString();
        // An invalid number neither starts the timer nor sets the flag, so the button stays
        // usable.
        if (UiUtil.validateTel(BindTelActivity.this, tel)) {
            getVerificationCodeBtn.setClickable(false);
            countDownTimer.start();
            isVerifyCodeBtnClick = true;

            UserInfo userInfo = new UserInfo();
            userInfo.setTelNum(tel);
            // Only the number and the "bindTel" event are sent; no account is attached to this
            // request.
            userInfo.setUnionEvent("bindTel");

            mAccountManager.requestVerifyCode(userInfo, new UnionCallBack() {
                // Success needs no action, because the countdown and the flag were set before the
                // request went out.
                @Override
                public void onSuccess(Object o) {

                }

                @Override
                public void onFailure(String msg) {
                    UiUtil.showShortToastOnUiThread(BindTelActivity.this, msg);
                }
            });
        }
    }
}
