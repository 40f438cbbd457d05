/*
 * Shows the payment flow in a full-screen web view and passes payment requests from the page to
 * the payment manager. onCreate reads the PayInfo, the user info and the callback before it builds
 * the view, and a JavaScript bridge is added for the page. Back first walks through the web
 * history, and only at its start asks, in a dialog, whether to quit. Results from activities
 * started during payment are passed on to the payment manager.
 */
package com.evdelix.ui.pay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.evdelix.ui.Js.PayJsInterface;
import com.evdelix.ui.base.BaseActivity;
import com.evdelix.ui.base.BaseWebView;
import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.PayInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.pay.PayManager;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.evdelix_res.R;

/**
 * 通过网页展示支付界面
 */

public class PayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned in initView and used by onBackPressed, so Back relies on onCreate having run.
     */
    private BaseWebView webView = null;
    private Dialog dialog = null;
    private UnionCallBack mUnionCallBack;
    private UnionUserInfo mUnionUserInfo;
    private PayInfo mPayInfo;
    private Button payCancelBtn;
    private Button payContinueBtn;

    /**
     * Intent extra keys that callers must use for the Serializable PayInfo and UnionUserInfo this
     * activity reads.
     */
    public static final String PAY_INFO = "pay_info";
    public static final String PAY_USER_INFO = "pay_user_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initVariable runs first, so the payment data and callback are in place before the page
        // loads and can call pay.
        initVariable();
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        webView = new BaseWebView(this);
        LogUtil.d("pay_ui = https://payments.example/v1/android/paymentUI");
        // A POST with a null body, so the page gets no form data from this request.
        webView.postUrl("https://payments.example/v1/android/paymentUI", null);
        // Added after the load call, but the bridge is still exposed to the page under
        // INTERFACE_NAME.
        webView.addJavascriptInterface(new PayJsInterface(), PayJsInterface.INTERFACE_NAME);
        setContentView(webView);
    }

    @Override
    protected void initVariable() {
        // Read once from a static field on UnionSDK, so it must be set before this activity
        // starts.
        mUnionCallBack = UnionSDK.sPayInnerCallback;
        mPayInfo = (PayInfo) getIntent()
                .getSerializableExtra(PAY_INFO);
        mUnionUserInfo = (UnionUserInfo) getIntent()
                .getSerializableExtra(PAY_USER_INFO);
    }

    @Override
    protected void initListener() {

    }

    /**
     * Writes the chosen type and the page's extra params into the shared PayInfo before handing it
     * to the payment manager, so later reads of mPayInfo see these values; a missing PAY_INFO
     * extra makes this throw.
     */
    public void pay(int type, String params) {
        LogUtil.i("PayActivitypay type: " + type + ", params: " + params);
        mPayInfo.setPay_type(type);
        mPayInfo.setUnion_extend(params);
        PayManager.getInstance().pay(this, mPayInfo, type, mUnionCallBack);
    }

    @Override
    public void onBackPressed() {
        // Back goes through earlier pages first; the quit dialog appears only at the start of the
        // web history.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showDialog();
        }
    }

    /**
     * 提示框
     */
    public void showDialog() {
        LogUtil.d("payActivity showDialog");
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.evdelix_dialog_pay_quit, null);
        // Each call creates a new dialog and new button references, replacing the ones onClick
        // compares against.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        payCancelBtn = (Button) view.findViewById(R.id.evdelix_btn_pay_cancel);
        payContinueBtn = (Button) view.findViewById(R.id.evdelix_btn_pay_continue);
        payCancelBtn.setOnClickListener(this);
        payContinueBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Cancel closes the dialog and the activity, while continue only closes the dialog and
        // leaves the payment page open.
        if (id == payCancelBtn.getId()) {
            dialog.dismiss();
            finish();
        } else if (id == payContinueBtn.getId()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Payment flows that start other activities get their results through this call.
        PayManager.getInstance().onActivityResult(this,requestCode, resultCode, data);
    }

}
