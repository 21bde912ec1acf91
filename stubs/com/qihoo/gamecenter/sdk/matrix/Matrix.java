/*
 * Stand-in for the 360 game SDK's entry point, a sign-in and billing service that is not rebuilt
 * here. It opens each SDK screen and answers with the reply that a test or the README's example
 * set for the screen's function_code; the pay screen answers unpaid unless one was set. The other
 * calls only log, under the tag "Matrix", what reached the SDK.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Matrix {

    private static final String TAG = "Matrix";
    private static final int FUNCTION_PAY = 1025;
    private static final String UNPAID = "{\"error_code\":-1}";

    private static final Map<Integer, String> sReplies = new HashMap<Integer, String>();

    /**
     * Sets the answer of the SDK user on the screen with this function_code; it is used once.
     */
    public static void setReply(int functionCode, String reply) {
        sReplies.put(functionCode, reply);
    }

    public static void setActivity(Activity activity, CPCallBackMgr.MatrixCallBack callback,
            boolean isLandScape) {
        log("setActivity", activity, isLandScape);
        callback.execute(activity, 2091, "");
    }

    public static void execute(Activity activity, Intent intent, IDispatcherCallback callback) {
        invokeActivity(activity, intent, callback);
    }

    public static void invokeActivity(Activity activity, Intent intent,
            IDispatcherCallback callback) {
        int functionCode = intent.getIntExtra("function_code", 0);
        activity.startActivity(intent);
        String reply = sReplies.remove(functionCode);
        if (reply == null && functionCode == FUNCTION_PAY) {
            reply = UNPAID;
        }
        if (reply != null) {
            callback.onFinished(reply);
        }
    }

    /**
     * The app's key from the manifest meta-data "app_key", null when there is none.
     */
    public static String getAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("app_key");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void initInApplication(Application application) {
        log("initInApplication", application);
    }

    public static void onStart(Activity activity) {
        log("onStart", activity);
    }

    public static void onResume(Activity activity) {
        log("onResume", activity);
    }

    public static void onPause(Activity activity) {
        log("onPause", activity);
    }

    public static void onStop(Activity activity) {
        log("onStop", activity);
    }

    public static void onRestart(Activity activity) {
        log("onRestart", activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        log("onNewIntent", activity, intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode,
            Intent data) {
        log("onActivityResult", activity, requestCode, resultCode, data);
    }

    public static void statEventInfo(Context context, HashMap<String, String> statData) {
        log("statEventInfo", context, statData);
    }

    public static void destroy(Activity activity) {
        log("destroy", activity);
    }

    private static void log(String name, Object... args) {
        Log.d(TAG, name + " " + Arrays.toString(args));
    }
}
