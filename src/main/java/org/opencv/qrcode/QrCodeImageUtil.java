/*
 * Locates a QR code in a photo by edge detection and crops it out. findQRCodeAndCut turns the
 * bitmap into an RGBA Mat, straightens it with SkewCorrection, and passes the top third, then if
 * needed the bottom third, to getQrcodeLocation. That helper merges horizontal edges into blobs
 * and picks a near-square box among the tallest. The box is padded, cropped, enlarged when small,
 * and returned with its corner in a QrCodeLocationInfo; null means neither third gave a candidate.
 */
package org.opencv.qrcode;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.pretreatment.SkewCorrection;
import org.opencv.utils.Logger;

public class QrCodeImageUtil {
    private static final Logger LOGGER = new Logger();

    /**
     * 利用边缘检测 识别和裁剪二维码
     */
    public static QrCodeLocationInfo findQRCodeAndCut(Bitmap bitmap) {
        int height = 0;
        int width = 0;
        height = bitmap.getHeight();
        width = bitmap.getWidth();
        Mat matSrc = new Mat(height, width, CvType.CV_8UC4);
        Utils.bitmapToMat(bitmap, matSrc);
        //倾斜校正
        SkewCorrection imageProcess = new SkewCorrection();
        Mat matRotate = imageProcess.correctionMat(matSrc);
        Mat matCut = null;
        //读取二维码开始位置
        QrCodeLocationInfo qrCodeLocationInfo = new QrCodeLocationInfo();

        // Only the top and bottom thirds are searched. With a height of 1000 this band covers rows
        // 0 to 332.
        int cutHeight = matRotate.height()/3;   // 以三分之一高度为原则，先在上方找二维码
        int cutWidth = matRotate.width();
        Rect rect = new Rect(0, 0, cutWidth,cutHeight);
        matCut =  new Mat(matRotate,rect);
        // 查找二维码
        Rect findRectBase = getQrcodeLocation(matCut);
        // 如果上方不能找到二维码，在下方三分之一高度再找一次
        if (findRectBase==null ){
            LOGGER.i("cut matRotate bottom 1/3");
            // With a height of 1000 the bottom band starts at row 667 and is 333 rows tall, so it
            // always ends at the last row even when the height is not a multiple of three.
            int y = matRotate.height() -(matRotate.height()/3);
            Rect rectNew = new Rect(0,y, matRotate.width(), matRotate.height()/3  );
            matCut.release();
            matCut =  new Mat(matRotate,rectNew);

            findRectBase = getQrcodeLocation(matCut);
            if (findRectBase == null) {
                matCut.release();
                matRotate.release();
                matSrc.release();
                return null;
            }
            // The box is relative to the bottom band, so the band offset is added to report the
            // corner in full-image coordinates; the crop below stays in band coordinates because
            // it is cut from matCut.
            qrCodeLocationInfo.setQrCodePoint(new Point( findRectBase.tl().x , findRectBase.tl().y + (matRotate.height() -(matRotate.height()/3))     ));
        } else {
            qrCodeLocationInfo.setQrCodePoint(findRectBase.tl());
        }
        double x1 = findRectBase.tl().x;
        double y1 = findRectBase.tl().y;
        double x2 = findRectBase.br().x;
        double y2 = findRectBase.br().y;

        double x3=0.0,y3=0.0,x4=0.0,y4=0.0;
        // Each side gets 10 pixels of margin only if at least 10 remain to the band edge, which
        // keeps the crop inside matCut: tl.x = 40 gives 30, while tl.x = 4 stays 4.
        if(findRectBase.tl().x >= 10) {
            x3 = findRectBase.tl().x - 10;
        } else{
            x3 = x1;
        }
        if(findRectBase.tl().y >= 10) {
            y3 = findRectBase.tl().y - 10;
        }else{
            y3 = y1;
        }

        if (matCut.width() -findRectBase.br().x  >= 10) {
            x4 = findRectBase.br().x + 10;
        } else{
            x4 = x2;
        }
        if (matCut.height() -findRectBase.br().y  >= 10) {
            y4 = findRectBase.br().y + 10;
        } else{
            y4 = y2;
        }
        Point tlNew =  new Point(x3,y3);
        Point brNew= new Point(x4,y4);
        Rect newRect = new Rect(tlNew, brNew);
        // The crop shares matCut's pixels; OpenCV reference-counts the buffer, so releasing the
        // parents below leaves it valid.
        Mat qrcodeMat =  new Mat(matCut,newRect);
        matCut.release();
        matRotate.release();
        matSrc.release();
        // Only crops under 256 in both dimensions are scaled, and always to a 256x256 square:
        // 200x150 becomes 256x256, while 300x150 is kept as is.
        if(qrcodeMat.width() < 256 && qrcodeMat.height()<256) {
            LOGGER.i("resize qrcode image to 256x256");
            Imgproc.resize(qrcodeMat, qrcodeMat, new Size(256,256));
        }
        qrCodeLocationInfo.setQrCodeMat(qrcodeMat);
        return qrCodeLocationInfo;
    }

    /**
     * Returns a bounding box in matCut coordinates among the tallest blobs. Its larger-to-smaller
     * side ratio is the lowest found strictly between 1.0 and 1.3. Returns null when none
     * qualifies.
     */
    private static Rect getQrcodeLocation(Mat matCut) {
        Mat matSobel = new Mat();
        Imgproc.cvtColor(matCut, matSobel, Imgproc.COLOR_RGBA2GRAY);
        // The y-derivative keeps horizontal edges, with 8-bit output; Otsu then picks the
        // binarization level from the histogram.
        Imgproc.Sobel(matSobel, matSobel, 0, 1, 0, 3);

        Imgproc.threshold(matSobel, matSobel, 0, 255, Imgproc.THRESH_BINARY | Imgproc.THRESH_OTSU);
        Imgproc.GaussianBlur(matSobel, matSobel, new Size(3, 3), 0D);
        Mat element = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(38, 9));

        // Dilating then eroding with the same wide 38x9 rectangle closes gaps between nearby edges
        // so the code area merges into one blob.
        Imgproc.dilate(matSobel, matSobel, element);
        Imgproc.erode(matSobel, matSobel, element);

        List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
        Mat hierarchy = new Mat();
        Imgproc.findContours(matSobel, contours, hierarchy, Imgproc.RETR_TREE, Imgproc.CHAIN_APPROX_NONE, new Point(0, 0));
        LinkedHashMap<Double, Rect> areaStore = new LinkedHashMap<>();
        List<Double> tallestHeights = new ArrayList<>();
        for(int i=0 ; i< contours.size(); i++){
            Rect rect = Imgproc.boundingRect(contours.get(i));
            // Boxes are keyed by height alone, so a later contour with the same height replaces
            // the earlier one.
            areaStore.put(rect.height*1.0D, rect);
        }
        for (MatOfPoint contour : contours) {
            contour.release();
        }
        hierarchy.release();
        element.release();
        matSobel.release();
        Set<Double> keySet = areaStore.keySet();
        TreeSet<Double> heightsDescending = new TreeSet<>(new Comparator<Double>() {
            @Override
            public int compare(Double o1, Double o2) {
                return o2.compareTo(o1);
            }
        });
        heightsDescending.addAll(keySet);
        Rect findRectBase = null;
        // 取前4个高度最大的
        int maxNum = 4;
        double originDifference = 1.3;
        // With more than four distinct heights only the four tallest are checked, otherwise all
        // are. The strict comparison keeps the taller box on equal ratios. For example, 120 wide
        // by 100 tall (1.2) is replaced by 90 by 95 (about 1.056), while a square box (1.0) is
        // never taken.
        if(heightsDescending.size()>maxNum) {
            int i = 0;
            for (Double h : heightsDescending) {
                if (i >= maxNum) {
                    break;
                }
                tallestHeights.add(h);
                i = i+1;
            }
            for (Double h : tallestHeights) {
                LOGGER.i("height: "+h);
                int w = areaStore.get(h).width;
                LOGGER.i("width: "+w);
                double difference = Math.max(w, h)/Math.min(w, h);
                if ((difference > 1.0) && (difference < originDifference) ) {
                    LOGGER.i("difference: "+difference);
                    findRectBase = areaStore.get(h);
                    originDifference = difference;
                }
            }
        } else {
            for (Double h : heightsDescending) {
                LOGGER.i("height1: "+h);
                int w = areaStore.get(h).width;
                double difference = Math.max(w, h)/Math.min(w, h);
                if ((difference > 1.0) && (difference < originDifference) ) {
                    findRectBase = areaStore.get(h);
                    originDifference = difference;
                }
            }
        }

        return findRectBase;
    }

    /**
     * Holds the padded crop and the top-left corner of the unpadded detected box in the
     * skew-corrected image.
     */
    public static class QrCodeLocationInfo {
        private Mat qrCodeMat;
        private Point qrCodePoint;

        public Mat getQrCodeMat() {
            return qrCodeMat;
        }

        public void setQrCodeMat(Mat qrCodeMat) {
            this.qrCodeMat = qrCodeMat;
        }

        public Point getQrCodePoint() {
            return qrCodePoint;
        }

        public void setQrCodePoint(Point qrCodePoint) {
            this.qrCodePoint = qrCodePoint;
        }
    }
}
