/*
 * Keeps a persisted event sequence counter so numbering continues across restarts. init loads the
 * stored value once. Each nextSequence increments it atomically and commits the new value
 * synchronously. Call init before nextSequence, since prefs is assigned only there.
 */
package com.zennora.analytics.event;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicLong;

public class EventSequence {
    private SharedPreferences prefs;
    private boolean initialized;
    private final AtomicLong sequence;
    private static final EventSequence instance = new EventSequence();

    private EventSequence() {
        initialized = false;
        sequence = new AtomicLong(0);
    }

    public static EventSequence getInstance() {
        return instance;
    }

    public void init(Context appContext) {
        if (!initialized) {
            prefs = appContext.getSharedPreferences("__wk_agent_event_seq", Context.MODE_PRIVATE);
            sequence.set(loadSequence());
            initialized = true;
        }
    }

    /**
     * addAndGet gives each concurrent caller a distinct value. Example: stored 41, so the next
     * call returns 42 and commits 42; a fresh install starts at 1.
     */
    public long nextSequence() {
        long seq = sequence.addAndGet(1);
        saveSequence(seq);
        return seq;
    }

    private long loadSequence() {
        return prefs.getLong("current", 0);
    }

    private boolean saveSequence(long sequence) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("current", sequence);
        return editor.commit();
    }
}
