/*
 * Displays game notices passed in as a JSON array string under the "notice_info" extra, one
 * ViewPager page per entry, with a SlidingTabLayout showing the titles. initVariable builds two
 * parallel lists, page views and tab titles, which the inner PagerAdapter reads by position.
 * Entries of type 1 also get a button that opens their jump_url through an ACTION_VIEW intent.
 * onCreate itself calls initView, initVariable and initListener in that order, and onDestroy
 * destroys every WebView collected.
 */
package com.evdelix.ui.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.evdelix.ui.base.BaseActivity;
import com.evdelix.ui.view.SlidingTabLayout;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.evdelix_res.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GameNoticeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeIv;
    private ViewPager pager;
    private SlidingTabLayout tabStl;

    /**
     * Parallel lists: index i in each belongs to the same notice, and the adapter takes its page
     * count from titleContainer.
     */
    private ArrayList<String> titleContainer = new ArrayList<String>();
    private ArrayList<View> viewContainter = new ArrayList<View>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initVariable finds the pager and tabs, which exist only after
        // setContentView in initView, and initListener needs the closeIv that initVariable sets.
        initView();
        initVariable();
        initListener();

    }

    @Override
    protected void initView() {
        setContentView(R.layout.evdelix_activity_game_bulletin);
    }

    @Override
    protected void initVariable() {
        String noticeInfo = getIntent().getStringExtra("notice_info");
        LogUtil.e("noticeInfo = " + noticeInfo);

        try {
            // Declared final, like finalI below, so the anonymous click listener can read it
            // later.
            final JSONArray noticeArray  = new JSONArray(noticeInfo);
            for(int i =0; i < noticeArray.length(); i++){
                // Type 1 gets an inflated layout holding a WebView and a jump button; any other
                // type value gets a plain WebView as the whole page.
                if(noticeArray.getJSONObject(i).getInt("type") == 1){
                    View view = View.inflate(this, R.layout.evdelix_viewpager_wv_btn, null);
                    WebView webView = view.findViewById(R.id.evdelix_wv_notice);
                    // Wide viewport plus overview mode lay the page out at its own width and zoom
                    // out to fit the screen.
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.loadUrl(noticeArray.getJSONObject(i).getString("content_url"));

                    viewContainter.add(view);
                    titleContainer.add(noticeArray.getJSONObject(i).getString("text"));
                    Button jumpUrlBtn = view.findViewById(R.id.evdelix_btn_jump_url);
                    jumpUrlBtn.getPaint().setFakeBoldText(true);
                    // Captures the loop index so each button later reads the jump_url of its own
                    // entry; the button on page 2, for example, reads entry 2.
                    final int finalI = i;
                    jumpUrlBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // If jump_url cannot be read, the exception is only printed and the
                            // intent is sent with null data.
                            Uri content_url = null;
                            try {
                                content_url = Uri.parse(noticeArray.getJSONObject(finalI).getString("jump_url"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    });
                }else{
                    WebView webview = new WebView(this);
                    webview.getSettings().setUseWideViewPort(true);
                    webview.getSettings().setLoadWithOverviewMode(true);
                    webview.loadUrl(noticeArray.getJSONObject(i).getString("content_url"));

                    viewContainter.add(webview);
                    titleContainer.add(noticeArray.getJSONObject(i).getString("text"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // WebView remote debugging is switched on only on API 19 or newer, and only when the app
        // is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        closeIv = findViewById(R.id.evdelix_close);
        pager = findViewById(R.id.evdelix_viewpager_game_bulletin);
        tabStl = findViewById(R.id.evdelix_stl_tab);
        pager.setAdapter(new GameBulletinPagerAdapter());
        tabStl.setDividerColors(getResources().getColor(R.color.evdelix_white));
        tabStl.setSelectedIndicatorColors(getResources().getColor(R.color.evdelix_btn_cyan));
        tabStl.setBackgroundColor(getResources().getColor(R.color.evdelix_white));
        // Each tab uses a custom item layout, and its title text goes into that layout's tv_text
        // view.
        tabStl.setCustomTabView(R.layout.evdelix_item_tv_tab,R.id.tv_text);
        tabStl.setViewPager(pager);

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
        // Every click, including the one on the close icon after finish, is also passed on to
        // UiUtil.onClick.
        UiUtil.onClick(this, v);
    }

    class GameBulletinPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return titleContainer.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleContainer.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The same view objects are reused: destroyItem only detaches them from the container
            // and keeps them in the list, so WebView content survives swipes.
            container.addView(viewContainter.get(position));
            return viewContainter.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewContainter.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    @Override
    protected void onDestroy() {
        for (View view : viewContainter) {
            // Type 1 pages hold their WebView inside the inflated layout, so it is found by id;
            // other pages are the WebView itself. Each one is destroyed before the activity is
            // torn down.
            WebView webView = view instanceof WebView ? (WebView) view : (WebView) view.findViewById(R.id.evdelix_wv_notice);
            webView.destroy();
        }
        super.onDestroy();
    }
}
