/*
 * Runs three splash launches with a launcher intent, all sharing one process's storage. The first
 * refuses consent, the second agrees and waits out the splash, and the third is destroyed before
 * its delay ends. SplashReturningTest reuses the static helpers launch, next and runFor.
 */
package com.lorvavik.phone.teacher.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.lorvavik.phone.commons.R;
import com.lorvavik.phone.commons.agreement.PrivacyProtocolStorage;
import com.lorvavik.phone.teacher.guide.GuideActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import server.Backend;

/**
 * On a first start: the launcher asks consent; refusing closes, agreeing stores it and, the
 * version being new, opens the guide after the splash. (TeacherApplication runs once a process: one test a class.)
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    static String next(SplashActivity splash) {
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // Returns null when nothing was started; each call consumes one started intent.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static void runFor(int seconds) {
        // Advances the main looper's clock and runs every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void firstStartAsksConsentRefusingClosesAgreeingMovesOnToTheGuide() {
        Backend.use();
        SplashActivity refused = launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        ((TextView) consent.findViewById(R.id.st_left)).performClick();
        assertTrue(refused.isFinishing());
        assertNull(next(refused));

        SplashActivity splash = launch();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.st_right)).performClick();
        assertEquals("1", PrivacyProtocolStorage.INSTANCE.getPrivacyProtocolOpened());
        // After 1 second nothing has started; after 4 more seconds, 5 in all, the guide has
        // started.
        runFor(1);
        assertNull(next(splash));
        runFor(4);
        assertEquals(GuideActivity.class.getName(), next(splash));

        // Left during the splash, the screen moves on to nothing.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // The activity is destroyed before the delay runs out, so the pending move must start
        // nothing.
        left.pause().stop().destroy();
        runFor(3);
        assertNull(next(left.get()));
    }
}
