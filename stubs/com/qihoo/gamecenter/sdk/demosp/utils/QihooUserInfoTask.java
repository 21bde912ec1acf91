/*
 * Stand-in for the 360 game SDK demo's user info request, a sign-in service that is not rebuilt
 * here. There is no app server to ask, so every request reports no user info.
 */
package com.qihoo.gamecenter.sdk.demosp.utils;

import android.content.Context;

public class QihooUserInfoTask {

    public static QihooUserInfoTask newInstance() {
        return new QihooUserInfoTask();
    }

    public void doRequest(Context context, String accessToken, String appKey,
            QihooUserInfoListener listener) {
        listener.onGotUserInfo(null);
    }

    public void doCancel() {
    }
}
