// Plain stand-in for OpenCV's Android helper org.opencv.android.Utils (Android-only JNI, not in the served org.openpnp:opencv jar): moves pixels between Bitmap and Mat in Java through Mat.put/get.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/** Bitmap <-> Mat conversion; Mats are RGBA CV_8UC4 (alpha as Bitmap.getPixels gives it). */
public final class Utils {
    private Utils() {
    }

    /** Fills mat, (re)allocated as height x width CV_8UC4, with the bitmap's pixels in RGBA order. */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] argb = new int[w * h];
        bmp.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[argb.length * 4];
        for (int i = 0, j = 0; i < argb.length; i++) {
            int c = argb[i];
            rgba[j++] = (byte) (c >> 16);
            rgba[j++] = (byte) (c >> 8);
            rgba[j++] = (byte) c;
            rgba[j++] = (byte) (c >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /**
     * Writes mat into the bitmap, which must be mutable and of the mat's size. The mat is
     * CV_8UC1 (gray), CV_8UC3 (RGB) or CV_8UC4 (RGBA).
     */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = mat.cols();
        int h = mat.rows();
        if (w != bmp.getWidth() || h != bmp.getHeight()) {
            throw new IllegalArgumentException("Mat " + w + "x" + h + " does not match Bitmap "
                    + bmp.getWidth() + "x" + bmp.getHeight());
        }
        int cn = mat.channels();
        if (CvType.depth(mat.type()) != CvType.CV_8U || (cn != 1 && cn != 3 && cn != 4)) {
            throw new IllegalArgumentException("Mat type must be CV_8UC1, CV_8UC3 or CV_8UC4: "
                    + CvType.typeToString(mat.type()));
        }
        byte[] src = new byte[w * h * cn];
        mat.get(0, 0, src);
        int[] argb = new int[w * h];
        for (int i = 0, j = 0; i < argb.length; i++, j += cn) {
            int r = src[j] & 0xff;
            int g = cn == 1 ? r : src[j + 1] & 0xff;
            int b = cn == 1 ? r : src[j + 2] & 0xff;
            int a = cn == 4 ? src[j + 3] & 0xff : 0xff;
            argb[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bmp.setPixels(argb, 0, w, 0, 0, w, h);
    }
}
