package com.lorvavik.phone.person_center.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Draws a class invite link as a QR bitmap and saves the finished invite picture to the gallery.
 */
public class QrBitMapManager {
    private static QrBitMapManager instance;
    private final int size;

    private QrBitMapManager(Context context) {
        size = (int) (200 * context.getResources().getDisplayMetrics().density);
    }

    public static synchronized QrBitMapManager getInstance(Context context) {
        if (instance == null) instance = new QrBitMapManager(context.getApplicationContext());
        return instance;
    }

    /**
     * Black-on-white QR code of the url; null when the url cannot be encoded.
     */
    public Bitmap createImage(String url) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size, size);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Inserts the bitmap into the gallery (MediaStore images); returns its content uri or null.
     */
    public String saveBmp2Gallery(Context context, Bitmap bitmap) {
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "qr_" + System.currentTimeMillis(), null);
    }
}
