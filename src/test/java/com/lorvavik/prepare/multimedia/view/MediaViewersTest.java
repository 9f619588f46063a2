/*
 * Runs the audio, video and picture detail screens against a StubServer, with ShadowMediaPlayer
 * told each served file's URL and length. Before each test, setUp gives OkGo a new OkHttpClient
 * and signs in. routed builds the detail intent that ResourceUtil makes for a resource id and
 * type. The single test takes audio (type 6), then video (type 7, from ShowVideoActivity into
 * VideoPlayActivity), then picture (type 8). It checks play state, shown durations, pause and
 * resume, seek progress and a drawn pixel, and finally that a refused picture shows the error
 * layout. NATIVE graphics mode gives real bitmaps whose pixels can be read.
 */
package com.lorvavik.prepare.multimedia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvavik.mediaplayersdk.player.MediaPlayer;
import com.lorvavik.phone.commons.resource.ResourceUtil;
import com.lorvavik.phone.commons.resource.beans.Resource;
import com.lorvavik.phone.commons.views.OkAudioPlayerView;
import com.lorvavik.prepare.R;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import okhttp3.OkHttpClient;
import server.Backend;
import server.StubServer;

/** The picture, audio and video screens against the stand-in server, playing on Robolectric's media shadows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaViewersTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Backend.use();
        OkGo.getInstance().setOkHttpClient(new OkHttpClient());
        Backend.signIn(server);
    }

    private static Intent routed(String resId, int resType) {
        Resource res = new Resource();
        res.setResId(resId);
        res.setResType(resType);
        // The resource carries only an id and a type; ResourceUtil picks the detail screen and
        // builds the intent from those two fields.
        return ResourceUtil.INSTANCE.getResourceDetailIntent(res, false);
    }

    /** The shadow player knows the file as media of this length, its first frame shown at once. */
    private ShadowMediaPlayer.MediaInfo media(String file, int duration) {
        // The second MediaInfo argument is the preparation delay; 0 lets prepare complete without
        // waiting.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 0);
        // Scheduling the rendering-start info at offset 0 makes the shadow report the first frame
        // as soon as playback begins.
        info.scheduleInfoAtOffset(0, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // The data source must match the exact URL the player is given (baseUrl plus "files/" plus
        // the name). Otherwise the shadow has no media registered for that URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "files/" + file), info);
        return info;
    }

    @Test
    public void pictureShowsAudioAndVideoPlay() throws Exception {
        media("audio.wav", 2000);
        ShowAudioActivity audio = Robolectric.buildActivity(ShowAudioActivity.class, routed("2003", 6)).setup().get();
        OkAudioPlayerView view = audio.findViewById(R.id.audio_view);
        Backend.await(() -> view.getPlayer().getState() == 3);
        assertTrue(view.getPlayer().isPlaying());
        // The 2000 ms registered for audio.wav is shown as 00:02.
        assertEquals("00:02", ((TextView) view.findViewById(R.id.tv_total_duration)).getText().toString());
        view.findViewById(R.id.iv_play_audio).performClick();
        assertEquals(4, view.getPlayer().getState());
        assertFalse(view.getPlayer().isPlaying());
        view.findViewById(R.id.iv_play_audio).performClick();
        assertTrue(view.getPlayer().isPlaying());

        Application app = RuntimeEnvironment.getApplication();
        // Sets the mobile network info to null before the video screen opens, so that screen finds
        // no mobile network entry.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        media("video.mp4", 10000);
        ShowVideoActivity detail = Robolectric.buildActivity(ShowVideoActivity.class, routed("2004", 7)).setup().get();
        // The click below is made only after the source bean has arrived from the server.
        Backend.await(() -> detail.getSourceBean() != null);
        detail.findViewById(R.id.iv_video).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        // The play intent carries the file URL under the key VideoPlayActivity names. It must
        // equal the URL that media("video.mp4", ...) registered, so the shadow can play it.
        assertEquals(server.baseUrl() + "files/video.mp4", play.getStringExtra(VideoPlayActivity.Companion.getRES_URL()));

        VideoPlayActivity screen = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        MediaPlayer player = screen.getMediaPlayer();
        Backend.await(player::isPlaying);
        // Three seconds of looper time move playback forward, so the seek bar's progress rises
        // above 0; the 10000 ms length shows as 00:10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SeekBar bar = player.findViewById(com.lorvavik.mediaplayersdk.R.id.seek_bar);
        assertTrue("progress " + bar.getProgress(), bar.getProgress() > 0);
        assertEquals("00:10", ((TextView) player.findViewById(com.lorvavik.mediaplayersdk.R.id.total_tv)).getText().toString());

        player.findViewById(com.lorvavik.mediaplayersdk.R.id.play_bottom_btn).performClick();
        assertFalse(player.isPlaying());
        player.findViewById(com.lorvavik.mediaplayersdk.R.id.play_bottom_btn).performClick();
        assertTrue(player.isPlaying());

        ShowPicActivity picture = Robolectric.buildActivity(ShowPicActivity.class, routed("2005", 8)).setup().get();
        TextView title = picture.findViewById(R.id.tv_title);
        ImageView photo = picture.findViewById(R.id.photo_view);
        // Glide waits for the view's size, so frames must pass (idleFor) while the file is fetched.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Drawable d = photo.getDrawable();
            if (d instanceof BitmapDrawable && centre(((BitmapDrawable) d).getBitmap()) != 0xff787878) break;
        }
        assertTrue(title.getText().toString().contains("数轴 挂图"));
        // The picture must have loaded far enough that its centre pixel is 0xff2a6fd6.
        assertEquals(0xff2a6fd6, centre(((BitmapDrawable) photo.getDrawable()).getBitmap()));

        // A picture the server refuses shows the error page in the screen's frame.
        ShowPicActivity refused = Robolectric.buildActivity(ShowPicActivity.class, routed("999999", 8)).setup().get();
        // Waits until the error layout is shown, because the refusal arrives from the server
        // asynchronously.
        Backend.await(() -> refused.findViewById(R.id.errorLayout).isShown());
        assertTrue(refused.findViewById(R.id.errorLayout).isShown());
    }

    private static int centre(Bitmap b) {
        // Integer halving picks the pixel just past the middle on odd sizes; for a 101 by 101
        // bitmap it reads (50, 50).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}
