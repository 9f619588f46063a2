/*
 * Keeps one shared detector. initDetection builds the TensorFlow Lite model from assets, and
 * startDetection runs it on a scaled copy of a photo and maps the confident boxes back to the
 * photo's pixels. Both methods lock the instance, so a detection never overlaps a load or another
 * detection that uses the model's reused buffers.
 */
package org.ralnevo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import org.opencv.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the star marks at the corners of an answer card in a whole photo, with the 300-pixel
 * detection model (DetectionConfig.TF300_*). initDetection loads the model once.
 */
public class PentagramDetector {
    private static final Logger LOGGER = new Logger();
    private static PentagramDetector instance;

    private Classifier detector;

    private PentagramDetector() {
    }

    public static synchronized PentagramDetector getInstance() {
        if (instance == null) {
            instance = new PentagramDetector();
        }
        return instance;
    }

    public synchronized void initDetection(Context context) {
        if (detector != null) {
            return;
        }
        // If this fails, detector stays null, so startDetection returns no stars and a later
        // initDetection tries again.
        try {
            detector = TFLiteDetectionAPIModel.create(context.getAssets(), DetectionConfig.TF300_OD_API_MODEL_FILE,
                    DetectionConfig.TF300_OD_API_LABELS_FILE, DetectionConfig.TF300_OD_API_INPUT_SIZE,
                    DetectionConfig.TF300_OD_API_IS_QUANTIZED);
        } catch (IOException e) {
            LOGGER.e(e, "Exception initializing pentagram detector!");
        }
    }

    /** The stars' boxes in the bitmap's pixels; none when the model is not loaded. */
    public synchronized List<RectF> startDetection(Bitmap bitmap) {
        List<RectF> stars = new ArrayList<>();
        if (detector == null) {
            return stars;
        }
        int size = DetectionConfig.TF300_OD_API_INPUT_SIZE;
        // The model sees a size x size square, so boxes are stretched back along each axis. With
        // size 300, a 1200 x 900 photo gives scaleX 4 and scaleY 3, so a box left of 50 becomes
        // 200.
        float scaleX = bitmap.getWidth() / (float) size, scaleY = bitmap.getHeight() / (float) size;
        Bitmap input = Bitmap.createScaledBitmap(bitmap, size, size, true);
        for (Recognition r : detector.recognizeImage(input)) {
            if (r.getConfidence() < DetectionConfig.MINIMUM300_CONFIDENCE_TF_OD_API) continue;
            RectF box = r.getLocation();
            stars.add(new RectF(Math.max(0, box.left * scaleX), Math.max(0, box.top * scaleY),
                    Math.min(bitmap.getWidth(), box.right * scaleX), Math.min(bitmap.getHeight(), box.bottom * scaleY)));
        }
        return stars;
    }
}
