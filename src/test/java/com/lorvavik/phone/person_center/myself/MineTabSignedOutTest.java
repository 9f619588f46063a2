/*
 * Hosts MineFragment with no account stored. The user-name view must show the login prompt string
 * and the role view must be hidden. HttpClient gets a plain OkHttpClient and Backend.use runs
 * first, so the fragment has a server to reach even when signed out.
 */
package com.lorvavik.phone.person_center.myself;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvavik.phone.commons.net.HttpClient;
import com.lorvavik.phone.person_center.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import server.Backend;

/** Mine tab with no account stored: the signed-out state, a login prompt and no role. */
@RunWith(RobolectricTestRunner.class)
public class MineTabSignedOutTest {

    @Test
    public void signedOutMineTabShowsTheLoginPrompt() throws Exception {
        HttpClient.INSTANCE.setClient(new OkHttpClient());
        Backend.use();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be read on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.Companion.newInstance()).commitNow();
        assertEquals(host.getString(R.string.person_center_login), ((TextView) host.findViewById(R.id.userNameView)).getText().toString());
        assertEquals(View.GONE, host.findViewById(R.id.userContentDetails).getVisibility());
    }
}
