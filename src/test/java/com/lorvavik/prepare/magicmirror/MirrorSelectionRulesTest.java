/*
 * Checks the rules behind the magic mirror publish bar. With the "u" field removed from the first
 * mirrorChoices entry, the class text shows its prompt, and publish is refused with a toast and no
 * started activity. Twenty resources put straight into MSelectedResources fill the selection, so
 * checking the one micro-lesson row is refused with a toast and the count stays at 20. Choosing a
 * new knowledge point through FlutterKSelectListActivity, then feeding its result back to the tab,
 * empties the selection. The toast helper reads the text of the latest toast's custom content
 * view.
 */
package com.lorvavik.prepare.magicmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.lorvavik.prepare.R;
import com.lorvavik.prepare.catalog.view.FlutterKSelectListActivity;
import com.lorvavik.prepare.magicmirror.bean.MirrorResListResp;
import com.lorvavik.prepare.magicmirror.dat.MSelectedResources;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import server.Backend;
import server.StubServer;

/**
 * The rules the publish bar rests on: no students chosen means no publishing; at most 20 resources
 * are selected (the 21st is refused with a message); a new knowledge point empties the selection.
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorSelectionRulesTest {

    static String toast() {
        // The toast draws its text in the widgets library's toastContent view, so the text is read
        // from that view rather than from a standard toast message.
        return ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.lorvavik.teacher.phone.widgets.library.R.id.toastContent)).getText().toString();
    }

    @Test
    public void noStudentsNoPublishTwentyAtMostAndANewKEmptiesTheSelection() throws InterruptedException {
        StubServer server = MirrorHost.signIn();
        // Dropping "u" from the first choice leaves the tab with no students chosen.
        server.list("mirrorChoices").get(0).getAsJsonObject().remove("u");
        MagicMirrorTabFragment tab = MirrorHost.openTab();
        assertEquals("选择学生", MirrorHost.text(tab, R.id.classText));

        List<MirrorResListResp.ResourceInfo> twenty = new ArrayList<>();
        // Ids 1 to 20 fill the limit exactly, so the micro lesson clicked later would be the 21st
        // resource.
        for (long id = 1; id <= 20; id++) {
            MirrorResListResp.ResourceInfo info = new MirrorResListResp.ResourceInfo();
            info.resId = id;
            twenty.add(info);
        }
        // The callback only returns Unit.INSTANCE, which is the result the Kotlin function type
        // requires.
        MSelectedResources.INSTANCE.add(twenty, () -> Unit.INSTANCE);
        MirrorHost.click(tab, R.id.publishBtn);
        assertEquals("请添加学生", toast());
        // A null next activity shows that the refused publish opened no screen.
        assertNull(shadowOf(tab.requireActivity()).getNextStartedActivity());

        ((androidx.viewpager.widget.ViewPager) tab.requireView().findViewById(R.id.viewPager)).setCurrentItem(2);
        RecyclerView micro = MirrorResourceListTest.rows(tab, 4);
        Backend.await(() -> MirrorResourceListTest.count(micro) == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        micro.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox).performClick();
        assertEquals("最多只能选择20个资源", toast());
        // The refused row stays unselected, and the count text below stays at 20.
        assertFalse(MSelectedResources.INSTANCE.selected(1002L));
        assertEquals("20", MirrorHost.text(tab, R.id.countText));

        MirrorHost.click(tab, R.id.subjectText);
        Intent open = shadowOf(tab.requireActivity()).getNextStartedActivity();
        // The captured intent is turned into a real activity, so the page itself produces the
        // result code and result intent that are replayed below.
        FlutterKSelectListActivity page = Robolectric.buildActivity(FlutterKSelectListActivity.class, open).setup().get();
        java.util.Map<String, Object> chapter = new java.util.HashMap<>(), picked = new java.util.HashMap<>();
        chapter.put("id", "12");
        chapter.put("name", "第二章 整式的加减");
        picked.put("systemId", "1");
        picked.put("children", chapter);
        // MirrorHost.call invokes updateSelectedKRecord with systemId "1" and a children map for
        // chapter 12, which sets the page's result.
        MirrorHost.call(page, "updateSelectedKRecord", picked);
        // Delivers that result to the tab's activity for the original intent. This is the step
        // that clears the selection down to 0.
        shadowOf(tab.requireActivity()).receiveResult(open, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(0, MSelectedResources.INSTANCE.count());
        assertEquals("0", MirrorHost.text(tab, R.id.countText));
    }
}
