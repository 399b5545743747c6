/*
 * Cocos2d-x activity that, once its base setup has run, asks the current UserApp whether it was
 * restored.
 */
package com.tallara.cyxxx.mi;

import android.os.Bundle;

import com.weltaria.common.UserApp;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameAct extends Cocos2dxActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Placed after super.onCreate, so the inherited Cocos2dxActivity setup finishes first.
		UserApp.curApp().isRestored();
	}

}
