/*
 * Stand-in for the 360 game SDK demo's user info listener, a sign-in service that is not rebuilt
 * here.
 */
package com.qihoo.gamecenter.sdk.demosp.utils;

public interface QihooUserInfoListener {

    void onGotUserInfo(QihooUserInfo userInfo);
}
