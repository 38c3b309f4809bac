// Working replacement for the channel SDK's ApkInfo (not served by any registry): the app's own package data.
package com.junhai.sdk.analysis.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkInfo {

    public static JSONObject getDeviceInfo(Context context) throws PackageManager.NameNotFoundException, JSONException {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
        JSONObject apkInfo = new JSONObject();
        apkInfo.put("package_name", info.packageName);
        apkInfo.put("app_name", String.valueOf(pm.getApplicationLabel(context.getApplicationInfo())));
        apkInfo.put("version_name", info.versionName);
        apkInfo.put("version_code", info.versionCode);
        apkInfo.put("first_install_time", info.firstInstallTime);
        return apkInfo;
    }
}
