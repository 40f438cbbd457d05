/*
 * A fragment-capable counterpart of the plain base activity, with the same title-less window and
 * the same keyboard hiding on unconsumed touches. It also acts as a click listener that sends
 * every click to the shared click handler, so subclasses that register it get that behaviour
 * unless they override onClick.
 */
package com.evdelix.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.velvonex.core.utils.UiUtil;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only works before content is set, so subclasses must set their layout after calling
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only for touches that no child view consumed; with a focused view, the event
        // counts as handled only if the keyboard was actually hidden.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } else {
            return super.onTouchEvent(event);
        }


    }

    /**
     * 初始化事件View
     */
    protected abstract void initView();

    /**
     * 初始化事件变量
     */
    protected abstract void initVariable();

    /**
     * 初始化事件监听
     */
    protected abstract void initListener();

    @Override
    public void onClick(View v) {
        UiUtil.onClick(this, v);
    }

}
