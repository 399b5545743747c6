/*
 * Application layer that adds string preferences, an in-memory parameter map, and toast and dialog
 * helpers.
 */
package com.weltaria.common.net;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.weltaria.common.UserApp;

import java.util.HashMap;
import java.util.Map;

public class NetUserApp extends UserApp {

	/**
	 * Lives only as long as the process; these values are not saved.
	 */
	private final Map<String, Object> gParams = new HashMap<String, Object>();

	public static NetUserApp curApp() {
		// Valid only when the running application is a NetUserApp, such as GameApp; otherwise the
		// cast fails.
		return (NetUserApp) UserApp.curApp();
	}

	public String getSharePrefParamValue(String name, String defValue) {
		// Uses the same PREFS file as UserApp's started flag.
		return getSharedPreferences(PREFS, MODE_PRIVATE).getString(name, defValue);
	}

	public void setSharePrefParamValue(String name, String value) {
		getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(name, value).apply();
	}

	public Object getGParamObject(String name) {
		return gParams.get(name);
	}

	public void setGParamValue(String name, Object value) {
		gParams.put(name, value);
	}

	public static void showToast(Context ctx, String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Context ctx, String title, String text) {
		// A null listener on the button just dismisses the dialog.
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(text).setPositiveButton("确定", null).show();
	}
}
