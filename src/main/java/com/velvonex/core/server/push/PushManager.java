/*
 * Fetches two lists from the notice service, the game notices and the exit push list, and keeps
 * the last ones that arrived so callers can read them later. requestPushInfo sends both requests
 * with the same SDK parameters. Each answer lands in its own static field, so every instance sees
 * the same data.
 */
package com.velvonex.core.server.push;

import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.httpServer.NoticeHttpHelper;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.utils.LogUtil;

import org.json.JSONArray;

import java.util.Map;

/**
 * Keeps the game notices and the exit push list last fetched from the server; null before.
 */
public class PushManager {

    private static JSONArray sNoticeInfo;
    private static JSONArray sExitPushInfo;

    public void requestPushInfo() {
        Map<String, Object> parameters = SdkInfo.getInstance().parameters();
        // The two requests are independent and may finish in either order. A failure only logs,
        // and the list from an earlier success stays in place.
        NoticeHttpHelper.getInstance().getNoticeInfo(parameters, new UnionCallBack<JSONArray>() {
            @Override
            public void onSuccess(JSONArray noticeInfo) {
                sNoticeInfo = noticeInfo;
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.w("getNoticeInfo " + msg);
            }
        });
        NoticeHttpHelper.getInstance().getExitPushInfo(parameters, new UnionCallBack<JSONArray>() {
            @Override
            public void onSuccess(JSONArray exitPushInfo) {
                sExitPushInfo = exitPushInfo;
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.w("getExitPushInfo " + msg);
            }
        });
    }

    public JSONArray getNoticeInfo() {
        return sNoticeInfo;
    }

    public JSONArray getExitPushInfo() {
        return sExitPushInfo;
    }
}
