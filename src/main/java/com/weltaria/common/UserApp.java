/*
 * Application base that keeps itself as the process-wide instance returned by curApp. It records
 * in private preferences whether the app has started before and exposes that as isRestored. It
 * also logs debug messages and opens the password-recovery address.
 */
package com.weltaria.common;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.weltaria.common.ct.CtUrlHelper;

public class UserApp extends Application {

	public static final String TAG = "UserApp";
	protected static final String PREFS = "UserApp";

	private static UserApp app;
	private boolean restored;

	public static UserApp curApp() {
		return app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		// 之前是否启动过：是则本次为恢复启动
		SharedPreferences sp = getSharedPreferences(PREFS, MODE_PRIVATE);
		// The flag is read before true is written, so the first start sees false and every later
		// start sees true.
		restored = sp.getBoolean("started", false);
		sp.edit().putBoolean("started", true).apply();
	}

	public boolean isRestored() {
		LogD("isRestored " + restored);
		return restored;
	}

	public void findPassword(Activity activity) {
		CtUrlHelper.gotoURL(activity, null, getString(R.string.find_password_url));
	}

	public static void LogD(String msg) {
		LogD(TAG, msg);
	}

	public static void LogD(String tag, String msg) {
		Log.d(tag, msg);
	}
}
