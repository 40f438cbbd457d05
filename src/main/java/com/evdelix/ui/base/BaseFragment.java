/*
 * Base for the SDK's fragments. Once the host activity is created, it runs the subclass's
 * initVariable, initView and initListener in that order. It is also a click listener that forwards
 * every click to UiUtil.onClick with the host activity.
 */
package com.evdelix.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.velvonex.core.utils.UiUtil;

/**
 * 所有Fragment的基类：界面创建后依次初始化变量、界面和监听，点击事件统一上报
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Variables come first so the views can use them, and listeners come last so they attach to
     * views that already exist.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initVariable();
        initView();
        initListener();
    }

    /**
     * 初始化事件变量
     */
    protected abstract void initVariable();

    /**
     * 初始化事件View
     */
    protected abstract void initView();

    /**
     * 初始化事件监听
     */
    protected abstract void initListener();

    @Override
    public void onClick(View v) {
        UiUtil.onClick(getActivity(), v);
    }
}
