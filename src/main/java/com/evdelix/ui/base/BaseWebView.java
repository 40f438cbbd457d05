/*
 * A WebView that turns JavaScript on when it is built. Whenever a JsInterface is registered, it
 * gives that interface this view before doing the normal registration.
 */
package com.evdelix.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import com.evdelix.ui.Js.JsInterface;

/**
 * WebView with JavaScript on; each JsInterface added to it is handed this view.
 */
public class BaseWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public BaseWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Other objects are registered unchanged; only JsInterface instances get setWebView.
        if (object instanceof JsInterface) {
            ((JsInterface) object).setWebView(this);
        }
        super.addJavascriptInterface(object, name);
    }
}
