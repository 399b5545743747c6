/*
 * Static Android lookups that return device and network facts as strings, extending
 * BaseDeviceInfo. The telephony and Android ID lookups catch every exception and fall back to "".
 * getChannelId and getAppId return null when their manifest metadata key is missing or empty, and
 * getNetworkType maps the active connection to a one-letter code.
 */
package com.zennora.analytics.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.zennora.analytics.support.info.AppMetaData;
import com.zennora.analytics.support.info.BaseDeviceInfo;
import com.zennora.analytics.support.util.ErrorLogger;

import java.util.Locale;

public class DeviceInfo extends BaseDeviceInfo {

    public static TelephonyManager getTelephonyManager(Context ctx) {
        return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getNetworkOperator2(Context ctx) {
        String ret = "";

        try {
            // Any exception, such as a missing permission or a null TelephonyManager, is swallowed
            // here without logging and leaves "".
            ret = getTelephonyManager(ctx).getNetworkOperator();
            if (TextUtils.isEmpty(ret)) {
                ret = "";
            }
        } catch (Exception e) {
        }

        return ret;
    }

    public static String getAndroidId(Context ctx) {
        String ret = "";

        try {
            ret = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (ret == null) {
                ret = "";
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            ret = "";
        }

        return ret;
    }

    public static String getLac2(Context ctx) {
        String ret = "";

        try {
            CellLocation cl = getTelephonyManager(ctx).getCellLocation();

            if (cl == null) {
                ret = "";
            } else if (cl instanceof GsmCellLocation) {
                ret = String.valueOf(((GsmCellLocation) cl).getLac());
            } else {
                ret = "";
            }
        } catch (Exception e) {
        }

        return ret;
    }

    public static String getCid2(Context ctx) {
        String ret = "";

        try {
            CellLocation cl = getTelephonyManager(ctx).getCellLocation();

            if (cl == null) {
                ret = "";
            } else if (cl instanceof GsmCellLocation) {
                ret = String.valueOf(((GsmCellLocation) cl).getCid());
            } else {
                ret = "";
            }
        } catch (Exception e) {
        }

        return ret;
    }

    public static String getLanguageCode() {
        String lang = Locale.getDefault().getLanguage();

        // Reduces the locale to two codes: "zh" in any case gives "cn", an empty language also
        // gives "cn", and anything else, e.g. "fr", gives "en".
        if (TextUtils.isEmpty(lang)) {
            lang = "cn";
        } else {
            if (lang.equalsIgnoreCase("zh")) {
                lang = "cn";
            } else {
                lang = "en";
            }
        }

        return lang;
    }
    
    public static String getChannelId(Context ctx) {
        String ret = "";
        Bundle bundle = AppMetaData.getMetaData(ctx);
        if (bundle != null) ret = bundle.getString("DC_CHANNEL");
        // An empty metadata string is normalised to null, so callers see null for both absent and
        // blank entries.
        if (ret == null || ret.length() == 0) ret = null;
        return ret;
    }
    
    public static String getAppId(Context ctx) {
        String ret = null;
        Bundle bundle = AppMetaData.getMetaData(ctx);
        if (bundle != null) ret = bundle.getString("DC_APP_ID");
        if (ret == null || ret.length() == 0) ret = null;
        return ret;
    }
    
    /**
     * Returns "g" for mobile, "w" for Wi-Fi and "" for no active network or any other type such as
     * Ethernet; AnalyticsParams looks up Wi-Fi details only on "w".
     */
    public static String getNetworkType(Context ctx) {
        String ret = "";
        ConnectivityManager mnger = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = mnger.getActiveNetworkInfo();
        if (active != null) {
            if (active.getType() == ConnectivityManager.TYPE_MOBILE) {
                ret = "g"; // mobile data
            } else if (active.getType() == ConnectivityManager.TYPE_WIFI) {
                ret = "w"; // WIFI
            }
        }
        return ret;
    }
}
