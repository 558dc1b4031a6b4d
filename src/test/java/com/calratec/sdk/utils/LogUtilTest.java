/*
 * Checks LogUtil's level filter under Robolectric, whose ShadowLog keeps every android.util.Log
 * call so the test can read back which messages got through. The level is static, so the @After
 * puts it back to 1 for the tests that follow.
 */
package com.calratec.sdk.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @After
    public void restoreLevel() {
        LogUtil.setLogLevel(1);
    }

    @Test
    public void onlyMessagesAtOrAboveTheLevelReachTheLog() {
        LogUtil.setLogLevel(3);
        ShadowLog.clear();
        LogUtil.logInfo("info");
        LogUtil.logDebugFormat("debug", 1);
        LogUtil.logWarnFormat("warn", 2);
        LogUtil.logError("error");
        LogUtil.logError(null);
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged.add(item.msg);
        }
        // At level 3 the info and debug calls and the null error leave nothing, and the format
        // call's message comes out as "warn 2 ", with a trailing space.
        assertEquals(List.of("warn 2 ", "error"), logged);
    }
}
