/*
 * Drives the quick-registration screen, whose layout depends on a stored "ab_test" value. When no
 * value is stored yet, it first asks AccountManager for one and saves it. It then fetches an
 * account and password from AccountManager.getRegisterInfo. When the value is "1", the fetched
 * password stays visible with a delete button and B event names are used; otherwise the password
 * field is cleared for the user to type and A names are used. Registering posts the account and
 * password, then logs in through the callback the host FragmentContainerActivity supplies, while
 * static flags on that activity track repeated refresh and clear presses.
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
import com.velvonex.core.utils.PreferenceUtil;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.evdelix_res.R;

public class AbtestOneKeyRegisterFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View view;
    /**
     * Set in onAttach and used by every dialog, toast and preference call; getRegisterInfo casts
     * it to Activity, so the host must be an Activity.
     */
    private Context mContext;
    private TextView accountTv;
    private EditText passwordEtx;
    private CheckBox agreementChk;
    private TextView agreementTv;
    private TextView registerInstructionTv;
    private Button registerBtn;
    private AccountManager mAccountManager;
    private ImageButton accountFreshImgBtn;
    private ImageButton passwordClearImgBtn;
    private CheckBox passwordChk;
    /**
     * Snapshot of the two fields, taken when register is tapped.
     */
    private String account;
    private String password;
    /**
     * Wrapped login callback from the host, passed to AccountManager.login after a successful
     * registration so the host can forward the result and finish.
     */
    private UnionCallBack<LoginResponse> unionCallBack;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.evdelix_fragment_one_key_register, container, false);
        return view;
    }

    @Override
    protected void initVariable() {
        // 初始化控件
        accountTv = (TextView) view.findViewById(R.id.evdelix_tx_one_key_register_account);
        passwordEtx = (EditText) view.findViewById(R.id.evdelix_etx_one_key_register_password);
        agreementChk = (CheckBox) view.findViewById(R.id.evdelix_chk_agreement);
        agreementTv = (TextView) view.findViewById(R.id.evdelix_tv_protocol);
        registerInstructionTv = (TextView) view.findViewById(R.id.evdelix_tv_register_instruction);
        registerBtn = (Button) view.findViewById(R.id.evdelix_btn_at_once_register);
        accountFreshImgBtn = (ImageButton) view.findViewById(R.id.evdelix_imgBtn_account_fresh);
        passwordClearImgBtn = (ImageButton) view.findViewById(R.id.evdelix_imgBtn_password_clear);
        passwordChk = (CheckBox) view.findViewById(R.id.evdelix_chk_password);
        mAccountManager = new AccountManager();
        // Casts the host, so this fragment works only inside FragmentContainerActivity; any other
        // host throws ClassCastException.
        unionCallBack = ((FragmentContainerActivity) getActivity()).getUnionCallBack();
    }

    @Override
    protected void initView() {
        // 初始化控件
        passwordChk.setVisibility(View.GONE);
        // An empty stored "ab_test" value means no variant has been saved yet, so abTest fetches
        // and saves one before loading register info; later launches reuse the saved value and
        // skip that request.
        if (PreferenceUtil.getString(mContext, "ab_test").equals("")) {
            abTest();
        } else {
            getRegisterInfo();
        }

    }

    @Override
    protected void initListener() {
        // 设置控件监听
        accountFreshImgBtn.setOnClickListener(this);
        passwordClearImgBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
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

    private void clearPassword() {
        LogUtil.d("isPasswordClear =" + FragmentContainerActivity.isPasswordClear);
        // When the flag is already set, the most recent stored analytics event keyed by this
        // button's tag is deleted; the first press, with the flag still false, deletes nothing.
        if (FragmentContainerActivity.isPasswordClear){
            AnalysisEventDao analysisEventDao = AnalysisEventDao.getInstance(getActivity().getApplicationContext());
            analysisEventDao.deleteLast((String) passwordClearImgBtn.getTag());
        }
        FragmentContainerActivity.isPasswordClear = true;
        // Makes the field editable again after freshAccount disabled touch focus, and puts the
        // cursor at the start of the now empty text.
        passwordEtx.setFocusableInTouchMode(true);
        passwordEtx.setText("");
        passwordEtx.setHint(R.string.evdelix_password_instruction);
        passwordEtx.setFocusableInTouchMode(true);
        passwordEtx.setCursorVisible(true);
        passwordEtx.setSelection(0);
        passwordClearImgBtn.setVisibility(View.GONE);
        passwordChk.setVisibility(View.VISIBLE);
        // Checking the box fires onCheckedChanged when it was unchecked, which switches the
        // password to plain text.
        passwordChk.setChecked(true);

    }

    private void freshAccount() {
        LogUtil.d("isAccountFresh =" + FragmentContainerActivity.isAccountFresh);
        // Shows the password and locks the field against touch editing until clearPassword unlocks
        // it.
        passwordChk.setChecked(true);
        passwordEtx.setFocusableInTouchMode(false);
        passwordEtx.setCursorVisible(false);
        // Same rule as clearPassword: only presses after the first delete the latest event stored
        // under the refresh button's tag.
        if (FragmentContainerActivity.isAccountFresh){
            AnalysisEventDao analysisEventDao = AnalysisEventDao.getInstance(getActivity().getApplicationContext());
            analysisEventDao.deleteLast((String) accountFreshImgBtn.getTag());
        }
        FragmentContainerActivity.isAccountFresh = true;
        // Fetches a new account and password, which also reapplies the variant's layout.
        getRegisterInfo();
    }

    private void getRegisterInfo() {
        UiUtil.showProgressDialogOnUiThread(mContext);
        mAccountManager.getRegisterInfo(new UnionCallBack<UserInfo>() {
            @Override
            public void onSuccess(final UserInfo userInfo) {
                UiUtil.hideProgressDialogOnUiThread(mContext);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        accountTv.setText(userInfo.getUserAccount());
                        registerInstructionTv.setVisibility(View.VISIBLE);
                        // Variant "1" keeps the fetched password with its delete button and tags
                        // views with B event names; any other value clears the field and uses A
                        // names.
                        if (PreferenceUtil.getString(mContext, "ab_test").equals("1")) {
                            passwordEtx.setText(userInfo.getPassword());
                            passwordClearImgBtn.setVisibility(View.VISIBLE);
                            passwordChk.setVisibility(View.GONE);
                            setTagB();
                        } else {
                            passwordClearImgBtn.setVisibility(View.GONE);
                            passwordChk.setVisibility(View.VISIBLE);
                            clearPassword();
                            // clearPassword just set the flag to true; resetting it means this
                            // automatic clear does not count as a press, so the user's first real
                            // clear deletes no event.
                            FragmentContainerActivity.isPasswordClear = false;
                            setTagA();
                        }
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

    /**
     * Variant A sets no tag on the clear button because that button is hidden in this branch;
     * freshAccount and clearPassword read these tags back as keys when deleting events.
     */
    private void setTagA() {
        accountFreshImgBtn.setTag("sdk_log_first_A_quickregister_refresh");
        registerBtn.setTag("sdk_log_first_A_quickregister_register");
        passwordChk.setTag("sdk_log_first_A_quickregister_passwordvisual");
    }

    private void setTagB() {
        accountFreshImgBtn.setTag("sdk_log_first_B_quickregister_refresh");
        passwordClearImgBtn.setTag("sdk_log_first_B_quickregister_delete");
        registerBtn.setTag("sdk_log_first_B_quickregister_register");
        passwordChk.setTag("sdk_log_first_B_quickregister_passwordvisual");
    }

    private void register() {
        // Registration is refused with a toast unless the agreement box is checked.
        if (agreementChk.isChecked()) {
            // 注册
            account = accountTv.getText().toString();
            password = passwordEtx.getText().toString();
            // The account comes from the read-only text view and the password from the editable
            // field; validateInput decides whether both are acceptable before any request is made.
            if (UiUtil.validateInput(getActivity(), account, password)) {
                final UserInfo userInfo = new UserInfo();
                userInfo.setUserAccount(account);
                userInfo.setPassword(password);
                UiUtil.showProgressDialog(mContext);
                mAccountManager.register(userInfo, new UnionCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        UiUtil.hideProgressDialog(mContext);
                        // Under variant "1", notifyObservers turns this into
                        // sdk_log_first_B_quickregister_success.
                        notifyObservers("sdk_log_first_A_quickregister_success");
                        // Marks this login as following a one-key registration, so the host's
                        // success callback skips the phone-binding check and clears the flag.
                        FragmentContainerActivity.isOneKeyRegister = true;
                        // Logs in with the just-registered credentials; the result reaches the
                        // host's wrapped callback.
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

    private void abTest() {
        mAccountManager.abTest(new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                // Stores whatever the server returned as text; getRegisterInfo and notifyObservers
                // later compare it with "1".
                PreferenceUtil.putString(mContext, "ab_test", String.valueOf(o));
                getRegisterInfo();
            }

            @Override
            public void onFailure(String msg) {
                // On failure nothing is stored, so the next initView asks again, and the fields
                // stay empty.
                UiUtil.showShortToastOnUiThread(mContext, msg);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LogUtil.d("buttonView.getId() = " + buttonView.getId() + isChecked);
        // Only the password checkbox is handled; UiUtil.onClick receives the checkbox itself, tag
        // included.
        if (buttonView.getId() == passwordChk.getId()) {
            UiUtil.onClick(mContext, passwordChk);
            UiUtil.setPasswordVisibility(isChecked, passwordEtx);
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.d("onHiddenChanged = " + hidden);
        super.onHiddenChanged(hidden);
        // Each hide posts sdk_log_first_A, or sdk_log_first_B under variant "1"; showing the
        // fragment again posts nothing.
        if (hidden) {
            notifyObservers("sdk_log_first_A");
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.d("onDestroy");
        super.onDestroy();
        notifyObservers("sdk_log_first_A");
    }

    /**
     * Under variant "1", every capital A in the tag becomes B, so sdk_log_first_A becomes
     * sdk_log_first_B; any other stored value passes the tag through unchanged.
     */
    private void notifyObservers(String tag) {
        if (PreferenceUtil.getString(mContext, "ab_test").equals("1")) {
            ObserverManager.getInstance().notifyObservers(new EventMessage(tag.replaceAll("A", "B"), mContext));
            LogUtil.e(tag.replaceAll("A", "B"));
        } else {
            ObserverManager.getInstance().notifyObservers(new EventMessage(tag, mContext));
        }
    }
}
