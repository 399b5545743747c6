/*
 * Persists events as entries in per-session SharedPreferences files named with a fixed prefix plus
 * the session id, each keyed by the event's seq. listLogNames scans the shared_prefs directory to
 * recover the session ids that have files. loadEvents reads one session, parses and sorts its
 * events, and deletes the empty file of a session other than the last one. A separate meta file
 * holds lastCleanTime. All methods synchronize on the instance.
 */
package com.zennora.analytics.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zennora.analytics.model.EventRecord;
import com.zennora.analytics.util.log.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class EventStore {
    private Context mContext;

    private File logDir;

    /**
     * The shared_prefs directory is a sibling of the files directory; if that is missing, a path
     * is built from the package name.
     */
    EventStore(Context ctx) {
        mContext = ctx;
        File filesDir = mContext.getFilesDir();
        if (filesDir != null && filesDir.exists()) {
            logDir = new File(filesDir.getParentFile(), "shared_prefs");
        } else {
            logDir = new File("/data/data/" + mContext.getPackageName(), "shared_prefs");
        }
        Logger.debug("SharedPreferenceDir:" + logDir);
        // On first construction the clean time is set to now, so a real time is stored from then
        // on.
        if(getLastCleanTime() == -1){
            updateCleanTime();
        }
    }

    /**
     * Non-string values and unparsable JSON give null. Time comes from "cts"; failing that, from
     * the key parsed as a long; if both fail, it keeps EventRecord's own value.
     */
    private static EventRecord parseEvent(String key, Object strEvent) {
        if (!(strEvent instanceof String)) {
            return null;
        }
        try {
            JSONObject jsonObj = new JSONObject((String) strEvent);
            EventRecord evt = new EventRecord();
            evt.key = key;
            if (jsonObj.has("cts")) {
                evt.time = jsonObj.getLong("cts");
            } else {
                try {
                    evt.time = Long.parseLong(key);
                } catch (NumberFormatException ex) {
                    Logger.printException(ex);
                }
            }
            evt.data = jsonObj.toString();
            return evt;
        } catch (JSONException e) {
            Logger.printException(e);
        }
        return null;
    }

    /**
     * The key is the event's seq, so an event with the same seq in the same session overwrites the
     * earlier one. A missing or empty seq gets a random UUID key so the event still gets stored.
     */
    synchronized boolean saveEvent(String sessionId, JSONObject event) {
        if (event == null) {
            return false;
        }
        String seq = null;
        try {

            seq = event.getString("seq");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (TextUtils.isEmpty(seq)) {
            seq = UUID.randomUUID().toString();
        }
        Logger.debug("sp[%s] key[%s] \nevent[%s]", sessionId, seq, event);
        SharedPreferences.Editor editor = mContext.getSharedPreferences("__wk_agent_event_log_" + sessionId, Context.MODE_PRIVATE).edit();
        editor.putString(seq, event.toString());
        return editor.commit();
    }


    /**
     * commit runs even when the key is absent.
     */
    synchronized boolean removeEvent(String sessionId, String key) {
        Logger.debug("sp[%s] key[%s]", sessionId, key);
        SharedPreferences.Editor editor = mContext.getSharedPreferences("__wk_agent_event_log_" + sessionId, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        return editor.commit();
    }

    /**
     * Takes the text between the prefix and the last '.', e.g. "__wk_agent_event_log_abc123.xml"
     * gives "abc123".
     */
    synchronized List<String> listLogNames() {
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("__wk_agent_event_log_");
            }
        };
        File[] fs = logDir.listFiles(filter);
        ArrayList<String> list = new ArrayList<String>();
        if (fs != null && fs.length > 0) {
            for (File f : fs) {
                String fName = f.getName();
                int index = fName.lastIndexOf('.');
                if (index > 0) {
                    String sessionId = fName.substring("__wk_agent_event_log_".length(), index);
                    list.add(sessionId);
                }
            }
        }
        return list;
    }

    /**
     * Returns null for a null id or a session with no entries. An empty file is deleted directly
     * from disk unless it belongs to the last session, which keeps the active session's file in
     * place.
     */
    synchronized List<EventRecord> loadEvents(String sessionId) {
        if (sessionId == null) {
            return null;
        }
        SharedPreferences prefs = mContext.getSharedPreferences("__wk_agent_event_log_" + sessionId, Context.MODE_PRIVATE);
        Map<String, ?> all = prefs.getAll();
        if (all == null || all.size() == 0) {
            if (!sessionId.equals(SessionManager.getInstance().getLastSessionId())) {
                File sp = new File(logDir, "__wk_agent_event_log_" + sessionId + ".xml");
                if (sp.exists()) {
                    Logger.debug("Delete sp[%s]", sessionId);
                    sp.delete();
                }
            }
            return null;
        }
        ArrayList<EventRecord> eventList = new ArrayList<EventRecord>();
        Set<? extends Map.Entry<String, ?>> entries = all.entrySet();
        for (Map.Entry<String, ?> entry : entries) {
            EventRecord evt = parseEvent(entry.getKey(), entry.getValue());
            if (evt != null) {
                eventList.add(evt);
            }
        }

        // Sort...
        Collections.sort(eventList, new Comparator<EventRecord>() {

            @Override
            public int compare(EventRecord lhs, EventRecord rhs) {
                return compareEvents(lhs, rhs);
            }

            public int compareEvents(EventRecord lhs, EventRecord rhs) {
                // Sorts ascending by time, so the oldest event comes first.
                return lhs.time - rhs.time < 0L ? -1 : (lhs.time - rhs.time > 0L ? 1 : 0);
            }
        });

        return eventList;
    }

    /**
     * apply updates the in-memory value at once and writes to disk asynchronously.
     */
    synchronized void updateCleanTime(){
        Logger.debug("no event need upload, updateCleanTime to now");
        SharedPreferences prefs = mContext.getSharedPreferences("__wk_agent_event_meta", Context.MODE_PRIVATE);
        prefs.edit().putLong("lastCleanTime", System.currentTimeMillis()).apply();
    }

    /**
     * -1 only if updateCleanTime has never run.
     */
    synchronized long getLastCleanTime(){
        SharedPreferences prefs = mContext.getSharedPreferences("__wk_agent_event_meta", Context.MODE_PRIVATE);
        return prefs.getLong("lastCleanTime", -1);
    }


}
