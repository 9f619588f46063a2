/*
 * Decodes QR codes with ZXing from bitmaps or luminance byte arrays. scanImage converts a bitmap
 * into a YUV420SP buffer through Bmp2YUV, passes it to decodeImageByZxing and returns the ZXing
 * Result, or null when nothing decodes. The private helpers offer a mirrored hybrid-binarizer
 * decode that returns text, a zbar stub, and proportional downscaling of large bitmaps.
 */
package org.opencv.qrcode;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;

import org.opencv.utils.Logger;

public class QrCodeRecognition {
    private static final Logger LOGGER = new Logger();

    /**
     * 识别位图中的二维码，识别后回收位图
     * @param bitmap
     * @return
     */
    public static Result scanImage(Bitmap bitmap) {
        Result zxingResult = null;
        if (bitmap == null) {
            return zxingResult;
        }
        int inputWidth = 0;
        int inputHeight = 0;
        // ---定义变量---
        // 原始信息 width and height 原始的宽度和高度
        inputWidth = bitmap.getWidth();
        inputHeight = bitmap.getHeight();
        // getYUV420sp recycles the bitmap after reading its pixels, so callers that still need the
        // image must pass a copy.
        byte[] yuv = Bmp2YUV.getYUV420sp(inputWidth, inputHeight, bitmap);
        zxingResult = decodeImageByZxing(yuv, inputWidth, inputHeight);

        bitmap.recycle();

        if (zxingResult != null) {
            LOGGER.i("zxingResult: " + zxingResult.getText());
        }

        return zxingResult;
    }

    /**
     * 用 zxing 识别 YUV 数据，失败时返回空字符串
     * @param data
     * @param inputWidth
     * @param inputHeight
     * @return
     */
    private static String decodeYUVByZxing(byte[] data, int inputWidth, int inputHeight) {
        String result = "";
        try {
            if (data == null || inputWidth <= 0 || inputHeight <= 0) {
                return result;
            }
            // Only the first width*height bytes, the Y plane, are read as luminance. The true flag
            // mirrors the image horizontally, and HybridBinarizer thresholds by local blocks.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,         // byte[]:the byte matrix of image's pixels
                    inputWidth, inputHeight,
                    0, 0, inputWidth, inputHeight,        // X start position, Y start position, width, height of the image
                    true);
            BinaryBitmap binarybitmap = new BinaryBitmap(new HybridBinarizer(source));
            QRCodeReader reader = new QRCodeReader();
            com.google.zxing.Result decoded = reader.decode(binarybitmap);
            if (decoded != null) {
                result = decoded.getText();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 用 zxing 识别 YUV 数据中的二维码
     * @param data
     * @param inputWidth
     * @param inputHeight
     * @return
     */
    public static Result decodeImageByZxing(byte[] data, int inputWidth, int inputHeight){
        Result zxingResult = null;
        try {
            Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormat.QR_CODE);
            // The false flag keeps the orientation. GlobalHistogramBinarizer derives a single
            // threshold from a luminance histogram rather than local blocks.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,         // byte[]:the byte matrix of image's pixels
                    inputWidth, inputHeight,
                    0, 0, inputWidth, inputHeight,        // X start position, Y start position, width, height of the image
                    false);
            // 生成灰度集合
            BinaryBitmap binarybitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
            QRCodeReader reader = new QRCodeReader();
            // decode throws a ReaderException subclass when no code is found or it cannot be read,
            // which skips the log and returns null. Other runtime exceptions, such as a crop
            // rectangle outside the image, are not caught.
            zxingResult = reader.decode(binarybitmap, hints);
            String textData = zxingResult.getText();
            LOGGER.i("zxingResult: "+textData);
        } catch(ReaderException e) {
            e.printStackTrace();
        }
        return zxingResult;
    }

    /**
     * zbar 识别，未调通，始终返回空字符串
     * @param data
     * @param inputWidth
     * @param inputHeight
     * @return
     */
    private static String decodeYUVByZbar(byte[] data, int inputWidth, int inputHeight) {

        String result = "";
        LOGGER.i("decode by zbar, result: "+result);
        return result;
    }


    /**
     * 如果图片像素数大于 sMax，就等比例缩小
     */
    private static Bitmap getSmallerBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int sMax = 400 * 400;
        // base is the pixel count divided by 160000 with integer division, so images under 320000
        // pixels come back unchanged. For 1000x1000, base is 6 and each side scales by 1/sqrt(6),
        // about 0.408, giving roughly 408x408, slightly above 400x400 because base is floored.
        int base = bitmap.getWidth() * bitmap.getHeight() / sMax;
        if (base <= 1) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale((float)(1.0f / Math.sqrt(base)), (float)(1.0f / Math.sqrt(base)));
        // A new filtered bitmap is returned and the input is left unrecycled.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

}
