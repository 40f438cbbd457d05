/*
 * Customer-service screen: a WebView with JavaScript enabled loads a hosted page, with the app id
 * from SdkInfo in its query. Loading happens in initVariable, which relies on onCreateView having
 * already stored the inflated root in view.
 */
package com.evdelix.ui.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evdelix.ui.base.BaseFragment;
import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.evdelix_res.R;

public class ServiceFragment extends BaseFragment implements View.OnClickListener {

    private WebView serviceWv;

    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.evdelix_fragment_service, container, false);
        return view;
    }

    @Override
    protected void initVariable() {
        serviceWv = (WebView) view.findViewById(R.id.evdelix_wv_service);
        serviceWv.getSettings().setJavaScriptEnabled(true);
        // The app id is appended as it is, as the value of the app_id query parameter.
        String url = "https://static.sdk-vendor.example/android/customServiceUI.html?app_id="
                + SdkInfo.getInstance().getAppId();
        serviceWv.loadUrl(url);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    private void call(String telNumber) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call; the
        // "tel:" scheme makes the Uri a phone number.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
