/*
 * Seeds storage as a returning user: consent given, a protocol version, and an accepted version
 * code. It launches the splash twice, polling between the launches until the server's newer
 * protocol is recorded. The first launch must still go to main; the second must show the update
 * dialog.
 */
package com.lorvavik.phone.teacher.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.lorvavik.phone.commons.R;
import com.lorvavik.phone.commons.agreement.PrivacyProtocolStorage;
import com.lorvavik.phone.teacher.MainActivity;
import com.lorvavik.phone.teacher.guide.ComomUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import server.Backend;

/** On a later start: an unchanged version goes straight to main; a newer protocol on the server is asked for at the next start. */
@RunWith(RobolectricTestRunner.class)
public class SplashReturningTest {
    @Test
    public void unchangedVersionGoesToMainAndANewerProtocolIsAskedForNextTime() throws InterruptedException {
        Backend.use();
        // Consent was already given at protocol version 2.
        PrivacyProtocolStorage.INSTANCE.savePrivacyProtocolOpened("1");
        PrivacyProtocolStorage.INSTANCE.savePrivacyProtocolVersion("2");
        // Storing the current version code under okay_version_code marks this version as seen, so
        // the splash picks main over the guide.
        ComomUtils.INSTANCE.putSharePersistentInt(RuntimeEnvironment.getApplication(), "okay_version_code", ComomUtils.INSTANCE.getVersionCode());

        SplashActivity splash = SplashTest.launch();
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds, 20 ms apart, draining the main looper each round, until the
        // server's answer sets the update status to "1".
        while (!"1".equals(PrivacyProtocolStorage.INSTANCE.getPrivacyProtocolUpdateStatus()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The stored version is now the server's 3, newer than the accepted 2.
        assertEquals("3", PrivacyProtocolStorage.INSTANCE.getPrivacyProtocolVersion());
        // Advances the main looper clock past the splash delay.
        SplashTest.runFor(3);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("main", main.getStringExtra("activity.task"));

        SplashTest.launch();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("协议更新提示", ((TextView) update.findViewById(R.id.st_title)).getText().toString());
        assertTrue(PrivacyProtocolStorage.INSTANCE.getPrivacyProtocolUpdateContent().contains("《隐私政策》"));
    }
}
