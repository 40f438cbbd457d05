/*
 * Exit confirmation screen offering to continue or quit the game. Either button finishes the
 * activity and then reports the choice through the ExitCallBack taken from
 * UnionSDK.sExitInnerCallback. onCreate sets the layout before calling initView, initVariable and
 * initListener itself, because the findViewById calls in initVariable need the content view.
 */
package com.evdelix.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evdelix.ui.base.BaseActivity;
import com.velvonex.core.UnionSDK;
import com.velvonex.core.interfaces.ExitCallBack;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.evdelix_res.R;

public class ExitActivity extends BaseActivity implements View.OnClickListener{

    private Button continueGameBtn;
    private Button exitGameBtn;

    private ExitCallBack mExitCallBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evdelix_activity_exit);
        LogUtil.d("ExitActivity onCreate");
        initView();
        initVariable();
        initListener();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initVariable() {
        // Read once at creation and must already be set, since both clicks call it without a null
        // check.
        mExitCallBack = UnionSDK.sExitInnerCallback;
        continueGameBtn = (Button) findViewById(R.id.evdelix_btn_continue_game);
        exitGameBtn = (Button) findViewById(R.id.evdelix_btn_exit_game);

        continueGameBtn.setTag("sdk_out2_close");
        exitGameBtn.setTag("sdk_out2_out");
    }

    @Override
    protected void initListener() {
        continueGameBtn.setOnClickListener(this);
        exitGameBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Shared click handling runs for every click before the button dispatch.
        UiUtil.onClick(this, v);
        int id = v.getId();
        if(id == continueGameBtn.getId()){
            LogUtil.d("UnionSDK exit  继续游戏");
            // The activity finishes before the callback runs, so the callback sees the screen
            // already closing.
            finish();
            mExitCallBack.onContinueGame();
        } else if(id == exitGameBtn.getId()){
            LogUtil.d("UnionSDK exit 退出游戏");
            finish();
            mExitCallBack.onExitGame();
        }
    }
}
