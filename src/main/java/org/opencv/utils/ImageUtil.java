/*
 * Converts camera frames into ARGB pixel arrays and builds the Matrix that maps a possibly rotated
 * frame onto a view. Both converters write one ARGB int per pixel, row by row, into a caller-given
 * array of at least width * height entries, and both share yuv2rgb for the colour math.
 */
package org.opencv.utils;

import android.graphics.Matrix;

/** Camera frame conversion (YUV to ARGB) and the frame-to-view transform. */
public final class ImageUtil {
    private static final int MAX_CHANNEL = 262143;

    private ImageUtil() {
    }

    private static int yuv2rgb(int y, int u, int v) {
        // Each channel is clamped to 0..MAX_CHANNEL. The shifts and masks then take bits 10 to 17
        // of each clamped value as its 8-bit output, and alpha is always 0xff.
        y = Math.max(y - 16, 0);
        u -= 128;
        v -= 128;
        int y1192 = 1192 * y;
        int r = Math.min(MAX_CHANNEL, Math.max(0, y1192 + 1634 * v));
        int g = Math.min(MAX_CHANNEL, Math.max(0, y1192 - 833 * v - 400 * u));
        int b = Math.min(MAX_CHANNEL, Math.max(0, y1192 + 2066 * u));
        return 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
    }

    /** An NV21 frame (the Camera preview format: Y plane, then interleaved V and U). */
    public static void convertYUV420SPToARGB8888(byte[] input, int width, int height, int[] output) {
        int frameSize = width * height;
        for (int j = 0, yp = 0; j < height; j++) {
            // There are half as many chroma rows as luma rows, each width bytes long, so luma rows
            // 2 and 3 both read from frameSize + width. Each V,U pair read on an even column is
            // reused for the odd column after it.
            int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = 0xff & input[yp];
                if ((i & 1) == 0) {
                    v = 0xff & input[uvp++];
                    u = 0xff & input[uvp++];
                }
                output[yp] = yuv2rgb(y, u, v);
            }
        }
    }

    /** A YUV_420_888 image from its three planes and their strides. */
    public static void convertYUV420ToARGB8888(byte[] yData, byte[] uData, byte[] vData, int width, int height,
                                               int yRowStride, int uvRowStride, int uvPixelStride, int[] out) {
        int yp = 0;
        for (int j = 0; j < height; j++) {
            int pY = yRowStride * j;
            int pUV = uvRowStride * (j >> 1);
            for (int i = 0; i < width; i++) {
                // Chroma is halved both ways. With uvPixelStride 2, pixel 5 of a row reads offset
                // pUV + 4 in both the U and the V array.
                int uvOffset = pUV + (i >> 1) * uvPixelStride;
                out[yp++] = yuv2rgb(0xff & yData[pY + i], 0xff & uData[uvOffset], 0xff & vData[uvOffset]);
            }
        }
    }

    /**
     * Maps a srcWidth x srcHeight frame, turned by applyRotation degrees (a multiple of 90), onto
     * dstWidth x dstHeight: stretched, or scaled evenly and centred when maintainAspectRatio.
     */
    public static Matrix getTransformationMatrix(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                                 int applyRotation, boolean maintainAspectRatio) {
        Matrix matrix = new Matrix();
        if (applyRotation != 0) {
            // Moving the frame's centre to the origin makes the rotation turn it about its middle.
            // The final translate moves that centre to the destination's centre.
            matrix.postTranslate(-srcWidth / 2.0f, -srcHeight / 2.0f);
            matrix.postRotate(applyRotation);
        }
        // This is true for 90 and 270 degrees of either sign, where width and height swap. A 640 x
        // 480 frame turned 90 degrees onto a 480 x 640 view needs no scaling.
        boolean transpose = (Math.abs(applyRotation) + 90) % 180 == 0;
        int inWidth = transpose ? srcHeight : srcWidth;
        int inHeight = transpose ? srcWidth : srcHeight;
        if (inWidth != dstWidth || inHeight != dstHeight) {
            float scaleX = dstWidth / (float) inWidth;
            float scaleY = dstHeight / (float) inHeight;
            if (maintainAspectRatio) {
                // The larger factor fills the destination and lets the other side overflow. 480 x
                // 640 onto 1080 x 1920 gives factors 2.25 and 3, so 3 is used.
                float scale = Math.max(scaleX, scaleY);
                matrix.postScale(scale, scale);
            } else {
                matrix.postScale(scaleX, scaleY);
            }
        }
        if (applyRotation != 0) {
            matrix.postTranslate(dstWidth / 2.0f, dstHeight / 2.0f);
        }
        return matrix;
    }
}
