package com.lorvavik.prepare.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvavik.prepare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.Backend;

/** The observatory tab as MainActivity hosts it: the last catalogue trace, then the courseware list. */
@RunWith(RobolectricTestRunner.class)
public class ObserveTabFragmentTest {

    @Test
    public void showsTheCoursewareOfTheLastDirectory() throws Exception {
        ObserveHost.signIn();
        AppCompatActivity activity = ObserveHost.host(ObserveTabFragment.Companion.newInstance());
        View root = activity.findViewById(android.R.id.content);
        Backend.await(() -> !ObserveHost.texts(root, R.id.res_name_tv).isEmpty());
        assertEquals(List.of("正数和负数 教学课件"), ObserveHost.texts(root, R.id.res_name_tv));
        assertTrue(activity.findViewById(R.id.observeDataLayout).isShown());
    }
}
