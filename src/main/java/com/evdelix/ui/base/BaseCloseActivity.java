/*
 * Hosts a shared container layout with a close button, and finishes the activity when that button
 * or Back is pressed; other clicks go only to the shared click handler.
 */
package com.evdelix.ui.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velvonex.core.utils.UiUtil;
import com.velvonex.evdelix_res.R;

/**
 * 包含关闭按钮的基类
 */

public abstract class BaseCloseActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initVariable runs, or findViewById would return null for
        // the close button.
        setContentView(R.layout.evdelix_activity_container_flyt);
        initView();
        initVariable();
        // Must come after initVariable, because closeIv is null until initVariable assigns it.
        initListener();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initVariable() {
        closeIv = (ImageView) findViewById(R.id.evdelix_close);
    }

    @Override
    protected void initListener() {
        closeIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == closeIv.getId()) {
            finish();
        }
        // Runs for every click, including the close button, after finish has been requested.
        UiUtil.onClick(this, v);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
