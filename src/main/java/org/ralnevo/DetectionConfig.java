/*
 * Runs the capture pipeline for one photo. It finds three or four marker regions with
 * PentagramDetector, crops the picture to their combined bounding box, passes the crop to
 * BitmapPretreatment, and sets a numeric code on the returned DetectionResult. initDetection
 * stores the Context in a static field and sets up both helpers. bitmapDetection later hands that
 * stored Context to BitmapPretreatment.getInstance, and the field is null until initDetection has
 * run.
 */
package org.ralnevo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import org.opencv.pretreatment.BitmapPretreatment;
import org.opencv.pretreatment.ClarityDetection;
import org.opencv.pretreatment.DetectionResult;
import org.opencv.utils.BitmapUtils;
import org.opencv.utils.Logger;

public class DetectionConfig {

    private static final Logger LOGGER = new Logger();

    public static final String TF100_OD_API_MODEL_FILE = "ssd_model_01.tflite";
    public static final String TF100_OD_API_MODEL_MD5 = "54738a7d6cf4995863044bad8e00d5cb";
    public static final String IOS_TF100_OD_API_MODEL_FILE = "ios_model_01.tflite";
    public static final String IOS_TF100_OD_API_MODEL_MD5 = "7f5bae00a652233e717096d440a88a8e";

    public static final String TF100_OD_API_LABELS_FILE = "file:///android_asset/labelmap.txt";
    public static final boolean TF100_OD_API_IS_QUANTIZED = false;
    static public final int TF100_OD_API_INPUT_SIZE = 100;
    static public final boolean MAINTAIN100_ASPECT = false;

    public static final String TF300_OD_API_LABELS_FILE = "file:///android_asset/labelmap.txt";
    public static final String TF300_OD_API_MODEL_FILE =
            "fine_300_1_best.tflite";
    public static final int TF300_OD_API_INPUT_SIZE = 300;
    public static final boolean TF300_OD_API_IS_QUANTIZED = true;
    static public final boolean MAINTAIN300_ASPECT = false;

    static public final float MINIMUM100_CONFIDENCE_TF_OD_API = 0.20f;
    static public final float MINIMUM300_CONFIDENCE_TF_OD_API = 0.20f;

    /**
     * bitmapDetection only tests for MANUAL_TACKPICTURE_DETECTOR; any other int, including the
     * other two values here, takes the unrotated path.
     */
    public static final int PENTAGRAM_DETECTOR = 0x21;
    public static final int MANUAL_TACKPICTURE_DETECTOR = 0x22;
    public static final int AUTO_TACKPICTURE_DETECTOR = 0x23;

    private static Context mContext;

    public static void initDetection(Context context) {
        Log.i("tensorflow", "android modelName: " + TF100_OD_API_MODEL_FILE + "  android modelMd5: " + TF100_OD_API_MODEL_MD5);
        Log.i("tensorflow", "ios modelName: " + IOS_TF100_OD_API_MODEL_FILE + "  ios modelMd5: " + IOS_TF100_OD_API_MODEL_MD5);

        mContext = context;
        BitmapPretreatment.getInstance(context);
        PentagramDetector.getInstance().initDetection(context);
    }


    public static DetectionResult bitmapDetection(int type, Bitmap bitmap) {

        // Null or zero-sized input returns null rather than a DetectionResult, so callers must
        // check for null before reading a code.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }

        bitmap = BitmapUtils.decodeSampledBitmap(bitmap, 1920, 2560);
        // The rotation swaps width and height, so a 1920x2560 bitmap becomes 2560x1920, and every
        // marker rectangle found later is in the rotated coordinates.
        if (type == MANUAL_TACKPICTURE_DETECTOR) {
            Matrix m = new Matrix();
            m.setRotate(90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }

        // 检测图片中的定位标记，并返回对应位置
        long startTime = SystemClock.uptimeMillis();
        List<RectF> rectFList = PentagramDetector.getInstance().startDetection(bitmap);
        long lastProcessingTimeMs = SystemClock.uptimeMillis() - startTime;
        LOGGER.i("last Processing Time Ms: " + lastProcessingTimeMs);
        LOGGER.i("rectFList.size(): " + rectFList.size());

        // 检测失败，返回原图
        if (rectFList.size() != 4 && rectFList.size() != 3) {
            // Any marker count other than three or four, including zero, ends here with code 21
            // and the scaled, possibly rotated bitmap, and no cropping is attempted.
            DetectionResult result = new DetectionResult();
            result.setBitmap(bitmap);
            result.setCode(21);
            return result;
        }

        // 计算所有检测区域的外接矩形
        float outsideRectFTop = Float.MAX_VALUE;
        // Left and top start at Float.MAX_VALUE and right and bottom at 0, so the first rectangle
        // sets all four. For markers (10,20,50,60) and (300,400,340,440) the union is
        // (10,20,340,440).
        float outsideRectFLeft = Float.MAX_VALUE;
        float outsideRectFRight = 0;
        float outsideRectFBottom = 0;
        for (RectF rf : rectFList) {
            if (rf.left < outsideRectFLeft) outsideRectFLeft = rf.left;
            if (rf.top < outsideRectFTop) outsideRectFTop = rf.top;
            if (rf.right > outsideRectFRight) outsideRectFRight = rf.right;
            if (rf.bottom > outsideRectFBottom) outsideRectFBottom = rf.bottom;
        }
        RectF outsideRectF = new RectF(
                outsideRectFLeft,
                outsideRectFTop,
                outsideRectFRight,
                outsideRectFBottom);
        // 截取矩形范围的bitmap，进行预处理
        LOGGER.i("outsideRectF: " + outsideRectF);

        // Each float is truncated to an int separately, so left 10.7 with width 329.3 gives x 10
        // and width 329.
        Bitmap fourRectBitmap = Bitmap.createBitmap(bitmap,
                (int) outsideRectF.left, (int) outsideRectF.top,
                (int) outsideRectF.width(), (int) outsideRectF.height());

        DetectionResult result = BitmapPretreatment.getInstance(mContext).imagePretreatment(fourRectBitmap, true);
        // Only the marker search is timed; the pretreatment call above is not included.
        result.setProcessingTimeMs(lastProcessingTimeMs);

        // 检测失败、添加原图
        if (TextUtils.isEmpty(result.getQrCode())) {
            // The checks run in this order, so a missing QR code yields 18 even if the processed
            // bitmap is also missing. isClarity is reached only with a non-null bitmap.
            // TextUtils.isEmpty counts both null and "" as no QR code, and each failure puts the
            // full picture back in place of the processed one.
            result.setBitmap(bitmap);
            result.setCode(18);
        } else if (result.getBitmap() == null) {
            result.setBitmap(bitmap);
            result.setCode(20);
        } else if (!ClarityDetection.isClarity(result.getBitmap())) {
            result.setBitmap(bitmap);
            result.setCode(19);
        } else {
            result.setCode(17);
        }
        return result;
    }
}
