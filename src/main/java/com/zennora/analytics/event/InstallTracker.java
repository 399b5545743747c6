/*
 * Detects a fresh install or a version upgrade when triggered. It compares package info with the
 * last-seen version code stored under "ab". In either case the same event, with one timestamp and
 * sequence number, goes out twice: once submitted for upload at priority 4 with an extra rt=1, and
 * once through reportEvent. After any successful package lookup, the current version code is
 * stored, so later runs of the same version send nothing.
 */
package com.zennora.analytics.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zennora.analytics.trigger.TriggerListener;
import com.zennora.analytics.trigger.source.TriggerType;

import java.util.HashMap;
import java.util.Map;

public class InstallTracker implements TriggerListener {
    private Context appContext;
    private SharedPreferences prefs;

    public InstallTracker(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences("__wk_agent_sdk_33", Context.MODE_PRIVATE);
    }

    @Override
    public void onTrigger(TriggerType data) {
        try {
            Map<String, String> params = new HashMap<>();
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            if (packageInfo != null) {
                params.put("packageName", packageInfo.packageName);
                params.put("firstInstallTime", String.valueOf(packageInfo.firstInstallTime));
                params.put("lastUpdateTime", String.valueOf(packageInfo.lastUpdateTime));
                params.put("versionName", packageInfo.versionName);
                params.put("versionCode", String.valueOf(packageInfo.versionCode));

                long lastVersionCode = prefs.getLong("ab", -1);
                params.put("lastVersionCode", String.valueOf(lastVersionCode));

                // Example: first start after install has equal times and no stored code, so "$new"
                // is sent. An upgrade from code 5 to 6 has lastUpdateTime later, stored 5 < 6, so
                // "$update" is sent. A restart on the same version matches neither.
                if (packageInfo.firstInstallTime == packageInfo.lastUpdateTime && lastVersionCode == -1) {
                    // 首次安装
                    long ts = System.currentTimeMillis();
                    long seq = EventSequence.getInstance().nextSequence();
                    String sid = SessionManager.getInstance().getLastSessionId();

                    // A copy, so rt=1 appears only in the uploaded event and params stays
                    // unchanged for reportEvent.
                    HashMap<String, String> extMap = new HashMap<>(params);
                    extMap.put("rt", "1");
                    EventReporter.getInstance().submitEvent("$new", extMap, sid, ts, seq, 4);
                    EventReporter.getInstance().reportEvent("$new", params, sid, ts, seq);
                } else if (packageInfo.firstInstallTime < packageInfo.lastUpdateTime && lastVersionCode != -1 && lastVersionCode < packageInfo.versionCode) {
                    // 升级
                    long ts = System.currentTimeMillis();
                    long seq = EventSequence.getInstance().nextSequence();
                    String sid = SessionManager.getInstance().getLastSessionId();

                    HashMap<String, String> extMap = new HashMap<>(params);
                    extMap.put("rt", "1");
                    EventReporter.getInstance().submitEvent("$update", extMap, sid, ts, seq, 4);
                    EventReporter.getInstance().reportEvent("$update", params, sid, ts, seq);
                }

                // The int versionCode is widened to long; apply persists it asynchronously.
                prefs.edit().putLong("ab", packageInfo.versionCode).apply();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean isReady() {
        return true;
    }

}
