package com.qihoo360;

import static org.junit.Assert.assertTrue;

import com.base.GameActivityBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Qihoo360WrapperTest {

    @Test
    public void startInitsTheSdk() {
        GameActivityBase activity = Robolectric.buildActivity(GameActivityBase.class).setup().get();
        assertTrue(activity.getPlugin().initSuccess);
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Matrix")) {
            log.append(item.msg).append('\n');
        }
        assertTrue(log.toString().startsWith("initInApplication [" + activity.getApplication() + "]\n"
                + "setActivity [" + activity + ", false]\n"));
    }
}
