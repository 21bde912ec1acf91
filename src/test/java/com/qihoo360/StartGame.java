/*
 * Plays one session of the game under Robolectric and prints each listener result. It logs in with
 * a fresh token, submits role 1001 and pays 6 yuan. It then presses Back with a reply that ends
 * the game. Matrix replies are set just before the call that opens each screen.
 */
package com.qihoo360;

import com.base.GameActivityBase;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.thirdparty.login.ILoginListener;
import com.thirdparty.login.ThirdPartyUserInfo;
import com.thirdparty.payment.BuyInfo;
import com.thirdparty.payment.IPaymentListener;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game under Robolectric, the Android host here: logs in, submits a role, pays and asks
 * to exit, with the SDK stand-in answering, and prints what the game's listeners receive.
 * Run with: mvn test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void play() {
        GameActivityBase activity = Robolectric.buildActivity(GameActivityBase.class).setup().get();
        Qihoo360Wrapper plugin = activity.getPlugin();

        // A random token, so each run prints a fresh key that can be matched in the login output.
        String token = UUID.randomUUID().toString();
        Matrix.setReply(257, "{\"errno\":0,\"data\":{\"access_token\":\"" + token + "\"}}");
        plugin.login(new ILoginListener() {
            @Override
            public void onLoginFinished(boolean success, ThirdPartyUserInfo info) {
                // The listener reads info.key without a null check, so this path relies on the
                // login succeeding with a token.
                System.out.println("login: success=" + success + " key=" + info.key);
            }
        });

        plugin.submitExtendData("{\"zoneId\":\"1\",\"submitType\":\"login\",\"roleId\":\"1001\","
                + "\"roleName\":\"Hero\",\"roleLevel\":\"1\",\"vip\":\"0\"}");
        System.out.println("role submitted: 1001 Hero");

        BuyInfo buyInfo = new BuyInfo();
        buyInfo.value = "1001";
        buyInfo.productPrice = 6.0f;
        buyInfo.productName = "60 gems";
        buyInfo.waresid = 1;
        buyInfo.notifyurl = "http://localhost/notify";
        buyInfo.orderId = "order-1";
        // No pay reply is set, so Matrix answers unpaid and this prints code 2.
        plugin.pay(buyInfo, new IPaymentListener() {
            @Override
            public void onPaymentFinished(int code) {
                System.out.println("payment: code=" + code + " (0 paid, 1 failed, 2 cancelled)");
            }
        });

        // A which of 1 is not 0, so the exit screen ends the game and isFinishing prints true.
        Matrix.setReply(2050, "{\"which\":1}");
        activity.onBackPressed();
        System.out.println("exit: game finished=" + activity.isFinishing());
    }
}
