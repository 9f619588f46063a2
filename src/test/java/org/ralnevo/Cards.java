/*
 * Draws synthetic answer-card photos in memory: a white 1200 x 1600 page with a stroked frame, a
 * filled five-point star near each corner, and a QR code of the given text centred at (600, 800).
 * photo builds the bitmap and can optionally blur it. jpeg encodes the bitmap so tests can decode
 * it the way a camera image would arrive.
 */
package org.ralnevo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;

/** Photos of an answer-card page for the tests: a framed sheet, a star at each corner, the page's QR code in the middle. */
public final class Cards {
    private Cards() {
    }

    /** A 1200 x 1600 photo; blurred: as out of focus (scaled down 4 times and back). */
    public static Bitmap photo(String qrText, boolean blurred) throws Exception {
        Bitmap photo = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
        ink.setColor(Color.BLACK);
        ink.setStyle(Paint.Style.STROKE);
        ink.setStrokeWidth(6);
        // The frame is 200 px in from each side: 800 wide and 1200 tall.
        canvas.drawRect(200, 200, 1000, 1400, ink);
        ink.setStyle(Paint.Style.FILL);
        // Star centres are 70 px from each corner, so a 50 px star stays inside the page and
        // outside the frame.
        for (float[] c : new float[][]{{70, 70}, {1130, 70}, {70, 1530}, {1130, 1530}}) {
            Path star = new Path();
            for (int i = 0; i < 10; i++) {
                // Ten points 36 degrees apart, starting straight up at -90 degrees and alternating
                // radius 50 and 25, trace a five-point star. For example, i = 1 lies at -54
                // degrees with r = 25.
                double a = Math.PI / 5 * i - Math.PI / 2;
                float r = i % 2 == 0 ? 50 : 25;
                float x = c[0] + (float) (r * Math.cos(a)), y = c[1] + (float) (r * Math.sin(a));
                if (i == 0) star.moveTo(x, y); else star.lineTo(x, y);
            }
            star.close();
            canvas.drawPath(star, ink);
        }
        // 360 x 360 is only the requested size; the code below uses the matrix's own width and
        // height throughout.
        BitMatrix qr = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 360, 360);
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        for (int y = 0; y < qr.getHeight(); y++)
            for (int x = 0; x < qr.getWidth(); x++) px[y * qr.getWidth() + x] = qr.get(x, y) ? Color.BLACK : Color.WHITE;
        // The top-left corner is the centre minus half the size, e.g. 600 - 180 = 420 and 800 -
        // 180 = 620 for a 360 matrix. The stride equals the width because px rows are packed.
        photo.setPixels(px, 0, qr.getWidth(), 600 - qr.getWidth() / 2, 800 - qr.getHeight() / 2, qr.getWidth(), qr.getHeight());
        if (blurred) {
            // Scaling to a quarter size, 300 x 400, and back up with filtering loses fine detail
            // such as QR modules.
            photo = Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(photo, 300, 400, true), 1200, 1600, true);
        }
        return photo;
    }

    public static byte[] jpeg(Bitmap photo) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 95 on the 0 to 100 scale.
        photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }
}
