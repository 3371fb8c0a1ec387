/*
 * Checks that the app's InfocCommonBase instance is a CMInfocCommon, and that isTodayFirstReport
 * is true once, false on the next call, and true again when its stored time is a day old.
 */
package com.cm.depends;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cm.kinfoc.base.InfocCommonBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CMInfocCommonTest {

    @Test
    public void theAppRegistersItsEnvironmentWhichReportsFirstOncePerDay() {
        Context context = RuntimeEnvironment.getApplication();
        InfocCommonBase infoc = InfocCommonBase.getInstance();
        assertTrue(infoc instanceof CMInfocCommon);

        assertTrue(infoc.isTodayFirstReport());
        assertFalse(infoc.isTodayFirstReport());
        // Backdating the stored time by 24 hours makes the next call count as a new day's first
        // report.
        ServiceConfigManager.getInstanse(context).setLongValue("isTodayFirstReport__",
                System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        assertTrue(infoc.isTodayFirstReport());
    }
}
