/*
 * Drives the account-password login screen against a StubServer seeded from a JSON file. A wrong
 * password must leave no token and show the server's toast. The right password must store the
 * account and start the main action. PermissionPresenter must then store the answer-card flag.
 * setUp maps the app's QA_DEV host to the server's base URL before each test, and one server
 * serves the whole class until the AfterClass hook stops it. The click helper advances the main
 * looper clock before each tap so the screen's click debounce lets the tap through.
 */
package com.lorvavik.phone.person_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvavik.phone.commons.account.AccountManger;
import com.lorvavik.phone.commons.net.urls.HostType;
import com.lorvavik.phone.commons.net.urls.HostTypeStorage;
import com.lorvavik.phone.commons.net.urls.LocalHostUrlStorage;
import com.lorvavik.phone.person_center.loginaccount.LoginAccountActivity;
import com.lorvavik.phone.person_center.permission.PermissionPresenter;
import com.lorvavik.phone.commons.account.AccountUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.Backend;
import server.StubServer;

/**
 * Account login and the answer-card permission flag against the in-process stand-in server.
 * One test: the cache layer keeps its created-table memo across Robolectric tests (new database each test).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAccountTest {

    /** One server for the class: person_center.net.Urls reads the host once. */
    private static StubServer server;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The server starts on the first setUp and stays in the static field, so later tests in
        // this class reuse it and its seeded data. stopServer clears the field so a later start
        // begins afresh.
        if (server == null) server = StubServer.start(new File("stubs/server/seed.json"));
        // Selects QA_DEV as the host type.
        HostTypeStorage.INSTANCE.save(HostType.INSTANCE.getQA_DEV());
        // Maps QA_DEV to the server's base URL in all three URL slots, so every request goes to
        // the local server. This runs before any activity is built.
        LocalHostUrlStorage.INSTANCE.save(HostType.INSTANCE.getQA_DEV(), server.baseUrl(), server.baseUrl(), server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }


    /** onBlockClick drops clicks within 500 ms of the last one (and of clock start). */
    private static void click(android.view.View v) {
        // Advancing the paused main looper by one second moves the clock past the 500 ms window,
        // so a tap counts even right after clock start or a previous tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        v.performClick();
    }

    @Test
    public void wrongPasswordShowsServersMessageRightOneStoresAccountAndOpensMain() throws Exception {
        LoginAccountActivity.startLogin(app);
        Intent start = shadowOf(app).getNextStartedActivity();
        // The mask checks only that NEW_TASK is set, since startLogin is given the application
        // rather than an activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityController<LoginAccountActivity> c = Robolectric.buildActivity(LoginAccountActivity.class, start).setup();
        LoginAccountActivity a = c.get();
        ((EditText) a.findViewById(R.id.et_account)).setText("teacher01");
        ((EditText) a.findViewById(R.id.et_pwd)).setText("wrong");
        click(a.findViewById(R.id.btn_login));
        // The login request runs off the main thread, so the test waits for the toast before
        // reading it.
        Backend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("账号或密码错误", ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.lorvavik.teacher.phone.widgets.library.R.id.toastContent)).getText().toString());
        // A rejected login must store no token.
        assertNull(AccountManger.Companion.getToken());

        ((EditText) a.findViewById(R.id.et_pwd)).setText("Teach@2024");
        click(a.findViewById(R.id.btn_login));
        Backend.await(() -> AccountManger.Companion.getToken() != null);
        assertEquals("10001", AccountManger.Companion.getUid());
        // The main screen is reached by an action string, not by a component class.
        assertEquals("com.lorvavik.phone.teacher.main", shadowOf(a).getNextStartedActivity().getAction());

        // As MainActivity does next: the answer-card permission flag of the logged-in user is stored.
        new PermissionPresenter().loadPermission(a);
        // Waits until the flag reads true; the assertion below reports the result if it never
        // does.
        Backend.await(() -> AccountUtil.Companion.getUserAnswerCard(app));
        assertEquals(true, AccountUtil.Companion.getUserAnswerCard(app));
    }
}
