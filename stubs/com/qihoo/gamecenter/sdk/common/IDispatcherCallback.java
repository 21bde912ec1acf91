/*
 * Stand-in for the 360 game SDK's answer callback, a sign-in and billing service that is not
 * rebuilt here. A screen answers with a JSON string.
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {

    void onFinished(String data);
}
