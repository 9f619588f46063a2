/*
 * Mutable holder for one processing outcome: a Bitmap, a decoded text string, an elapsed time in
 * milliseconds and an int status code, each written and read through plain accessors.
 */
package org.opencv.pretreatment;

import android.graphics.Bitmap;

public class DetectionResult {
    private Bitmap bitmap;
    private String qrCode;
    private long processingTimeMs;
    private int code;

    /**
     * The status constants are the consecutive values 17 through 21; setCode does not check that
     * its argument is one of them.
     */
    public static final int RECOGN_SUCCESS = 17;
    public static final int QRCODE_RECOGN_FAILED = 18;
    public static final int BITMAP_IS_BLURRY = 19;
    public static final int BITMAP_IS_INVALID = 20;
    public static final int BITMAP_IS_INCOMPLETE = 21;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public long getProcessingTimeMs() {
        return processingTimeMs;
    }

    public void setProcessingTimeMs(long processingTimeMs) {
        this.processingTimeMs = processingTimeMs;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
