package com.lorvavik.prepare.magicmirror;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.lorvavik.phone.commons.flutter.BaseFlutterActivity;
import com.lorvavik.phone.teacher.MainActivity;
import java.time.Duration;
import io.flutter.plugin.common.MethodChannel;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import server.Backend;
import server.StubServer;

/** The signed-in teacher's main screen on the magic-mirror tab, and calls on a Flutter page's channel. */
final class MirrorHost {
    private MirrorHost() {
    }

    static StubServer signIn() {
        StubServer server = Backend.use();
        Backend.signIn(server);
        return server;
    }

    /** MainActivity opened on tab 1, once its tab has loaded U and K. */
    static MagicMirrorTabFragment openTab() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 1)).setup().get();
        MagicMirrorTabFragment[] tab = new MagicMirrorTabFragment[1];
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MagicMirrorTabFragment) tab[0] = (MagicMirrorTabFragment) f;
        Backend.await(() -> tab[0].getK() != null);
        return tab[0];
    }

    /** A tap, a second after the last (the app's views let through one tap per half second). */
    static void click(Fragment f, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        f.requireView().findViewById(id).performClick();
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    /** The answer the page gives to one call. */
    static Object call(BaseFlutterActivity page, String method, Object args) {
        Object[] answer = new Object[1];
        page.getMethodChannel().invokeMethod(method, args, new MethodChannel.Result() {
            public void success(Object result) { answer[0] = result; }
            public void error(String code, String message, Object details) { answer[0] = "error " + message; }
            public void notImplemented() { answer[0] = "notImplemented"; }
        });
        return answer[0];
    }
}
