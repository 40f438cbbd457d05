/*
 * Gives every screen built on it a title-less window, hides the soft keyboard on touches that no
 * view consumed, and applies a default configuration to its resources so text ignores the system
 * font scale. Subclasses supply initView, initVariable and initListener, but this class never
 * calls them, so each subclass sets their order in its own onCreate.
 */
package com.evdelix.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

/**
 * 所有的Activity的基类
 * 此基类中封装了以下几点功能:
 *      <ol>
 *          <li>设置Activity窗体</li>
 *          <li>键盘事件处理</li>
 *          <li>字体自适应</li>
 *      </ol>
 *
 */

public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes effect only before any content view is set, so subclasses must call setContentView
        // after super.onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 此处主要用于,点击除键盘之外区域,键盘消失事件
     * 当当前的Activity中有控件获取到焦点的时候,触动事件则会触发关闭键盘事件
     *
     * @param event 触屏事件 MotionEvent的一个实例
     * @return 有焦点时返回关闭键盘的结果,否则返回super.onTouchEvent(event)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only sees touches that no view consumed, so a tap on empty space
        // while a field has focus hides the keyboard, and the event counts as handled only if the
        // keyboard was actually hidden.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // setToDefaults resets fields such as fontScale to 1, and updateConfiguration writes this
        // onto the Resources on every call, so sizes stay the same whatever the system font
        // setting is.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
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

}
