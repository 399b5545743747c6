/*
 * Robolectric tests of the login screen against a local LoginServer on login_url that accepts
 * player1 with password 123456 from version 1. They cover opening the screen through a route URL,
 * field checks, wrong passwords, the update prompt, client login, auto-login from extras or a
 * global parameter, and the clear and forgot-password buttons. Answers arrive on CvHelper's
 * background thread, so tests poll the main looper until a toast or dialog shows.
 */
package com.weltaria.common.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.tallara.cyxxx.mi.GameAct;
import com.weltaria.common.R;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.net.NetUserApp;
import com.weltaria.server.LoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private Activity game;
	private LoginServer server;

	@Before
	public void start() throws Exception {
		game = Robolectric.buildActivity(GameAct.class).setup().get();
		server = new LoginServer(game.getString(R.string.login_url), 1, Map.of("player1", "123456"));
	}

	@After
	public void stop() {
		// Stopping after each test frees the port for the next test's server.
		server.stop();
	}

	private ActivityController<LoginActivity> open(Intent intent) {
		return Robolectric.buildActivity(LoginActivity.class, intent).setup();
	}

	private static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about ten seconds; each round drains the main looper so that
		// CvHelper's posted callbacks run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the condition never came true in time.
		assertTrue(done.getAsBoolean());
	}

	private static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static AlertDialog waitForDialog() throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Time enough for an answer, had a request been sent. */
	private static void settle() throws InterruptedException {
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void routeOpensTheScreenAndTheRightAccountLogsIn() throws Exception {
		// The [[...]] wrapper keeps the inner URL whole as the returnurl, including its own
		// ?tab=1.
		CtUrlHelper.gotoURL(game, null, "app://login/?returnurl=[[http://localhost:18088/home?tab=1]]");
		LoginActivity login = open(shadowOf(game).getNextStartedActivity()).get();

		type(login, R.id.account_name, "player1");
		type(login, R.id.password, "123456");
		login.findViewById(R.id.btn_ok).performClick();

		waitForToast("登录成功");
		// A successful login must leave this global parameter at "1".
		assertEquals("1", NetUserApp.curApp().getGParamObject("lastLoginStatMayChanged"));
		// After success, the screen must open the returnurl and finish.
		assertEquals("http://localhost:18088/home?tab=1", shadowOf(login).getNextStartedActivity().getDataString());
		assertTrue(login.isFinishing());

		LoginActivity again = open(new Intent(game, LoginActivity.class)).get();
		// The reopened screen must show the last account, which CtLoginHelper stored as
		// lastUserName.
		assertEquals("player1", ((EditText) again.findViewById(R.id.account_name)).getText().toString());
	}

	@Test
	public void failedLoginsShowWhy() throws Exception {
		LoginActivity login = open(new Intent(game, LoginActivity.class)).get();

		login.findViewById(R.id.btn_ok).performClick();
		// An empty account is refused with a toast before any request is sent.
		assertEquals("请输入帐号", ShadowToast.getTextOfLatestToast());
		settle();
		// Had a request gone out, settle would have let its failure dialog appear.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The keyboard's Done action on the password field must submit the same way the button
		// does.
		type(login, R.id.account_name, "player1");
		type(login, R.id.password, "wrong");
		((EditText) login.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		AlertDialog dialog = waitForDialog();
		assertEquals("登录失败", shadowOf(dialog).getTitle().toString());
		// The dialog shows the server's msg as CvHelper passes it on.
		assertEquals("帐号或密码错误", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void oldVersionIsAskedToUpdate() throws Exception {
		server.stop();
		// Raising the minimum to 2 makes the server reject the app's version code, which the test
		// expects to be below 2.
		server = new LoginServer(game.getString(R.string.login_url), 2, Map.of("player1", "123456"));
		LoginActivity login = open(new Intent(game, LoginActivity.class)).get();
		type(login, R.id.account_name, "player1");
		type(login, R.id.password, "123456");
		login.findViewById(R.id.btn_ok).performClick();

		AlertDialog dialog = waitForDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("升级"));
		// The positive button must open download_url.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(login.getString(R.string.download_url), shadowOf(login).getNextStartedActivity().getDataString());
	}

	@Test
	public void clientLoginNeedsNoAccount() throws Exception {
		LoginActivity login = open(new Intent(game, LoginActivity.class)).get();
		// btn_ok2 logs in without an account or a password.
		login.findViewById(R.id.btn_ok2).performClick();

		waitForToast("登录成功");
		// The stored name is the one the server assigned, not anything typed.
		assertTrue(NetUserApp.curApp().getSharePrefParamValue("lastUserName", "").startsWith("client"));
	}

	@Test
	public void autoLoginFromExtrasOrGlobalParam() throws Exception {
		// Extras with autologin "1" submit at once, and the wrong password ends in a failure
		// dialog.
		Intent intent = new Intent(game, LoginActivity.class)
				.putExtra("username", "player1").putExtra("password", "wrong").putExtra("autologin", "1");
		ActivityController<LoginActivity> controller = open(intent);
		waitForDialog();
		controller.pause().resume(); // back from another screen: no second login
		settle();
		// Exactly one dialog shows that resuming did not log in a second time.
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		Map<String, String> loginInfo = new HashMap<>();
		loginInfo.put("username", "player1");
		loginInfo.put("password", "123456");
		loginInfo.put("autologin", "1");
		// A loginInfo map in the global parameters drives auto-login the same way.
		NetUserApp.curApp().setGParamValue("loginInfo", loginInfo);
		open(new Intent(game, LoginActivity.class));
		waitForToast("登录成功");
		// The screen must remove loginInfo once it is used, so it can't trigger again.
		assertNull(NetUserApp.curApp().getGParamObject("loginInfo"));
	}

	@Test
	public void forgetPasswordAndClearButtons() {
		LoginActivity login = open(new Intent(game, LoginActivity.class)).get();
		View clearUser = login.findViewById(R.id.clear_username);
		View clearPass = login.findViewById(R.id.clear_password);
		// A clear button stays hidden while its field is empty.
		assertEquals(View.GONE, clearUser.getVisibility());

		type(login, R.id.account_name, "player1");
		type(login, R.id.password, "123456");
		assertEquals(View.VISIBLE, clearUser.getVisibility());
		assertEquals(View.VISIBLE, clearPass.getVisibility());
		clearPass.performClick();
		assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
		// Clearing empties the field and hides its button again.
		assertEquals(View.GONE, clearPass.getVisibility());

		login.findViewById(R.id.forget_password).performClick();
		// The forget-password button must open find_password_url.
		assertEquals(login.getString(R.string.find_password_url), shadowOf(login).getNextStartedActivity().getDataString());
	}
}
