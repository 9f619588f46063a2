/*
 * Signs in through Backend, hosts MineFragment in a plain AppCompatActivity and taps the
 * my-students entry. It then drives the Flutter pages through BaseFlutterActivityTest.call, which
 * delivers a channel call and returns an Answer. It checks the red-point, header and base-URL
 * answers. It then follows a chain of launchAndroidNative calls, each naming a pageUrl; next
 * asserts each started intent and turns it into the next page.
 */
package com.lorvavik.phone.person_center.minestudent;

import static com.lorvavik.phone.commons.flutter.BaseFlutterActivityTest.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import com.lorvavik.phone.commons.account.AccountManger;
import com.lorvavik.phone.commons.flutter.BaseFlutterActivity;
import com.lorvavik.phone.commons.flutter.BaseFlutterActivityTest.Answer;
import com.lorvavik.phone.person_center.R;
import com.lorvavik.phone.person_center.myself.MineFragment;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.Backend;
import server.StubServer;

/** My students, from the Mine tab: the Flutter pages answer their channel calls and open the native pages they name. */
@RunWith(RobolectricTestRunner.class)
public class MyStudentsTest {

    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Reads the items two at a time as key then value, so it needs an even count with String
        // keys.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Consumes the intent started by from, checks that it targets page, and builds and sets up
     * that activity so the next call can go to it.
     */
    private static <T extends BaseFlutterActivity> T next(AppCompatActivity from, Class<T> page) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    @Test
    public void myStudentPagesAnswerTheirCallsAndOpenTheNativePagesTheyName() throws Exception {
        StubServer server = Backend.use();
        Backend.signIn(server);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.Companion.newInstance()).commitNow();
        // Its entries take no tap in the first half second of uptime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.findViewById(R.id.mineStudent).performClick();
        FlutterMineStudentActivity mine = next(host, FlutterMineStudentActivity.class);

        // The seed teacher has students waiting for review: the red point state is "not all reviewed".
        Answer red = call(mine, "getMyStudentRedPointState", null);
        // The red-point answer waits on a server request, so it is awaited. The two answers after
        // it are read at once.
        Backend.await(() -> red.value != null);
        assertEquals(false, red.value);
        // The token header handed to Flutter must equal the stored token.
        assertEquals(AccountManger.Companion.getToken(), ((Map<?, ?>) call(mine, "getPublicHeaderParams", null).value).get("token"));
        assertEquals(server.baseUrl(), ((Map<?, ?>) call(mine, "getBaseUrl", null).value).get("baseUrl"));

        call(mine, "launchAndroidNative", args("pageUrl", "mystudent_review"));
        next(mine, FlutterMineStudentReviewActivity.class);
        call(mine, "launchAndroidNative", args("pageUrl", "mine_student_class_page", "type", 1));
        FlutterMineStudentClassActivity classes = next(mine, FlutterMineStudentClassActivity.class);
        call(classes, "launchAndroidNative", args("pageUrl", "mine_student_class_detail_page", "type", 1, "classId", 5, "className", "七年级1班"));
        FlutterMineStudentClassDetailActivity detail = next(classes, FlutterMineStudentClassDetailActivity.class);
        // getDictParm hands back the arguments the page was launched with, here the classId 5
        // given by the class-list call.
        assertEquals(5, ((Map<?, ?>) call(detail, "getDictParm", null).value).get("classId"));
        call(detail, "launchAndroidNative", args("pageUrl", "add_student", "type", 1, "classId", 5, "classCode", "ABC123"));
        FlutterMineStudentAddStudentActivity add = next(detail, FlutterMineStudentAddStudentActivity.class);
        call(add, "launchAndroidNative", args("pageUrl", "addstudent_from_other", "classId", 5));
        // This is the last page in the chain; only its class is checked.
        next(add, FlutterMineAddStudentFromOtherActivity.class);
    }
}
