/*
 * Starts a StubServer from the seed file, points the app's host settings at it, then launches the
 * package's launcher activity. It follows each started intent through consent, guide pages, main,
 * login and the signed-in main. At each step show prints a screen's visible texts and draws it
 * into a numbered PNG under target/screens, with the counter kept across calls. run advances the
 * main looper's clock so that timed work can fire.
 */
package com.lorvavik.phone.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.lorvavik.phone.commons.net.urls.HostSettingActivity;
import com.lorvavik.phone.commons.net.urls.HostSettingSettingActivity;
import com.lorvavik.phone.commons.net.urls.HostType;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import server.Backend;
import server.StubServer;

/**
 * The host's part, not a test: starts the stand-in server, points the app at it through its debug
 * host setting, launches the launcher as Android would and goes through the app as a first-time
 * user (consent, guide, main, login, main). Prints each screen's texts and saves target/screens/*.png.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Numbers the saved PNGs in order; incremented before each write, so the first file starts
     * with 01-.
     */
    private int screen;

    @Test
    public void run() throws Exception {
        // Unlike the tests, this starts its own server from the seed file and stops it at the end.
        StubServer server = StubServer.start(new File("stubs/server/seed.json"));
        System.out.println("stand-in server: " + server.baseUrl());

        HostSettingActivity hosts = Robolectric.buildActivity(HostSettingActivity.class).setup().get();
        // A host entry is picked and confirmed before the domain screen is opened.
        hosts.findViewById(com.lorvavik.phone.commons.R.id.dockerDevLayout).performClick();
        show("host setting", hosts);
        hosts.findViewById(com.lorvavik.phone.commons.R.id.confirm).performClick();
        // The domain screen is opened for HostType QA_DEV, and each of the three fields below gets
        // the server's base URL.
        HostSettingSettingActivity domains = Robolectric.buildActivity(HostSettingSettingActivity.class,
                new Intent().putExtra("what", HostType.INSTANCE.getQA_DEV())).setup().get();
        for (int id : new int[]{com.lorvavik.phone.commons.R.id.domainHost, com.lorvavik.phone.commons.R.id.upgradeInput, com.lorvavik.phone.commons.R.id.h5Host}) {
            ((EditText) domains.findViewById(id)).setText(server.baseUrl());
        }
        show("host domains", domains);
        domains.findViewById(com.lorvavik.phone.commons.R.id.confirm).performClick();

        // The launcher class is resolved from the package manager, so the entry activity starts
        // whatever its name.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        show("splash", splash);
        // The splash screen shows the consent dialog on first start; tapping st_right lets the
        // flow go on.
        Dialog consent = ShadowDialog.getLatestDialog();
        show("consent", consent.getWindow().getDecorView());
        consent.findViewById(com.lorvavik.phone.commons.R.id.st_right).performClick();
        // Five seconds of idling let the splash's timed work start the next screen.
        run(5);

        Activity guide = next(splash);
        ViewPager pager = guide.findViewById(R.id.view_pager);
        // Each guide page is selected without animation and captured before the start button is
        // tapped.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            show("guide page " + (page + 1), guide);
        }
        guide.findViewById(R.id.bt_guide_startexp).performClick();

        Activity main = next(guide);
        // Main starts login by itself with no one signed in; the test waits on that start.
        Backend.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        show("main", main);
        Activity login = next(main);
        ((EditText) login.findViewById(com.lorvavik.phone.person_center.R.id.et_account)).setText("teacher01");
        ((EditText) login.findViewById(com.lorvavik.phone.person_center.R.id.et_pwd)).setText("Teach@2024");
        show("login", login);
        // One second of idling before the login tap, as early taps are not taken.
        run(1);
        login.findViewById(com.lorvavik.phone.person_center.R.id.btn_login).performClick();
        Backend.await(() -> shadowOf(login).peekNextStartedActivity() != null);

        Activity signedIn = next(login);
        // Three seconds let the signed-in main load before it is captured.
        run(3);
        show("main, signed in", signedIn);
        server.stop();
    }

    /**
     * idleFor with 0 still runs tasks already due.
     */
    private static void run(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }


    /** Launches the activity that the given one started last, as the system would. */
    private static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // An implicit intent has no component, so the class comes from resolving it through the
        // package manager.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : from.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void show(String name, Activity activity) throws Exception {
        // Runs tasks already due before the screen is drawn.
        run(0);
        show(name, activity.getWindow().getDecorView());
    }

    private void show(String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("[" + name + "] " + String.join(" | ", texts));
        // Sizes are at least 1 because createBitmap rejects zero, which a view not yet laid out
        // reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Runs of other characters become one dash: screen five, guide page 1, is saved as
        // 05-guide-page-1.png, and main, signed in becomes main-signed-in.
        String file = String.format("%02d-%s.png", ++screen, name.replaceAll("[^A-Za-z0-9]+", "-"));
        try (FileOutputStream out = new FileOutputStream(new File(dir, file))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are left out and newlines become spaces so each screen prints on one
        // line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
