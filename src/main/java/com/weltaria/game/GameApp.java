/*
 * Game application that registers the login screen's URL parser with CtUrlHelper after the base
 * setup has set the shared instance.
 */
package com.weltaria.game;

import com.weltaria.common.act.LoginActivity;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.net.NetUserApp;

public class GameApp extends NetUserApp {

	@Override
	public void onCreate() {
		super.onCreate();
		CtUrlHelper.registerParser(new LoginActivity.LoginUrlParser());
	}
}
