/*
 * Stand-in for the channel's sign-in SDK glue (the Xiaomi account service is not rebuilt):
 * every sign-in succeeds at once as the template's default UserInfo.
 */
package com.weltaria.ad;

import android.content.Context;

public class SDKLoginManager extends SDKLoginManagerTemplates {

    private static SDKLoginManager instance;

    public static SDKLoginManager getInstance() {
        if (instance == null) {
            instance = new SDKLoginManager();
        }
        return instance;
    }

    @Override
    public void startLogin(Context ct) {
        loginCallback(new UserInfo());
    }
}
