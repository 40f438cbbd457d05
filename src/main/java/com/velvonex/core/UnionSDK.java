/*
 * Singleton facade the game calls for init, login, logout, pay, exit and lifecycle events. init
 * fills SdkInfo and DeviceInfo and loads the IReflex screen implementation by class name. login,
 * pay and exit all call through that implementation, so they need init first. Screens answer
 * through the public static callbacks: login and pay store the game's callback there, while exit
 * stores a wrapper that broadcasts before forwarding. Most lifecycle hooks send a broadcast named
 * after the event, and logout works off the stored is_login preference.
 */
package com.velvonex.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velvonex.core.common.bean.DeviceInfo;
import com.velvonex.core.common.bean.PayInfo;
import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.httpServer.AccountHttpHelper;
import com.velvonex.core.httpServer.PayHttpHelper;
import com.velvonex.core.interfaces.ExitCallBack;
import com.velvonex.core.interfaces.IReflex;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.server.pay.PayManager;
import com.velvonex.core.server.push.PushManager;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.PreferenceUtil;

import java.util.Map;

/**
 * The SDK's entry point. Its screens are reached through IReflex, and they answer through the
 * static inner callbacks that each call sets.
 */
public class UnionSDK {

    /**
     * Static so that other classes can answer the pending login without the instance; each login
     * call replaces the previous callback.
     */
    public static UnionCallBack<LoginResponse> sLoginInnerCallback;
    public static UnionCallBack sPayInnerCallback;
    /**
     * Holds the wrapper built by exit, not the game's own callback.
     */
    public static ExitCallBack sExitInnerCallback;

    private static UnionSDK sInstance;

    private IReflex mReflex;
    private UnionCallBack mLogoutCallBack;
    private UnionUserInfo mUnionUserInfo;

    private UnionSDK() {
    }

    /**
     * Lazily created and synchronized, so concurrent first calls share one instance.
     */
    public static synchronized UnionSDK getInstance() {
        if (sInstance == null) {
            sInstance = new UnionSDK();
        }
        return sInstance;
    }

    public void setLogoutCallBack(UnionCallBack logoutCallBack) {
        mLogoutCallBack = logoutCallBack;
    }

    /**
     * Starts the analysis service, fetches the notices and the exit push list, and answers with
     * the server's answer to the activation.
     */
    public void init(Activity activity, UnionCallBack unionCallBack) {
        Context context = activity.getApplicationContext();
        SdkInfo.getInstance().init(context);
        DeviceInfo.getInstance().init(context);
        try {
            // The implementation is created by reflection from IReflex.IMPL_CLASS. If that class
            // is missing or cannot be instantiated, the game gets onFailure with the exception
            // text and neither the service nor the requests start.
            mReflex = (IReflex) Class.forName(IReflex.IMPL_CLASS).newInstance();
        } catch (ReflectiveOperationException e) {
            LogUtil.e("UnionSDK init " + e);
            unionCallBack.onFailure(e.toString());
            return;
        }
        mReflex.startService(activity);
        new PushManager().requestPushInfo();
        // The game's callback goes straight to the activation request, so its answer is the
        // activation's answer. Push info is requested without waiting for it.
        AccountHttpHelper.getInstance().activate(SdkInfo.getInstance().parameters(), unionCallBack);
    }

    public void login(Activity activity, UnionCallBack<LoginResponse> unionCallBack) {
        sLoginInnerCallback = unionCallBack;
        mReflex.invokeMain(activity, null);
    }

    /**
     * Keeps the user only for pay, which passes it to PayManager and the payment screen; the
     * activity is not used.
     */
    public void onLoginRsp(Activity activity, UnionUserInfo unionUserInfo) {
        mUnionUserInfo = unionUserInfo;
    }

    /**
     * Ends the login; the next login opens on the account tab.
     */
    public void logout(Activity activity) {
        // Both branches call mLogoutCallBack, so setLogoutCallBack must have been called first.
        if (!PreferenceUtil.getBoolean(activity, "is_login")) {
            mLogoutCallBack.onFailure("未登录");
            return;
        }
        PreferenceUtil.putBoolean(activity, "is_login", false);
        PreferenceUtil.putBoolean(activity, "is_show_login_tab", true);
        mLogoutCallBack.onSuccess(null);
    }

    /**
     * A payment-restricted player gets the anti-addiction dialog and a failure; anyone else the
     * payment page.
     */
    public void pay(final Activity activity, final PayInfo payInfo, final UnionCallBack unionCallBack) {
        // Stored before the anti-addiction check, so it refers to this payment from the start,
        // whatever the check answers.
        sPayInnerCallback = unionCallBack;
        Map<String, Object> parameters = SdkInfo.getInstance().parameters();
        // SdkInfo.parameters returns a fresh map, so adding the token here does not leak into
        // other requests.
        parameters.put("access_token", payInfo.getAccess_token());
        PayHttpHelper.getInstance().antiAddictionForPay(parameters, new UnionCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean restricted) {
                if (restricted) {
                    mReflex.invokeAntiAddictionDialog(activity);
                    unionCallBack.onFailure("payment restricted");
                } else {
                    // The payment and the current user are stored in PayManager before the payment
                    // screen opens.
                    PayManager.getInstance().setPayment(payInfo, mUnionUserInfo);
                    mReflex.invokePay(activity, mUnionUserInfo, payInfo);
                }
            }

            @Override
            public void onFailure(String msg) {
                unionCallBack.onFailure(msg);
            }
        });
    }

    public void exit(final Activity activity, final ExitCallBack exitCallBack) {
        // On exit, the wrapper sends the com.evdelix.onExit broadcast before telling the game;
        // continuing sends nothing.
        sExitInnerCallback = new ExitCallBack() {
            @Override
            public void onExitGame() {
                activity.sendBroadcast(new Intent("com.evdelix.onExit"));
                exitCallBack.onExitGame();
            }

            @Override
            public void onContinueGame() {
                exitCallBack.onContinueGame();
            }
        };
        mReflex.invokeExit(activity);
    }

    public void onResume(Activity activity) {
        activity.sendBroadcast(new Intent("com.evdelix.onResume"));
    }

    public void onPause(Activity activity) {
        activity.sendBroadcast(new Intent("com.evdelix.onPause"));
    }

    public void onStart(Activity activity) {
        LogUtil.d("UnionSDK onStart " + activity);
    }

    public void onStop(Activity activity) {
        activity.sendBroadcast(new Intent("com.evdelix.onStop"));
    }

    public void onDestroy(Activity activity) {
        LogUtil.d("UnionSDK onDestroy " + activity);
        // Guarded because mReflex is still null when init never ran or failed to load the
        // implementation.
        if (mReflex != null) {
            mReflex.stopService(activity);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("UnionSDK onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
    }
}
