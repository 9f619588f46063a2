package com.lorvavik.prepare.recommend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import server.Backend;
import server.StubServer;

/** The observatory tests' host: teacher01 signed in against the stand-in server, a page shown in an activity. */
public final class ObserveHost {
    private ObserveHost() {
    }

    public static StubServer signIn() {
        StubServer server = Backend.use();
        OkGo.getInstance().setOkHttpClient(new OkHttpClient());
        Backend.signIn(server);
        return server;
    }

    /**
     * Adds a system with ids of 10 and above (the prepare-lessons and in-class pages request none
     * below 10): directory 2011 holds 11 courseware, an exercise and a package, and makes it
     * teacher01's last trace.
     */
    public static void addLessonDirectory(StubServer server) {
        server.list("catalogue").add(JsonParser.parseString("{systemId:20, systemName:'北师大版 八年级上册', index:[{id:201, name:'第一章 勾股定理',"
                + " children:[{id:2011, name:'1.1 探索勾股定理', children:[]}]}]}"));
        for (int i = 1; i <= 11; i++) {
            server.list("resources").add(JsonParser.parseString("{resId:'g" + i + "', name:'勾股定理 课件" + i + "', fileType:'ppt', resType:1,"
                    + " indexId:2011, isMine:false, isFavorite:false, recommendType:1}"));
        }
        server.list("resources").add(JsonParser.parseString("{resId:'g20', name:'勾股定理 练习', fileType:'pdf', resType:4, indexId:2011,"
                + " isMine:true, isFavorite:false, recommendType:2}"));
        for (JsonElement t : server.list("traces")) {
            t.getAsJsonObject().addProperty("systemId", 20);
            t.getAsJsonObject().addProperty("indexId", 2011);
        }
    }

    /** Shows fragment as its newInstance made it, in an app-themed activity. */
    public static AppCompatActivity host(Fragment fragment) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(com.lorvavik.phone.teacher.R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** The texts of the shown TextViews with this id under v. */
    public static List<String> texts(View v, int id) {
        List<String> out = new ArrayList<>();
        collect(v, id, out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        if (v.getId() == id && v.isShown()) out.add(((TextView) v).getText().toString().trim());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }
}
