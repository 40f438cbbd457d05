/*
 * Sends account requests to the server. Each public method posts its parameter map to one endpoint
 * through the shared HttpUtil and returns at once; the outcome reaches the caller's UnionCallBack
 * later, from the HTTP callback. Every reply is read the same way: an HTTP 200 body is parsed as
 * JSON, a ret of 1 means success, and any other ret sends the server's msg text to onFailure.
 * Network failures, other HTTP statuses and JSON errors each become a fixed failure text. activate
 * differs: it posts itself again after a one-second pause. checkSMSCode differs too: it only logs.
 * The class keeps no state except its single lazily created instance.
 */
package com.velvonex.core.httpServer;

import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.common.constants.Url;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.utils.HttpUtil;
import com.velvonex.core.utils.LogUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountHttpHelper {

    /**
     * Created by the first getInstance call and returned to every later caller, so all requests
     * share one helper.
     */
    private static AccountHttpHelper sInstance = null;

    private AccountHttpHelper() {
    }

    public static AccountHttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AccountHttpHelper();
        }
        return sInstance;
    }

    // Retries after one second on network, parse or server errors until the server accepts
    public void activate(final Map<String, Object> parameters, final UnionCallBack unionCallBack) {
        // The map is sent as given. The Callback closes over both arguments so that a retry can
        // send exactly the same request again.
        HttpUtil.getInstance().post(Url.ACTIVATE_URL, parameters, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                LogUtil.d("activate 网络错误～");
                try {
                    // Waits one second so that repeated failures are spaced out and don't flood
                    // the server. The sleep blocks whatever thread is running this callback.
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // Calls activate again with the same map and callback, so a network error never
                // reaches the caller's onFailure. The chain ends only when the server answers with
                // HTTP 200 and a well-formed body.
                activate(parameters, unionCallBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                // The body is read into a String once and reused, because an OkHttp response body
                // can be consumed only one time.
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                // Only status 200 counts as an answer; any other code, even another 2xx such as
                // 204, takes the retry branch below.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject root = new JSONObject(body);
                        // getInt throws JSONException when ret is missing or not numeric, which
                        // sends control to the parse-error branch.
                        int ret = root.getInt("ret");
                        if (ret == 1) {
                            LogUtil.d("activate success");
                            unionCallBack.onSuccess(null);
                        } else {
                            // getString throws when msg is absent, so a reply with a non-1 ret and
                            // no msg is handled as a parse error and retried, not reported.
                            String msg = root.getString("msg");
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.d("activate 数据解释错误～");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        // Example: a 200 reply whose body is not JSON, such as a plain-text error
                        // page, keeps the retry loop going at one-second intervals.
                        activate(parameters, unionCallBack);
                    }
                } else {
                    String message = response.message();
                    LogUtil.d("server response message : " + message);
                    LogUtil.d("activate 服务器出错了～");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A non-200 status re-posts after the same one-second pause. The caller's
                    // callback is not told about the status.
                    activate(parameters, unionCallBack);
                }
            }
        });
    }

    /**
     * Unlike activate, every failure is reported once through onFailure and nothing is retried. On
     * success the caller gets a LoginResponse built from the request's own account entry and the
     * server's authorize code.
     */
    public void login(final Map<String, Object> parameters, final UnionCallBack<LoginResponse> unionCallBack) {
        HttpUtil.getInstance().post(Url.LOGIN_URL, parameters, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject root = new JSONObject(body);
                        int ret = root.getInt("ret");
                        if (ret == 1) {
                            JSONObject content = root.getJSONObject("content");
                            LoginResponse loginResponse = new LoginResponse();
                            // The account is taken from the request map, not from the reply. If
                            // the key is absent this stores null, and if it holds a non-String
                            // value the cast throws ClassCastException.
                            loginResponse.setUnionUserAccount((String) parameters.get("union_user_account"));
                            // A missing content object or authorize_code throws JSONException and
                            // is reported as a parse error. In that case no partial LoginResponse
                            // reaches the caller.
                            loginResponse.setAuthorizeCode(content.getString("authorize_code"));
                            LogUtil.d("UnionSDK login onSuccess");
                            unionCallBack.onSuccess(loginResponse);
                        } else {
                            String msg = root.getString("msg");
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                } else {
                    String message = response.message();
                    LogUtil.d("server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * On success the callback gets null, because the reply content is not read. Only ret and, on
     * failure, msg matter here.
     */
    public void register(Map<String, Object> parameters, final UnionCallBack unionCallBack) {
        HttpUtil.getInstance().post(Url.REGISTER_URL, parameters, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject root = new JSONObject(body);
                        int ret = root.getInt("ret");
                        if (ret == 1) {
                            unionCallBack.onSuccess(null);
                        } else {
                            String msg = root.getString("msg");
                            LogUtil.d("server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                } else {
                    String message = response.message();
                    LogUtil.d("server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * On success passes the reply's content field as a boxed Integer. A non-numeric content throws
     * JSONException and is reported as a parse error.
     */
    public void abTest(Map<String, Object> parameters, final UnionCallBack unionCallBack) {
        HttpUtil.getInstance().post(Url.AB_TEST, parameters, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject root = new JSONObject(body);
                        int ret = root.getInt("ret");
                        if (ret == 1) {
                            // Read only after ret is 1. A failure reply therefore needs no content
                            // field.
                            int content = root.getInt("content");
                            unionCallBack.onSuccess(content);
                        } else {
                            String msg = root.getString("msg");
                            LogUtil.d("server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                } else {
                    String message = response.message();
                    LogUtil.d("server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * On success builds a UserInfo from the account and password in the reply's content object.
     * Both fields must be present, or the call fails with a parse error.
     */
    public void getRegisterInfo(Map<String, Object> parameters, final UnionCallBack<UserInfo> unionCallBack) {
        HttpUtil.getInstance().post(Url.GET_REGISTER_INFO_URL, parameters, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                // The body carries a generated password, so it is not logged
                String body = response.body().string();
                // Any non-200 status reports the fixed server-error text. The body read just above
                // is then left unused.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject root = new JSONObject(body);
                        int ret = root.getInt("ret");

                        if (ret == 1) {
                            JSONObject content = root.getJSONObject("content");
                            String account = content.getString("union_user_account");
                            String password = content.getString("union_password_str");
                            UserInfo info = new UserInfo();
                            info.setUserAccount(account);
                            info.setPassword(password);
                            unionCallBack.onSuccess(info);
                        } else {
                            String msg = root.getString("msg");
                            LogUtil.d("server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                } else {
                    String message = response.message();
                    LogUtil.d("server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * Reports through onSuccess whether the server says the account already has a phone bound.
     * onFailure is kept for errors, not for a false answer.
     */
    public void checkBindTel(Map<String, Object> parameters, final UnionCallBack<Boolean> unionCallBack) {
        HttpUtil.getInstance().post(Url.CHECK_BIND_TEL_URL, parameters, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject root = new JSONObject(body);
                        int ret = root.getInt("ret");

                        if (ret == 1) {
                            JSONObject content = root.getJSONObject("content");
                            // Only an is_bind of exactly 1 gives true. For example 0, 2 or -1 all
                            // give false, while a missing or non-numeric value is a parse error.
                            int isBind = content.getInt("is_bind");
                            if (isBind == 1) {
                                unionCallBack.onSuccess(true);
                            } else {
                                unionCallBack.onSuccess(false);
                            }
                        } else {
                            String msg = root.getString("msg");
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                } else {
                    String message = response.message();
                    LogUtil.d("server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * Follows the same ret check as register: success carries null, and a non-1 ret passes the
     * server's msg on.
     */
    public void bindTel(Map<String, Object> parameters, final UnionCallBack unionCallBack) {
        HttpUtil.getInstance().post(Url.BIND_TEL_URL, parameters, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject root = new JSONObject(body);
                        int ret = root.getInt("ret");
                        if (ret == 1) {
                            unionCallBack.onSuccess(null);
                        } else {
                            String msg = root.getString("msg");
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                } else {
                    String message = response.message();
                    LogUtil.d("server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * Success carries null. A non-200 status reports a server-error text whose wording differs
     * slightly from the other methods.
     */
    public void requestSMSCode(Map<String, Object> parameters, final UnionCallBack unionCallBack) {
        HttpUtil.getInstance().post(Url.REQUEST_SMS_CODE_URL, parameters, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject root = new JSONObject(body);
                        int ret = root.getInt("ret");
                        if (ret == 1) {
                            unionCallBack.onSuccess(null);
                        } else {
                            String msg = root.getString("msg");
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                } else {
                    String message = response.message();
                    LogUtil.d("server response message : " + message);
                    unionCallBack.onFailure("服务器错误～");
                }
            }
        });
    }

    /**
     * Takes no callback, so the caller never learns whether the code was accepted. Both outcomes
     * are only written to the log.
     */
    public void checkSMSCode(Map<String, Object> parameters) {
        HttpUtil.getInstance().post(Url.CHECK_SMS_CODE_URL, parameters, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                // Reading the body here consumes it, so the body text is available only in this
                // log line.
                LogUtil.d("response body = " + response.body().string());
            }
        });
    }

    /**
     * Same outcome handling as bindTel: success carries null, and a non-1 ret passes the server's
     * msg on.
     */
    public void resetPassword(Map<String, Object> parameters, final UnionCallBack unionCallBack) {
        HttpUtil.getInstance().post(Url.RESET_PASSWORD_URL, parameters, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject root = new JSONObject(body);
                        int ret = root.getInt("ret");
                        if (ret == 1) {
                            unionCallBack.onSuccess(null);
                        } else {
                            String msg = root.getString("msg");
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                } else {
                    String message = response.message();
                    LogUtil.d("server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * Same flow as resetPassword, but the request goes to the forgot-password endpoint, and a
     * non-1 ret also logs the server's msg before it is reported.
     */
    public void forgetPassword(Map<String, Object> parameters, final UnionCallBack unionCallBack) {
        HttpUtil.getInstance().post(Url.FORGET_PASSWORD_URL, parameters, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject root = new JSONObject(body);
                        int ret = root.getInt("ret");
                        if (ret == 1) {
                            unionCallBack.onSuccess(null);
                        } else {
                            String msg = root.getString("msg");
                            LogUtil.d("server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                } else {
                    String message = response.message();
                    LogUtil.d("server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }


}
