/*
 * Bridge object that only stores the BaseWebView it is given, under the same "UnionSDK" name as
 * PayJsInterface.
 */
package com.evdelix.ui.Js;

import com.evdelix.ui.base.BaseWebView;

public class AccountJsInterface implements JsInterface {

    public static final String INTERFACE_NAME = "UnionSDK";
    private BaseWebView mWebView;

    @Override
    public void setWebView(BaseWebView webView) {
        mWebView = webView;
    }
}
