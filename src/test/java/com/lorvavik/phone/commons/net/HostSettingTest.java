/*
 * Exercises the debug host screens. setUp selects the DEV environment, and open() starts the
 * domain editor for it through the "what" extra. The tests type into fields, press confirm or
 * reset, and read OKUrls and HostTypeStorage to see what took effect. The last test walks the
 * environment list, which starts the editor for a tapped type and saves a selected type on
 * confirm. It also walks the Flutter proxy page, which stores an IP and a port.
 */
package com.lorvavik.phone.commons.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.lorvavik.phone.commons.R;
import com.lorvavik.phone.commons.net.urls.HostSettingActivity;
import com.lorvavik.phone.commons.net.urls.HostSettingSettingActivity;
import com.lorvavik.phone.commons.net.urls.HostType;
import com.lorvavik.phone.commons.net.urls.HostTypeStorage;
import com.lorvavik.phone.commons.net.urls.OKUrls;
import com.lorvavik.phone.commons.widgets.Ext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The debug host setting: saved domains serve their environment, reset restores the built-in ones. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HostSettingTest {

    /**
     * The environment the editor is opened for and the one setUp makes current, so saved edits
     * show up through OKUrls.
     */
    private static final String DEV = HostType.INSTANCE.getDEV();

    @Before
    public void setUp() {
        Ext.application = RuntimeEnvironment.getApplication();
        // Saving DEV before each test puts every test on the same environment, whatever an earlier
        // test selected.
        HostTypeStorage.INSTANCE.save(DEV);
    }

    private static HostSettingSettingActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostSettingSettingActivity.class).putExtra("what", DEV);
        return Robolectric.buildActivity(HostSettingSettingActivity.class, intent).setup().get();
    }

    private static EditText field(HostSettingSettingActivity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void savedDomainsServeTheEnvironmentUntilReset() {
        // The built-in DEV app domain, read before any edit, which reset must bring back.
        String origin = OKUrls.INSTANCE.getApp_domain();
        HostSettingSettingActivity page = open();
        field(page, R.id.domainHost).setText("http://127.0.0.1:9/");
        field(page, R.id.upgradeInput).setText("http://127.0.0.1:9/up/");
        field(page, R.id.h5Host).setText("http://127.0.0.1:9/h5/");
        // With all three fields filled, confirm saves them and finishes the editor.
        page.findViewById(R.id.confirm).performClick();
        assertTrue(page.isFinishing());
        assertEquals("http://127.0.0.1:9/", OKUrls.INSTANCE.getApp_domain());
        assertEquals("http://127.0.0.1:9/up/", OKUrls.INSTANCE.getUpgrade_domain());
        assertEquals("http://127.0.0.1:9/h5/", OKUrls.INSTANCE.getH5_domain());

        // A fresh editor loads the saved domain into its field, so the save outlives the first
        // activity.
        page = open();
        assertEquals("http://127.0.0.1:9/", field(page, R.id.domainHost).getText().toString());
        page.findViewById(R.id.reset).performClick();
        // Reset shows its toast and restores both the OKUrls value and the field text to the
        // built-in domain.
        assertEquals("已重置", ShadowToast.getTextOfLatestToast());
        assertEquals(origin, OKUrls.INSTANCE.getApp_domain());
        assertEquals(origin, field(page, R.id.domainHost).getText().toString());
    }

    @Test
    public void anEmptyFieldIsRefusedWithItsToast() {
        String h5 = OKUrls.INSTANCE.getH5_domain();
        HostSettingSettingActivity page = open();
        // Whitespace-only text is refused like empty text: confirm shows the toast, keeps the page
        // open and leaves the h5 domain as it was.
        field(page, R.id.h5Host).setText("  ");
        page.findViewById(R.id.confirm).performClick();
        assertEquals("url不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertEquals(h5, OKUrls.INSTANCE.getH5_domain());
    }

    @Test
    public void theEnvironmentScreenSavesTheChosenHostAndOpensItsDomainsAndTheFlutterProxy() {
        HostSettingActivity page = Robolectric.buildActivity(HostSettingActivity.class).setup().get();
        // The setting_qadev row opens the editor for QA_DEV rather than selecting that
        // environment.
        page.findViewById(R.id.setting_qadev).performClick();
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(HostSettingSettingActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(HostType.INSTANCE.getQA_DEV(), edit.getStringExtra("what"));

        // Tapping the hotfix row only selects it; confirm then saves QA_HOTFIX as current and
        // shows a toast.
        page.findViewById(R.id.dockerHotfixLayout).performClick();
        page.findViewById(R.id.confirm).performClick();
        assertEquals(HostType.INSTANCE.getQA_HOTFIX(), HostTypeStorage.INSTANCE.current());
        assertEquals("设置已生效", ShadowToast.getTextOfLatestToast());

        FlutterIPDelegatePage proxy = Robolectric.buildActivity(FlutterIPDelegatePage.class).setup().get();
        ((EditText) proxy.findViewById(R.id.ipInput)).setText("127.0.0.1");
        ((EditText) proxy.findViewById(R.id.portInput)).setText("8888");
        // The typed values are stored as strings, so the port reads back as the text "8888".
        proxy.findViewById(R.id.button).performClick();
        assertEquals("127.0.0.1", FlutterDelegateInfo.INSTANCE.getIP());
        assertEquals("8888", FlutterDelegateInfo.INSTANCE.getPort());
    }
}
