/*
 * Singleton that carries one payment from UnionSDK to the payment page and back. UnionSDK.pay
 * stores the PayInfo and the user through setPayment. pay then turns a PayInfo into order
 * parameters, requests the order and opens its pay_url for a result. The host must forward
 * onActivityResult, which reports success or failure once to the callback that pay stored.
 */
package com.velvonex.core.server.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.velvonex.core.common.bean.PayInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.httpServer.PayHttpHelper;
import com.velvonex.core.interfaces.UnionCallBack;

import org.json.JSONObject;

import java.util.Map;

/**
 * Holds the payment in progress and the logged-in user for the payment page, places the order
 * and reports the payment's result.
 */
public class PayManager {

    /**
     * Matched in onActivityResult to pick the payment page's result out of other activity results.
     */
    public static final int REQUEST_CODE_PAY = 0x5041;

    private static PayManager sInstance;

    private PayInfo mPaymentInfo;
    private UnionUserInfo mUnionUserInfo;
    private UnionCallBack mPayCallBack;

    private PayManager() {
    }

    public static synchronized PayManager getInstance() {
        if (sInstance == null) {
            sInstance = new PayManager();
        }
        return sInstance;
    }

    public void setPayment(PayInfo paymentInfo, UnionUserInfo unionUserInfo) {
        mPaymentInfo = paymentInfo;
        mUnionUserInfo = unionUserInfo;
    }

    public PayInfo getPaymentInfo() {
        return mPaymentInfo;
    }

    public UnionUserInfo getUnionUserInfo() {
        return mUnionUserInfo;
    }

    /**
     * Places the order, then starts the payment of its pay_url for a result, which
     * onActivityResult reports.
     */
    public void pay(final Activity activity, PayInfo payInfo, int type, final UnionCallBack unionCallBack) {
        // LONG_OR_DOUBLE keeps whole numbers as longs when the JSON is read back into the map.
        // With Gson's default they come back as doubles, so a total_charge of 600 would be sent as
        // 600.0.
        Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
        // Round-tripping through JSON gives a map keyed by field name without listing the fields;
        // null fields are absent.
        Map<String, Object> parameters = gson.fromJson(gson.toJson(payInfo), new TypeToken<Map<String, Object>>() {
        }.getType());
        // The type argument overrides the PayInfo's own pay_type.
        parameters.put("pay_type", type);
        PayHttpHelper.getInstance().requestOrder(parameters, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject order) {
                // Stored only once the order exists. A failed order answers at once and leaves no
                // pending callback.
                mPayCallBack = unionCallBack;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(order.optString("pay_url")));
                activity.startActivityForResult(intent, REQUEST_CODE_PAY);
            }

            @Override
            public void onFailure(String msg) {
                unionCallBack.onFailure(msg);
            }
        });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Ignores other request codes and any result that arrives when no payment is pending.
        if (requestCode != REQUEST_CODE_PAY || mPayCallBack == null) {
            return;
        }
        UnionCallBack callBack = mPayCallBack;
        // Cleared before the call, so the callback is used at most once and a second result for
        // the same payment is ignored.
        mPayCallBack = null;
        // Only RESULT_OK counts as paid; cancel or any other code is reported as a failure.
        if (resultCode == Activity.RESULT_OK) {
            callBack.onSuccess(null);
        } else {
            callBack.onFailure("支付未完成");
        }
    }
}
