/*
 * Drives Uniplay rewarded video ads and reports their state through the inherited handler.
 * initVideo sets up the SDK with this object as listener and loads an ad, and showVideo plays the
 * ad when it is ready. Each event posts a message: what 0 with arg1 1 on play, 2 on ready and 0 on
 * failure. It posts what 1 on close, but only when progress reached the end. isReward carries that
 * progress result from onVideoAdProgress to onVideoAdClose, and a new ad is loaded after every
 * close or failure.
 */
package com.weltaria.ad;

import android.content.Context;
import android.os.Message;

import com.weltaria.common.UserApp;
import com.uniplay.adsdk.VideoAd;
import com.uniplay.adsdk.VideoAdListener;

public class VideoManager extends VideoManagerTemplate implements VideoAdListener {


    private static VideoManager videoManager = null;
    private static final String TAG = "Video Uniplay";


    private boolean isReward = false;

    public static VideoManager getInstance() {
        if (videoManager == null) {
            videoManager = new VideoManager();
        }
        return videoManager;
    }

    @Override
    public void initVideo(Context ct) {
        // The base setup runs first, even when videos are not allowed and the method returns
        // early.
        super.initVideo(ct);

        if (!isAllowShowVideo()) {
            UserApp.LogD(TAG, "initVideo不显示视频按钮");
            return;
        }

        UserApp.LogD(TAG, "initVideo开始初始化");

        String app_id = AdsContantReader.getAdsContantValueString("VIDEO_UNPLAY_ID","");
        // An id that is missing, empty or equal to the old marker falls back to the default
        // literal.
        if(app_id==null||app_id.length()==0||app_id.equals("YOUR_OLD_UNIPLAY_APP_ID")){
            app_id = "YOUR_UNIPLAY_APP_ID";
        }

        VideoAd.getInstance().init(ct, app_id, this);
        VideoAd.getInstance().loadVideoAd();

    }

    @Override
    public boolean isVideoReady(Context ct) {
        if (!isAllowShowVideo()) {
            UserApp.LogD(TAG, "isVideoReady不显示视频按钮");
            return false;
        }


        return VideoAd.getInstance().isVideoReady();
    }

    @Override
    public void showVideo(Context ct, int rewardType) {
        super.showVideo(ct, rewardType);

        // Nothing is played or posted when no ad is ready.
        if (VideoAd.getInstance().isVideoReady()) {
            // 资源准备就绪，播放广告
            VideoAd.getInstance().playVideoAd();

            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = 1;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    // 广告开始播放
    @Override
    public void onVideoAdStart() {
        UserApp.LogD(TAG, "onVideoAdStart");

    }

    // 关闭广告
    @Override
    public void onVideoAdClose() {

        UserApp.LogD(TAG, "onVideoAdClose");

        if(isReward){
            UserApp.LogD(TAG, "播放完成");
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
            // Cleared after posting so that a later close without full progress posts no reward.
            isReward = false;
        }
        // Reloads after each close so that a fresh ad can become ready.
        VideoAd.getInstance().loadVideoAd();

    }

    // 广告准备完成；
    @Override
    public void onVideoAdReady() {
        UserApp.LogD(TAG, "onVideoAdReady");
        Message msg = new Message();
        msg.what = 0;
        msg.arg1 = 2;
        handler.sendMessage(msg);
    }

    // 加载广告错误的回调
    @Override
    public void onVideoAdFailed(String message) {
        UserApp.LogD(TAG, "onVideoAdFailed:" + message);
        Message msg = new Message();
        msg.what = 0;
        msg.arg1 = 0;
        handler.sendMessage(msg);
        VideoAd.getInstance().loadVideoAd();
    }

    // 播放完成
    @Override
    public void onVideoAdComplete() {
        UserApp.LogD(TAG, "onVideoAdComplete");

    }

    // 进度到达末尾时标记为可发放奖励
    @Override
    public void onVideoAdProgress(int curr, int max) {
        UserApp.LogD(TAG, "onVideoAdProgress:" + curr);


        // Sets the reward flag only when a report lands exactly one step before max, e.g. curr 29
        // with max 30.
        if (curr + 1 == max) {
            isReward = true;
        }
    }
}
