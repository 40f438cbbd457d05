/*
 * Singleton snapshot of the device and the game build. init must run before the values mean
 * anything. It reads the IMEI, falling back to the Android id when the IMEI is unavailable or
 * empty, along with the OS release, the app's versionCode and the package name. It then copies
 * these, with model and brand, into extraData. The getters return the fields and the live
 * extraData map.
 */
package com.velvonex.core.common.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.velvonex.core.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The device and game build the SDK runs on, sent with reports and to the payment page.
 */
public class DeviceInfo {

    private static DeviceInfo sInstance;

    /**
     * Empty until init. After init it can still be null when both the IMEI and the Android id are
     * absent.
     */
    private String imei = "";
    private String systemVersion = "";
    private int versionCode;
    private final Map<String, Object> extraData = new HashMap<>();

    private DeviceInfo() {
    }

    public static synchronized DeviceInfo getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfo();
        }
        return sInstance;
    }

    public void init(Context context) {
        try {
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            // New Android versions keep the IMEI from apps; the Android id stands in for it.
            imei = null;
        }
        // A null from the caught exception and an empty id from the service both fall through to
        // the Android id.
        if (imei == null || imei.isEmpty()) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        systemVersion = Build.VERSION.RELEASE;
        try {
            // versionCode stays at its previous value, 0 on the first call, when the package
            // lookup fails.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("DeviceInfo init " + e);
        }
        // Calling init again overwrites these same keys, because extraData is a map.
        extraData.put("imei", imei);
        extraData.put("model", Build.MODEL);
        extraData.put("brand", Build.BRAND);
        extraData.put("system_version", systemVersion);
        extraData.put("application_version", versionCode);
        extraData.put("package_name", context.getPackageName());
    }

    public String getIMEI() {
        return imei;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * The same mutable map is returned every time, so one caller's changes are seen by every later
     * caller.
     */
    public Map<String, Object> getExtraData() {
        return extraData;
    }
}
