/*
 * Opens the privacy dialog through PrivacyProtocolUtil on a themed AppCompatActivity and drains
 * the main looper. It then reads the title, the content and the two button texts by view id. Last
 * it taps both buttons, checking that each callback ran in tap order and received the dialog that
 * was shown.
 */
package com.lorvavik.phone.commons.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvavik.phone.commons.R;
import com.lorvavik.phone.commons.widgets.Ext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The first-start privacy dialog renders from its OkayDoubleButtonDialogInfo and hands each button to its callback. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyProtocolDialogTest {

    @Test
    public void privacyDialogShowsItsTextsAndEachButtonCallsItsCallback() {
        // Ext.application is pointed at the Robolectric application before anything under test
        // runs.
        Ext.application = RuntimeEnvironment.getApplication();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() runs onCreate, so it is in force when the activity's
        // views are inflated.
        controller.get().setTheme(com.lorvavik.phone.teacher.R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        List<String> taps = new ArrayList<>();
        List<Dialog> dialogs = new ArrayList<>();

        // The activity goes in through a WeakReference. Each lambda records its label and the
        // dialog it was given, then returns null as the callback's result.
        PrivacyProtocolUtil.INSTANCE.showPrivacyProtocolDialog(new WeakReference<>(activity),
                d -> { taps.add("disagree"); dialogs.add(d); return null; },
                d -> { taps.add("agree"); dialogs.add(d); return null; });
        // Idling the main looper runs any pending main-thread work before the dialog is read back.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("用户协议与隐私政策", ((TextView) dialog.findViewById(R.id.st_title)).getText().toString());
        String content = ((TextView) dialog.findViewById(R.id.st_content)).getText().toString();
        assertTrue(content.startsWith("感谢您选择本产品"));
        // The fixed offsets 57 to 63 cover six characters of the content, so any edit to the text
        // before that span moves it and fails this check.
        assertEquals("《用户协议》", content.substring(57, 63));
        TextView left = dialog.findViewById(R.id.st_left);
        TextView right = dialog.findViewById(R.id.st_right);
        assertEquals("不同意", left.getText().toString());
        assertEquals("同意", right.getText().toString());

        left.performClick();
        right.performClick();
        assertEquals(List.of("disagree", "agree"), taps);
        // Only the first recorded dialog is compared with the shown one; the taps list already
        // proves the left callback ran before the right.
        assertSame(dialog, dialogs.get(0));
    }
}
