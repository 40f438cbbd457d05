/*
 * Stateless builder of account requests. Each method starts from SdkInfo.parameters, adds the
 * UserInfo fields that request needs under the server's names, and passes the map and the caller's
 * callback to AccountHttpHelper. Only login does more: it turns a masked password into the stored
 * one. On the answer, it also updates the local account store, the is_login flag and the progress
 * dialog before forwarding the result.
 */
package com.velvonex.core.server.account;

import android.content.Context;

import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.httpServer.AccountHttpHelper;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.utils.PreferenceUtil;
import com.velvonex.core.utils.UiUtil;

import java.util.Map;

/**
 * Builds the parameters of each account request and hands them to AccountHttpHelper.
 */
public class AccountManager {

    /**
     * The quick-login screen sends this in place of the password stored for the account.
     */
    private static final String MASKED_PASSWORD = "★★★★★★";

    /**
     * On success the account and its password are stored and the account becomes the current
     * one. Either answer hides the progress dialog the screen showed; a refusal shows its message.
     */
    public void login(final Context context, UserInfo userInfo, int loginType, final UnionCallBack<LoginResponse> unionCallBack) {
        // Kept final for the callback, which writes into it after the network answer.
        final UserDao userDao = UserDao.getInstance(context);
        final String account = userInfo.getUserAccount();
        // If the screen sent the mask, the password is looked up in UserDao by account. Otherwise
        // the typed password is used, and that is what gets saved on success.
        final String password = MASKED_PASSWORD.equals(userInfo.getPassword())
                ? userDao.findPassword(account) : userInfo.getPassword();
        Map<String, Object> parameters = SdkInfo.getInstance().parameters();
        parameters.put("union_user_account", account);
        parameters.put("union_password_str", password);
        // login_type is passed through unchanged.
        parameters.put("login_type", loginType);
        AccountHttpHelper.getInstance().login(parameters, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                // The dialog is hidden first in both branches, before any saving or forwarding.
                UiUtil.hideProgressDialog(context);
                save(userDao, account, password);
                // The current account is kept as a row under UserDao.CUR_ACCOUNT, using the same
                // save as real accounts. After logging in as "a", the store holds a→password and
                // CUR_ACCOUNT→a.
                save(userDao, UserDao.CUR_ACCOUNT, account);
                // This flag is what UnionSDK.logout checks.
                PreferenceUtil.putBoolean(context, "is_login", true);
                unionCallBack.onSuccess(loginResponse);
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialog(context);
                // Shown through the UI-thread variant because this callback may arrive off the
                // main thread.
                UiUtil.showShortToastOnUiThread(context, msg);
                unionCallBack.onFailure(msg);
            }
        });
    }

    /**
     * Updates first and adds only when update returns false, so an account seen twice keeps one
     * row.
     */
    private static void save(UserDao userDao, String account, String password) {
        if (!userDao.update(account, password)) {
            userDao.add(account, password);
        }
    }

    /**
     * Unlike login, register saves nothing locally; the caller's callback gets the answer
     * directly.
     */
    public void register(UserInfo userInfo, UnionCallBack unionCallBack) {
        Map<String, Object> parameters = SdkInfo.getInstance().parameters();
        parameters.put("union_user_account", userInfo.getUserAccount());
        parameters.put("union_password_str", userInfo.getPassword());
        AccountHttpHelper.getInstance().register(parameters, unionCallBack);
    }

    /**
     * Only app_id is sent.
     */
    public void getRegisterInfo(UnionCallBack<UserInfo> unionCallBack) {
        AccountHttpHelper.getInstance().getRegisterInfo(SdkInfo.getInstance().parameters(), unionCallBack);
    }

    public void abTest(UnionCallBack unionCallBack) {
        AccountHttpHelper.getInstance().abTest(SdkInfo.getInstance().parameters(), unionCallBack);
    }

    /**
     * Only the account is sent; the callback's Boolean carries the server's answer.
     */
    public void checkBindTel(UserInfo userInfo, UnionCallBack<Boolean> unionCallBack) {
        Map<String, Object> parameters = SdkInfo.getInstance().parameters();
        parameters.put("union_user_account", userInfo.getUserAccount());
        AccountHttpHelper.getInstance().checkBindTel(parameters, unionCallBack);
    }

    public void bindTel(UserInfo userInfo, UnionCallBack unionCallBack) {
        Map<String, Object> parameters = SdkInfo.getInstance().parameters();
        parameters.put("union_user_account", userInfo.getUserAccount());
        parameters.put("tel_num", userInfo.getTelNum());
        parameters.put("verify_code", userInfo.getVerifyCode());
        AccountHttpHelper.getInstance().bindTel(parameters, unionCallBack);
    }

    /**
     * No account is sent; the phone number and the union_event name the request.
     */
    public void requestVerifyCode(UserInfo userInfo, UnionCallBack unionCallBack) {
        Map<String, Object> parameters = SdkInfo.getInstance().parameters();
        parameters.put("tel_num", userInfo.getTelNum());
        parameters.put("union_event", userInfo.getUnionEvent());
        AccountHttpHelper.getInstance().requestSMSCode(parameters, unionCallBack);
    }

    /**
     * Identified by phone number and code, whereas resetPassword needs the account and its current
     * password.
     */
    public void forgetPassword(UserInfo userInfo, UnionCallBack unionCallBack) {
        Map<String, Object> parameters = SdkInfo.getInstance().parameters();
        parameters.put("tel_num", userInfo.getTelNum());
        parameters.put("verify_code", userInfo.getVerifyCode());
        parameters.put("union_new_password_str", userInfo.getNewPassword());
        AccountHttpHelper.getInstance().forgetPassword(parameters, unionCallBack);
    }

    public void resetPassword(UserInfo userInfo, UnionCallBack unionCallBack) {
        Map<String, Object> parameters = SdkInfo.getInstance().parameters();
        parameters.put("union_user_account", userInfo.getUserAccount());
        parameters.put("union_password_str", userInfo.getPassword());
        parameters.put("union_new_password_str", userInfo.getNewPassword());
        AccountHttpHelper.getInstance().resetPassword(parameters, unionCallBack);
    }
}
