/*
 * Robolectric tests that launch GameAct and check how the application is wired: the application
 * class, the shared instances, the engine context, the restore flag, and the hand-off of an SDK
 * sign-in to the game script.
 */
package com.tallara.cyxxx.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.weltaria.ad.SDKLoginManagerTemplates;
import com.weltaria.common.UserApp;
import com.weltaria.common.net.NetUserApp;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameActTest {

	@Test
	public void startCreatesTheAppAndLaunchesTheGame() {
		GameAct act = Robolectric.buildActivity(GameAct.class).setup().get();
		Application app = RuntimeEnvironment.getApplication();

		assertTrue(app instanceof GameApp);
		assertSame(app, UserApp.curApp());
		assertSame(app, NetUserApp.curApp());
		assertSame(act, Cocos2dxActivity.getContext());
		// Robolectric starts each test with empty preferences, so this counts as a first start.
		assertFalse(UserApp.curApp().isRestored());

		app.onCreate(); // Android starts the app again, with the data of the first start
		assertTrue(UserApp.curApp().isRestored());
	}

	@Test
	public void sdkLoginHandsTheUserToTheGame() {
		Robolectric.buildActivity(GameAct.class).setup();

		SDKLoginManagerTemplates.startLoginStatic();

		// The test reads the game's calls from the log under the bridge's tag; the first entry
		// must be the login callback carrying the default user info.
		assertEquals("sdkLoginCallback({user197001010000,user19700101,,0,未知})",
				ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG).get(0).msg);
	}
}
