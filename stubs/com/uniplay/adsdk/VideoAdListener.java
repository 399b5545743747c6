/*
 * Stand-in for the Uniplay ad SDK (not served by any registry): the callbacks of a rewarded video.
 */
package com.uniplay.adsdk;

public interface VideoAdListener {

    void onVideoAdReady();

    void onVideoAdFailed(String message);

    void onVideoAdStart();

    void onVideoAdProgress(int curr, int max);

    void onVideoAdComplete();

    void onVideoAdClose();
}
