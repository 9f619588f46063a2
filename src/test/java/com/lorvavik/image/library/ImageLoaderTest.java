/*
 * Robolectric test that loads a small local PNG into a WrapperImageView with per-corner radii.
 * Fresco is set up with buffer memory chunks, downsampling and its native code disabled. The PNG
 * is written to the cache dir, and the load starts with a callback that records completion or
 * failure. The main looper is advanced until one event arrives; then the view's hierarchy must
 * hold an image and keep the radii.
 */
package com.lorvavik.image.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.lorvavik.image.library.callback.OnImageLoadListener;
import com.lorvavik.image.library.view.WrapperImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// real decoding: Fresco decodes into a pooled bitmap (inBitmap), which legacy graphics ignores
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    /** a 4x4 red PNG */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg==";

    @Test
    public void localFileIsLoadedIntoViewThroughFresco() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // ByteBuffer-backed memory chunks and Fresco's native code turned off keep the pipeline on
        // the JVM.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(app)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setDownsampleEnabled(true)
                .experiment().setNativeCodeDisabled(true)
                .build();
        // Initialised once, before the load below is built.
        ImageLoaderConfiguration.INSTANCE.init(app, config, null);

        File png = new File(app.getCacheDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Base64-decodes the constant and writes the bytes to disk as the file to load.
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        Activity activity = Robolectric.setupActivity(Activity.class);
        WrapperImageView view = new WrapperImageView(activity);
        activity.setContentView(view);

        final List<String> events = new ArrayList<>();
        // Eight values, an x and a y radius for each corner; all are distinct, so a mixed-up order
        // fails the final comparison.
        float[] radii = {1, 2, 3, 4, 5, 6, 7, 8};
        ImageLoader.INSTANCE.with(activity).file(png).cornersRadii(radii)
                .callback(new OnImageLoadListener() {
                    @Override
                    public void onCompleted(WrapperImageView v, Uri url) {
                        events.add("completed " + url);
                    }

                    @Override
                    public void onFailed(WrapperImageView v, Uri url, Throwable exception) {
                        events.add("failed " + exception);
                    }
                })
                .target(view);

        // At most 250 rounds: idleFor advances the looper's clock 20 ms, and sleep gives
        // background decode threads real time.
        for (int i = 0; i < 250 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Exactly one event is expected, a completion carrying the file's Uri.
        assertEquals("[completed " + Uri.fromFile(png) + "]", events.toString());
        assertTrue(view.getHierarchy().hasImage());
        // A delta of 0 requires the radii to come back unchanged.
        assertArrayEquals(radii, view.getHierarchy().getRoundingParams().getCornersRadii(), 0f);
    }
}
