/*
 * Turns each IReflex call into an Android screen, dialog or service action. It can open the main
 * fragment screen with the user, open the pay screen with the user and order, show an exit screen,
 * show the anti-addiction dialog, or start or stop AnalysisService. Data reaches the screens only
 * as Serializable extras or a JSON string, and no state is kept between calls.
 */
package com.sdk.invoke;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evdelix.ui.Fragment.FragmentContainerActivity;
import com.evdelix.ui.activity.ExitActivity;
import com.evdelix.ui.activity.ExitPushActivity;
import com.evdelix.ui.pay.AntiAddictionDialog;
import com.evdelix.ui.pay.PayActivity;
import com.evdelix.ui.service.AnalysisService;
import com.velvonex.core.common.bean.PayInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.interfaces.IReflex;
import com.velvonex.core.server.push.PushManager;

import org.json.JSONArray;

public class InvokeUi implements IReflex {

	@Override
	public void invokeMain(Context cxt, UserInfo userInfo) {
		Intent i = new Intent();
		i.setClass(cxt, FragmentContainerActivity.class);
		Bundle b = new Bundle();
		// The user object travels as a Serializable extra under the container activity's own key,
		// so the receiving screen must read it back with that same key.
		b.putSerializable(FragmentContainerActivity.USER_INFO, userInfo);
		i.putExtras(b);
		cxt.startActivity(i);
	}

	@Override
	public void invokePay(Context cxt, UnionUserInfo userInfo, PayInfo payInfo) {
		Intent i = new Intent();
		i.setClass(cxt, PayActivity.class);
		Bundle b = new Bundle();
		b.putSerializable(PayActivity.PAY_USER_INFO, userInfo);
		b.putSerializable(PayActivity.PAY_INFO, payInfo);
		i.putExtras(b);
		cxt.startActivity(i);
	}

	@Override
	public void invokeExit(Context context) {
		PushManager manager = new PushManager();
		JSONArray exitArray = manager.getExitPushInfo();

		Intent i = new Intent();
		// ExitPushActivity is chosen only when the push manager returns a non-empty array, and the
		// array travels as its JSON text under "exit_push". A null or empty array falls back to
		// the plain ExitActivity with no extras.
		if (exitArray != null && exitArray.length() > 0) {
			i.setClass(context, ExitPushActivity.class);
			i.putExtra("exit_push", exitArray.toString());
			context.startActivity(i);
		} else {
			i.setClass(context, ExitActivity.class);
			context.startActivity(i);
		}
	}
	
	/**
	 * 显示防沉迷对话框
	 */
	@Override
	public void invokeAntiAddictionDialog(Context context){
		AntiAddictionDialog mAntiAddictionDialog = new AntiAddictionDialog();
		mAntiAddictionDialog.showDialog(context);
		
	}

	
	@Override
	public void startService(Context context) {
		context.startService(new Intent(context,AnalysisService.class));
	}

	@Override
	public void stopService(Context context) {
		context.stopService(new Intent(context,AnalysisService.class));
	}
}
