/*
 * Bridge exposed to the payment page's JavaScript: its @JavascriptInterface methods let the page
 * start a payment, show the quit dialog, close the page, store analytics events, and read device,
 * payment and user data as Gson JSON strings. setWebView must be called before any script call.
 * Every method that touches the activity or a context goes through mWebView, whose context must be
 * a PayActivity.
 */
package com.evdelix.ui.Js;

import android.webkit.JavascriptInterface;

import com.evdelix.ui.base.BaseWebView;
import com.evdelix.ui.pay.PayActivity;
import com.google.gson.Gson;
import com.velvonex.core.common.bean.DeviceInfo;
import com.velvonex.core.db.AnalysisEventDao;
import com.velvonex.core.server.pay.PayManager;
import com.velvonex.core.utils.LogUtil;

public class PayJsInterface implements JsInterface {

    public static final String INTERFACE_NAME = "UnionSDK";

    private BaseWebView mWebView;

    @JavascriptInterface
    public void invokePayType(int type, String extra) {

        LogUtil.i("PayJsInterface JS 调起  invokePayType  type: " + type + ", extra: " + extra);

        // The cast throws ClassCastException if the WebView lives in any other activity.
        PayActivity payActivity = (PayActivity) mWebView.getContext();
        payActivity.pay(type, extra);
    }

    @JavascriptInterface
    public void showPayQuitDialog() {
        LogUtil.i("PayJsInterface JS 调起 showPayQuitDialog");
        PayActivity payActivity = (PayActivity) mWebView.getContext();
        payActivity.showDialog();
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        LogUtil.i("PayJsInterface JS 调起 getDeviceInfo");
        Gson gson = new Gson();
        String json = gson.toJson(DeviceInfo.getInstance().getExtraData());
        LogUtil.i("getDeviceInfo =  " + json);
        return json;
    }

    @JavascriptInterface
    public String getPaymentInfo() {
        LogUtil.i("PayJsInterface JS 调起 getPaymentInfo");
        Gson gson = new Gson();
        String json = gson.toJson(PayManager.getInstance().getPaymentInfo());
        LogUtil.i("getPaymentInfo =  " + json);
        return json;
    }

    @JavascriptInterface
    public String getUserInfo() {
        LogUtil.i("PayJsInterface JS 调起 getUserInfo");
        Gson gson = new Gson();
        String json = gson.toJson(PayManager.getInstance().getUnionUserInfo());
        LogUtil.i("getUserInfo =  " + json);
        return json;
    }

    @JavascriptInterface
    public void backToGame() {
        LogUtil.i("PayJsInterface JS 调起 backToGame");
        PayActivity payActivity = (PayActivity) mWebView.getContext();
        payActivity.finish();
    }

    @JavascriptInterface
    public void uploadData(String event) {

        LogUtil.i("PayJsInterface JS 调起 uploadData");

        // Stores the raw string the page passed, locally, through AnalysisEventDao.
        AnalysisEventDao analysisEventDao = AnalysisEventDao.getInstance(mWebView.getContext());
        analysisEventDao.add(event);
    }

    @Override
    public void setWebView(BaseWebView webView) {
        mWebView = webView;
    }
}
