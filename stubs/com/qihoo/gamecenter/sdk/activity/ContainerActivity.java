/*
 * Stand-in for the 360 game SDK's screen host, a sign-in and billing service that is not rebuilt
 * here: an empty screen, opened by Matrix with a function_code extra.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
