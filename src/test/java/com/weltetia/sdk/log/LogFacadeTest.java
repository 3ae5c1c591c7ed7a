/*
 * Checks that LogFacade, once initialised, drops verbose messages and prints debug and higher to
 * logcat under the caller's tag, with the throwable variant logged at error level. It also checks
 * that init enables file output and disables console output.
 */
package com.weltetia.sdk.log;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogFacadeTest {

    @Test
    public void printsEachLevelFromDebugUp() {
        LogFacade.init(RuntimeEnvironment.getApplication());
        LogFacade.verbose("T", "v");
        LogFacade.debug("T", "d");
        LogFacade.info("T", "i");
        LogFacade.warn("T", "w");
        LogFacade.error("T", "e");
        LogFacade.error("T", "e2", new IllegalStateException("boom"));

        List<String> printed = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) {
            // Only the first line of each message is compared, so text after a newline, such as a
            // stack trace, does not change the expected list.
            printed.add(item.type + ":" + item.msg.split("\n")[0]);
        }
        assertEquals("[" + Log.DEBUG + ":d, " + Log.INFO + ":i, " + Log.WARN + ":w, "
                + Log.ERROR + ":e, " + Log.ERROR + ":e2]", printed.toString());
        assertTrue(LogFacade.fileEnabled && !LogFacade.consoleEnabled);
    }
}
