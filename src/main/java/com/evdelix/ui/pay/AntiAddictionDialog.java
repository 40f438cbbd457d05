/*
 * Shows the pay-limit prompt that asks the user either to give up or to go on to real-name
 * verification. showDialog first publishes a limit event to observers, then builds the dialog on
 * the UI thread of the given context, which must be an Activity. The two buttons call back into
 * this object, and onClick relies on the fields set in that UI-thread runnable, so it only works
 * after the dialog has been shown. Continuing sends a broadcast that asks the user centre to open
 * its real-name tab.
 */
package com.evdelix.ui.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.evdelix_res.R;

public class AntiAddictionDialog implements View.OnClickListener {

    private Dialog dialog = null;
    private Button payCancelBtn;
    private Button payContinueBtn;
    private Context mContext;

    public void showDialog(final Context context) {
        LogUtil.d("AntiAddictionDialog show");
        // Observers are told before any UI exists, so the event fires even if building the dialog
        // later fails.
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_user_paylimit",context));
        // Kept for onClick, which uses it both for the shared click handler and to send the
        // broadcast.
        mContext = context;
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.evdelix_dialog_pay_realname, null);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built inside runOnUiThread, so showDialog may be called from any thread; the
                // cast above throws if the context is not an Activity.
                dialog = new AlertDialog.Builder(context).create();
                dialog.show();
                // Content is replaced only after show(), because the dialog window is not fully
                // set up before that.
                dialog.getWindow().setContentView(view);

                payCancelBtn = (Button) view.findViewById(R.id.evdelix_btn_pay_cancel);
                payContinueBtn = (Button) view.findViewById(R.id.evdelix_btn_pay_continue);

                // The tags mark which choice was clicked, for use by the shared click handler
                // invoked in onClick.
                payCancelBtn.setTag("sdk_user_paylimit_giveup");
                payContinueBtn.setTag("sdk_user_paylimit_realname");

                payCancelBtn.setOnClickListener(AntiAddictionDialog.this);
                payContinueBtn.setOnClickListener(AntiAddictionDialog.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Runs before the id checks, so every click reaches the shared handler, whichever button
        // it was.
        UiUtil.onClick(mContext, v);
        if (id == payCancelBtn.getId()) {
            dialog.dismiss();
        } else if (id == payContinueBtn.getId()) {
            Intent intent = new Intent();
            // The action and the target_tab extra must match what the receiver on the user-centre
            // side filters and reads.
            intent.setAction("com.evdelix.userCenter.target");
            intent.putExtra("target_tab", "realname");
            mContext.sendBroadcast(intent);
            LogUtil.d("sendBroadcast ACITON_USER_CENTER_TARGET");
            dialog.dismiss();
        }
    }
}
