/*
 * Starts MainActivity twice against a signed-in stub server and inspects the update dialog each
 * start raises. After the first start it checks the message, the cancel button and the stored
 * answer-card flag. It then sets the server's update type to 2, so the second start shows the
 * forced form.
 */
package com.lorvavik.phone.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.lorvavik.appupdate.library.AppUpdateFragment;
import com.lorvavik.phone.commons.account.AccountUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.Backend;
import server.StubServer;

/**
 * As MainActivity runs them: the update check against the upgrade domain shows a cancellable
 * dialog, a forced one for type 2; every start stores the answer-card permission.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Waits until AppUpdateFragment holds a child fragment, then returns the dialog of the first
     * child. The one-element array carries the found fragment out of the lambda, which may only
     * capture effectively final locals.
     */
    private static Dialog updateDialog(MainActivity main) throws InterruptedException {
        Fragment[] dialog = new Fragment[1];
        Backend.await(() -> {
            AppUpdateFragment holder = AppUpdateFragment.get(main);
            dialog[0] = holder.getChildFragmentManager().getFragments().isEmpty() ? null : holder.getChildFragmentManager().getFragments().get(0);
            return dialog[0] != null;
        });
        // Assumes that first child is a DialogFragment; anything else fails the cast.
        return ((DialogFragment) dialog[0]).getDialog();
    }

    @Test
    public void theUpdateCheckAndThePermissionFlagRunAtEveryStart() throws InterruptedException {
        StubServer server = Backend.use();
        Backend.signIn(server);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog update = updateDialog(main);
        assertEquals("1. 优化作答卡识别\n2. 修复已知问题",
                ((TextView) update.findViewById(com.lorvavik.appupdate.library.R.id.appUpdateMessage)).getText().toString());
        assertEquals(View.VISIBLE, update.findViewById(com.lorvavik.appupdate.library.R.id.negativeButton).getVisibility());
        // The flag is stored some time after start, so the test waits for it before asserting.
        Backend.await(() -> AccountUtil.Companion.getUserAnswerCard(RuntimeEnvironment.getApplication()));
        assertTrue(AccountUtil.Companion.getUserAnswerCard(RuntimeEnvironment.getApplication()));

        // Edits the stub server's stored answer in place, so only activities started afterwards
        // see type 2.
        server.db.getAsJsonObject("update").addProperty("type", 2);
        MainActivity forced = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, updateDialog(forced).findViewById(com.lorvavik.appupdate.library.R.id.negativeButton).getVisibility());
    }
}
