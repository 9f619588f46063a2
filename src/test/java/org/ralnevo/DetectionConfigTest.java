/*
 * Runs the card detector in manual take-picture mode on three Cards photos, each passed through
 * JPEG encoding and decoding. A sharp card must be read, with its QR text returned. A blurred card
 * is reported as blurry. A crop to the frame alone, with the corner stars cut away, is reported as
 * incomplete. Native graphics mode makes Bitmap drawing and scaling produce real pixels.
 */
package org.ralnevo;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.pretreatment.DetectionResult;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The card reader: stars, straightening, QR code and clarity of a taken picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetectionConfigTest {

    private static DetectionResult read(Bitmap photo) {
        byte[] jpeg = Cards.jpeg(photo);
        return DetectionConfig.bitmapDetection(DetectionConfig.MANUAL_TACKPICTURE_DETECTOR, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    @Test
    public void sharpCardIsReadBlurredOneRefusedUnframedOneAsksForTheStars() throws Exception {
        // Initialization comes before any detection call.
        DetectionConfig.initDetection(RuntimeEnvironment.getApplication());
        String qr = "http://127.0.0.1/teacher-h5/card?ocr=7001-1004-900003-1";

        DetectionResult sharp = read(Cards.photo(qr, false));
        assertEquals(DetectionResult.RECOGN_SUCCESS, sharp.getCode());
        assertEquals(qr, sharp.getQrCode());

        assertEquals(DetectionResult.BITMAP_IS_BLURRY, read(Cards.photo(qr, true)).getCode());

        // The crop at (200, 200) of 800 x 1200 matches the drawn frame exactly. The star centres
        // lie 70 px from the page corners, so no star is left in the crop.
        Bitmap noStars = Bitmap.createBitmap(Cards.photo(qr, false), 200, 200, 800, 1200);
        assertEquals(DetectionResult.BITMAP_IS_INCOMPLETE, read(noStars).getCode());
    }
}
