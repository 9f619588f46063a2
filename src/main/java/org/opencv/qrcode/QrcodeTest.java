/*
 * Runs four variants of a QR recognition pipeline on a bitmap. Each downsamples it through
 * BitmapUtils and may locate and crop the code with QrCodeImageUtil and filter it with OpenCV. It
 * then decodes with QrCodeRecognition.scanImage and returns a DetectionResult holding the text
 * when decoded, plus an image of what was scanned. qrCode2 to qrCode4 share the crop step and
 * differ only in the filtering before decoding; when no code is located they return an empty
 * DetectionResult.
 */
package org.opencv.qrcode;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.CLAHE;
import org.opencv.imgproc.Imgproc;
import org.opencv.pretreatment.BitmapPretreatment;
import org.opencv.pretreatment.DetectionResult;
import org.opencv.utils.BitmapUtils;

public class QrcodeTest {
    /**
     * The tag is BitmapPretreatment's class name, so these messages appear under that tag.
     */
    private static final String TAG = BitmapPretreatment.class.getSimpleName();

    /**
     * 1. 缩放后直接识别
     *
     * @param oriBitmap 原图
     * @return DetectionResult
     */
    public static DetectionResult qrCode1(Bitmap oriBitmap) {
        Log.e(TAG, "first qrCode Recognition start");
        DetectionResult result = new DetectionResult();
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(oriBitmap, 2560, 3414);
        // 去识别
        Result zxingResult = QrCodeRecognition.scanImage(bitmap.copy(Bitmap.Config.ARGB_8888, true)); // bitmap不可更改的都不行

        if(zxingResult != null) {
            result.setQrCode(zxingResult.getText());

        }
        result.setBitmap(bitmap);

        Log.e(TAG, "first qrCode Recognition end");
        return result;
    }

    /**
     * 2. 对原图先做边缘检测，用 Sobel 算子定位二维码，然后裁剪原图，再来识别二维码
     * @param oriBitmap 原图
     * @return 二维码信息
     */
    public static DetectionResult qrCode2(Bitmap oriBitmap) {
        Log.e(TAG, "second qrCode Recognition start");
        DetectionResult result = new DetectionResult();
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(oriBitmap, 1920, 2560);
        // null comes back when neither the top nor the bottom third of the corrected image gives a
        // candidate box; the result then carries neither text nor bitmap.
        QrCodeImageUtil.QrCodeLocationInfo qrCodeLocationInfo = QrCodeImageUtil.findQRCodeAndCut(bitmap);
        Mat matCutResize = null;
        if (qrCodeLocationInfo != null) {
            matCutResize = qrCodeLocationInfo.getQrCodeMat();
        }
        if(matCutResize !=null) {
            // The bitmap takes the crop's own size, which after the resize in findQRCodeAndCut is
            // at least 256 in one dimension.
            Bitmap bitmap2 = Bitmap.createBitmap(matCutResize.width(), matCutResize.height(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(matCutResize, bitmap2);
            // 去识别
            Result zxingResult = QrCodeRecognition.scanImage(bitmap2.copy(Bitmap.Config.ARGB_8888, true)); // bitmap不可更改的都不行

            if(zxingResult != null) {
                result.setQrCode(zxingResult.getText());
            }
            result.setBitmap(bitmap2);
        }
        Log.e(TAG, "second qrCode Recognition end");
        return result;
    }


    /**
     * 3. 2的基础上加阈值和平滑
     * @param oriBitmap 原图
     * @return
     */
    public static DetectionResult qrCode3(Bitmap oriBitmap) {
        Log.e(TAG, "third qrCode Recognition start");
        DetectionResult result = new DetectionResult();
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(oriBitmap, 1920, 2560);

        QrCodeImageUtil.QrCodeLocationInfo qrCodeLocationInfo = null;
        Log.e(TAG, "third qrCode findQRCodeAndCut start");
        qrCodeLocationInfo = QrCodeImageUtil.findQRCodeAndCut(bitmap);
        Mat matCutResize = null;
        if (qrCodeLocationInfo != null) {
            matCutResize = qrCodeLocationInfo.getQrCodeMat();
        }
        Log.e(TAG, "third qrCode findQRCodeAndCut end");
        if(matCutResize !=null) {
            Log.e(TAG, "third qrCode threshold start");

            Mat matGry = new Mat();
            Imgproc.cvtColor(matCutResize, matGry, Imgproc.COLOR_RGB2GRAY);
            //均值平滑
            Imgproc.blur(matGry, matGry, new Size(3, 3));
            //中值滤波
            Imgproc.medianBlur(matGry, matGry, 5);

            //阈值
            Mat matTh = new Mat();
            // With THRESH_OTSU the value 205 is ignored because Otsu computes the level from the
            // histogram. The binary type, flag value zero, maps pixels above it to 255 and the
            // rest to 0.
            Imgproc.threshold(matGry, matTh, 205, 255, Imgproc.THRESH_OTSU);

            Bitmap bitmap2 = Bitmap.createBitmap(matGry.width(), matGry.height(), Bitmap.Config.ARGB_8888);
            // matToBitmap writes the single-channel matTh as gray into the RGBA bitmap, which is
            // sized from matGry, the same size as matTh.
            Utils.matToBitmap(matTh, bitmap2);
            // bitmap不可更改的都不行
            Bitmap bitmapCopy = bitmap2.copy(Bitmap.Config.ARGB_8888, true);
            Log.e(TAG, "third qrCode threshold end");
            // 去识别
            Result zxingResult = QrCodeRecognition.scanImage(bitmapCopy);

            if(zxingResult != null) {
                result.setQrCode(zxingResult.getText());
            }
            result.setBitmap(bitmap2);
        }
        Log.e(TAG, "third qrCode Recognition end");
        return result;
    }

    /**
     * 4. 2的基础上加 clahe 和 中值滤波
     *
     * @param oriBitmap 原图
     * @return
     */
    public static DetectionResult qrCode4(Bitmap oriBitmap) {
        Log.e(TAG, "fourth qrCode Recognition start");
        DetectionResult result = new DetectionResult();
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(oriBitmap, 1920, 2560);

        QrCodeImageUtil.QrCodeLocationInfo qrCodeLocationInfo = null;
        qrCodeLocationInfo = QrCodeImageUtil.findQRCodeAndCut(bitmap);
        Mat matCutResize = null;
        if (qrCodeLocationInfo != null) {
            matCutResize = qrCodeLocationInfo.getQrCodeMat();
        }

        if(matCutResize !=null) {
            Log.e(TAG, "fourth qrCode CLAHE start");
            // Working on a clone leaves the crop held by qrCodeLocationInfo unchanged.
            Mat matTh = matCutResize.clone();
            Imgproc.cvtColor(matTh, matTh, Imgproc.COLOR_BGR2YCrCb);

            //CLAHE +自适应均衡化
            List<Mat> ycrcbPlanes = new ArrayList<Mat>(); //YCrCb的三个单独图层
            Core.split(matTh, ycrcbPlanes);
            CLAHE clahe = Imgproc.createCLAHE();
            clahe.setClipLimit(1);
            // CLAHE with clip limit 1 equalizes contrast locally on plane 0, the luma, leaving the
            // two chroma planes untouched. The min-max normalize then stretches that plane to span
            // 0 to 255.
            clahe.apply(ycrcbPlanes.get(0), ycrcbPlanes.get(0));
            //直方图拉伸、归一化
            Core.normalize(ycrcbPlanes.get(0), ycrcbPlanes.get(0), 0, 255, Core.NORM_MINMAX);
            //图层重新组合
            Core.merge(ycrcbPlanes, matTh);
            Imgproc.cvtColor(matTh, matTh, Imgproc.COLOR_YCrCb2BGR);

            //中值滤波
            Imgproc.medianBlur(matTh, matTh, 3);

            // The colour conversions and the median filter keep matTh the size of matCutResize, so
            // a bitmap of the crop's size can receive it.
            Bitmap bitmap2 = Bitmap.createBitmap(matCutResize.width(), matCutResize.height(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(matTh, bitmap2);
            // bitmap不可更改的都不行
            Bitmap bitmapCopy = bitmap2.copy(Bitmap.Config.ARGB_8888, true);
            Log.e(TAG, "fourth qrCode CLAHE end");
            // 去识别
            Result zxingResult = QrCodeRecognition.scanImage(bitmapCopy);

            if(zxingResult != null) {
                result.setQrCode(zxingResult.getText());

            }
            result.setBitmap(bitmap2);
        }
        Log.e(TAG, "fourth qrCode Recognition end");
        return result;
    }
}
