/*
 * Drives a new teacher's registration from the login screen to a stored account on StubServer:
 * phone and SMS code on LoginRegisterActivity, then name, gender, school and subject on
 * CompleteTeacherInfoPage. The static helpers find views by their exact text or by the Roller type
 * through a depth-first walk, pick a school on SchoolSearchPage, and roll the subject wheel;
 * RegisterFailedTest reuses menuShown and rollAndConfirm. Taps go through UpdatePwdTest.click.
 * Each new screen is built from the intent the previous one started, so the steps must follow the
 * app's own navigation order.
 */
package com.lorvavik.phone.person_center.register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.lorvavik.phone.commons.widgets.Roller;
import com.lorvavik.phone.person_center.R;
import com.lorvavik.phone.person_center.loginaccount.LoginAccountActivity;
import com.lorvavik.phone.person_center.loginphone.LoginPhoneTest;
import com.lorvavik.phone.person_center.loginregister.LoginRegisterActivity;
import com.lorvavik.phone.person_center.updatepwd.UpdatePwdTest;
import com.lorvavik.phone.person_center.view.input.TextField1;
import com.lorvavik.phone.person_center.view.input.TextFieldVerifyCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;
import server.StubServer;

/** Registration: phone and code, teacher info with a school found by SchoolSearchPage and a subject from the server's list, submit. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /** Taps the view showing text under root. */
    public static void tapText(View root, String text) {
        View v = find(root, text);
        // Failing with the text named makes a missing option show as a clear assertion instead of
        // a NullPointerException inside click.
        if (v == null) throw new AssertionError("no view shows " + text);
        UpdatePwdTest.click(v);
    }

    /**
     * Depth-first pre-order walk: a TextView whose whole text equals text is returned before its
     * siblings are searched, so with two matches the earlier one in child order wins; null when
     * nothing matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Decor view of the most recently shown dialog; a dialog must already be open, since with none
     * getLatestDialog gives null and getWindow would throw.
     */
    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Finds the school by its id on SchoolSearchPage (opened from host) and picks it. */
    public static void pickSchool(AppCompatActivity host, String id) throws Exception {
        // The school row starts SchoolSearchPage from host; the intent is only peeked while
        // waiting, then consumed so the page is built with the same extras.
        Backend.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        SchoolSearchPage search = Robolectric.buildActivity(SchoolSearchPage.class, shadowOf(host).getNextStartedActivity()).setup().get();
        EditText input = search.findViewById(R.id.input);
        input.setText(id);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits on the results block turning visible, which is how the search answer shows, before
        // the found school is tapped.
        Backend.await(() -> search.findViewById(R.id.dataLayout).getVisibility() == View.VISIBLE);
        UpdatePwdTest.click(search.findViewById(R.id.schoolText));
    }

    /** Whether the latest dialog is the subject wheel menu. */
    public static boolean menuShown() {
        // True only when a dialog exists and holds a Roller, which tells the wheel menu apart from
        // dialogs without one; used as a wait condition while the subject menu loads.
        return ShadowDialog.getLatestDialog() != null && find(dialog(), Roller.class) != null;
    }

    /** Rolls the subject wheel of the open menu down by rows and confirms. */
    public static void rollAndConfirm(int rows) {
        Roller roller = find(dialog(), Roller.class);
        // One row is 44 dp in pixels; with density 1 and rows 1 the finger goes down at y 300 and
        // up at 300 - 44 - 22 = 234, a 66 px upward drag.
        float row = roller.getResources().getDisplayMetrics().density * 44f;
        long t = SystemClock.uptimeMillis();
        // Both events share one down time; the up event comes 50 ms later with no move events in
        // between.
        roller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 300f, 0));
        roller.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 300f - row * rows - row / 2, 0));
        UpdatePwdTest.click(dialog().findViewById(R.id.confirm));
    }

    /**
     * Same walk as the text finder but matching the Roller class; returns the first Roller found,
     * or null.
     */
    private static Roller find(View v, Class<Roller> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            Roller f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void newTeacherRegistersWithSchoolAndSubjectAndWaitsForReview() throws Exception {
        // The StubServer returned here is inspected later through sentCode and accountByName.
        StubServer server = Backend.use();
        String phone = "13800000009";
        LoginAccountActivity login = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        UpdatePwdTest.click(login.findViewById(R.id.tv_register));
        // The register screen is built from the intent that tapping tv_register on the login
        // screen started.
        LoginRegisterActivity reg = Robolectric.buildActivity(LoginRegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((TextField1) reg.findViewById(R.id.tf_phone)).getInput().setText(phone);
        TextFieldVerifyCode code = reg.findViewById(R.id.tfv_code);
        code.getRightText().performClick();
        // Tapping the code field's right text requests a code of type register; the test reads
        // that code back from the server once it has been recorded, instead of knowing it ahead.
        Backend.await(() -> LoginPhoneTest.sentCode(server, phone, "register") != null);
        code.getInput().setText(LoginPhoneTest.sentCode(server, phone, "register"));
        ((CheckBox) reg.findViewById(R.id.checkbox_agree)).setChecked(true);
        UpdatePwdTest.click(reg.findViewById(R.id.btn_next));
        // Next starts the info page only after its request returns, so the test waits on the
        // start; the phone must ride along as the phone extra.
        Backend.await(() -> shadowOf(reg).peekNextStartedActivity() != null);
        Intent open = shadowOf(reg).getNextStartedActivity();
        assertEquals(phone, open.getStringExtra("phone"));

        // Kept as a controller so the page can be recreated below.
        ActivityController<CompleteTeacherInfoPage> controller = Robolectric.buildActivity(CompleteTeacherInfoPage.class, open).setup();
        // Runs what the page posted to the main looper during setup before the name is typed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) controller.get().findViewById(R.id.nameInput)).setText("张伟");
        // Recreated, as on rotation, the page keeps what was typed and the phone it was opened for.
        CompleteTeacherInfoPage page = controller.recreate().get();
        // Drains the main looper again so the recreated page has settled before the name is read
        // back.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("张伟", ((EditText) page.findViewById(R.id.nameInput)).getText().toString());
        UpdatePwdTest.click(page.findViewById(R.id.genderLayout));
        // The gender list is a dialog; picking 男 is stored by the server as sex 1, checked at the
        // end.
        tapText(dialog(), "男");
        UpdatePwdTest.click(page.findViewById(R.id.schoolLayout));
        // Searches school id 501 on the page the school row opened; the school's name then fills
        // schoolText.
        pickSchool(page, "501");
        // A number too long for any school id finds nothing, and the search page stays.
        SchoolSearchPage search = Robolectric.buildActivity(SchoolSearchPage.class).setup().get();
        ((EditText) search.findViewById(R.id.input)).setText("99999999999999999999");
        ((EditText) search.findViewById(R.id.input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The 20-digit search leaves dataLayout gone, unlike the 501 search that made it visible.
        assertEquals(View.GONE, search.findViewById(R.id.dataLayout).getVisibility());
        // The earlier pick still stands on the info page; the separate search page did not change
        // it.
        assertEquals("实验第一中学", ((TextView) page.findViewById(R.id.schoolText)).getText().toString());
        UpdatePwdTest.click(page.findViewById(R.id.stageLayout));
        tapText(dialog(), "初中");
        UpdatePwdTest.click(page.findViewById(R.id.subjectLayout));
        // The subject menu is waited on because it appears only once the subject list has arrived.
        Backend.await(RegisterTest::menuShown);
        // One row down from where the wheel starts gives 数学 for this stage.
        rollAndConfirm(1);
        assertEquals("数学", ((TextView) page.findViewById(R.id.subjectText)).getText().toString());
        UpdatePwdTest.click(page.findViewById(R.id.confirm));
        Backend.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        // Confirm submits; success is judged by the started screen being
        // CompleteTeacherInfoSuccessPage and then by the stored account.
        assertEquals(CompleteTeacherInfoSuccessPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // The account is looked up by the phone number; examineStatus review shows it now waits
        // for approval.
        JsonObject a = server.accountByName(phone);
        assertEquals("张伟", StubServer.s(a, "userName"));
        assertEquals("1", StubServer.s(a, "sex"));
        assertEquals("数学", StubServer.s(a, "subjectName"));
        assertEquals("review", StubServer.s(a, "examineStatus"));
    }
}
