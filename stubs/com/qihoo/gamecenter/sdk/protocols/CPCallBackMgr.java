/*
 * Stand-in for the 360 game SDK's requests to the game, a sign-in and billing service that is not
 * rebuilt here. The SDK calls execute with a function code: 2091 init done, 258 switch account.
 */
package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

public class CPCallBackMgr {

    public interface MatrixCallBack {

        void execute(Context context, int functionCode, String functionParams);
    }
}
