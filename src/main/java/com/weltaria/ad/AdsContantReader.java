/*
 * Reads ad settings from the app's manifest meta-data on every call, returning the caller's
 * default when the key or the meta-data is absent or the package lookup fails.
 */
package com.weltaria.ad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.weltaria.common.UserApp;

/** 广告常量，写在 AndroidManifest.xml 的 meta-data 中 */
public class AdsContantReader {

    public static String getAdsContantValueString(String key, String defValue) {
        Context ct = UserApp.curApp();
        try {
            Bundle metaData = ct.getPackageManager().getApplicationInfo(ct.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.get(key) != null) {
                // Any stored type becomes text: a boolean false gives "false", an integer 123
                // gives "123".
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            UserApp.LogD("AdsContantReader " + e.getMessage());
        }
        return defValue;
    }
}
