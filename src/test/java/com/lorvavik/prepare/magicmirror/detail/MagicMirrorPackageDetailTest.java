package com.lorvavik.prepare.magicmirror.detail;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvavik.prepare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** J31: the magic mirror's package detail opens; select-all before the list has loaded says it is loading. */
@RunWith(RobolectricTestRunner.class)
public class MagicMirrorPackageDetailTest {

    @Test
    public void selectAllBeforeTheListLoadsSaysLoading() {
        Backend.use();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagicMirrorPackageDetailActivity.class)
                .putExtra("resId", "r1003").putExtra("name", "有理数 课程包");
        AppCompatActivity detail = Robolectric.buildActivity(MagicMirrorPackageDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.rlAll).performClick();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(com.lorvavik.teacher.phone.widgets.library.R.id.toastContent);
        assertEquals(detail.getString(R.string.lesson_resource_loading), toast.getText().toString());
    }
}
