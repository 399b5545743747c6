/*
 * Singleton periodic trigger that submits a "dcdau" event tagged with the network mode. A
 * PROCESS_START trigger submits only if no report is recorded for the current calendar day; any
 * other trigger type submits unconditionally. The reporting flag blocks overlapping runs, and
 * isReady reports false while it is set. markUpdated records the report time that isReportedToday
 * and getLastTriggerTime read. init must run first, since prefs and appContext are assigned only
 * there.
 */
package com.zennora.analytics.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zennora.analytics.trigger.PeriodicTrigger;
import com.zennora.analytics.trigger.source.TriggerType;
import com.zennora.analytics.util.system.NetworkUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DailyRecorder implements PeriodicTrigger {
    private static final DailyRecorder instance;
    private SharedPreferences prefs;
    private boolean initialized;
    private AtomicBoolean reporting;
    private Context appContext;

    private DailyRecorder() {
        initialized = false;
        reporting = new AtomicBoolean(false);
    }

    public static DailyRecorder getInstance() {
        return instance;
    }

    public void init(Context appContext) {
        if (!initialized) {
            this.appContext = appContext;
            prefs = appContext.getSharedPreferences("__wk_agent_dcdau", Context.MODE_PRIVATE);
            initialized = true;
        }
    }

    /**
     * Without network the flag is cleared and nothing is sent. After a submit the flag stays set
     * until resetReporting or markUpdated clears it, so later triggers return early.
     */
    @Override
    public synchronized void onTrigger(TriggerType data) {
        if (reporting.get()) {
            Log.w("WkAnalyticsAgent", "no need trigger DailyRecorder");
            return;
        }
        reporting.set(true);
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            reporting.set(false);
        } else {
            HashMap<String, String> extMap = new HashMap<>();

            // "g" marks a mobile connection, "w" any other available network.
            if (NetworkUtils.isMobileNetwork(appContext)) {
                extMap.put("netmode", "g");
            } else {
                extMap.put("netmode", "w");
            }
            // Only process start is limited to once a day; other trigger types always submit.
            if (data == TriggerType.PROCESS_START) {
                if (isReportedToday()) {
                    reporting.set(false);
                } else {
                    EventReporter.getInstance().submitEvent("dcdau", extMap, SessionManager.getInstance().getLastSessionId(), System.currentTimeMillis(), EventSequence.getInstance().nextSequence(), 0);
                }
            } else {
                EventReporter.getInstance().submitEvent("dcdau", extMap, SessionManager.getInstance().getLastSessionId(), System.currentTimeMillis(), EventSequence.getInstance().nextSequence(), 0);
            }
        }
    }

    /**
     * Returns true only when a stored time exists and shares the current year and day-of-year. At
     * hours 0 and 23 it always returns false. Example: stored 10:00 today, now 15:00 gives true,
     * but now 23:30 gives false.
     */
    private boolean isReportedToday() {
        long lastUpdate = prefs.getLong("lastupdate", -1);
        if (lastUpdate != -1) {
            Calendar currCalendar = Calendar.getInstance();
            int currHour = currCalendar.get(Calendar.HOUR_OF_DAY);
            if(currHour == 0 || currHour == 23){
                return false;
            }
            Calendar lastCalendar = Calendar.getInstance();
            lastCalendar.setTimeInMillis(lastUpdate);
            if(currCalendar.get(Calendar.YEAR) == lastCalendar.get(Calendar.YEAR)
                    && currCalendar.get(Calendar.DAY_OF_YEAR) == lastCalendar.get(Calendar.DAY_OF_YEAR)){
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isReady() {
        return !reporting.get();
    }

    public void resetReporting() {
        reporting.set(false);
    }

    /**
     * Commits the current time synchronously, clears the reporting flag and returns the commit
     * result.
     */
    public boolean markUpdated() {
        resetReporting();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastupdate", System.currentTimeMillis());
        boolean r = editor.commit();
        reporting.set(false);
        return r;
    }

    /**
     * -1 until markUpdated has run once.
     */
    @Override
    public long getLastTriggerTime() {
        return prefs.getLong("lastupdate", -1);
    }

    @Override
    public long getInterval() {
        // 30 minutes, i.e. 1,800,000 ms.
        return 30 * 60 * 1000;
    }

    static {
        instance = new DailyRecorder();
    }
}
