/*
 * Executor task that saves one event to EventStore under its session, skipping with a warning when
 * the session id is empty and doing nothing when the event is null.
 */
package com.zennora.analytics.event;

import android.text.TextUtils;

import com.zennora.analytics.BaseTask;
import com.zennora.analytics.util.log.Logger;

import org.json.JSONObject;

class SaveEventTask extends BaseTask {
    private EventStore store;
    private String sessionId;
    private JSONObject event;

    SaveEventTask(EventStore storage, String sessionId, JSONObject event) {
        this.store = storage;
        this.sessionId = sessionId;
        this.event = event;
    }

    @Override
    public void runTask() {
        if (TextUtils.isEmpty(sessionId)) {
            Logger.warn("session is invalid");
            return;
        }
        if (event != null) {
            store.saveEvent(sessionId, event);
        }
    }
}
