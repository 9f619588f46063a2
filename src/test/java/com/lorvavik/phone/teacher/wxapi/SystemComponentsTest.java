/*
 * Creates the share callback activity with a command-type extra and checks that it finishes during
 * creation. It then writes a login bean through DatabaseResolver and reads it back.
 */
package com.lorvavik.phone.teacher.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.lorvavik.data.dataprovider.DatabaseResolver;
import com.lorvavik.phone.person_center.beans.LoginInfoBean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The share callback activity finishes; DatabaseProvider (from the manifest) answers through DatabaseResolver. */
@RunWith(RobolectricTestRunner.class)
public class SystemComponentsTest {

    @Test
    public void shareCallbackFinishesAndTheProviderAnswersAQueryThroughTheResolver() {
        // Only create() runs, so the finish must happen during creation.
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("_wxapi_command_type", 2)).create().get();
        assertTrue(wx.isFinishing());

        LoginInfoBean saved = new LoginInfoBean();
        saved.phoneNum = "13800000001";
        saved.accountId = "10001";
        DatabaseResolver resolver = DatabaseResolver.getResolver();
        // Insert must return a non-null result for the saved bean.
        assertNotNull(resolver.insert(saved));
        // The saved bean is found under the id "loginInfo", though the test never set an id.
        LoginInfoBean read = resolver.query(LoginInfoBean.class, "id=?", new String[]{"loginInfo"});
        assertEquals("13800000001", read.phoneNum);
        assertEquals("10001", read.accountId);
    }
}
