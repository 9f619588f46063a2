/*
 * Opens the learning-emotion report as a role-3 account and checks the grade, subject, point
 * count, student count and the chart legend's share. Its static helpers are shared with
 * LearningEmotionRolesTest. start binds the server and gives OkGo a plain OkHttp client. login
 * writes an AccountBean straight into AccountManger with a valid or invalid token. open builds the
 * activity and pumps the main looper until a condition holds. text reads a TextView's text.
 */
package com.lorvavik.phone.person_center.emotion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorvavik.phone.commons.account.AccountManger;
import com.lorvavik.phone.commons.bean.AccountBean;
import com.lorvavik.phone.person_center.R;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Predicate;

import okhttp3.OkHttpClient;
import server.Backend;
import server.StubServer;

/**
 * The learning-emotion report against the stand-in server. One test per class: the account cache
 * keeps the database of the first test in a JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class LearningEmotionActivityTest {

    /**
     * The field is static so the helpers, and the other test class, see the server chosen by
     * start.
     */
    static StubServer server;

    @Before
    public void setUp() {
        start();
    }

    static void start() {
        Application app = RuntimeEnvironment.getApplication();
        server = Backend.use();
        // Replaces OkGo's client with a plain OkHttpClient before any request is made.
        OkGo.getInstance().setOkHttpClient(new OkHttpClient());
    }

    static void login(int roleType, boolean validToken) {
        AccountBean account = new AccountBean();
        account.uId = "10001";
        // When validToken is false, the literal "expired" is stored instead of an issued token;
        // the roles test relies on this to reach the error frame.
        account.token = validToken ? server.issueToken(server.accountByName("teacher01")) : "expired";
        account.roleType = roleType;
        account.orgId = 501;
        account.stageId = 2;
        account.subjectId = "2";
        account.subjectName = "数学";
        AccountManger.Companion.setAccountInfo(account);
    }

    static LearningEmotionActivity open(Predicate<LearningEmotionActivity> done) throws InterruptedException {
        LearningEmotionActivity activity = Robolectric.buildActivity(LearningEmotionActivity.class).setup().get();
        // Polls for up to ten seconds, idling the main looper every 10 ms so callbacks posted from
        // network threads run. On timeout it returns the activity anyway, and the caller's asserts
        // report the failure.
        long end = System.currentTimeMillis() + 10000;
        while (!done.test(activity) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    static String text(LearningEmotionActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void subjectTeacherSeesTheDistributionOfTheFirstClass() throws Exception {
        login(3, true);
        // A filled k_num marks the report as loaded.
        LearningEmotionActivity a = open(x -> !text(x, R.id.k_num).isEmpty());
        assertEquals("初一(1)班", text(a, R.id.tv_grade));
        assertEquals("数学", text(a, R.id.tv_subject));
        assertEquals("4个", text(a, R.id.k_num));
        assertEquals("3人", text(a, R.id.tv_num));
        // 2 of 4 points better, 1 general, 1 poor: the chart's legend
        View chart = a.findViewById(R.id.chartView);
        assertEquals(View.VISIBLE, chart.getVisibility());
        TextView better = chart.findViewById(R.id.tv_report_scale);
        assertEquals("50.0%", better.getText().toString());
    }
}
