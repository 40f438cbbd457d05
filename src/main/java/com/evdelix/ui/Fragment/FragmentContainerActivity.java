/*
 * Hosts the login, registration, one-key login, one-key registration and customer-service
 * fragments behind a tab group. It picks the first fragment from the "FragmentType" intent extra,
 * or from a one-shot preference that forces account login. Tab clicks and new intents go through
 * switchFragment, which hides the current fragment and adds or shows the target in a single
 * container. The SDK's login callback is wrapped so fragments report through this activity:
 * success finishes it and, unless the login came straight from one-key registration, checks
 * whether a phone is bound. Static flags here are shared with the fragments and reset on each
 * creation.
 */
package com.evdelix.ui.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evdelix.ui.activity.BindTelInstructionActivity;
import com.evdelix.ui.activity.GameNoticeActivity;
import com.evdelix.ui.base.BaseFragment;
import com.evdelix.ui.base.BaseFragmentActivity;
import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.AccountManager;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.server.push.PushManager;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.PreferenceUtil;
import com.velvonex.evdelix_res.R;

import org.json.JSONArray;

public class FragmentContainerActivity extends BaseFragmentActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    public static final String USER_INFO = "user_info";
    /**
     * Shared with the quick-registration fragment, which sets each after its first refresh or
     * clear press; initVariable resets both to false.
     */
    public static boolean isAccountFresh;
    public static boolean isPasswordClear;
    /**
     * Set by the one-key registration flow before it logs in, so the wrapped success callback
     * skips the phone-binding check; that callback clears it again.
     */
    public static boolean isOneKeyRegister = false;
    private RadioGroup tabGroup;
    private RadioButton loginTabRbtn;

    public RadioButton getLoginTabRbtn() {
        return loginTabRbtn;
    }

    public RadioButton getServiceTabRbtn() {
        return serviceTabRbtn;
    }

    private RadioButton registerTabRbtn;
    private RadioButton serviceTabRbtn;
    private RadioButton oneKeyloginTabRbtn;
    /**
     * Fragment currently shown; it is null until the first switchFragment, which then has nothing
     * to hide.
     */
    private Fragment curFragment;
    private FragmentManager fragmentManager;
    private LoginFragment loginFragment;
    private BaseFragment oneKeyRegisterFragment;
    private RegisterFragment registerFragment;
    /**
     * Account and password on which the quick-tab choice is based, taken from the intent or from
     * the stored current account.
     */
    private UserInfo mUserInfo;
    /**
     * SDK-level login callback from UnionSDK.sLoginInnerCallback; it receives the final login
     * result and the back-press cancellation.
     */
    private UnionCallBack<LoginResponse> mUnionCallBack;
    private ServiceFragment serviceFragment;
    private OnekeyLoginFragment onekeyLoginFragment;
    /**
     * The window's root content view, shown in onResume and hidden in onPause.
     */
    private View content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("FragmentContainerActivity >>>>>>>>>>>>>>>>>>>>>>>onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evdelix_activity_container_fragment);
        // initVariable must run first, because initView and initListener use the views and
        // fragments it creates.
        initVariable();
        initView();
        initListener();

    }
    @Override
    protected void onResume() {
        super.onResume();
        content.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        content.setVisibility(View.INVISIBLE);
    }
    @Override
    protected void initView() {
        // Runs before the fragment is chosen, so any notice activity opens on top of this one.
        invokeGameNotice();
        // A missing extra defaults to 0, the quick login or register choice.
        int fragmentType = getIntent().getIntExtra("FragmentType", 0);
        // 需要显示账号登录页时，直接跳转到账号页面
        if (PreferenceUtil.getBoolean(this, "is_show_login_tab")) {
            PreferenceUtil.putBoolean(this, "is_show_login_tab", false);
            fragmentType = 4;
            // A findPassword lookup under CUR_ACCOUNT yields the current account name;
            // initVariable then uses that name as the key for its password.
            String account = UserDao.getInstance(this).findPassword(UserDao.CUR_ACCOUNT);
            loginFragment.setAccount(account);
        }
        // 判断界面跳转
        switch (fragmentType) {
            case 0:
                tabGroup.check(oneKeyloginTabRbtn.getId());
                if (mUserInfo.getPassword().isEmpty()) {
                    switchFragment(oneKeyRegisterFragment);    //快速注册
                } else {
                    switchFragment(onekeyLoginFragment);       //快速登录
                }
                break;
            case 1:
                tabGroup.check(oneKeyloginTabRbtn.getId());
                switchFragment(onekeyLoginFragment);       //快速登录
                break;
            case 2:
                tabGroup.check(oneKeyloginTabRbtn.getId());
                switchFragment(oneKeyRegisterFragment);    //快速注册
                break;
            case 3:
                tabGroup.check(registerTabRbtn.getId());
                switchFragment(registerFragment);          //普通注册
                break;
            case 4:
                tabGroup.check(loginTabRbtn.getId());
                switchFragment(loginFragment);             //账号登录
                break;
            case 5:
                tabGroup.check(serviceTabRbtn.getId());
                switchFragment(serviceFragment);           //客户服务
                break;
            default:
                break;
        }
    }

    private void invokeGameNotice() {
        //请求游戏公告
        JSONArray noticeInfo = new PushManager().getNoticeInfo();
        // A null or empty array means there is no notice; otherwise the array is passed on as a
        // JSON string extra.
        if (noticeInfo != null && noticeInfo.length() > 0) {
            Intent intent = new Intent();
            intent.setClass(this, GameNoticeActivity.class);
            intent.putExtra("notice_info", noticeInfo.toString());
            startActivity(intent);
        }
    }

    /**
     * 切换Fragment
     *
     * @param fragment
     */
    private void switchFragment(Fragment fragment) {

        // The one-key tab label follows whichever quick fragment is being shown.
        if (fragment == onekeyLoginFragment) {
            oneKeyloginTabRbtn.setText(R.string.evdelix_one_key_login);
        } else if (fragment == oneKeyRegisterFragment) {
            oneKeyloginTabRbtn.setText(R.string.evdelix_one_key_register);
        }

        // 检查Activity状态
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())
                && curFragment != fragment) {

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // 隐藏之前的Fragment
            if (curFragment != null) {
                fragmentTransaction.hide(curFragment);
            }

            // First display adds the fragment with commitAllowingStateLoss, so adding after state
            // is saved does not throw; later displays only show the hidden instance, which keeps
            // its views across tab switches.
            if (!fragment.isAdded()) {
                fragmentTransaction.add(R.id.evdelix_flyt_fragment_container, fragment).commitAllowingStateLoss();
            } else {
                fragmentTransaction.show(fragment).commit();
            }

            curFragment = fragment;
        }
    }

    @Override
    protected void initVariable() {
        // 初始化界面参数，接收相关参数
        mUnionCallBack = UnionSDK.sLoginInnerCallback;
        // The intent may carry a UserInfo; otherwise one is rebuilt from UserDao, and it stays
        // without account or password when no current account is stored.
        mUserInfo = (UserInfo) getIntent().getSerializableExtra(USER_INFO);

        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
            UserDao userDao = UserDao.getInstance(getApplicationContext());

            String userAccount = userDao.findPassword(UserDao.CUR_ACCOUNT);
            if (!userAccount.isEmpty()) {
                mUserInfo.setUserAccount(userAccount);
                mUserInfo.setPassword(userDao.findPassword(userAccount));
            }
        }
        content = findViewById(android.R.id.content);
        tabGroup = (RadioGroup) findViewById(R.id.evdelix_group_tab);
        loginTabRbtn = (RadioButton) findViewById(R.id.evdelix_rbtn_tab_login);
        registerTabRbtn = (RadioButton) findViewById(R.id.evdelix_rbtn_tab_register);
        oneKeyloginTabRbtn = (RadioButton) findViewById(R.id.evdelix_rbtn_tab_one_key_login);
        serviceTabRbtn = (RadioButton) findViewById(R.id.evdelix_rbtn_tab_service);
        loginTabRbtn.setTag("sdk_log_first_login");
        registerTabRbtn.setTag("sdk_log_first_nameregister");
        serviceTabRbtn.setTag("sdk_log_first_contect");
        oneKeyloginTabRbtn.setTag("sdk_log_first_quickregister");
        fragmentManager = this.getSupportFragmentManager();
        // Fresh fragment instances are made on every creation; switchFragment adds each to the
        // container on its first display.
        loginFragment = new LoginFragment();
        oneKeyRegisterFragment = new OneKeyRegisterFragment();
        registerFragment = new RegisterFragment();
        onekeyLoginFragment = new OnekeyLoginFragment();
        serviceFragment = new ServiceFragment();
        // Clears the shared press flags, so in a new session the first refresh or clear deletes no
        // stored event.
        isAccountFresh = false;
        isPasswordClear = false;

        // The remember-password preference is forced on each time this screen is created.
        PreferenceUtil.putBoolean(getApplicationContext(), "is_remember_password", true);
    }

    @Override
    protected void initListener() {
        // Posts sdk_log_first when no current account is stored, and sdk_log_second otherwise.
        if (UserDao.getInstance(this).findPassword(UserDao.CUR_ACCOUNT).isEmpty()) {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_log_first", this));
        } else {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_log_second", this));
        }
        // 初始化设置tab模式
        loginTabRbtn.setOnClickListener(this);
        registerTabRbtn.setOnClickListener(this);
        oneKeyloginTabRbtn.setOnClickListener(this);
        serviceTabRbtn.setOnClickListener(this);
        tabGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Checking the clicked tab keeps the radio group in step with the fragment and, when the
        // selection changes, fires onCheckedChanged, which hides the keyboard.
        tabGroup.check(id);
        if (id == loginTabRbtn.getId()) {
            switchFragment(loginFragment);
            // 快速登录界面点击账号登录，获取参数
            if (!onekeyLoginFragment.getUserAccount().isEmpty()) {
                loginFragment.setAccount(onekeyLoginFragment.getUserAccount());
                onekeyLoginFragment.setUserAccount("");
            }
        } else if (id == registerTabRbtn.getId()) {
            switchFragment(registerFragment);
        } else if (id == oneKeyloginTabRbtn.getId()) {
            // 判断快速登录走向
            if (mUserInfo.getPassword().isEmpty()) {
                switchFragment(oneKeyRegisterFragment);
            } else {
                switchFragment(onekeyLoginFragment);
            }
        } else if (id == serviceTabRbtn.getId()) {
            switchFragment(serviceFragment);
        }
    }

    // 逐层封装外部CallBack
    private UnionCallBack<LoginResponse> loginResponseUnionCallBack = new UnionCallBack<LoginResponse>() {
        @Override
        public void onSuccess(LoginResponse loginResponse) {
            // The SDK callback hears of the success first, then this activity finishes; the bind
            // check runs after that.
            mUnionCallBack.onSuccess(loginResponse);
            AccountManager accountManager = new AccountManager();
            final UserInfo userInfo = new UserInfo();
            // Only the account name is set, as that is all the bind check is given.
            userInfo.setUserAccount(loginResponse.getUnionUserAccount());
            finish();
            // A login right after one-key registration only clears the flag; any other login asks
            // whether the account has a phone bound and opens the binding instructions when it has
            // not.
            if (isOneKeyRegister) {
                isOneKeyRegister = false;
            } else {
                accountManager.checkBindTel(userInfo, new UnionCallBack<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isbind) {
                        if (!isbind){
                            startActivity(new Intent(FragmentContainerActivity.this, BindTelInstructionActivity.class));
                        }
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
            }
        }

        @Override
        public void onFailure(String msg) {
            mUnionCallBack.onFailure(msg);
        }
    };

    /**
     * Fragments log in through this wrapper rather than through the SDK callback directly.
     */
    public UnionCallBack<LoginResponse> getUnionCallBack() {
        return loginResponseUnionCallBack;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // 关闭软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs on every tab change so that a soft keyboard left open by the previous page is
        // closed.
        imm.hideSoftInputFromWindow(group.getWindowToken(), 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.d(this.getComponentName()+" onNewIntent");
        super.onNewIntent(intent);
        // A missing extra yields -1, which leaves the current page as it is; 0 cannot mark absence
        // here because it is a real type.
        int fragmentType = intent.getIntExtra("FragmentType", -1);
        if (fragmentType == -1)
            return;
        // Same mapping as initView, except that type 4 also fills the login page from the
        // "account" extra and the forced-login preference is not read.
        switch (fragmentType) {
            case 0:
                tabGroup.check(oneKeyloginTabRbtn.getId());
                if (mUserInfo.getPassword().isEmpty()) {
                    switchFragment(oneKeyRegisterFragment);    //快速注册
                } else {
                    switchFragment(onekeyLoginFragment);       //快速登录
                }
                break;
            case 1:
                tabGroup.check(oneKeyloginTabRbtn.getId());
                switchFragment(onekeyLoginFragment);       //快速登录
                break;
            case 2:
                tabGroup.check(oneKeyloginTabRbtn.getId());
                switchFragment(oneKeyRegisterFragment);    //快速注册
                break;
            case 3:
                tabGroup.check(registerTabRbtn.getId());
                switchFragment(registerFragment);          //普通注册
                break;
            case 4:
                tabGroup.check(loginTabRbtn.getId());
                switchFragment(loginFragment);             //账号登录
                loginFragment.setAccount(intent.getStringExtra("account"));
                break;
            case 5:
                tabGroup.check(serviceTabRbtn.getId());
                switchFragment(serviceFragment);           //客户服务
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Reports the cancellation as a failure with the message "onBackPressed" before the
        // activity closes; this is skipped when no SDK callback was set.
        if (mUnionCallBack != null) {
            mUnionCallBack.onFailure("onBackPressed");
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("FragmentContainerActivity >>>>>>>>>>>>>>>>>>>>>>>onDestroy");
    }
}
