package com.thirdparty.exit;

/**
 * A plug-in that shows the channel's exit screen when the player leaves the game.
 */
public interface IExitable {

    boolean isCanExit();

    void onExit(IExitListener exitListener);
}
