/*
 * Changes the password of a known account. The user enters account, old password and new password,
 * and submitting sends all three through AccountManager. initView inflates the form into the base
 * container and initVariable looks its widgets up from that view, so initView must run first. On
 * success the screen finishes and FragmentContainerActivity opens with the account filled in. A
 * separate link opens ForgetPasswordActivity, and two checkboxes toggle the visibility of the two
 * password fields.
 */
package com.evdelix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.velvonex.core.utils.UiUtil;
import com.velvonex.evdelix_res.R;

public class ResetPasswordActivity extends BaseCloseActivity implements CompoundButton.OnCheckedChangeListener {

    private String account;
    private String oldPassword;
    private String newPassword;

    private EditText accountEtx;
    private EditText oldPasswordEtx;
    private EditText newPasswordEtx;
    private TextView forgetPasswordTv;
    private Button okBtn;
    private CheckBox newPasswordChk;
    private CheckBox oldPasswordChk;


    private View inflaterView;

    private AccountManager mAccountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        FrameLayout frameLayout = findViewById(R.id.evdelix_flyt_container);
        LayoutInflater inflater = getLayoutInflater();
        inflaterView = inflater.inflate(R.layout.evdelix_activity_reset_password, null);
        frameLayout.addView(inflaterView);
    }

    @Override
    protected void initVariable() {
        // All lookups go through inflaterView from initView; called earlier, they would fail with
        // a NullPointerException.
        super.initVariable();
        accountEtx = inflaterView.findViewById(R.id.evdelix_etx_reset_password_account);
        oldPasswordEtx = inflaterView.findViewById(R.id.evdelix_etx_reset_password_old_password);
        newPasswordEtx = inflaterView.findViewById(R.id.evdelix_etx_reset_password_new_password);
        forgetPasswordTv = inflaterView.findViewById(R.id.evdelix_tv_reset_password_forget_password);
        okBtn = inflaterView.findViewById(R.id.evdelix_btn_reset_password_ok);
        newPasswordChk = inflaterView.findViewById(R.id.evdelix_chk_password);
        oldPasswordChk = inflaterView.findViewById(R.id.evdelix_chk_old_password);


        // String tags on the two clickable views; nothing in this class reads them.
        okBtn.setTag("sdk_log_second_changepw_yes");
        forgetPasswordTv.setTag("sdk_log_second_changepw_forget");

        mAccountManager = new AccountManager();
    }

    @Override
    protected void initListener() {
        super.initListener();
        forgetPasswordTv.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        // The checkboxes are wired only for checked changes, not clicks, so they never reach
        // onClick.
        newPasswordChk.setOnCheckedChangeListener(this);
        oldPasswordChk.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == forgetPasswordTv.getId()) {
            // This activity stays open underneath; only a successful reset finishes it.
            startActivity(new Intent(this, ForgetPasswordActivity.class));
        } else if (id == okBtn.getId()) {
            resetPassword();
        }
    }

    private void resetPassword() {
        account = accountEtx.getText().toString();
        oldPassword = oldPasswordEtx.getText().toString();
        newPassword = newPasswordEtx.getText().toString();
        // validateInput checks the account and old password together, then validatePassword checks
        // the new password; && stops at the first failure, so the new password is not checked when
        // the first check fails.
        if (UiUtil.validateInput(this, account, oldPassword)
                && UiUtil.validatePassword(this, newPassword)) {
            // The old password goes into the password field and the new one into newPassword.
            UserInfo userInfo = new UserInfo();
            userInfo.setUserAccount(account);
            userInfo.setPassword(oldPassword);
            userInfo.setNewPassword(newPassword);
            mAccountManager.resetPassword(userInfo, new UnionCallBack() {
                @Override
                public void onSuccess(Object data) {
                    UiUtil.showShortToastOnUiThread(ResetPasswordActivity.this, R.string.evdelix_reset_password_success);
                    // finish runs before the container starts with FragmentType 4 and the entered
                    // account, the same target used after a successful forgotten-password reset.
                    finish();
                    Intent intent = new Intent(ResetPasswordActivity.this, FragmentContainerActivity.class);
                    intent.putExtra("FragmentType", 4);
                    intent.putExtra("account", account);
                    startActivity(intent);

                }

                @Override
                public void onFailure(String msg) {
                    UiUtil.showShortToastOnUiThread(ResetPasswordActivity.this, msg);
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each checkbox is matched by id to its own field, and a checked box passes true to
        // setPasswordVisibility for that field only.
        if (buttonView.getId() == newPasswordChk.getId()) {
            UiUtil.setPasswordVisibility(isChecked, newPasswordEtx);
        } else if (buttonView.getId() == oldPasswordChk.getId()) {
            UiUtil.setPasswordVisibility(isChecked, oldPasswordEtx);
        }
    }

}
