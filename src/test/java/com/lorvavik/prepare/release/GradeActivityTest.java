/*
 * Drives the class picker with one class already chosen and waits for the class list from the
 * server. It checks that a grade heading shows only on the first class of a grade, that the given
 * choice stays ticked and that row taps update the student count. It then reads the chosen list
 * back from the result intent. It also holds row and signIn, which ReleaseAttributeTest and
 * ReleaseCourseTest call.
 */
package com.lorvavik.prepare.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.prepare.R;
import com.lorvavik.prepare.beans.ClassInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import server.Backend;

/** The class picker lists the teacher's classes by grade, keeps the choice it was given and returns the new one. */
@RunWith(RobolectricTestRunner.class)
public class GradeActivityTest {

    /**
     * Depth-first search for the first RecyclerView at or under v. It returns null when there is
     * none, so row fails with a NullPointerException if the list view is missing.
     */
    private static RecyclerView recycler(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = recycler(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    /** The picker's row of a class, laid out. */
    static View row(Activity picker, String className) {
        RecyclerView list = recycler(picker.findViewById(R.id.pullRecycleView));
        // Measuring and laying out by hand makes the RecyclerView create its child rows; without
        // it getChildCount stays 0 and every lookup ends in the AssertionError. The 2000-pixel
        // height limits the rows that get bound, so only classes near the top can be found.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.className);
            // contentEquals compares against any CharSequence, so styled text matches as well as a
            // plain String.
            if (name != null && className.contentEquals(name.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + className);
    }

    /** teacher01 signed in against the stand-in server; its token. */
    static String signIn() {
        return Backend.signIn(Backend.use());
    }

    @Test
    public void listsTheClassesByGradeAndReturnsTheChoice() throws Exception {
        signIn();
        ClassInfo chosen = new ClassInfo();
        chosen.setClassId(3101);
        chosen.setClassName("初一(1)班");
        // The student size of 3 set here is the count the screen starts from.
        chosen.setStudentSize(3);
        ArrayList<ClassInfo> before = new ArrayList<>();
        before.add(chosen);
        Intent intent = new Intent("oktphone.prepare.release.grade").putExtra("classInfos", before).putExtra("isRemote", false);

        GradeActivity picker = Robolectric.buildActivity(GradeActivity.class, intent).setup().get();
        // The test treats selectedNum turning visible as the sign that the class list has arrived
        // and the rows can be laid out.
        Backend.await(() -> picker.findViewById(R.id.selectedNum).getVisibility() == View.VISIBLE);
        View first = row(picker, "初一(1)班"), second = row(picker, "初一(2)班");
        assertEquals("初一", ((TextView) first.findViewById(R.id.gradeName)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.gradeName).getVisibility());
        assertEquals("same grade: no second heading", View.GONE, second.findViewById(R.id.gradeName).getVisibility());
        assertTrue("the class it was given stays chosen", ((CheckBox) first.findViewById(R.id.checkBox)).isChecked());
        assertFalse(((CheckBox) second.findViewById(R.id.checkBox)).isChecked());
        TextView count = picker.findViewById(R.id.selectNum);
        assertEquals("已选择3名学生", count.getText().toString());

        // Ticking 初一(2)班 raises the count from 3 to 5, and unticking 初一(1)班 drops it to 2, so 3102
        // counts 2 students and the label sums the ticked classes.
        second.performClick();
        assertEquals("已选择5名学生", count.getText().toString());
        row(picker, "初一(1)班").performClick();
        assertEquals("已选择2名学生", count.getText().toString());

        // Back, not a confirm button, is what finishes the picker with RESULT_OK and the chosen
        // classes.
        picker.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        @SuppressWarnings("unchecked")
        ArrayList<ClassInfo> after = (ArrayList<ClassInfo>) shadowOf(picker).getResultIntent().getSerializableExtra("classInfos");
        // Only 3102 remains, because 3101 was unticked above.
        assertEquals(1, after.size());
        assertEquals(3102, after.get(0).getClassId());
    }
}
