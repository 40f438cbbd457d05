/*
 * An empty WebChromeClient subclass that keeps every default callback unchanged.
 */
package com.evdelix.ui.base;

import android.webkit.WebChromeClient;

public class BaseWebChromeClient extends WebChromeClient {
}
