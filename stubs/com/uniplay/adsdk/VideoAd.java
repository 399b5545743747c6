/*
 * Stand-in for the Uniplay ad SDK (not served by any registry). It shows no ad: loading makes
 * one ready at once, and playing runs through its callbacks on the main thread, as if the
 * player watched it to the end; a played ad is used up.
 */
package com.uniplay.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VideoAd {

    private static final int SECONDS = 15;
    private static VideoAd instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private VideoAdListener listener;
    private boolean ready;

    public static VideoAd getInstance() {
        if (instance == null) {
            instance = new VideoAd();
        }
        return instance;
    }

    public void init(Context ct, String appId, VideoAdListener listener) {
        this.listener = listener;
    }

    public void loadVideoAd() {
        main.post(() -> {
            ready = true;
            listener.onVideoAdReady();
        });
    }

    public boolean isVideoReady() {
        return ready;
    }

    public void playVideoAd() {
        ready = false;
        main.post(() -> {
            listener.onVideoAdStart();
            for (int second = 0; second < SECONDS; second++) {
                listener.onVideoAdProgress(second, SECONDS);
            }
            listener.onVideoAdComplete();
            listener.onVideoAdClose();
        });
    }
}
