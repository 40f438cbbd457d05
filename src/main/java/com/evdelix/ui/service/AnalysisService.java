/*
 * A started background service that uploads queued analytics events. onCreate registers a receiver
 * for battery, power, screen and app lifecycle broadcasts and sets up the SDK and device info that
 * the upload payload reads. Each received broadcast triggers uploadData, which takes a batch of
 * records from the local event store, posts it with the analytics id and device data, and marks
 * those records as uploaded only when the server answers HTTP 200 with ret equal to 1. The
 * receiver holds a back-reference to the service, set when it registers, which both onReceive and
 * unregistering use.
 */
package com.evdelix.ui.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.velvonex.core.common.bean.AnalysisEventBean;
import com.velvonex.core.common.bean.DeviceInfo;
import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.db.AnalysisEventDao;
import com.velvonex.core.utils.HttpUtil;
import com.velvonex.core.utils.LogUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisService extends Service {

    private AnalysisReceiver mAnalysisReceiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }


    /**
     * 在onCreate方法里注册监听器
     */
    @Override
    public void onCreate() {
        LogUtil.d("AnalysisService onCreate");
        super.onCreate();

        mAnalysisReceiver = new AnalysisReceiver();
        // Registers with this service as the context; registerReceiver casts that context to
        // AnalysisService and keeps it for later broadcasts.
        mAnalysisReceiver.registerReceiver(this);

        // Must be set up before the first upload, since uploadData reads the analysis id and
        // device data from these singletons.
        SdkInfo.getInstance().init(getApplicationContext());
        DeviceInfo.getInstance().init(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        LogUtil.d("AnalysisService onDestroy");
        //取消注册事件监听器
        mAnalysisReceiver.unRegisterReceiver();
        super.onDestroy();
    }

    private void uploadData(String action) {
        Context context = getApplicationContext();

        final AnalysisEventDao analysisEventDao = AnalysisEventDao.getInstance(context);
        // The upload sends only this returned batch, and the callback marks exactly these records,
        // so events stored while the request is in flight are left alone.
        final List<AnalysisEventBean> records = analysisEventDao.get10Record();

        // A null result means nothing is sent and no request is made.
        if (null == records){
            //数据库找不到记录，不作上报
           return;
        }
        LogUtil.d("record = " + records.toString());

        HashMap<String,Object> data = new HashMap<>();
        data.put("analysis_id",SdkInfo.getInstance().getUnionAnalysisId());
        data.put("device",DeviceInfo.getInstance().getExtraData());
        // The list goes into the payload as objects; how they are serialized depends on
        // HttpUtil.post.
        data.put("event_record",records);

        // Asynchronous: uploadData returns right away, and the outcome is handled only inside this
        // callback.
        HttpUtil.getInstance().post("https://data.example/api/analysisReport", data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.w(e.toString());
                LogUtil.d("网络错误～");
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogUtil.d("response = " + response.toString());
                String body = null;
                try {
                    // The body can be read only once, so it is stored here for both logging and
                    // parsing; if reading fails, the response is dropped with no retry.
                    body = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                LogUtil.d("response body = " + body);
                int ret = 0;
                // Only HTTP 200 is parsed; any other code just logs the status message and leaves
                // the records unmarked.
                if (response.code() == HttpURLConnection.HTTP_OK ) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // getInt throws JSONException if ret is missing or not a number, and that
                        // is caught below, so a malformed body leaves the records unmarked.
                        ret = jsonObject.getInt("ret");
                        if (ret == 1) {
                            LogUtil.d("UnionSDK analysis event success");

                            // Reached only when ret is 1; for example, a 200 reply with ret 0 logs
                            // a failure and marks nothing.
                            analysisEventDao.markIsUploader(records);
                        }else {
                            LogUtil.w("UnionSDK analysis event 上报失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    final String message = response.message();
                    LogUtil.d("server response message : " + message);
                }
            }
        });

    }

    /**
     * Relays each registered broadcast to its owning service, which it learns in registerReceiver,
     * so onReceive works only once that call has run.
     */
    public static class AnalysisReceiver extends BroadcastReceiver {
        private AnalysisService mAnalysisService;

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            LogUtil.d("action = " + action);
            // The exit action asks the service to stop, and the upload below still runs for it.
            if (action.equals("com.evdelix.onExit")) {
                //结束这个service
                mAnalysisService.stopSelf();
            }
            // Every registered action, system or app-defined, leads to one upload attempt.
            mAnalysisService.uploadData(action);
        }

        public void registerReceiver(Context context) {
            LogUtil.d("AnalysisReceiver startService");

            // The context must be the AnalysisService itself, or this cast throws
            // ClassCastException.
            mAnalysisService = (AnalysisService) context;

            //注册监听事件
            IntentFilter intentFilter = new IntentFilter();
            // System battery, power and screen changes serve as upload triggers, next to the app's
            // own onExit, onPause, onResume and onStop actions.
            intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
            intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
            intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction("com.evdelix.onExit");
            intentFilter.addAction("com.evdelix.onPause");
            intentFilter.addAction("com.evdelix.onResume");
            intentFilter.addAction("com.evdelix.onStop");
            //注册receiver
            mAnalysisService.registerReceiver(this, intentFilter);
        }

        public void unRegisterReceiver() {
            LogUtil.d("AnalysisReceiver stopService");
            // Uses the service stored during registration, so registerReceiver must have been
            // called first.
            mAnalysisService.unregisterReceiver(this);
        }
    }
}
