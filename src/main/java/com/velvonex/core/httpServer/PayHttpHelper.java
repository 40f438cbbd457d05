/*
 * Handles two payment requests: creating an order and asking whether payment is restricted. Each
 * method posts its parameter map through HttpUtil and returns right away; the result is delivered
 * to the UnionCallBack from the HTTP callback. Replies use the common envelope: HTTP 200, then a
 * ret of 1 for success, otherwise the server's msg. Network failures, other statuses and parse
 * errors are reported once with fixed texts and are not retried.
 */
package com.velvonex.core.httpServer;

import com.velvonex.core.common.constants.Url;
import com.velvonex.core.interfaces.UnionCallBack;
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

public class PayHttpHelper {

    /**
     * Created on the first getInstance call and shared by all later callers.
     */
    private static PayHttpHelper sInstance = null;

    private PayHttpHelper() {
    }

    public static PayHttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PayHttpHelper();
        }
        return sInstance;
    }

    /**
     * On success the content object is passed to the caller as a JSONObject with no field checks.
     * Reading the order fields is left to the caller.
     */
    public void requestOrder(Map<String, Object> parameters, final UnionCallBack unionCallBack) {
        HttpUtil.getInstance().post(Url.REQUEST_ORDER, parameters, new Callback() {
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
                            // getJSONObject throws when content is missing or not an object, so
                            // such a reply becomes a parse-error failure even though ret was 1.
                            JSONObject content = root.getJSONObject("content");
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
     * Reports a yes or no through onSuccess, and keeps onFailure for transport, status and parse
     * errors.
     */
    public void antiAddictionForPay(Map<String, Object> parameters, final UnionCallBack<Boolean> unionCallBack) {
        HttpUtil.getInstance().post(Url.ANTI_ADDICTION_FOR_PAY, parameters, new Callback() {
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
                            // Only a payment_restriction of exactly 1 gives true. For example 0 or
                            // 2 give false, while a missing value throws and is reported as a
                            // parse error.
                            int paymentRestriction = content.getInt("payment_restriction");
                            if (paymentRestriction == 1) {
                                unionCallBack.onSuccess(true);
                            } else {
                                unionCallBack.onSuccess(false);
                            }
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
