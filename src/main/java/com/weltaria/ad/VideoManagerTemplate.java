/*
 * Base for a rewarded-video manager: subclasses load and play ads, while this class keeps the
 * reward type given to showVideo. Messages posted to its handler are passed on to the game script
 * on the main thread. Whether the video button may show is read from manifest meta-data.
 */
package com.weltaria.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.weltaria.game.UserGameHelper;

/**
 * 激励视频的模板。handler 把消息交给游戏：what 0 为视频状态 arg1（0 失败，1 播放中，2 就绪），
 * what 1 为奖励，奖励类型为 showVideo 时传入的 rewardType。
 */
public class VideoManagerTemplate {

    protected int rewardType;

    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                UserGameHelper.videoStateCallback(msg.arg1);
            } else if (msg.what == 1) {
                // rewardType is read when the message is handled, so a later showVideo that runs
                // before then changes the reward that is reported.
                UserGameHelper.videoRewardCallback(rewardType);
            }
        }
    };

    public void initVideo(Context ct) {
    }

    /** 广告常量 ALLOW_SHOW_VIDEO 为 false 时不显示视频按钮；未设置时显示 */
    public boolean isAllowShowVideo() {
        return !"false".equals(AdsContantReader.getAdsContantValueString("ALLOW_SHOW_VIDEO", "true"));
    }

    public boolean isVideoReady(Context ct) {
        return false;
    }

    public void showVideo(Context ct, int rewardType) {
        this.rewardType = rewardType;
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
