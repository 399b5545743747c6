/*
 * Stand-in for the Cocos2d-x engine's Java-to-Lua bridge. There is no game script here:
 * each call that Java hands to the game is written to Android's log under the tag
 * "Cocos2dxLuaJavaBridge", as "functionName(value)".
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

	public static final String TAG = "Cocos2dxLuaJavaBridge";

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		Log.i(TAG, luaFunctionName + "(" + value + ")");
		return 0;
	}
}
