/*
 * Contract for bridge objects, so the hosting BaseWebView can hand itself over before page script
 * calls in.
 */
package com.evdelix.ui.Js;

import com.evdelix.ui.base.BaseWebView;

public interface JsInterface {

    void setWebView(BaseWebView webView);
}
