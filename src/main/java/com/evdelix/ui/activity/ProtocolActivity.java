/*
 * Shows a fixed layout inside the base activity's container frame. initView inflates and attaches
 * it, and the other overrides only call the base class, so the screen adds no behaviour beyond
 * display.
 */
package com.evdelix.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.evdelix.ui.base.BaseCloseActivity;
import com.velvonex.evdelix_res.R;

public class ProtocolActivity extends BaseCloseActivity {

    private View inflaterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        FrameLayout frameLayout = findViewById(R.id.evdelix_flyt_container);
        inflaterView = getLayoutInflater().inflate(R.layout.evdelix_llyt_protocol, null);

        frameLayout.addView(inflaterView);
    }

    @Override
    protected void initVariable() {
        super.initVariable();
    }

    @Override
    protected void initListener() {
        super.initListener();
    }
}
