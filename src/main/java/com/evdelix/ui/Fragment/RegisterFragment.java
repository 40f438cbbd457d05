/*
 * Registration screen that collects an account and password, insists the agreement box is ticked,
 * and registers through AccountManager before logging straight in with the same credentials.
 * BaseFragment drives setup: onCreateView keeps the inflated root in view, initVariable looks
 * widgets up from it and so must run afterwards, and initListener wires the clicks. A successful
 * registration chains into login, whose result goes to the host activity's UnionCallBack rather
 * than being handled here. Clicking the protocol text opens ProtocolActivity.
 */
package com.evdelix.ui.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.evdelix.ui.activity.ProtocolActivity;
import com.evdelix.ui.base.BaseFragment;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.AccountManager;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.evdelix_res.R;

public class RegisterFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private EditText accountEtx;
    private EditText passwordEtx;
    private CheckBox agreementChk;
    private TextView agreementTv;
    private Button registerBtn;
    private CheckBox passwordChk;

    private View view;

    private String account;
    private String password;

    private AccountManager mAccountManager;
    private UnionCallBack<LoginResponse> mUnionCallBack;
    /**
     * Set in onAttach and used inside the asynchronous register callbacks, so they still have a
     * context for the progress dialog and the toasts.
     */
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.evdelix_fragment_register, container, false);
        return view;
    }

    @Override
    protected void initVariable() {

        accountEtx = (EditText) view.findViewById(R.id.evdelix_etx_register_account);
        passwordEtx = (EditText) view.findViewById(R.id.evdelix_etx_register_password);
        agreementChk = (CheckBox) view.findViewById(R.id.evdelix_chk_agreement);
        agreementTv = (TextView) view.findViewById(R.id.evdelix_tv_protocol);
        registerBtn = (Button) view.findViewById(R.id.evdelix_btn_register);
        passwordChk = (CheckBox) view.findViewById(R.id.evdelix_chk_password);

        // Tag string follows the same naming as the "sdk_log_first_nameregister_success" event
        // sent after a successful registration.
        registerBtn.setTag("sdk_log_first_nameregister_register");
        mAccountManager = new AccountManager();
        // The cast requires the fragment to be hosted by FragmentContainerActivity; any other host
        // throws ClassCastException here. The callback is kept for the login that follows a
        // successful registration.
        mUnionCallBack = ((FragmentContainerActivity) getActivity()).getUnionCallBack();
    }

    @Override
    protected void initView() {}

    @Override
    protected void initListener() {
        registerBtn.setOnClickListener(this);
        passwordChk.setOnCheckedChangeListener(this);
        agreementTv.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView.getId() == passwordChk.getId()) {
            // Toggles whether the password field shows its text; only passwordChk is routed to
            // this branch.
            UiUtil.setPasswordVisibility(isChecked, passwordEtx);
        }
    }

    @Override
    public void onClick(View v) {
        // Base click handling runs first for every click, before the id dispatch.
        super.onClick(v);
        int id = v.getId();
        if (id == registerBtn.getId()) {
            register();
        } else if (id == agreementTv.getId()) {
            UiUtil.startActivity(getActivity(), ProtocolActivity.class);
        }
    }

    /**
     * 注册
     */
    private void register() {

        // While the agreement is unticked nothing is read or sent, and a toast is shown instead.
        if (agreementChk.isChecked()) {

            account = accountEtx.getText().toString();
            password = passwordEtx.getText().toString();

            // validateInput decides, and reports, whether the account and password are acceptable;
            // on false no request goes out and no progress dialog appears.
            if (UiUtil.validateInput(getActivity(), account, password)) {

                final UserInfo userInfo = new UserInfo();
                userInfo.setUserAccount(account);
                userInfo.setPassword(password);

                // Both callbacks hide this dialog, so every path after the request closes it.
                UiUtil.showProgressDialog(getActivity());

                mAccountManager.register(userInfo, new UnionCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_log_first_nameregister_success", mContext));
                        UiUtil.hideProgressDialog(mContext);
                        UiUtil.showLongToastOnUiThread(mContext, R.string.evdelix_register_success);

                        // Reuses the userInfo just registered so the user is logged in without
                        // typing again; the login outcome is reported only through the host's
                        // mUnionCallBack.
                        mAccountManager.login(mContext, userInfo, 1, mUnionCallBack);

                    }
                    @Override
                    public void onFailure(String msg) {
                        UiUtil.hideProgressDialog(mContext);
                        UiUtil.showShortToastOnUiThread(mContext, msg);
                    }
                });
            }
        } else {
            UiUtil.showShortToast(mContext, "必须同意用户协议哦～");
        }
    }
}
