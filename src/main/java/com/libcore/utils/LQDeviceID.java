package com.libcore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The game's id for this device: made once, then kept in the game's preferences.
 */
public class LQDeviceID {

    private static final String PREFS = "lq_device_id";
    private static final String KEY = "udid";

    public static synchronized String getGameUDID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String udid = prefs.getString(KEY, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, udid).apply();
        }
        return udid;
    }
}
