/*
 * Resolves the app's distribution channel and persists it once in SharedPreferences. initChannel
 * stores a value only when the "chs" flag is unset: the DC_CHANNEL manifest meta-data comes first,
 * then the passed argument, then "Unknown". getChannel reads the stored value into a static cache.
 * If getChannel runs before initChannel, it caches "Unknown" for the rest of the process.
 */
package com.zennora.analytics.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.zennora.analytics.util.system.MetaDataUtils;

/**
 * 渠道号获取
 */

public class ChannelManager {

    /**
     * Process-wide cache; once non-empty, getChannel stops reading preferences.
     */
    private static String channel;

    public static String getChannel(Context appContext) {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        } else {
            SharedPreferences prefs = appContext.getSharedPreferences("__wk_agent_sdk_33", Context.MODE_PRIVATE);
            channel = prefs.getString("ch", "Unknown");
            return channel;
        }
    }

    /**
     * Writes only to preferences, never to the static cache, because the parameter shadows the
     * field of the same name.
     */
    public static void initChannel(String channel, Context appContext) {
        if (!isChannelSaved(appContext)) {
            Bundle meta = MetaDataUtils.getMetaData(appContext);
            if (meta != null) {
                String ch = meta.getString("DC_CHANNEL");
                if (!TextUtils.isEmpty(ch)) {
                    saveChannel(ch, appContext);
                    return;
                }
            }
            if (!TextUtils.isEmpty(channel)) {
                saveChannel(channel, appContext);
            } else {
                saveChannel("Unknown", appContext);
            }
        }
    }

    /**
     * The flag is written together with "ch" in saveChannel, so true means a channel value is
     * stored.
     */
    private static boolean isChannelSaved(Context appContext) {
        SharedPreferences prefs = appContext.getSharedPreferences("__wk_agent_sdk_33", Context.MODE_PRIVATE);
        return prefs.getBoolean("chs", false);
    }

    /**
     * commit is synchronous, so the value and its flag are both on disk before this returns.
     */
    private static void saveChannel(String channel, Context appContext) {
        if (TextUtils.isEmpty(channel)) {
            channel = "Unknown";
        }

        SharedPreferences prefs = appContext.getSharedPreferences("__wk_agent_sdk_33", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ch", channel);
        editor.putBoolean("chs", true);
        editor.commit();
    }

}
