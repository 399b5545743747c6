/*
 * Tracks the current session id and last active time in atomics backed by the "current" and
 * "lastActive" preferences. onResume and getOrCreateSessionId start a new session when none exists
 * or the app has been in the background longer than sessionTimeout. Ending a session emits
 * "sessione" at the last active time, and starting one emits "sessions" both for upload and
 * through recordEvent. init first closes a session persisted by a previous process. Public methods
 * other than init, endSession and getLastSessionId log an error before init and return the
 * 32-nines id where one is expected.
 */
package com.zennora.analytics.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.zennora.analytics.AnalyticsConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class SessionManager {
    private static final SessionManager instance = new SessionManager();
    private boolean initialized;
    private SharedPreferences prefs;
    private EventReporter reporter;
    private EventSequence sequence;
    /**
     * "" means no session; getCurrentSession then falls back to preferences.
     */
    private final AtomicReference<String> currentSessionId;
    /**
     * Keeps the most recent non-empty id after closeSession clears currentSessionId.
     */
    private final AtomicReference<String> lastSessionId;
    /**
     * -1 means no active time is known; getLastActiveTime then reads preferences.
     */
    private final AtomicLong lastActiveTime;
    /**
     * While true, isSessionExpired is always false.
     */
    private final AtomicBoolean foreground;

    private SessionManager() {
        initialized = false;
        currentSessionId = new AtomicReference<String>("");
        lastSessionId = new AtomicReference<String>("");
        lastActiveTime = new AtomicLong(-1);
        foreground = new AtomicBoolean(false);
    }

    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * prefs, reporter and sequence are assigned before closeSession because it uses all three.
     */
    public void init(Context appContext, EventReporter reporter, EventSequence sequence) {
        if (!initialized) {
            prefs = appContext.getSharedPreferences("__wk_agent_session", Context.MODE_PRIVATE);
            this.reporter = reporter;
            this.sequence = sequence;
            closeSession(false);
            initialized = true;
        }
    }

    /**
     * checkSession runs before foreground is set, so expiry is judged with the background state
     * left by the last onPause.
     */
    public void onResume() {
        if (!initialized) {
            Log.e("WkAnalyticsAgent", "WkAnalyticsAgent not initialize!!！");
        } else {
            checkSession();
            foreground.set(true);
            recordActiveTime();
        }
    }

    private void recordActiveTime() {
        lastActiveTime.set(System.currentTimeMillis());
        saveLastActive(lastActiveTime.get());
    }

    /**
     * The active time is stamped before going to the background, so the timeout counts from the
     * pause.
     */
    public void onPause() {
        if (!initialized) {
            Log.e("WkAnalyticsAgent", "WkAnalyticsAgent not initialize!!！");
        } else {
            recordActiveTime();
            foreground.set(false);
        }
    }

    /**
     * Never starts a session. It returns 32 zeros when none exists, the same length as a generated
     * id.
     */
    public String getCurrentSessionId() {
        String sessionId;
        if (!initialized) {
            Log.e("WkAnalyticsAgent", "WkAnalyticsAgent not initialize!!！");
            sessionId = "99999999999999999999999999999999";
        } else {
            sessionId = getCurrentSession();
            if (TextUtils.isEmpty(sessionId)) {
                sessionId = "00000000000000000000000000000000";
            }
        }
        return sessionId;
    }

    /**
     * May close an expired session and start a new one.
     */
    public String getOrCreateSessionId() {
        String sessionId;
        if (!initialized) {
            Log.e("WkAnalyticsAgent", "WkAnalyticsAgent not initialize!!！");
            sessionId = "99999999999999999999999999999999";
        } else {
            Pair<Boolean, String> pair = checkSession();
            sessionId = pair.second;
        }

        return sessionId;
    }

    /**
     * Uses the current time as the end and saves the event synchronously via storeEvent.
     */
    public void endSession() {
        closeSession(true);
    }

    /**
     * Returns without effect when there is no session or, unless forced, no known active time.
     * State is cleared in memory and preferences before the end event is emitted under the old id.
     */
    private void closeSession(boolean forceSave) {
        String currS = getCurrentSession();
        long lastTime = getLastActiveTime();
        if (forceSave) {
            lastTime = System.currentTimeMillis();
        }
        if (TextUtils.isEmpty(currS) || lastTime == -1) {
            return;
        }
        lastActiveTime.set(-1);
        saveLastActive(-1);
        currentSessionId.set("");
        saveCurrentSession("");
        if (forceSave) {
            reporter.storeEvent("sessione", null, currS, lastTime, sequence.nextSequence());
        } else {
            reporter.reportEvent("sessione", null, currS, lastTime, sequence.nextSequence());
        }
    }

    /**
     * Returns "" if no session has ever existed in this process or in preferences.
     */
    public String getLastSessionId() {
        String currS = getCurrentSession();
        if (!TextUtils.isEmpty(currS)) {
            lastSessionId.set(currS);
        }
        return lastSessionId.get();
    }

    /**
     * Synchronized so concurrent callers cannot each start a session. first is true when a new
     * session was created. Example: with sessionTimeout 30,000 ms and a pause at 10:00:00, a check
     * at 10:00:45 while in the background starts a new session.
     */
    private synchronized Pair<Boolean, String> checkSession() {
        Pair<Boolean, String> pair;
        String currS = getCurrentSession();
        if (isSessionExpired() || TextUtils.isEmpty(currS)) {
            closeSession(false);
            currS = reportSessionStart();
            pair = Pair.create(true, currS);
        } else {
            pair = Pair.create(false, currS);
        }
        return pair;
    }

    /**
     * createSession stamps the active time, so the start event carries the creation time. Both
     * calls share one sequence number.
     */
    private String reportSessionStart() {
        String sessionId = createSession();
        long time = lastActiveTime.get();
        long seq = sequence.nextSequence();
        Map<String, String> extMap = new HashMap<String, String>(1);
        extMap.put("rt", "1");
        reporter.submitEvent("sessions", extMap, sessionId, time, seq, 4);
        reporter.recordEvent("sessions", sessionId, time, seq);
        return sessionId;
    }

    /**
     * Returns null, not "", when no session exists.
     */
    private String getCurrentSession() {
        if (!TextUtils.isEmpty(currentSessionId.get())) {
            return currentSessionId.get();
        } else {
            String savedSession = loadCurrentSession();
            if (!TextUtils.isEmpty(savedSession)) {
                currentSessionId.set(savedSession);
                return currentSessionId.get();
            } else {
                return null;
            }
        }
    }

    /**
     * With no stored active time this is -1 + timeout < now, so it counts as expired.
     */
    private boolean isSessionExpired() {
        if (!foreground.get()) {
            long currentTime = System.currentTimeMillis();
            return getLastActiveTime() + AnalyticsConfig.sessionTimeout < currentTime;
        }

        return false;
    }

    /**
     * Only a real (not -1) stored value is cached.
     */
    private long getLastActiveTime() {
        if (lastActiveTime.get() != -1) {
            return lastActiveTime.get();
        }

        long lastActive = loadLastActive();
        if (lastActive != -1) {
            lastActiveTime.set(lastActive);
        }
        return lastActive;
    }

    /**
     * The id is a UUID with its four dashes removed, giving 32 hex characters. It becomes both
     * current and last session id.
     */
    private String createSession() {
        currentSessionId.set(UUID.randomUUID().toString().replace("-", ""));
        lastSessionId.set(currentSessionId.get());
        saveCurrentSession(currentSessionId.get());
        lastActiveTime.set(System.currentTimeMillis());
        saveLastActive(lastActiveTime.get());
        return currentSessionId.get();
    }

    /**
     * commit is synchronous, so the id is on disk before the session is used.
     */
    private boolean saveCurrentSession(String currentSession) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("current", currentSession);
        return editor.commit();
    }

    private boolean saveLastActive(long lastActive) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastActive", lastActive);
        return editor.commit();
    }

    private String loadCurrentSession() {
        return prefs.getString("current", null);
    }

    private long loadLastActive() {
        return prefs.getLong("lastActive", -1);
    }
}
