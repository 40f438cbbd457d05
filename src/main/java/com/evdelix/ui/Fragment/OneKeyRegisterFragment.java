/*
 * Shows a one-key registration screen: AccountManager.getRegisterInfo supplies a ready-made
 * account and password, the user may fetch another pair or replace the password, and register
 * sends the pair to AccountManager.register and, on success, logs in with it through the host
 * activity's UnionCallBack. The account sits in a read-only label and the password in an edit
 * field that stays locked after a refresh until the clear button unlocks it. Static flags on
 * FragmentContainerActivity (isAccountFresh, isPasswordClear, isOneKeyRegister) are shared with
 * that activity and outlive any single instance of this fragment. getRegisterInfo casts the
 * attached context to Activity, so the host must be an activity.
 */
package com.evdelix.ui.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evdelix.ui.activity.ProtocolActivity;
import com.evdelix.ui.base.BaseFragment;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.db.AnalysisEventDao;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.AccountManager;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.evdelix_res.R;

public class OneKeyRegisterFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Root of the inflated layout that every lookup in initVariable searches; null until
     * onCreateView runs.
     */
    private View view;
    /**
     * A read-only label. The account only ever comes from getRegisterInfo.
     */
    private TextView accountTv;
    private EditText passwordEtx;
    private CheckBox agreementChk;
    private TextView agreementTv;
    private TextView registerInstructionTv;
    private Button registerBtn;
    private ImageButton accountFreshImgBtn;
    private ImageButton passwordClearImgBtn;
    private CheckBox passwordChk;
    private Context mContext;

    /**
     * Values read from the label and edit field at the moment register is clicked; nothing else in
     * this class reads them.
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
        view = inflater.inflate(R.layout.evdelix_fragment_one_key_register, container, false);
        return view;
    }

    @Override
    protected void initVariable() {
        accountTv = (TextView) view.findViewById(R.id.evdelix_tx_one_key_register_account);
        passwordEtx = (EditText) view.findViewById(R.id.evdelix_etx_one_key_register_password);
        agreementChk = (CheckBox) view.findViewById(R.id.evdelix_chk_agreement);
        agreementTv = (TextView) view.findViewById(R.id.evdelix_tv_protocol);
        registerInstructionTv = (TextView) view.findViewById(R.id.evdelix_tv_register_instruction);
        registerBtn = (Button) view.findViewById(R.id.evdelix_btn_at_once_register);
        accountFreshImgBtn = (ImageButton) view.findViewById(R.id.evdelix_imgBtn_account_fresh);
        passwordClearImgBtn = (ImageButton) view.findViewById(R.id.evdelix_imgBtn_password_clear);
        passwordChk = (CheckBox) view.findViewById(R.id.evdelix_chk_password);

        // Besides naming the view, the tags on the refresh and clear buttons serve as the keys
        // that freshAccount and clearPassword pass to AnalysisEventDao.deleteLast.
        accountFreshImgBtn.setTag("sdk_log_first_quickregister_refresh");
        passwordClearImgBtn.setTag("sdk_log_first_quickregister_delete");
        registerBtn.setTag("sdk_log_first_quickregister_register");

        mAccountManager = new AccountManager();
        // The cast requires a FragmentContainerActivity host; its callback later receives the
        // result of the login that follows a successful registration.
        unionCallBack = ((FragmentContainerActivity) getActivity()).getUnionCallBack();
    }

    @Override
    protected void initView() {
        // The visibility check box starts hidden and only appears once clearPassword runs; each
        // successful fetch in getRegisterInfo hides it again.
        passwordChk.setVisibility(View.GONE);

        // Starts the first fetch as soon as the view is set up, so the screen shows a generated
        // account and password once the request succeeds.
        getRegisterInfo();
    }

    @Override
    protected void initListener() {
        accountFreshImgBtn.setOnClickListener(this);
        passwordClearImgBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        // Only state changes of the check box are listened to; it has no click listener, so
        // onClick never sees it.
        passwordChk.setOnCheckedChangeListener(this);
        agreementTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == accountFreshImgBtn.getId()) {
            freshAccount();
        } else if (id == passwordClearImgBtn.getId()) {
            clearPassword();
        } else if (id == registerBtn.getId()) {
            register();
        } else if (id == agreementTv.getId()) {
            UiUtil.startActivity(getActivity(), ProtocolActivity.class);
        }
    }

    /**
     * The first press only sets the shared flag; on every later press while that flag stays true,
     * the newest analysis entry stored under this button's tag is deleted before the field is
     * cleared.
     */
    private void clearPassword() {
        LogUtil.d("isPasswordClear =" + FragmentContainerActivity.isPasswordClear);
        if (FragmentContainerActivity.isPasswordClear) {
            AnalysisEventDao analysisEventDao = AnalysisEventDao.getInstance(getActivity().getApplicationContext());
            analysisEventDao.deleteLast((String) passwordClearImgBtn.getTag());
        }
        FragmentContainerActivity.isPasswordClear = true;
        passwordEtx.setFocusableInTouchMode(true);
        passwordEtx.setText("");
        passwordEtx.setHint(R.string.evdelix_password_instruction);
        passwordEtx.setFocusableInTouchMode(true);
        passwordEtx.setCursorVisible(true);
        passwordEtx.setSelection(0);
        passwordClearImgBtn.setVisibility(View.GONE);
        // Checking the box fires onCheckedChanged when its state actually changes, which makes the
        // now empty password field display its text plainly.
        passwordChk.setVisibility(View.VISIBLE);
        passwordChk.setChecked(true);
    }

    /**
     * Checking the box and locking the field before the fetch means the refreshed password arrives
     * visible and cannot be edited until clearPassword runs; the flag handling matches
     * clearPassword, using the refresh button's tag.
     */
    private void freshAccount() {
        LogUtil.d("isAccountFresh =" + FragmentContainerActivity.isAccountFresh);
        passwordChk.setChecked(true);
        passwordEtx.setFocusableInTouchMode(false);
        passwordEtx.setCursorVisible(false);

        if (FragmentContainerActivity.isAccountFresh) {
            AnalysisEventDao analysisEventDao = AnalysisEventDao.getInstance(getActivity().getApplicationContext());
            analysisEventDao.deleteLast((String) accountFreshImgBtn.getTag());
        }
        FragmentContainerActivity.isAccountFresh = true;
        getRegisterInfo();
    }

    /**
     * The progress dialog is hidden directly in the callback, while widget changes and the toast
     * are posted with runOnUiThread so they run on the main thread whichever thread delivers the
     * callback.
     */
    private void getRegisterInfo() {
        UiUtil.showProgressDialog(mContext);
        mAccountManager.getRegisterInfo(new UnionCallBack<UserInfo>() {
            @Override
            public void onSuccess(final UserInfo userInfo) {
                UiUtil.hideProgressDialog(mContext);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A successful fetch fills both fields, shows the instruction text and
                        // clear button, and hides the visibility check box again, returning the
                        // screen to its generated-password state.
                        accountTv.setText(userInfo.getUserAccount());
                        passwordEtx.setText(userInfo.getPassword());
                        registerInstructionTv.setVisibility(View.VISIBLE);
                        passwordClearImgBtn.setVisibility(View.VISIBLE);
                        passwordChk.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(final String msg) {
                UiUtil.hideProgressDialog(mContext);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiUtil.showShortToast(mContext, msg);
                    }
                });
            }
        });
    }

    private void register() {
        // Registration needs the agreement box ticked; otherwise only a toast is shown and no
        // input is read.
        if (agreementChk.isChecked()) {
            account = accountTv.getText().toString();
            password = passwordEtx.getText().toString();
            if (UiUtil.validateInput(getActivity(), account, password)) {
                final UserInfo userInfo = new UserInfo();
                userInfo.setUserAccount(account);
                userInfo.setPassword(password);
                UiUtil.showProgressDialog(mContext);
                // On success the event is posted and the shared isOneKeyRegister flag set before
                // the same UserInfo is used to log in, whose outcome goes straight to the host's
                // callback with no handling here; a registration failure hides the dialog and
                // shows its message.
                mAccountManager.register(userInfo, new UnionCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        UiUtil.hideProgressDialog(mContext);
                        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_log_first_quickregister_success", mContext));
                        FragmentContainerActivity.isOneKeyRegister = true;
                        mAccountManager.login(mContext, userInfo, 1, unionCallBack);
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

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Logs the id and new state joined with no separator, then toggles password visibility for
        // the check box only.
        LogUtil.d("buttonView.getId() = " + buttonView.getId() + isChecked);
        if (buttonView.getId() == passwordChk.getId()) {
            UiUtil.setPasswordVisibility(isChecked, passwordEtx);
        }
    }
}
