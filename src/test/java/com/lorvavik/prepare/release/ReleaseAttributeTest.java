/*
 * Walks a whole homework publish, starting from one courseware added to the basket. The basket
 * screen starts the settings screen, which gets a name, a catalog, a class from GradeActivity and
 * a deadline from the date and time dialogs before its button enables. Publishing empties the
 * basket and finishes the basket screen. TeachModel then reads the class's homework history to
 * confirm the name, resource and deadline. Activities are chained by hand: each intent taken from
 * a shadow is built into the next activity.
 */
package com.lorvavik.prepare.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.phone.commons.net.callback.ModelListener;
import com.lorvavik.phone.commons.net.exception.ApiException;
import com.lorvavik.phone.commons.net.exception.ServerException;
import com.lorvavik.prepare.R;
import com.lorvavik.prepare.beans.RecommendDataBean;
import com.lorvavik.prepare.recommend.ReleaseController;
import com.lorvavik.prepare.teaching.bean.TeachPublishHistoryResBean;
import com.lorvavik.prepare.teaching.bean.TeachPublishReqBean;
import com.lorvavik.prepare.teaching.sub.TeachModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import server.Backend;

/** From the basket's publish button to a published homework. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseAttributeTest {

    @Test
    public void publishesTheBasketAsHomeworkToTheChosenClass() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The returned token is needed again for the history call at the end.
        String token = GradeActivityTest.signIn();
        RecommendDataBean bean = new RecommendDataBean();
        bean.setRecommendType(1);
        bean.setResId("1001");
        bean.setName("正数和负数 教学课件");
        ReleaseController controller = new ReleaseController();
        controller.loadLocalData();
        controller.onChangeData(app, bean);
        // The basket is read under uid 10001, which the signed-in account must carry for this wait
        // to end.
        Backend.await(() -> PublishTaskManage.INSTANCE.getResourceTaskList("10001").size() == 1);

        // A bare host activity lets startActivity run, and its shadow yields the started intent,
        // which the next line builds into the basket screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PublishTaskListActivity.startActivity(host);
        PublishTaskListActivity basket = Robolectric.buildActivity(PublishTaskListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = basket.findViewById(R.id.recyclerView);
        // Two items means the one resource plus the list's footer.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // onBlockClick drops clicks in the clock's first 500 ms
        basket.findViewById(R.id.goRelease).performClick();
        Intent toSettings = shadowOf(basket).getNextStartedActivity();
        ReleaseAttributeActivity settings = Robolectric.buildActivity(ReleaseAttributeActivity.class, toSettings).setup().get();

        ((EditText) settings.findViewById(R.id.taskName)).setText("正数和负数 作业");
        TextView go = settings.findViewById(R.id.goRelease);
        settings.findViewById(R.id.taskCatalogTv).performClick();
        // The catalog answer is delivered against the intent that the catalog row started, so the
        // screen takes it as that request's result.
        ReleaseCourseTest.Picker.catalog(settings, shadowOf(settings).getNextStartedActivity(), "1", "111");
        assertFalse("no class chosen yet: the screen refuses", go.isEnabled());

        // the class picker, as the homework view opens it
        settings.findViewById(R.id.homeworkView).findViewById(R.id.releaseObjectTv).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(settings).getNextStartedActivityForResult();
        // Request code 300 is the class request of the homework view; the course view uses 200, as
        // in ReleaseCourseTest.
        assertEquals(300, toPicker.requestCode);
        // The picker is built from a copy of the started intent, so it gets whatever extras the
        // settings screen sent.
        GradeActivity picker = Robolectric.buildActivity(GradeActivity.class, new Intent(toPicker.intent)).setup().get();
        Backend.await(() -> picker.findViewById(R.id.selectedNum).getVisibility() == View.VISIBLE);
        GradeActivityTest.row(picker, "初一(2)班").performClick();
        picker.onBackPressed();
        // receiveResult must pass the same intent that was started so the shadow can match it to
        // request 300 and deliver the picker's result.
        shadowOf(settings).receiveResult(toPicker.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("初一(2)班", ((TextView) settings.findViewById(R.id.homeworkView).findViewById(R.id.releaseObjectTv)).getText().toString());

        // the deadline: tomorrow 10:00, through the date and time dialogs
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        settings.findViewById(R.id.homeworkView).findViewById(R.id.endTimeTv).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are 0-based, and updateDate takes them the same way, so get(MONTH)
        // passes through with no shift.
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time dialog appears only after the date dialog's positive button, so it is awaited
        // rather than read at once.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button enables only once the name, catalog, class and deadline are all set.
        Backend.await(go::isEnabled);
        assertTrue(go.isEnabled());

        go.performClick();
        Backend.await(() -> PublishTaskManage.INSTANCE.getResourceTaskList("10001").isEmpty());
        assertTrue("the basket empties", PublishTaskManage.INSTANCE.getResourceTaskList("10001").isEmpty());
        // basket is the earlier screen, so its finishing shows that the publish success reached
        // back to it.
        assertTrue("the basket screen closes", basket.isFinishing());

        // the homework tab of the class's history lists it
        TeachPublishReqBean req = new TeachPublishReqBean();
        // Target 3102 is the class picked as 初一(2)班, and scene type 6 asks for homework, the same
        // value TaskHistoryTest uses for its homework rows.
        req.setTargetId("3102");
        req.setSceneType(6);
        AtomicReference<TeachPublishHistoryResBean> got = new AtomicReference<>();
        // Only remoteSuccess ends the wait; the failure callbacks throw AssertionError, and
        // localSuccess is ignored, so cached data cannot pass the check.
        new TeachModel().loadTeachTask(this, token, req, new ModelListener<TeachPublishHistoryResBean>() {
            @Override public void remoteSuccess(TeachPublishHistoryResBean data) { got.set(data); }
            @Override public void localSuccess(TeachPublishHistoryResBean data) { }
            @Override public void onFailedApi(ApiException e) { throw new AssertionError(e); }
            @Override public void onFailedService(ServerException e) { throw new AssertionError(e); }
        });
        Backend.await(() -> got.get() != null);
        // The first entry is expected to be the newest publish, the one made just above.
        TeachPublishHistoryResBean.PublishHistoryBean task = got.get().list.get(0);
        assertEquals("正数和负数 作业", task.name);
        assertEquals("正数和负数 教学课件", task.resList.get(0).resName);
        // The deadline is compared to the millisecond, so seconds and milliseconds are cleared to
        // give 10:00:00.000 on the chosen day in the default time zone.
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        assertEquals(tomorrow.getTimeInMillis(), task.endTimestamp);

        // After a homework publish, tv_go_task opens the task history with intentType 6, the
        // homework type.
        settings.findViewById(R.id.tv_go_task).performClick();
        Intent toTasks = shadowOf(settings).getNextStartedActivity();
        assertNotNull(toTasks);
        assertEquals("ktphone.prepare.task.TaskActivity", toTasks.getAction());
        assertEquals(6, toTasks.getIntExtra("intentType", 0));
    }
}
