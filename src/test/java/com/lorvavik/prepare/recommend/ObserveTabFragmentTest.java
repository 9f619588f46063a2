package com.lorvavik.prepare.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvavik.phone.commons.account.AccountManger;
import com.lorvavik.phone.commons.bean.AccountBean;
import com.lorvavik.prepare.R;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import server.Backend;
import server.StubServer;

/** The observatory tab as MainActivity hosts it: the last catalogue trace, then the courseware list. */
@RunWith(RobolectricTestRunner.class)
public class ObserveTabFragmentTest {

    private static void texts(View v, int id, List<String> out) {
        if (v.getId() == id && v.isShown()) out.add(((TextView) v).getText().toString().trim());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), id, out);
    }

    @Test
    public void showsTheCoursewareOfTheLastDirectory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = Backend.use();
        OkGo.getInstance().setOkHttpClient(new OkHttpClient());
        AccountBean account = new AccountBean();
        account.uId = "10001";
        account.token = server.issueToken(server.accountByName("teacher01"));
        AccountManger.Companion.setAccountInfo(account);

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(com.lorvavik.phone.teacher.R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ObserveTabFragment.Companion.newInstance()).commitNow();
        View root = activity.findViewById(android.R.id.content);
        List<String> names = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        while (names.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            names.clear();
            texts(root, R.id.res_name_tv, names);
        }
        assertEquals(List.of("正数和负数 教学课件"), names);
        assertTrue(activity.findViewById(R.id.observeDataLayout).isShown());
    }
}
