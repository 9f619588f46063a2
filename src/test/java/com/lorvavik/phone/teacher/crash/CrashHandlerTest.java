/*
 * Installs a recording handler, then puts CrashHandler on top of it and feeds it one exception. It
 * checks the written file and that the recording handler received the same exception object. The
 * original default handler is restored at the end.
 */
package com.lorvavik.phone.teacher.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** An uncaught exception is written under crash/, then handed to the handler that was there before. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @Test
    public void writesTheCrashFileAndChainsToThePreviousHandler() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Marks external storage as mounted, since the crash file is looked for under the external
        // files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Throwable[] previous = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Set before init so that CrashHandler finds this lambda as the handler to chain to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous[0] = e);
        try {
            new CrashHandler(context, true).init();
            RuntimeException crash = new IllegalStateException("boom in the teaching tab");
            // Calls the handler directly instead of throwing, so the test thread keeps running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            File[] files = context.getExternalFilesDir("crash").listFiles();
            // Exactly one file must exist: the one written for this crash.
            assertEquals(1, files.length);
            String text = new String(Files.readAllBytes(files[0].toPath()));
            assertTrue(text.contains("boom in the teaching tab"));
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            assertTrue(text.contains("version name:" + versionName + "\n"));
            assertSame(crash, previous[0]);
        } finally {
            // Restores the process-wide handler so later tests are not routed through the
            // recorder.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
