package com.cm.depends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cm.kinfoc.base.InfocCommonBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CMInfocCommonTest {

    private static final String ABC_MD5 = "900150983cd24fb0d6963f7d28e17f72";

    @Test
    public void givesTheSdkItsEnvironment() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        InfocCommonBase infoc = InfocCommonBase.getInstance();
        assertTrue(infoc instanceof CMInfocCommon);

        assertEquals(context.getFilesDir(), infoc.getFilesDir());
        File file = new File(context.getFilesDir(), "abc");
        FileOutputStream out = new FileOutputStream(file);
        out.write("abc".getBytes("UTF-8"));
        out.close();
        assertEquals(ABC_MD5, infoc.getFileMD5(file));
        assertEquals(ABC_MD5, infoc.getStreamMD5(new ByteArrayInputStream("abc".getBytes("UTF-8"))));
        assertNull(infoc.getFileMD5(new File(context.getFilesDir(), "missing")));

        assertEquals("themedefault", infoc.getChannelIdString());
        assertEquals(0, infoc.getVersionCodeOld());
        infoc.setVersionCode(7);
        assertEquals(7, infoc.getVersionCodeOld());

        assertTrue(infoc.isTodayFirstReport());
        assertFalse(infoc.isTodayFirstReport());
        ServiceConfigManager.getInstanse(context).setLongValue("isTodayFirstReport__",
                System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        assertTrue(infoc.isTodayFirstReport());
    }
}
