/*
 * Finds a login manager at runtime and passes its login results on to the game. getInstance loads
 * a class by name through reflection and calls that class's static getInstance. startLoginStatic
 * hands the resulting object the Cocos2dx context. A subclass that completes a login calls
 * loginCallback with a UserInfo.
 */
package com.weltaria.ad;

import android.content.Context;

import com.weltaria.common.UserApp;
import com.weltaria.game.UserGameHelper;

import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SDKLoginManagerTemplates {

    public static SDKLoginManagerTemplates getInstance() {

        SDKLoginManagerTemplates instance = null;
        try {
            Method method = Class.forName("com.weltaria.ad.SDKLoginManager").getMethod("getInstance");
            // Any failure, including a missing class or a result that is not this type, is logged
            // and leaves the result null.
            instance = (SDKLoginManagerTemplates) method.invoke(null);
        } catch (Exception e) {
            UserApp.LogD("SDKLoginManagerTemplates getInstance is null");
        }

        return instance;
    }


    /**
     * 开始登陆
     * @param ct
     */
    public void startLogin(Context ct) {


    }

    public static void startLoginStatic() {

        getInstance().startLogin(Cocos2dxActivity.getContext());
    }

    protected void loginCallback(UserInfo info) {

        UserGameHelper.sdkLoginCallback(info.getUserInfo());
    }

    public class UserInfo {

        public String userId = "user197001010000";
        public String nickName = "user19700101";
        public String icon = "";
        public int age = 0;
        public String sex = "未知";

        public String getUserInfo() {

            // With the default values this yields {user197001010000,user19700101,,0,未知}, with the
            // fields joined as they are.
            return String.format("{%s,%s,%s,%d,%s}",userId,nickName,icon,age,sex);
        }
    }
}
