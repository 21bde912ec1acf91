package com.thirdparty;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * A channel plug-in's part in the game's life: the game's activity forwards its Android calls here.
 */
public interface IOnStart {

    void configDeveloperInfo(String paramStr);

    void onCreate(Application application);

    void onCreate(Activity activity);

    void onStart();

    void onResume(Activity activity);

    void onPause();

    void onStop();

    void onRestart();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void onTerminate();
}
