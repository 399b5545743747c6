/*
 * Calls global functions in the game script through the Cocos2d-x bridge, each call passing a
 * single string argument.
 */
package com.weltaria.game;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/** Java 到游戏脚本的回调 */
public class UserGameHelper {

	public static void sdkLoginCallback(String userInfo) {
		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("sdkLoginCallback", userInfo);
	}

	/** 视频状态：0 失败，1 播放中，2 就绪 */
	public static void videoStateCallback(int state) {
		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("videoStateCallback", String.valueOf(state));
	}

	public static void videoRewardCallback(int rewardType) {
		// The reward type reaches the script as text, for example 3 as "3".
		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("videoRewardCallback", String.valueOf(rewardType));
	}
}
