/*
 * Resets a forgotten password by phone. The user first requests an SMS code, which disables the
 * code button for a 60-second countdown, then submits phone, code and new password through
 * AccountManager. initView inflates the form into the base container, and initVariable looks its
 * widgets up from that inflated view, so initView has to run first. Clicks reach onClick and are
 * routed by view id, while the checkbox toggles new-password visibility through onCheckedChanged.
 * On success the screen finishes, opens FragmentContainerActivity with the phone number and
 * notifies observers of a success event.
 */
package com.evdelix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdelix.ui.Fragment.FragmentContainerActivity;
import com.evdelix.ui.base.BaseCloseActivity;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.AccountManager;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.evdelix_res.R;

public class ForgetPasswordActivity extends BaseCloseActivity implements CompoundButton.OnCheckedChangeListener {

    private String tel;
    private String newPassword;
    private String verifyCode;

    private TextView smsLoginTv;
    private Button okBtn;
    private Button getVerificationCodeBtn;
    private TextView notBindTelTv;
    private EditText newPasswordEtx;
    private EditText telEtx;
    private EditText verificationCodeEtx;
    private CheckBox passwordChk;

    private View inflaterView;
    private AccountManager mAccountManager;

    /**
     * Set once a code request passes phone validation and stays true for the life of this screen,
     * whether or not the request succeeds; forgetPassword refuses to submit until it is true.
     */
    private boolean isVerifyCodeBtnClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariable() {
        // Every lookup below goes through inflaterView, which initView fills; if this ran before
        // initView the lookups would throw a NullPointerException.
        super.initVariable();
        telEtx = inflaterView.findViewById(R.id.evdelix_etx_forget_password_tel);
        verificationCodeEtx = inflaterView.findViewById(R.id.evdelix_etx_forget_password_verification_code);
        newPasswordEtx = inflaterView.findViewById(R.id.evdelix_etx_forget_password_password);
        getVerificationCodeBtn = inflaterView.findViewById(R.id.evdelix_btn_forget_password_get_verification_code);
        okBtn = inflaterView.findViewById(R.id.evdelix_btn_forget_password_ok);
        notBindTelTv = inflaterView.findViewById(R.id.evdelix_tv_not_bind_tel);
        smsLoginTv = inflaterView.findViewById(R.id.evdelix_tv_sms_login);
        passwordChk = inflaterView.findViewById(R.id.evdelix_chk_password);


        // String tags attached to the clickable views; nothing in this class reads them back.
        okBtn.setTag("sdk_log_forgetpw_yes");
        notBindTelTv.setTag("sdk_log_forgetpw_nophone");
        smsLoginTv.setTag("sdk_log_forgetpw_codelog");


        mAccountManager = new AccountManager();
    }

    @Override
    protected void initView() {
        super.initView();
        FrameLayout frameLayout = findViewById(R.id.evdelix_flyt_container);
        LayoutInflater inflater = getLayoutInflater();
        // With a null root, the layout attributes on the inflated root are not applied; the
        // container supplies default layout params when addView attaches it.
        inflaterView = inflater.inflate(R.layout.evdelix_activity_forget_password, null);

        frameLayout.addView(inflaterView);

    }

    @Override
    protected void initListener() {
        super.initListener();
        smsLoginTv.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        getVerificationCodeBtn.setOnClickListener(this);
        notBindTelTv.setOnClickListener(this);
        // The checkbox gets both listeners; its clicks reach onClick but match no branch there,
        // and visibility is handled only in onCheckedChanged.
        passwordChk.setOnClickListener(this);
        passwordChk.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == smsLoginTv.getId()) {
            UiUtil.startActivity(this, SmsLoginActivity.class);
        } else if (id == okBtn.getId()) {
            forgetPassword();
        } else if (id == getVerificationCodeBtn.getId()) {
            requestVerifyCode();
        } else if (id == notBindTelTv.getId()) {
            noBindTel();
        }
    }

    private void noBindTel() {
        // The result is set before finish so the caller receives RESULT_OK; the container screen
        // then opens with FragmentType 5 and no account extra.
        setResult(RESULT_OK);
        finish();
        Intent intent = new Intent(ForgetPasswordActivity.this, FragmentContainerActivity.class);
        intent.putExtra("FragmentType", 5);
        startActivity(intent);
    }

    private void requestVerifyCode() {
        tel = telEtx.getText().toString();
        if (UiUtil.validateTel(this, tel)) {
            // The button is disabled and the countdown started only after phone validation passes,
            // so an invalid number leaves both untouched. The flag is set before the server
            // answers, so a failed request still unlocks submitting.
            getVerificationCodeBtn.setClickable(false);
            countDownTimer.start();
            isVerifyCodeBtnClick = true;
            UserInfo userInfo = new UserInfo();
            userInfo.setTelNum(tel);
            // The request is tagged with the union event "forgetPassword"; success needs no UI
            // change because the countdown is already running, and a failure only shows the server
            // message.
            userInfo.setUnionEvent("forgetPassword");
            mAccountManager.requestVerifyCode(userInfo, new UnionCallBack() {
                @Override
                public void onSuccess(Object data) {

                }

                @Override
                public void onFailure(String msg) {
                    UiUtil.showShortToastOnUiThread(ForgetPasswordActivity.this, msg);
                }
            });
        }
    }

    /**
     * 忘记密码
     */
    private void forgetPassword() {
        tel = telEtx.getText().toString();
        newPassword = newPasswordEtx.getText().toString();
        verifyCode = verificationCodeEtx.getText().toString();
        // This prompt fires only when phone and code are both empty; if either is filled, control
        // moves on to the request-flag check and then to the three validators.
        if (tel.isEmpty() && verifyCode.isEmpty()) {
            UiUtil.showShortToast(this, "请输入手机号～");

        } else if (!isVerifyCodeBtnClick) {
            UiUtil.showShortToast(this, "请先获取验证码～");
        } else if (UiUtil.validateTel(this, tel) && UiUtil.validatePassword(this, newPassword)
                && UiUtil.validateSmsCode(this, verifyCode)) {
            // The progress dialog is shown before the call, and both callbacks hide it, so either
            // outcome of the request clears it.
            UiUtil.showProgressDialog(this);
            UserInfo userInfo = new UserInfo();
            userInfo.setTelNum(tel);
            userInfo.setNewPassword(newPassword);
            userInfo.setVerifyCode(verifyCode);
            mAccountManager.forgetPassword(userInfo, new UnionCallBack() {
                @Override
                public void onSuccess(Object data) {
                    UiUtil.hideProgressDialog(ForgetPasswordActivity.this);
                    UiUtil.showShortToastOnUiThread(ForgetPasswordActivity.this, "修改密码成功,请重新登录");
                    // finish removes this screen before the next one starts; the container opens
                    // with FragmentType 4 and the phone number as account, and the success event
                    // then goes to the registered observers with this activity as payload.
                    finish();
                    Intent intent = new Intent(ForgetPasswordActivity.this, FragmentContainerActivity.class);
                    intent.putExtra("FragmentType", 4);
                    intent.putExtra("account", tel);
                    startActivity(intent);
                    ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_log_forgetpw_success", ForgetPasswordActivity.this));
                }

                @Override
                public void onFailure(String msg) {
                    UiUtil.hideProgressDialog(ForgetPasswordActivity.this);
                    UiUtil.showShortToastOnUiThread(ForgetPasswordActivity.this, msg);
                }
            });
        }
    }

    /**
     * A 60 000 ms countdown ticking every 1000 ms. onTick receives the remaining milliseconds, and
     * integer division shows whole seconds, so 59 980 ms shows 59. When it ends the button is
     * clickable again and shows the resend text.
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
        // Cancelled here so a running countdown cannot keep updating the button after the activity
        // is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == passwordChk.getId()) {
            UiUtil.setPasswordVisibility(isChecked, newPasswordEtx);
        }
    }

}
