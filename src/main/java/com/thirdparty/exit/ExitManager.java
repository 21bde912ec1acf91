package com.thirdparty.exit;

import android.app.Activity;

public class ExitManager {

    /**
     * Ends the game by finishing its activity.
     */
    public static void exit(Activity activity) {
        activity.finish();
    }
}
