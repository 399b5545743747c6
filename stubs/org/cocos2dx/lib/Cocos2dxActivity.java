/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib, not served by any registry).
 * It renders nothing: it only keeps the running activity for getContext(), as the engine does.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	private static Cocos2dxActivity sContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}

	public static Context getContext() {
		return sContext;
	}
}
