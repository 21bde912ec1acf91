package com.thirdparty;

import android.content.Intent;

/**
 * A plug-in that takes the intents the game's activity receives while it runs.
 */
public interface INewIntent {

    void onNewIntent(Intent intent);
}
