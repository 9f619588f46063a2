/*
 * Records a short WAV with Mp3Recorder, checks its header fields and plays it on
 * AudioPlayerServer. Then it records an m4a with AudioRecorder and checks the stop callback.
 * ShadowMediaPlayer media info is registered for each path before use, so the shadows know the
 * file and report its duration.
 */
package com.lorvavik.mediaplayersdk.recoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorvavik.mediaplayersdk.player.AudioPlayerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import server.Backend;

/** The recorders write a file that then plays (on Robolectric's media shadows). */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    @Test
    public void recordersWriteAFileThatPlays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File out = new File(app.getFilesDir(), "take1.wav");
        Mp3Recorder recorder = new Mp3Recorder();
        recorder.start(out.getPath(), "take1");
        Thread.sleep(20);
        recorder.stop();
        // Polls for up to 5 s until the file is longer than the 44-byte canonical WAV header, so
        // the header is complete before it is read.
        long end = System.currentTimeMillis() + 5000;
        while (out.length() <= 44 && System.currentTimeMillis() < end) Thread.sleep(10);
        byte[] head = Files.readAllBytes(out.toPath());
        assertEquals("RIFF", new String(head, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(head, 8, 4, "US-ASCII"));
        // WAV header fields are little-endian: offset 22 holds the channel count, 28 the byte rate
        // and 32 the block align.
        java.nio.ByteBuffer fmt = java.nio.ByteBuffer.wrap(head).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        assertEquals("mono, as recorded", 1, fmt.getShort(22));
        // 44100 samples/s x 16 bits / 8 x 1 channel = 88200 bytes per second.
        assertEquals("16 bits x 44100 x 1 channel / 8", 88200, fmt.getInt(28));
        assertEquals("block align of one 16-bit mono frame", 2, fmt.getShort(32));

        // Registers a 1000 ms duration with no prepare delay for this path; without it the shadow
        // player has no info for the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(out.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioPlayerServer player = AudioPlayerServer.getInstance(app);
        player.play(out.getPath());
        // Waits until the player's state value is 3 before asserting that it plays.
        Backend.await(() -> player.getState() == 3);
        assertTrue(player.isPlaying());
        assertEquals(1000, player.getDuration());

        File dir = new File(app.getFilesDir(), "records");
        // The expected output is records/take2.m4a, registered with 1500 ms so the duration in the
        // stop callback can be checked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(dir, "take2.m4a").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        AtomicReference<String> stopped = new AtomicReference<>();
        AudioRecorder m4a = new AudioRecorder(0, 60);
        m4a.setRecorderStateListener(new IRecorderStateListener() {
            public void onStart(String fileName) { }
            public void onStop(String fileName, String outputPath, long duration) { stopped.set(fileName + "|" + outputPath + "|" + duration); }
            public void onCancel(String fileName) { }
            // A failure also fills the reference, so the wait ends and the assert shows the error
            // code and message.
            public void onFaild(String fileName, String msg, int errorCode) { stopped.set("failed " + errorCode + " " + msg); }
        });
        m4a.start(dir.getPath(), "take2");
        // stop is called only once the recorder reports STATE_RECORDING.
        Backend.await(() -> m4a.getRecorderState() == IRecorderState.STATE_RECORDING);
        m4a.stop();
        Backend.await(() -> stopped.get() != null);
        // The reported duration is the 1500 ms registered for the file, joined with the name and
        // the absolute output path.
        assertEquals("take2|" + new File(dir, "take2.m4a").getAbsolutePath() + "|1500", stopped.get());
    }
}
