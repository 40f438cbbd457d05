/*
 * Exit screen that also shows an advertisement picture and links into the user center.
 * initVariable reads the "exit_push" intent extra as a JSON array, loads the first entry's image
 * with Picasso and keeps its jump address for clicks on the picture. A click broadcasts a target
 * tab to the user center, quits through the ExitCallBack from UnionSDK.sExitInnerCallback, closes
 * the screen, or opens the ad address in a browser. onCreate calls initView, which sets the
 * content view, before initVariable so the view lookups succeed.
 */
package com.evdelix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evdelix.ui.base.BaseActivity;
import com.velvonex.core.UnionSDK;
import com.velvonex.core.interfaces.ExitCallBack;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.evdelix_res.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;

public class ExitPushActivity extends BaseActivity implements View.OnClickListener {

    private Button mWelfareBtn, mExitGameBtn, mHotBtn;
    private ImageView mCloseIv, mExitPushIv;

    private ExitCallBack mExitCallBack;
    /**
     * Stays null if the JSON cannot be parsed; the picture click passes it to jumpToBrowser
     * unchanged.
     */
    private String mAdJumpUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("ExitPushActivity onCreate");
        super.onCreate(savedInstanceState);
        initView();
        initVariable();
        initListener();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.evdelix_activity_exit_push);
    }

    @Override
    protected void initVariable() {

        String exitPushInfo = getIntent().getStringExtra("exit_push");
        LogUtil.e("exitPushInfo = " + exitPushInfo);
        // Reported each time the screen is set up, before the extra is parsed, so it fires even
        // when the ad data is bad.
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_out1_open", getApplicationContext()));

        mExitCallBack = UnionSDK.sExitInnerCallback;

        mCloseIv = (ImageView) findViewById(R.id.evdelix_close);
        mWelfareBtn = (Button) findViewById(R.id.evdelix_btn_exit_welfare);
        mExitGameBtn = (Button) findViewById(R.id.evdelix_btn_exit_game);
        mHotBtn = (Button) findViewById(R.id.evdelix_btn_exit_hot);
        mExitPushIv = (ImageView) findViewById(R.id.evdelix_iv_exit);

        mWelfareBtn.setTag("sdk_out1_gift");
        mExitGameBtn.setTag("sdk_out1_out");
        mHotBtn.setTag("sdk_out1_new");
        mCloseIv.setTag("sdk_out1_close");
        mExitPushIv.setTag("sdk_out1_picture");

        try {

            // Only index 0 is read. For "[]", getJSONObject(0) throws JSONException, which is
            // caught, leaving the picture blank and mAdJumpUrl null; a missing "ad_map_url" or
            // "ad_jump_url" key ends the same way.
            JSONArray exitPushArray = new JSONArray(exitPushInfo);
            String adMapUrl = exitPushArray.getJSONObject(0).getString("ad_map_url");
            mAdJumpUrl = exitPushArray.getJSONObject(0).getString("ad_jump_url");

            // fit() scales the picture to the ImageView's measured size.
            Picasso.with(this).load(adMapUrl).fit().into(mExitPushIv);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListener() {
        mCloseIv.setOnClickListener(this);
        mWelfareBtn.setOnClickListener(this);
        mExitGameBtn.setOnClickListener(this);
        mHotBtn.setOnClickListener(this);
        mExitPushIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        UiUtil.onClick(this, v);
        int id = v.getId();
        // The welfare and hot buttons only broadcast and leave this screen open.
        if (id == mWelfareBtn.getId()) {
            // 跳转到个人中心福利界面
            sendBroadcastToUserCenter("gift");
        } else if (id == mHotBtn.getId()) {
            // 跳转到个人中心最新活动
            sendBroadcastToUserCenter("new");
        } else if (id == mExitGameBtn.getId()) {
            LogUtil.d("UnionSDK exit 退出游戏");
            // Here the callback runs before finish, the reverse of ExitActivity.
            mExitCallBack.onExitGame();
            finish();
        } else if (id == mCloseIv.getId()) {
            // Close only dismisses the screen without calling the exit callback, so the game
            // carries on.
            finish();
        } else if (id == mExitPushIv.getId()){
            // 点击退出广告图后跳转到相应地址
            UiUtil.jumpToBrowser(this, mAdJumpUrl);
        }
    }

    //跳转到个人中心
    private void sendBroadcastToUserCenter(String extra){

        // Implicit broadcast with the action "com.evdelix.userCenter.target" and a "target_tab"
        // extra of "gift" or "new"; any receiver registered for that action gets it.
        Intent intent = new Intent();
        intent.setAction("com.evdelix.userCenter.target");
        intent.putExtra("target_tab", extra);
        sendBroadcast(intent);
        LogUtil.d("sendBroadcast ACITON_USER_CENTER_TARGET extra = " + extra);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
