/*
 * Builds flat JSON events and routes them to EventStore or to upload tasks. submitEvent queues an
 * UploadTask carrying a priority. storeEvent saves synchronously on the caller's thread.
 * reportEvent either uploads at priority 2 when realtimeUpload is on, or queues a SaveEventTask.
 * Queued work shares one single-thread executor, so it runs one task at a time in submission
 * order. init must run first because the store and context are set there; as a periodic trigger it
 * queues a store-wide upload at a network-dependent interval.
 */
package com.zennora.analytics.event;

import android.content.Context;
import android.text.TextUtils;

import com.zennora.analytics.AnalyticsConfig;
import com.zennora.analytics.config.AgentSettings;
import com.zennora.analytics.trigger.PeriodicTrigger;
import com.zennora.analytics.trigger.source.TriggerType;
import com.zennora.analytics.util.log.Logger;
import com.zennora.analytics.util.system.AppInfoUtils;
import com.zennora.analytics.util.system.NetworkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class EventReporter implements PeriodicTrigger {
    private static EventReporter instance = new EventReporter();
    private Context mContext;
    private EventStore store;
    private boolean initialized;
    /**
     * Single thread: queued saves and uploads never run concurrently and keep their submission
     * order.
     */
    private ExecutorService executor;

    private EventReporter() {
        initialized = false;
        executor = Executors.newSingleThreadExecutor();
    }

    public static EventReporter getInstance() {
        return instance;
    }

    public void init(Context appContext) {
        if (!initialized) {
            mContext = appContext;
            store = new EventStore(appContext);
            initialized = true;
        }
    }

    /**
     * The priority goes straight to UploadTask; callers in this package pass 0 or 4.
     */
    void submitEvent(final String eventId, Map<String, String> extMap, final String sessionId, final long time, final long seq, final int priority) {
        final JSONObject event = buildEventJson(eventId, extMap, time, seq, sessionId);
        if (event != null) {
            executor.execute(new UploadTask(store, sessionId, event, priority));
        }
    }

    private void submitJson(final JSONObject data, final String sessionId, final int priority) {
        if (data != null) {
            executor.execute(new UploadTask(store, sessionId, data, priority));
        }
    }

    /**
     * Bypasses the executor, so the event is on disk before this returns;
     * SessionManager.endSession relies on this.
     */
    void storeEvent(final String eventId, Map<String, String> extMap, final String sessionId, final long time, final long seq) {
        final JSONObject event = buildEventJson(eventId, extMap, time, seq, sessionId);
        if (event != null) {
            store.saveEvent(sessionId, event);
        }
    }

    /**
     * Same as reportEvent with no extra fields.
     */
    void recordEvent(final String eventId, final String sessionId, final long time, final long seq) {
        reportEvent(eventId, null, sessionId, time, seq);
    }


    public void reportEvent(final String eventId, Map<String, String> extMap, final String sessionId, final long time, final long seq) {
        final JSONObject event = buildEventJson(eventId, extMap, time, seq, sessionId);
        if (event != null) {
            dispatchEvent(event, sessionId);
        }
    }

    /**
     * Every value is a string, and extMap is nested as a JSON string rather than an object.
     * Example: {netmode=g} becomes "ext":"{\"netmode\":\"g\"}". Channel and session are added only
     * when non-empty. Null is returned only if building the final JSONObject throws.
     */
    private JSONObject buildEventJson(final String eventId, Map<String, String> extMap, final long time, final long seq, final String sessionId) {
        HashMap<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("funId", eventId);
        eventMap.put("cts", String.valueOf(time));
        eventMap.put("seq", String.valueOf(seq));
        eventMap.put("vCode", "" + AppInfoUtils.getVersionCode(mContext));
        eventMap.put("vName", AppInfoUtils.getVersionName(mContext));

        String channelId = AgentSettings.getInstance().getChannelId();
        if (!TextUtils.isEmpty(channelId)) {
            eventMap.put("chid", channelId);
        }

        if (!TextUtils.isEmpty(sessionId)) {
            eventMap.put("sid", sessionId);
        }

        if (extMap != null) {
            try {
                eventMap.put("ext", new JSONObject(extMap).toString());
            } catch (Exception ex) {
                Logger.printException(ex);
            }
        }
        JSONObject data = null;

        try {
            data = new JSONObject(eventMap);
        } catch (Exception ex) {
            Logger.printException(ex);
        }
        return data;
    }

    /**
     * Realtime mode uploads at priority 2; otherwise the event is only saved, to be picked up by a
     * later store-wide upload.
     */
    void dispatchEvent(final JSONObject data, final String sessionId) {
        if (AnalyticsConfig.realtimeUpload) {
            submitJson(data, sessionId, 2);
        } else {
            if (data != null) {
                executor.execute(new SaveEventTask(store, sessionId, data));
            }
        }
    }

    /**
     * The trigger type is ignored; UploadTask(store) is built without a session or event.
     */
    @Override
    public void onTrigger(TriggerType data) {
        executor.execute(new UploadTask(store));
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public long getLastTriggerTime() {
        // The store's clean time is reported as the last trigger time.
        return store.getLastCleanTime();
    }

    @Override
    public long getInterval() {
        // Mobile gives 600,000 ms (10 min) and other networks 90,000 ms. With no network it
        // returns Integer.MAX_VALUE ms, about 24.8 days.
        if(NetworkUtils.isNetworkAvailable(mContext)){
            if(NetworkUtils.isMobileNetwork(mContext)){
                return 10 * 60 * 1000;
            }else {
                return 90 * 1000;
            }
        }
        return Integer.MAX_VALUE;
    }
}
