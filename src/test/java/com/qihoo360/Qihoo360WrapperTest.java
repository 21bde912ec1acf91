/*
 * Drives Qihoo360Wrapper through a real GameActivityBase under Robolectric and checks what reaches
 * the game's listeners, the started screens and the Matrix log. Each test begins in start(), which
 * builds a fully set-up activity, so the plug-in has already run its create path. A reply is
 * queued per function_code with Matrix.setReply before the call that opens that screen, because
 * Matrix hands it back when the screen starts and then drops it. Results are read three ways:
 * listener events collected in heard, intents from the shadow activity, and log lines under the
 * Matrix tag.
 */
package com.qihoo360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.base.GameActivityBase;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.thirdparty.login.ILoginListener;
import com.thirdparty.payment.BuyInfo;
import com.thirdparty.payment.IPaymentListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Login, payment, exit and role stats from the start: GameActivityBase creates the plug-in, and the
 * SDK stand-in answers with the reply set for each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Qihoo360WrapperTest {

    private static final String TOKEN_REPLY = "{\"errno\":0,\"data\":{\"access_token\":\"T\"}}";

    private ActivityController<GameActivityBase> controller;
    private GameActivityBase activity;
    private Qihoo360Wrapper plugin;
    private final List<String> heard = new ArrayList<String>();
    /**
     * Records "success key [userName][id]", or just the flag when info is null; "true T [][]"
     * means token T with empty name and id.
     */
    private final ILoginListener loginListener =
            (success, info) -> heard.add(success + (info == null ? "" : " " + info.key + " [" + info.userName + "][" + info.id + "]"));
    private final IPaymentListener paymentListener = code -> heard.add("pay " + code);

    @Before
    public void start() {
        // Both static token flags start true, so each test begins as if no token error had
        // happened.
        Qihoo360Wrapper.isAccessTokenValid = true;
        Qihoo360Wrapper.isQTValid = true;
        controller = Robolectric.buildActivity(GameActivityBase.class).setup();
        activity = controller.get();
        plugin = activity.getPlugin();
    }

    /** The function_code of the next screen opened, 0 when none was. */
    private int nextScreen() {
        // getNextStartedActivity removes the intent it returns, so each call looks at the next
        // newer screen, and calling it also drains one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? 0 : intent.getIntExtra("function_code", 0);
    }

    private String matrixLog() {
        StringBuilder log = new StringBuilder();
        // Each Matrix call logs "name [args]", so joining the messages with newlines gives one
        // checkable line per SDK call.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Matrix")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    private void loginWithToken() {
        // Logs in with token T, which pay needs, then drains the login screen and clears heard so
        // later assertions see only their own events.
        Matrix.setReply(257, TOKEN_REPLY);
        plugin.login(loginListener);
        nextScreen();
        heard.clear();
    }

    private String role(String submitType) {
        // Supplies every role field; the last test shows that a role missing name, level and vip
        // sends no stat event.
        return "{\"zoneId\":\"1\",\"submitType\":\"" + submitType
                + "\",\"roleId\":\"R7\",\"roleName\":\"Ann\",\"roleLevel\":\"3\",\"vip\":\"0\"}";
    }

    @Test
    public void startInitsTheSdk() {
        // Matrix.setActivity answers at once with function code 2091, init done, through the
        // plug-in's callback.
        assertTrue(plugin.initSuccess);
        // The order matters: the application init comes before setActivity, and false is the
        // landscape flag passed to Matrix.
        assertTrue(matrixLog().startsWith("initInApplication [" + activity.getApplication() + "]\n"
                + "setActivity [" + activity + ", false]\n"));
    }

    @Test
    public void lifeCycleReachesTheSdkWithTheGamesActivity() {
        // Clears the log so only the calls below are counted; each must reach Matrix with the
        // game's own activity.
        ShadowLog.clear();
        controller.pause().stop().restart().start().resume();
        Intent intent = new Intent("game.NEW");
        controller.newIntent(intent);
        // Null data must arrive unchanged, and it is logged as "null".
        shadowOf(activity).callOnActivityResult(5, 6, null);
        String log = matrixLog();
        for (String call : new String[] {"onPause", "onStop", "onRestart", "onStart", "onResume"}) {
            assertTrue(call, log.contains(call + " [" + activity + "]\n"));
        }
        assertTrue(log.contains("onNewIntent [" + activity + ", " + intent + "]\n"));
        assertTrue(log.contains("onActivityResult [" + activity + ", 5, 6, null]\n"));
    }

    @Test
    public void loginOpensTheLoginScreenAndReportsTheToken() {
        Matrix.setReply(257, TOKEN_REPLY);
        assertTrue(plugin.login(loginListener));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(257, intent.getIntExtra("function_code", 0));
        // The login screen is asked for with screen_orientation true.
        assertTrue(intent.getBooleanExtra("screen_orientation", false));
        assertEquals("[true T [][]]", heard.toString());
    }

    @Test
    public void loginCancelOrMissingTokenReportsFailure() {
        // A reply with no errno or data fails quietly with no toast, while errno 0 without an
        // access_token fails with a toast; both report false with null info.
        Matrix.setReply(257, "{}");
        plugin.login(loginListener);
        assertEquals(0, ShadowToast.shownToastCount());
        Matrix.setReply(257, "{\"errno\":0,\"data\":{}}");
        plugin.login(loginListener);
        assertEquals("get access_token failed!", ShadowToast.getTextOfLatestToast());
        assertEquals("[false, false]", heard.toString());
    }

    @Test
    public void switchAccountFromTheGameOrTheSdkReachesTheLoginListener() {
        // Logging in first registers the listener that the switch-account path reports to.
        loginWithToken();
        Matrix.setReply(258, "{\"errno\":0,\"data\":{\"access_token\":\"T2\"}}");
        plugin.changeAccount();
        assertEquals(258, nextScreen());
        Matrix.setReply(258, "{\"errno\":0,\"data\":{\"access_token\":\"T3\"}}");
        // The same switch, function code 258, started by the SDK side through the plug-in's
        // callback rather than by the game.
        plugin.mSDKCallback.execute(activity, 258, "");
        assertEquals(258, nextScreen());
        assertEquals("[true T2 [][], true T3 [][]]", heard.toString());
    }

    @Test
    public void logoutSucceedsAtOnce() {
        // The listener is called before logout returns, with true and no screen opened.
        plugin.logout((success, message) -> heard.add("logout " + success));
        assertEquals("[logout true]", heard.toString());
    }

    @Test
    public void payOpensThePayScreenWithTheOrderAndUnpaidGivesCancel() {
        loginWithToken();
        BuyInfo buyInfo = new BuyInfo();
        buyInfo.value = "u1";
        buyInfo.productPrice = 6.0f;
        buyInfo.productName = "Gems";
        buyInfo.waresid = 7;
        buyInfo.notifyurl = "http://localhost/notify";
        buyInfo.orderId = "o1";
        // No pay reply is set, so Matrix answers unpaid and the listener gets code 2, cancelled.
        plugin.pay(buyInfo, paymentListener);
        Bundle extras = shadowOf(activity).getNextStartedActivity().getExtras();
        assertEquals(1025, extras.getInt("function_code"));
        assertTrue(extras.getBoolean("screen_orientation"));
        // Amount is in fen: 6.0 yuan gives "600". The app name "Game" comes from the manifest
        // label, and the buying user fills three fields.
        String[][] expected = {{"access_token", "T"}, {"qihoo_user_id", "u1"}, {"amount", "600"},
            {"product_name", "Gems"}, {"product_id", "7"}, {"notify_uri", "http://localhost/notify"},
            {"app_name", "Game"}, {"app_user_name", "u1"}, {"app_user_id", "u1"}, {"app_order_id", "o1"}};
        for (String[] extra : expected) {
            assertEquals(extra[0], extra[1], extras.getString(extra[0]));
        }
        // 19.99f is not exact as a float, so expecting "1999" pins how the yuan-to-fen conversion
        // rounds.
        buyInfo.productPrice = 19.99f;
        plugin.pay(buyInfo, paymentListener);
        assertEquals("1999", shadowOf(activity).getNextStartedActivity().getStringExtra("amount"));
        assertEquals("[pay 2, pay 2]", heard.toString());
    }

    @Test
    public void payRepliesMapToTheGamesCodes() {
        // error_code 0 maps to 0, paid; -2, 1 and 99 all map to 1, failed. The fifth reply adds no
        // entry to heard.
        for (String reply : new String[] {"{\"error_code\":0}", "{\"error_code\":-2}", "{\"error_code\":1}", "{\"error_code\":99}", ""}) {
            Matrix.setReply(1025, reply);
            plugin.pay(new BuyInfo(), paymentListener);
        }
        assertEquals("[pay 0, pay 1, pay 1, pay 1]", heard.toString());
        assertEquals(0, ShadowToast.shownToastCount());
        // A reply that is not JSON gives a format-error toast instead of a listener call.
        Matrix.setReply(1025, "not json");
        plugin.pay(new BuyInfo(), paymentListener);
        assertEquals("严重错误！！接口返回数据格式错误！！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tokenErrorsFailThePayAndBlockTheNextUntilLoginAgain() {
        // 4010201 is the access-token error and 4009911 the QT error, each paired with the toast
        // the player sees.
        String[][] errors = {{"4010201", "AccessToken已失效，请重新登录"}, {"4009911", "QT已失效，请重新登录"}};
        for (String[] error : errors) {
            Matrix.setReply(1025, "{\"error_code\":" + error[0] + "}");
            plugin.pay(new BuyInfo(), paymentListener);
            assertEquals(1025, nextScreen());
            assertEquals(error[1], ShadowToast.getTextOfLatestToast());
            int toasts = ShadowToast.shownToastCount();
            // After a token error, pay opens no screen: it repeats the same toast and reports 1
            // until the next login.
            plugin.pay(new BuyInfo(), paymentListener);
            assertEquals(0, nextScreen());
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(error[1], ShadowToast.getTextOfLatestToast());
            assertEquals("[pay 1, pay 1]", heard.toString());
            // Logging in again lifts the block, so pay opens its screen once more.
            loginWithToken();
            plugin.pay(new BuyInfo(), paymentListener);
            assertEquals(1025, nextScreen());
            // The unpaid answer from that pay is cleared, so the next round's heard check starts
            // empty.
            heard.clear();
        }
    }

    @Test
    public void backOpensTheExitScreenAndOnlyWhichZeroKeepsTheGame() {
        // True means Back goes to the plug-in's exit screen instead of the default handling.
        assertTrue(plugin.isCanExit());
        // A which of 0 keeps the game running; a reply without which finishes the activity.
        Matrix.setReply(2050, "{\"which\":0}");
        activity.onBackPressed();
        assertEquals(2050, nextScreen());
        assertFalse(activity.isFinishing());
        Matrix.setReply(2050, "{}");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void submitExtendDataSendsTheRoleEvent() {
        // login and any unknown type both map to enterServer, createrole to createRole, and
        // levelup to levelUp.
        String[][] types = {{"login", "enterServer"}, {"createrole", "createRole"}, {"levelup", "levelUp"},
            {"other", "enterServer"}};
        for (String[] type : types) {
            ShadowLog.clear();
            plugin.submitExtendData(role(type[0]));
            String log = matrixLog();
            assertTrue(log, log.startsWith("statEventInfo [" + activity));
            // The stat data prints as a HashMap whose order is not fixed, so the type may be
            // followed by a comma or by the closing brace.
            assertTrue(log, log.contains("type=" + type[1] + ",") || log.contains("type=" + type[1] + "}"));
            assertTrue(log, log.contains("roleid=R7") && log.contains("rolename=Ann"));
        }
        ShadowLog.clear();
        // Without roleName, roleLevel and vip, no stat event is sent at all.
        plugin.submitExtendData("{\"zoneId\":\"1\",\"submitType\":\"login\",\"roleId\":\"R7\"}");
        assertEquals("", matrixLog());
    }

    @Test
    public void destroySendsExitServerWithTheLastRoleThenDestroys() {
        // Destroying reuses the last submitted role.
        plugin.submitExtendData(role("login"));
        ShadowLog.clear();
        controller.pause().stop().destroy();
        String log = matrixLog();
        int stat = log.indexOf("statEventInfo [" + activity);
        // The exitServer stat must come before destroy, which is the final Matrix call.
        assertTrue(log, stat >= 0 && log.indexOf("type=exitServer", stat) > stat);
        assertTrue(log, log.contains("roleid=R7") && log.contains("rolename=Ann"));
        assertTrue(log, log.endsWith("destroy [" + activity + "]\n"));
    }

    @Test
    public void deviceIdStaysAndAppNameIsTheManifestLabel() {
        // The id must be non-empty and the same on each call.
        String id = plugin.getDeviceID();
        assertFalse(id.isEmpty());
        assertEquals(id, plugin.getDeviceID());
        assertEquals("Game", plugin.getApplicationName());
    }
}
