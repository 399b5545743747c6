/*
 * Robolectric tests of the rewarded-video flow as the game sees it: each test launches GameAct,
 * drives VideoManager, and compares the bridge calls logged since the previous check.
 */
package com.weltaria.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tallara.cyxxx.mi.GameAct;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoManagerTest {

	private Activity act;

	@Before
	public void launchGame() {
		act = Robolectric.buildActivity(GameAct.class).setup().get();
	}

	/** What the game received through the engine's bridge since the last call. */
	private List<String> gameReceived() {
		// Draining first runs the posted handler messages; clearing afterwards means the next call
		// sees only new entries.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
			calls.add(item.msg);
		}
		ShadowLog.clear();
		return calls;
	}

	@Test
	public void rewardedVideoIsLoadedPlayedAndRewarded() {
		VideoManager video = VideoManager.getInstance();

		video.initVideo(act);
		assertEquals(List.of("videoStateCallback(2)"), gameReceived());
		assertTrue(video.isVideoReady(act));

		video.showVideo(act, 3);
		// Playing reports the playing state, then the reward for type 3, then the ready state
		// again once the next ad has loaded.
		assertEquals(List.of("videoStateCallback(1)", "videoRewardCallback(3)", "videoStateCallback(2)"), gameReceived());

		// the player closes the next ad before its end: no reward, and another ad is loaded
		video.onVideoAdStart();
		video.onVideoAdProgress(5, 15);
		video.onVideoAdClose();
		assertEquals(List.of("videoStateCallback(2)"), gameReceived());
	}

	@Test
	public void nothingIsShownWithoutAReadyAdOrWithTheSwitchOff() {
		VideoManager video = VideoManager.getInstance();
		video.initVideo(act);
		gameReceived();
		video.showVideo(act, 4);
		video.showVideo(act, 4); // the ad is used up and the next one not loaded yet
		// Only the first call reaches the game; the second finds no ready ad and sends nothing.
		assertEquals(List.of("videoStateCallback(1)", "videoRewardCallback(4)", "videoStateCallback(2)"), gameReceived());

		// AdsContantReader reads meta-data on every call, so the switch takes effect at the next
		// initVideo.
		shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName())
				.applicationInfo.metaData.putString("ALLOW_SHOW_VIDEO", "false");
		video.initVideo(act);
		// Entry 0 is the first log under that tag since gameReceived last cleared the log.
		assertTrue(ShadowLog.getLogsForTag("Video Uniplay").get(0).msg.contains("不显示视频按钮"));
		// With the switch off, nothing is loaded and the game hears no state.
		assertEquals(List.of(), gameReceived());
		assertFalse(video.isVideoReady(act));
	}
}
