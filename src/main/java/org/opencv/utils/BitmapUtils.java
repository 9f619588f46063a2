package org.opencv.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Scaling and saving of the card photos. */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * The bitmap scaled down, aspect kept, to fit within maxWidth x maxHeight (either way round,
     * so a landscape photo is not shrunk against a portrait bound); a bitmap that fits is returned
     * as it is.
     */
    public static Bitmap decodeSampledBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int longBound = Math.max(maxWidth, maxHeight), shortBound = Math.min(maxWidth, maxHeight);
        float scale = Math.min((float) longBound / Math.max(w, h), (float) shortBound / Math.min(w, h));
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }

    /** Writes the bitmap as a JPEG to path; false when it can't be written. */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
