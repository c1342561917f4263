/*
 * Checks the app's debug logger and the usage-access helpers. The logger writes every level under
 * the tag FFMPEG_LIB while DEBUG is on and nothing while it is off. Both PermissionModelUtil
 * checks follow the GET_USAGE_STATS app-op mode set for this package.
 */
package com.solneno;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.solneno.model.PermissionModelUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 and 9: debug logging under one tag, and the usage-access checks. */
@RunWith(RobolectricTestRunner.class)
public class LogAndUsageAccessTest {

    private static void logAll() {
        // A null message is logged as null, and the number 42 as the text "42".
        com.solneno.model.Log.logDebug(null);
        com.solneno.model.Log.logInfo("info");
        com.solneno.model.Log.logError(42);
        com.solneno.model.Log.logErrorWithCause("cause", new IllegalStateException());
        com.solneno.model.Log.logException(new RuntimeException());
    }

    @Test
    public void logsUnderOneTagOnlyWhileDebugIsOn() {
        com.solneno.model.Log.setDEBUG(true);
        logAll();
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("FFMPEG_LIB");
        // There is one entry per call, in call order, with the exception kept as the entry's
        // throwable.
        assertEquals(5, items.size());
        assertNull(items.get(0).msg);
        assertEquals(Log.INFO, items.get(1).type);
        assertEquals("42", items.get(2).msg);
        assertTrue(items.get(3).throwable instanceof IllegalStateException);
        assertEquals(Log.ERROR, items.get(4).type);

        com.solneno.model.Log.setDEBUG(false);
        logAll();
        // The count stays at 5, so nothing was logged once debug was off.
        assertEquals(5, ShadowLog.getLogsForTag("FFMPEG_LIB").size());
    }

    @Test
    public void usageAccessFollowsTheAppOpsMode() {
        Context context = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        // MODE_DEFAULT counts as not granted, just like any mode other than MODE_ALLOWED.
        for (int mode : new int[]{AppOpsManager.MODE_ALLOWED, AppOpsManager.MODE_DEFAULT}) {
            shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                    context.getPackageName(), mode);
            assertEquals(mode != AppOpsManager.MODE_ALLOWED, PermissionModelUtil.needPermissionForBlocking(context));
            assertEquals(mode == AppOpsManager.MODE_ALLOWED, PermissionModelUtil.usageAccessGranted(context));
        }
    }
}
