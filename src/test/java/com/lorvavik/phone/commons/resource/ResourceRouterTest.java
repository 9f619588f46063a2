/*
 * Works through a table of resource id, resType, fromType and expected screen. Each row becomes a
 * Resource that ResourceUtil starts from a plain host activity. The started intent is resolved
 * through the package manager to check the target class, then that activity is launched with the
 * intent and must not finish itself. An account signed in on the Backend server lets the screens
 * load.
 */
package com.lorvavik.phone.commons.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.lorvavik.phone.commons.resource.beans.Resource;
import com.lorvavik.prepare.detail.ExerciseDetailsActivity;
import com.lorvavik.prepare.detail.ReadDocumentActivity;
import com.lorvavik.prepare.detail.ReadDocumentFormWebViewActivity;
import com.lorvavik.prepare.multimedia.view.ShowAudioActivity;
import com.lorvavik.prepare.multimedia.view.ShowPicActivity;
import com.lorvavik.prepare.multimedia.view.ShowVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Backend;
import server.StubServer;

/** The router's intent for each resource type reaches its screen, which opens with what it is sent. */
@RunWith(RobolectricTestRunner.class)
public class ResourceRouterTest {

    @Test
    public void eachResourceTypeOpensItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = Backend.use();
        Backend.signIn(server);
        // Columns are resId, resType, fromType and expected activity; the two 2002 rows differ
        // only in fromType, which picks the document screen for 1 and the WebView one for 2.
        Object[][] cases = {
                {"2001", 2, 1, ExerciseDetailsActivity.class},
                {"2002", 3, 1, ReadDocumentActivity.class},
                {"2002", 3, 2, ReadDocumentFormWebViewActivity.class},
                {"2005", 8, 1, ShowPicActivity.class},
                {"2003", 6, 1, ShowAudioActivity.class},
                {"2004", 7, 1, ShowVideoActivity.class},
        };
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        for (Object[] c : cases) {
            Resource res = new Resource();
            res.setResId((String) c[0]);
            res.setResType((Integer) c[1]);
            res.setFromType((Integer) c[2]);
            res.setName("resource " + c[0]);
            ResourceUtil.INSTANCE.startActivity(host, res, false, false);
            // getNextStartedActivity removes the intent from the queue, so each pass reads only
            // the one its own call started.
            Intent intent = shadowOf(host).getNextStartedActivity();
            // Resolving through the package manager checks the intent the way the system would
            // route it, whether it names a class or an action.
            ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
            assertEquals(((Class<?>) c[3]).getName(), target.activityInfo.name);
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) c[3], intent).setup().get();
            // A screen that finishes during setup fails here, with its class named in the message.
            assertFalse(c[3] + " closed itself", screen.isFinishing());
        }
    }
}
