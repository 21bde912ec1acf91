package com.thirdparty;

/**
 * A plug-in that takes the game's role data, a JSON object, for the channel's statistics.
 */
public interface ISubmitExtendData {

    void submitExtendData(String data);
}
