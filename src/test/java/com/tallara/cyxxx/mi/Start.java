/*
 * Runnable walkthrough rather than a check. It starts the game and a local login server for
 * player1 with a minimum version of 1, signs in through the SDK, loads and shows a video, and
 * prints what the game receives. It then follows the login route to LoginActivity. With -Daccount
 * set, it also submits that login and prints the resulting dialog or toast.
 */
package com.tallara.cyxxx.mi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.weltaria.ad.SDKLoginManagerTemplates;
import com.weltaria.ad.VideoManager;
import com.weltaria.common.R;
import com.weltaria.common.act.LoginActivity;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.server.LoginServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The start: Robolectric plays Android, this class plays the game's scripts.
 * mvn -q test -Dtest=Start [-Daccount=player1 -Dpassword=123456]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		GameAct game = Robolectric.buildActivity(GameAct.class).setup().get();
		LoginServer server = new LoginServer(game.getString(R.string.login_url), 1, Map.of("player1", "123456"));
		System.out.println("login server at " + game.getString(R.string.login_url) + " with the account player1 / 123456");

		SDKLoginManagerTemplates.startLoginStatic();
		VideoManager video = VideoManager.getInstance();
		video.initVideo(game);
		// idle(0) drains the main looper without waiting, so callbacks already posted there reach
		// the game before anything is printed.
		idle(0);
		System.out.println("isVideoReady: " + video.isVideoReady(game));
		video.showVideo(game, 3);
		idle(0);
		printGameCalls();

		CtUrlHelper.gotoURL(game, null, "app://login/?returnurl=[[refresh]]");
		// gotoURL started an activity; the next started intent is that route, carrying the
		// returnurl as an extra.
		Intent route = shadowOf(game).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, route).setup().get();
		System.out.println("opened " + route.getComponent().getShortClassName() + ", returnurl " + route.getStringExtra("returnurl"));
		String account = System.getProperty("account");
		if (account != null) {
			((EditText) login.findViewById(R.id.account_name)).setText(account);
			((EditText) login.findViewById(R.id.password)).setText(System.getProperty("password", ""));
			login.findViewById(R.id.btn_ok).performClick();
			// Two seconds give CvHelper's background request time to finish before its posted
			// result is drained.
			idle(2000);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// A failed login leaves a dialog; otherwise the latest toast is printed.
			System.out.println(dialog != null
					? "dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage()
					: "toast: " + ShadowToast.getTextOfLatestToast());
		}
		// Stopping the server frees its port for the next run.
		server.stop();
	}

	private static void idle(long millis) throws InterruptedException {
		// Sleeping lets background threads post to the main looper; idle then runs everything
		// queued.
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void printGameCalls() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
			System.out.println("game receives: " + item.msg);
		}
	}
}
