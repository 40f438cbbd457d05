/*
 * Drives the password login screen: it reads account and password from two edit fields, checks
 * them with UiUtil.validateInput, and sends them to AccountManager.login, passing the outcome on
 * to the UnionCallBack that the hosting FragmentContainerActivity supplies. The view from
 * onCreateView must exist before initVariable binds the widgets, and initVariable must run before
 * initListener or onClick, which compare ids against those widget fields. An account handed in
 * through setAccount before the widgets exist is kept in the field and written into the edit field
 * by initView. A fixed credential pair shows a debug dialog instead of logging in.
 */
package com.evdelix.ui.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.evdelix.ui.activity.ForgetPasswordActivity;
import com.evdelix.ui.base.BaseFragment;
import com.velvonex.core.common.bean.DeviceInfo;
import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.AccountManager;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.evdelix_res.R;

public class LoginFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Root of the inflated layout; every findViewById in initVariable searches it, so it stays
     * null until onCreateView runs.
     */
    private View view;
    private TextView forgetAccountTv;
    private TextView forgetPasswordTv;
    private Button enterGameBtn;
    private CheckBox passwordChk;
    private EditText accountEtx;
    private EditText passwordEtx;
    private Context mContext;

    /**
     * Holds the last account read from the input, or a value handed in through setAccount for
     * prefilling; password is overwritten on each enter-game click.
     */
    private String account;
    private String password;

    private AccountManager mAccountManager;
    private UnionCallBack<LoginResponse> unionCallBack;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.evdelix_fragment_login, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initVariable() {
        forgetAccountTv = (TextView) view.findViewById(R.id.evdelix_tv_forget_account);
        forgetPasswordTv = (TextView) view.findViewById(R.id.evdelix_tv_forget_password);
        enterGameBtn = (Button) view.findViewById(R.id.evdelix_btn_enter_game);
        passwordChk = (CheckBox) view.findViewById(R.id.evdelix_chk_password);
        accountEtx = (EditText) view.findViewById(R.id.evdelix_etx_login_account);
        passwordEtx = (EditText) view.findViewById(R.id.evdelix_etx_login_password);

        // Each tag attaches an event name string to its view; no code in this class reads them
        // back.
        enterGameBtn.setTag("sdk_log_first_login_in");
        forgetAccountTv.setTag("sdk_log_first_login_forgetname");
        forgetPasswordTv.setTag("sdk_log_first_login_forgetpw");

        mAccountManager = new AccountManager();
        // The cast requires the host activity to be a FragmentContainerActivity; its callback
        // receives every login result from this screen.
        unionCallBack = ((FragmentContainerActivity) getActivity()).getUnionCallBack();
    }

    @Override
    protected void initView() {
        // Applies an account handed in through setAccount before the edit field existed; the
        // cursor goes after the last character, so for "abc" the selection index is 3.
        if (account != null) {
            accountEtx.setText(account);
            accountEtx.setSelection(account.length());
        }
    }

    @Override
    protected void initListener() {
        forgetAccountTv.setOnClickListener(this);
        forgetPasswordTv.setOnClickListener(this);
        enterGameBtn.setOnClickListener(this);

        // The check box gets both listeners: a click reaches onClick, which passes it to
        // super.onClick while none of the branches there compare against the check box, and a
        // state change toggles password visibility.
        passwordChk.setOnClickListener(this);
        passwordChk.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        // Switches the host activity to its service tab by replaying a click on that tab's button,
        // rather than opening a screen here.
        if (id == forgetAccountTv.getId()) {
            FragmentContainerActivity activity = ((FragmentContainerActivity) getActivity());
            activity.onClick(activity.getServiceTabRbtn());
        } else if (id == forgetPasswordTv.getId()) {
            startActivity(new Intent(getActivity(), ForgetPasswordActivity.class));
        } else if (id == enterGameBtn.getId()) {
            // The enter-game click first tries the debug dialog; only when the input is not the
            // fixed pair does a real login start.
            if (!showApkInfo())
                login();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == passwordChk.getId()) {
            UiUtil.setPasswordVisibility(isChecked, passwordEtx);
        }
    }

    /**
     * Returns true and shows a dialog listing app id, SDK version, app version code, system
     * version and IMEI when both fields equal the literal compared below; otherwise returns false
     * with no dialog, though account and password are still updated from the fields.
     */
    private boolean showApkInfo() {
        account = accountEtx.getText().toString();
        password = passwordEtx.getText().toString();
        if (account.equals("######") && password.equals("######")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("AppId = " + SdkInfo.getInstance().getAppId() + "\nSdkVersion = " + SdkInfo.getInstance().getSdkVersion() + "\napplication_version = " + DeviceInfo.getInstance().getVersionCode() + "\nSystemVersion = " + DeviceInfo.getInstance().getSystemVersion() + "\nIMEI = " + DeviceInfo.getInstance().getIMEI());
            builder.setTitle("Debug info");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
            return true;
        }
        return false;
    }

    private void login() {
        account = accountEtx.getText().toString();
        password = passwordEtx.getText().toString();
        // Nothing is sent when validateInput rejects the pair; the checks and any message are left
        // to UiUtil.
        if (UiUtil.validateInput(getActivity(), account, password)) {
            final UserInfo userInfo = new UserInfo();
            userInfo.setUserAccount(account);
            userInfo.setPassword(password);

            UiUtil.showProgressDialog(getActivity());
            // The literal 1 is passed to AccountManager.login unchanged; the success path posts
            // the first-login event, shows a toast, then forwards the response, while failure only
            // forwards the message.
            mAccountManager.login(getActivity(), userInfo, 1, new UnionCallBack<LoginResponse>() {
                @Override
                public void onSuccess(LoginResponse loginResponse) {
                    ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_log_first_login_success", mContext));
                    UiUtil.showShortToastOnUiThread(mContext, R.string.evdelix_login_success);
                    unionCallBack.onSuccess(loginResponse);
                }

                @Override
                public void onFailure(String msg) {
                    unionCallBack.onFailure(msg);
                }
            });
        }
    }

    /**
     * Before initVariable has bound the edit field only the field is stored; once the field exists
     * its text and cursor are updated at once.
     */
    public void setAccount(String account) {
        this.account = account;
        if (accountEtx != null) {
            accountEtx.setText(account);
            accountEtx.setSelection(account.length());
        }
    }
}
