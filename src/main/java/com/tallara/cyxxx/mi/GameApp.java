package com.tallara.cyxxx.mi;

/**
 * Startup behaviour is entirely inherited from com.weltaria.game.GameApp.
 */
public class GameApp extends com.weltaria.game.GameApp{

	@Override
	public void onCreate() {
		super.onCreate();
	}


}
