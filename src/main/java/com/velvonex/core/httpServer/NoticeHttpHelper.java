/*
 * Fetches two server-supplied lists, notices and exit-push entries. Each method posts its
 * parameter map through HttpUtil and returns at once; the result arrives through the
 * UnionCallBack. The reply shares the ret/msg/content layout of the other helpers. For a ret of 1,
 * content must be a JSON array and is handed over as a JSONArray with no further parsing. Other
 * replies and errors become failure texts.
 */
package com.velvonex.core.httpServer;

import com.velvonex.core.common.constants.Url;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.utils.HttpUtil;
import com.velvonex.core.utils.LogUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeHttpHelper {

    /**
     * Created on the first getInstance call and reused after that, since the helper holds no other
     * state.
     */
    private static NoticeHttpHelper sInstance = null;

    private NoticeHttpHelper() {
    }

    public static NoticeHttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new NoticeHttpHelper();
        }
        return sInstance;
    }

    /**
     * Passes the raw JSONArray to onSuccess, so the caller must read each notice's fields itself.
     * An empty array is still a success.
     */
    public void getNoticeInfo(Map<String, Object> parameters, final UnionCallBack unionCallBack) {
        HttpUtil.getInstance().post(Url.GET_NOTICE_INFO, parameters, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                // Only HTTP 200 is parsed. Any other status reports the fixed server-error text
                // after logging the status message.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject root = new JSONObject(body);
                        int ret = root.getInt("ret");
                        if (ret == 1) {
                            // If content is an object, a string or missing, getJSONArray throws
                            // JSONException and the caller gets the parse-error text instead.
                            JSONArray content = root.getJSONArray("content");
                            unionCallBack.onSuccess(content);
                        } else {
                            String msg = root.getString("msg");
                            LogUtil.d("server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                } else {
                    String message = response.message();
                    LogUtil.d("server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

    /**
     * Parses the reply exactly as getNoticeInfo does, but posts to the exit-push endpoint. The
     * callback again gets the content array unchanged.
     */
    public void getExitPushInfo(Map<String, Object> parameters, final UnionCallBack unionCallBack) {
        HttpUtil.getInstance().post(Url.GET_EXIT_PUSH, parameters, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                unionCallBack.onFailure("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("response = " + response.toString());
                String body = response.body().string();
                LogUtil.d("response body = " + body);
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject root = new JSONObject(body);
                        int ret = root.getInt("ret");
                        if (ret == 1) {
                            // As above, content must be an array. Any other type turns a ret of 1
                            // into a parse-error failure.
                            JSONArray content = root.getJSONArray("content");
                            unionCallBack.onSuccess(content);
                        } else {
                            String msg = root.getString("msg");
                            LogUtil.d("server response msg : " + msg);
                            unionCallBack.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unionCallBack.onFailure("数据解释错误");
                    }
                } else {
                    String message = response.message();
                    LogUtil.d("server response message : " + message);
                    unionCallBack.onFailure("服务器出错了～");
                }
            }
        });
    }

}
