/*
 * Stand-in for the 360 game SDK demo's user info, a sign-in service that is not rebuilt here.
 */
package com.qihoo.gamecenter.sdk.demosp.utils;

import android.text.TextUtils;

public class QihooUserInfo {

    private String id;
    private String name;

    public boolean isValid() {
        return !TextUtils.isEmpty(id);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
