/*
 * Stand-in for the 360 game SDK demo's progress helper, a sign-in service that is not rebuilt
 * here: a cancelable progress dialog.
 */
package com.qihoo.gamecenter.sdk.demosp.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressUtil {

    public static ProgressDialog show(Context context, int style, int max,
            DialogInterface.OnCancelListener listener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(style);
        dialog.setMax(max);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(listener);
        dialog.show();
        return dialog;
    }
}
