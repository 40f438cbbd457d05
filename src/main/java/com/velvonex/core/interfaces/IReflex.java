/*
 * Link between the core and its UI module. UnionSDK instantiates IMPL_CLASS by reflection, which
 * needs a public no-argument constructor. It then calls these methods to open the main, payment,
 * exit and anti-addiction screens and to start and stop a service.
 */
package com.velvonex.core.interfaces;

import android.content.Context;

import com.velvonex.core.common.bean.PayInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.common.bean.UserInfo;

/**
 * The SDK's screens, reached by the core through the class name of their one implementation.
 */
public interface IReflex {

    String IMPL_CLASS = "com.sdk.invoke.InvokeUi";

    void invokeMain(Context cxt, UserInfo userInfo);

    void invokePay(Context cxt, UnionUserInfo userInfo, PayInfo payInfo);

    void invokeExit(Context context);

    void invokeAntiAddictionDialog(Context context);

    void startService(Context context);

    void stopService(Context context);
}
