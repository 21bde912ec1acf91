package com.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.Qihoo360Wrapper;
import com.thirdparty.exit.IExitListener;

/**
 * The game's activity and its start. It creates the channel plug-in and forwards to it the Android
 * calls that it takes; a game's activity extends it and reaches the plug-in through getPlugin().
 */
public class GameActivityBase extends Activity implements IExitListener {

    private static GameActivityBase sInstance;

    private Qihoo360Wrapper mPlugin;

    public static GameActivityBase getInstance() {
        return sInstance;
    }

    public Qihoo360Wrapper getPlugin() {
        return mPlugin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        mPlugin = new Qihoo360Wrapper();
        mPlugin.onCreate(getApplication());
        mPlugin.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPlugin.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlugin.onResume(this);
    }

    @Override
    protected void onPause() {
        mPlugin.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mPlugin.onStop();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mPlugin.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mPlugin.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPlugin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        mPlugin.onDestroy();
        super.onDestroy();
    }

    /**
     * Back asks the plug-in to exit; the channel's exit screen decides whether the game ends.
     */
    @Override
    public void onBackPressed() {
        if (mPlugin.isCanExit()) {
            mPlugin.onExit(this);
        } else {
            super.onBackPressed();
        }
    }
}
