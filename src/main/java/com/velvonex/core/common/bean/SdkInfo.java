/*
 * Singleton holding the SDK's identity. init reads the package name plus the union_app_id and
 * union_analysis_id meta-data. parameters builds a new map seeded with app_id on every call, so
 * callers can add keys without affecting other requests. The values stay empty strings until init.
 */
package com.velvonex.core.common.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.velvonex.core.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's own identity: the app and analysis ids from the manifest's meta-data, the SDK version
 * and the game's package name.
 */
public class SdkInfo {

    /**
     * The constant returned by getSdkVersion.
     */
    private static final String SDK_VERSION = "1.0.0";

    private static SdkInfo sInstance;

    private String appId = "";
    private String unionAnalysisId = "";
    private String packageName = "";

    private SdkInfo() {
    }

    public static synchronized SdkInfo getInstance() {
        if (sInstance == null) {
            sInstance = new SdkInfo();
        }
        return sInstance;
    }

    public void init(Context context) {
        packageName = context.getPackageName();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Without any meta-data, both ids keep their empty defaults.
            if (metaData != null) {
                // String.valueOf turns a missing key into the text "null" rather than null, and a
                // numeric meta-data value into its decimal text.
                appId = String.valueOf(metaData.get("union_app_id"));
                unionAnalysisId = String.valueOf(metaData.get("union_analysis_id"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("SdkInfo init " + e);
        }
    }

    /**
     * The parameters every request to the SDK's servers starts with.
     */
    public Map<String, Object> parameters() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("app_id", appId);
        return parameters;
    }

    public String getAppId() {
        return appId;
    }

    public String getUnionAnalysisId() {
        return unionAnalysisId;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getPackageName() {
        return packageName;
    }
}
