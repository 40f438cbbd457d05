/*
 * Adapts the union SDK to the channel API. init registers a logout listener and starts SDK init.
 * login gets an account and authorize code and reports them as a login response. onLoginRsp hands
 * the server's token and union uid back to the SDK. buy copies the stored token into each PayInfo,
 * so it relies on onLoginRsp having run first, and charge forwards to buy. Lifecycle and
 * activity-result events go to the SDK before the base class, and results reach IDispatcherCb as
 * numeric codes, with 0 for success.
 */
package prj.chameleon.chumeng;

import android.app.Activity;
import android.content.Intent;

import com.ijunhai.sdk.common.util.Log;
import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.PayInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.interfaces.ExitCallBack;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.JsonMaker;
import prj.chameleon.channelapi.SingleSDKChannelAPI;
import prj.chameleon.channelapi.UserInfo;

public class ChumengChannelAPI extends SingleSDKChannelAPI.SingleSDK {

    /**
     * Assigned at the end of init and passed to the SDK by onLoginRsp; it is null until init has
     * run.
     */
    private Activity activity;
    /**
     * Token from the last login response parsed by onLoginRsp; buy copies it into each PayInfo, so
     * it stays null if no response has been parsed.
     */
    private String accessToken;
    /**
     * Union user id from the last parsed login response, passed to the SDK together with the
     * token.
     */
    private String union_user_id;

    /**
     * Set by logout() and cleared once it has been answered. While a logout is requested, the SDK's
     * logout event goes here instead of to accountActionListener.
     */
    private IDispatcherCb logoutCb;

    @Override
    public void init(final Activity activity, boolean isDebug, final IDispatcherCb cb) {
        Log.d("chumeng init");

        // The listener is registered before init is called. On success, a pending logout() request
        // is answered with 22 and then cleared, so later logouts started by the SDK reach
        // accountActionListener.onAccountLogout instead. On failure, only a pending request is
        // answered, with 23; a failure with no pending request is dropped.
        UnionSDK.getInstance().setLogoutCallBack(new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                Log.d("chumeng setLogoutCallBack onSuccess");
                if (logoutCb != null) {
                    Log.d("chumeng logoutCb");
                    logoutCb.onFinished(22, null);
                    logoutCb = null;
                } else if (accountActionListener != null) {
                    Log.d("chumeng accountActionListener");
                    accountActionListener.onAccountLogout();
                }
            }

            @Override
            public void onFailure(String s) {
                Log.d("chumeng setLogoutCallBack onSuccess");
                if (logoutCb != null) {
                    logoutCb.onFinished(23, null);
                    logoutCb = null;
                }
            }
        });

        // Init reports 0 on success or 8 on failure; the failure text only goes to the log.
        UnionSDK.getInstance().init(activity, new UnionCallBack() {  //初始化回调
            @Override
            public void onSuccess(Object o) {
                Log.d("chumeng init onSuccess");
                cb.onFinished(0, null);
            }

            @Override
            public void onFailure(String s) {
                Log.d("chumeng init onFailure : " + s);
                cb.onFinished(8, null);
            }
        });

        this.activity = activity;
    }

    @Override
    public boolean onLoginRsp(String loginRsp) {
        Log.d("chumeng loginRsp received");
        JSONObject jsonObject = null;
        // The response must hold a loginInfo object with token and uid strings. If the text is not
        // JSON or a key is missing, the exception is printed, fields not yet reached keep their
        // earlier values, and the SDK is not told. Either way the base class still handles the
        // response and supplies the return value.
        try {
            jsonObject = new JSONObject(loginRsp);
            JSONObject loginInfo = jsonObject.getJSONObject("loginInfo");
            accessToken = loginInfo.getString("token");
            union_user_id = loginInfo.getString("uid");
            LogUtil.d("token received");
            LogUtil.d("union_user_id = " + union_user_id);
            UnionUserInfo userInfo = new UnionUserInfo();
            userInfo.setAccess_token(accessToken);
            userInfo.setUnion_user_id(union_user_id);
            UnionSDK.getInstance().onLoginRsp(activity, userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.onLoginRsp(loginRsp);
    }

    @Override
    public void login(final Activity activity, final IDispatcherCb cb, IAccountActionListener accountActionListener) {
        super.login(activity, cb, accountActionListener);
        Log.d("chumeng  login");
        // On success, the inherited userInfo is replaced with the union account as uid, an empty
        // name and the authorize code as session ID. The same values, with mChannelId and a false
        // flag, are sent to cb as 0. Failure reports 4.
        UnionSDK.getInstance().login(activity, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                Log.i("chumeng login success");
                String authorizeCode = loginResponse.getAuthorizeCode();
                Log.i("chumeng authorize_code received");

                userInfo = new UserInfo();
                userInfo.uid = loginResponse.getUnionUserAccount();
                userInfo.name = "";
                userInfo.sessionID = authorizeCode;

                JSONObject json = JsonMaker.makeLoginResponse(userInfo.uid, userInfo.name,
                        userInfo.sessionID, mChannelId, false, "");
                cb.onFinished(0, json);
                Log.d("userInfo = " + userInfo);
            }

            @Override
            public void onFailure(String s) {
                Log.d("chumeng login onFailure : " + s);
                cb.onFinished(4, null);
            }
        });
    }

    @Override
    public void logout(Activity activity, IDispatcherCb cb) {
        Log.d("chumeng logout");
        // Stored before the SDK call so the listener set in init can answer this cb with 22 or 23.
        // A second call made before an answer replaces the earlier callback, which then gets no
        // answer.
        logoutCb = cb;
        UnionSDK.getInstance().logout(activity);
    }


    @Override
    public void charge(Activity activity, String orderId, String roleId, String roleName, String serverId, String currencyName,
                       String payInfo, int rate, int realPayMoney, boolean allowUserChange, String notifyUrl, IDispatcherCb cb) {
        // orderId becomes the product ID, currencyName serves as both product name and code,
        // payInfo becomes the extra data, quantity is fixed at 1 and realPayMoney is the amount.
        // rate and allowUserChange are not used.
        buy(activity, orderId, roleId, roleName, serverId, currencyName, currencyName, payInfo, 1, realPayMoney, notifyUrl, cb);
    }

    @Override
    public void buy(Activity activity, String productId, String role, String roleName, String partyId, String productName, String productCode,
                    String ext, int productQty, int amount, String notifyUrl, final IDispatcherCb cb) {
        Log.d("chumeng buy");
        PayInfo payInfo = new PayInfo();
        // productId, which charge fills with the order ID, is also sent as the extend value below.
        payInfo.setOut_trade_no(productId);
        payInfo.setTotal_charge(amount);
        payInfo.setAccess_token(accessToken);
        payInfo.setAsync_callback_url(notifyUrl);
        payInfo.setProduct_id(productCode);
        payInfo.setProduct_name(productName);
        payInfo.setProduct_amount(productQty);
        payInfo.setProduct_desc(ext);
        // Integer division truncates the result: quantity 1 and amount 600 give 100 / 600 = 0, and
        // quantity 6 with amount 600 gives 1. An amount of 0 throws ArithmeticException before the
        // SDK is called.
        payInfo.setRate(productQty * 100 / amount);
        payInfo.setRole_id(role);
        payInfo.setRole_name(roleName);
        payInfo.setServer_id(partyId);
        payInfo.setExtend(productId);
        payInfo.setCurrency_code("CNY");

        // Success reports 0 and failure reports 11; the failure message only goes to the log.
        UnionSDK.getInstance().pay(activity, payInfo, new UnionCallBack<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d("chumeng buy onSuccess");
                cb.onFinished(0, null);
            }

            @Override
            public void onFailure(String msg) {
                Log.d("chumeng buy onFailure : " + msg);
                cb.onFinished(11, null);
            }
        });
    }

    @Override
    public void exit(Activity activity, final IDispatcherCb cb) {
        Log.d("chumeng exit");
        // Both exit choices report code 25 and differ only in the JSON. Its content is 32 when the
        // player leaves and 33 when the player stays, with a matching message. If building the
        // object throws JSONException, the error is printed and the object, possibly partly
        // filled, is still sent.
        UnionSDK.getInstance().exit(activity, new ExitCallBack() {
            @Override
            public void onExitGame() {
                Log.d("chumeng exit onExitGame 退出游戏");
                JSONObject cbJSon = new JSONObject();
                try {
                    cbJSon.put("msg", "退出游戏");
                    cbJSon.put("content", 32);
                    cbJSon.put("extra", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cb.onFinished(25, cbJSon);
            }

            @Override
            public void onContinueGame() {
                Log.d("chumeng exit onContinueGame 继续游戏");
                JSONObject cbJSon = new JSONObject();
                try {
                    cbJSon.put("msg", "继续游戏");
                    cbJSon.put("content", 33);
                    cbJSon.put("extra", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cb.onFinished(25, cbJSon);
            }
        });
    }

    @Override
    public void onResume(Activity activity, IDispatcherCb cb) {
        Log.d("chumeng onResume");
        // Each lifecycle hook here and below forwards to the SDK before calling the base class.
        // onActivityResult passes the codes and intent but not the activity.
        UnionSDK.getInstance().onResume(activity);
        super.onResume(activity, cb);
    }

    @Override
    public void onPause(Activity activity) {
        Log.d("chumeng onPause");
        UnionSDK.getInstance().onPause(activity);
        super.onPause(activity);
    }

    @Override
    public void onStart(Activity activity) {
        Log.d("chumeng onStart");
        UnionSDK.getInstance().onStart(activity);
        super.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        Log.d("chumeng onStop");
        UnionSDK.getInstance().onStop(activity);
        super.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d("chumeng onDestroy");
        UnionSDK.getInstance().onDestroy(activity);
        super.onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d("chumeng onActivityResult");
        UnionSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(activity, requestCode, resultCode, data);
    }
}
