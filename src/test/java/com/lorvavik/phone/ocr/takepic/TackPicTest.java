/*
 * Runs the answer-card scan screen end to end for a two-page card. One shadow makes takePicture
 * hand back the JPEG in picture. Another makes Qiniu's AutoZone skip its region query and send
 * uploads to the Backend server. The test sets up a back camera for both camera APIs and opens
 * TackPicActivity with its action and extras. It feeds a blurred page that must be retaken, then
 * two sharp pages, and waits for both uploads. Then it opens the review screen, submits, and finds
 * student 900003's submission with two answers on the server.
 */
package com.lorvavik.phone.ocr.takepic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvavik.phone.ocr.R;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.Zone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnevo.Cards;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.time.Duration;

import server.Backend;
import server.StubServer;

/**
 * Scanning a student's two-page answer card and handing it in from the review screen:
 * the camera is Robolectric's, taking the photos the test makes; Qiniu's region lookup answers with
 * the stand-in server, which takes the uploads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {TackPicTest.CardCamera.class, TackPicTest.LocalZone.class}, instrumentedPackages = "com.qiniu.android.common")
public class TackPicTest {
    // Static so the shadow, which Robolectric creates, can read the JPEG that take() sets just
    // before each shutter tap.
    static byte[] picture;

    /** The back camera, holding the card the test puts before it. */
    @Implements(Camera.class)
    public static class CardCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The JPEG callback gets picture at once with a null Camera; the shutter and raw
            // callbacks are never called.
            jpeg.onPictureTaken(picture, null);
        }
    }

    /** Qiniu's region lookup: uploads go to the stand-in server. */
    @Implements(AutoZone.class)
    public static class LocalZone {
        @Implementation
        protected void preQuery(String token, Zone.QueryHandler complete) {
            // Both preQuery overloads report success at once, so no region lookup is made.
            complete.onSuccess();
        }

        @Implementation
        protected boolean preQuery(String token) {
            return true;
        }

        @Implementation
        protected String upHost(String token, boolean useHttps, String frozenDomain) {
            // The trailing slash is dropped from the base URL before it serves as the upload host.
            return Backend.use().baseUrl().replaceFirst("/$", "");
        }
    }

    private static void take(TackPicActivity activity, String page, boolean blurred) throws Exception {
        // The photo's address ends in 7001-1004-900003 and the page number. These match the
        // publishId and resId the screen is opened with and the studentId the final check looks
        // for.
        picture = Cards.jpeg(Cards.photo("http://127.0.0.1/teacher-h5/card?ocr=7001-1004-900003-" + page, blurred));
        activity.findViewById(R.id.iv_tack_pic).performClick();
    }

    @Test
    public void blurredPhotoIsRefusedTwoPagesAreUploadedAndHandedInFromTheReview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = Backend.use();
        Backend.signIn(server);
        // Camera permission is granted before the activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The legacy Camera API gets one back-facing camera at index 0.
        ShadowCamera.addCameraInfo(0, info);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics c = Shadow.extract(back);
        c.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        c.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        c.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(
                new StreamConfiguration[]{new StreamConfiguration(ImageFormat.PRIVATE, 640, 480, false)},
                new StreamConfigurationDuration[0], new StreamConfigurationDuration[0], null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, false));
        // camera2 gets a back camera "0" at FULL level with a single 640x480 PRIVATE stream, the
        // same size as the surface handed to the preview below.
        shadowOf((CameraManager) app.getSystemService(CameraManager.class)).addCamera("0", back);

        // The scan screen as the answer-card dialog opens it.
        Intent open = new Intent("oktphone.person.ocr.tack.pic.sdk").putExtra("count", 2)
                .putExtra("publishId", "7001").putExtra("resId", "1004");
        // count 2 matches the two pages fed below; publishId and resId match the values in the
        // photos.
        TackPicActivity activity = Robolectric.buildActivity(TackPicActivity.class, open).setup().get();
        TextureView preview = activity.findViewById(R.id.texture);
        // Robolectric creates no surface for the TextureView, so the listener is called by hand to
        // start the preview.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 640, 480);
        // Advances the main looper 400 ms so delayed main-thread work runs before the first shot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        // A blurred first page must bring up the retake button rather than add a card entry.
        take(activity, "1", true);
        Backend.await(() -> activity.findViewById(R.id.tv_reset_tack).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_reset_tack).getVisibility());
        activity.findViewById(R.id.tv_reset_tack).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        take(activity, "1", false);
        // The first sharp page creates the single card entry in the shared TackAllCardsManager.
        Backend.await(() -> TackAllCardsManager.getInstance().getCardEntryList().size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        take(activity, "2", false);
        // Waits until the entry is at page 2 and the second file has a server URL, meaning its
        // upload finished.
        Backend.await(() -> TackAllCardsManager.getInstance().getCardEntryList().get(0).getCurrentIndex() == 2
                && TackAllCardsManager.getInstance().getCardEntryList().get(0).getAnswerCardFileList().get(1).getFileServerUrl() != null);
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_pic_count)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_pic_submit).getVisibility());
        // Exactly two uploads, one per sharp page, so the blurred photo was not uploaded.
        assertEquals(2, server.uploads.size());

        // The review lists the card, uploaded, and hands it in.
        activity.findViewById(R.id.iv_preview).performClick();
        Intent review = shadowOf(app).getNextStartedActivity();
        TackPicCommitActivity commit = Robolectric.buildActivity(TackPicCommitActivity.class, review).setup().get();
        RecyclerView cards = commit.findViewById(R.id.rvAnswers);
        // The RecyclerView is measured and laid out by hand at 1080x1920 so the adapter binds a
        // child whose status text can be read.
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 1920);
        assertEquals(1, cards.getAdapter().getItemCount());
        assertEquals("已上传", ((TextView) cards.getChildAt(0).findViewById(R.id.tv_card_status)).getText().toString());
        commit.findViewById(R.id.ll_submit).performClick();
        // Submitting finishes the review screen, so the test waits for isFinishing.
        Backend.await(commit::isFinishing);
        assertTrue(commit.isFinishing());
        // After submitting, the answer-card screen is started by its action.
        Intent status = shadowOf(app).getNextStartedActivity();
        assertEquals("oktphone.person.center.answer.card", status.getAction());
        JsonObject handedIn = null;
        // Searches every answer card's submissions for student 900003; handedIn stays null if none
        // matches, and the size check then fails.
        for (JsonElement card : server.list("answerCards"))
            for (JsonElement sub : card.getAsJsonObject().getAsJsonArray("submissions"))
                if (StubServer.s(sub.getAsJsonObject(), "studentId").equals("900003")) handedIn = sub.getAsJsonObject();
        // The submission must hold one answer per scanned page.
        assertEquals(2, handedIn.getAsJsonArray("answer").size());
    }
}
