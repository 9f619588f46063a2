package org.opencv.pretreatment;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import org.opencv.qrcode.QrcodeTest;

/**
 * Readies the part of a photo between the card's stars: straightens the card (WarpCorrection)
 * and reads its QR code, trying the QrcodeTest ways in turn (as it is, located and cut, cut and
 * thresholded, cut with CLAHE) until one reads. The result holds the straightened card and the
 * code's text. getInstance loads the OpenCV natives.
 */
public class BitmapPretreatment {
    private static BitmapPretreatment instance;

    static {
        nu.pattern.OpenCV.loadLocally();
    }

    private BitmapPretreatment() {
    }

    public static synchronized BitmapPretreatment getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapPretreatment();
        }
        return instance;
    }

    /** warp: straighten the card first; else the bitmap is taken as it is. */
    public DetectionResult imagePretreatment(Bitmap bitmap, boolean warp) {
        Bitmap card = warp ? new WarpCorrection().scanPoint(bitmap) : bitmap;
        DetectionResult result = new DetectionResult();
        result.setBitmap(card);
        for (int way = 1; way <= 4 && TextUtils.isEmpty(result.getQrCode()); way++) {
            DetectionResult read = way == 1 ? QrcodeTest.qrCode1(card) : way == 2 ? QrcodeTest.qrCode2(card)
                    : way == 3 ? QrcodeTest.qrCode3(card) : QrcodeTest.qrCode4(card);
            result.setQrCode(read.getQrCode());
        }
        return result;
    }
}
