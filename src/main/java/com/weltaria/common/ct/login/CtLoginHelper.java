/*
 * Sends a login form through CvHelper and, on success, stores the account name the server returns
 * as lastUserName.
 */
package com.weltaria.common.ct.login;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.weltaria.common.R;
import com.weltaria.common.ct.CvHelper;
import com.weltaria.common.ct.OnCvDataEvent;
import com.weltaria.common.net.NetUserApp;

import java.util.LinkedHashMap;
import java.util.Map;

public class CtLoginHelper {

	/** 登录；token 为 LOGIN_BY_CLIENT 时按客户端登录，无需帐号。成功后记住帐号 lastUserName */
	public static void callLogin(Activity activity, final String user, String pass, String token, boolean autoLogin, OnCvDataEvent event) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("username", user);
		params.put("password", pass);
		params.put("token", token);
		params.put("autologin", autoLogin ? "1" : "0");
		try {
			// The installed version code lets the server refuse old clients; 0 is sent when the
			// package can't be found.
			params.put("version", String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			params.put("version", "0");
		}
		new CvHelper(activity.getString(R.string.login_url), params, event) {
			@Override
			protected void onLoaded() {
				// Runs on the main thread before the listener is told. The server's userName wins,
				// so a client login stores the assigned name; the typed user is the fallback.
				NetUserApp.curApp().setSharePrefParamValue("lastUserName", getData().optString("userName", user));
			}
		}.load();
	}
}
