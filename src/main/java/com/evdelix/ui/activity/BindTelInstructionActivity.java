/*
 * Intro screen shown before phone binding. It adds its layout to the BaseCloseActivity container
 * and reports an "sdk_log_phone_open" event while listeners are set up; its bind button closes the
 * screen and starts BindTelActivity. initView must run before initVariable, since the button is
 * looked up in the inflated view.
 */
package com.evdelix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evdelix.ui.base.BaseCloseActivity;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.evdelix_res.R;

public class BindTelInstructionActivity extends BaseCloseActivity {

    private Button atOnceBindBtn;

    private View inflaterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.evdelix_flyt_container);
        LayoutInflater layoutInflater = getLayoutInflater();
        inflaterView = layoutInflater.inflate(R.layout.evdelix_activity_bind_tel_instruction, null);
        frameLayout.addView(inflaterView);
    }

    @Override
    protected void initVariable() {
        super.initVariable();
        atOnceBindBtn = (Button) inflaterView.findViewById(R.id.evdelix_btn_at_once_bind);
        atOnceBindBtn.setTag("sdk_log_phone_bind");
    }

    @Override
    protected void initListener() {
        // Sent with the application context, before the base listeners are set, once per
        // initListener call.
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_log_phone_open", getApplicationContext()));
        super.initListener();
        atOnceBindBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == atOnceBindBtn.getId()){
            // Finishing first takes this screen off the back stack, so going back from
            // BindTelActivity does not return here.
            finish();
            startActivity(new Intent(this,BindTelActivity.class));
        }
    }
}
