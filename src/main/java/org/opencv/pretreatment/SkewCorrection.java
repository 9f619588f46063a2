/*
 * Straightens a slightly rotated image by estimating its tilt from straight edges. correctionMat
 * crops the central region and finds edges with Canny and segments with a probabilistic Hough
 * transform. getAngle turns the average slope of near-horizontal segments into degrees, and
 * rotateImage turns the whole image about its center by that angle. When no usable segment exists
 * or rotation throws, src itself is returned, so the result may be the very object passed in.
 */
package org.opencv.pretreatment;

import android.util.Log;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class SkewCorrection {
    private static final String TAG = SkewCorrection.class.getSimpleName();

    public Mat correctionMat(Mat src){
        Log.i(TAG, "skewCorrection start");
        Mat resultMat = new Mat();
        // Keeps the middle 60 percent in each axis; a 1000x800 image gives the rectangle from
        // (200,160) to (800,640).
        Rect srcRect = new Rect(new Point(src.width()*0.2f, src.height()*0.2f), new Point(src.width()*0.8f, src.height()*0.8f));
        Log.i(TAG, "rect: " + srcRect.toString());
        Mat dst = new Mat(src, srcRect);

        Mat canny = new Mat();
        Imgproc.Canny(dst,canny,50,150,3,true);

        Mat lines = new Mat();
        // A segment needs 180 votes at 1 pixel and 1 degree resolution and a length of at least 50
        // pixels; gaps up to 10 pixels are bridged.
        Imgproc.HoughLinesP(canny, lines, 1, Math.PI/180, 180, 50, 10);

        double degree = getAngle(lines);
        dst.release();
        canny.release();
        lines.release();
        if(Double.isNaN(degree)) {
            Log.i(TAG, "angle isNaN");
            return src;
        }
        try {
            resultMat = rotateImage(src, resultMat, degree);
        } catch (Exception e) {
            e.printStackTrace();
            resultMat.release();
            return src;
        }

        Log.i(TAG, "skewCorrection end");
        return resultMat;

    }

    private double getAngle(Mat lines) {
        // 计算线上两点的斜率，所有的斜率求平均值，即为近似要旋转的角度
        double K = 0;
        int count = 0;//去掉无用线段的数量
        for (int j = 0; j < lines.rows(); j++) {
            int[] line = new int[4];        //直线起始点坐标(四个值,分别是两个点的x,y值)
            lines.get(j, 0,line);
            Point start = new Point(line[0], line[1]);
            Point end = new Point(line[2], line[3]);
            double k = (end.y-start.y)/(end.x-start.x);
            // Only slopes strictly between -1 and 1 are kept. A vertical
            // segment gives an infinite slope, and a zero-length one gives NaN, so both are
            // dropped.
            if ((k > -1) && (k < 1)) {
                K += k;
                count++;
            }
        }

        // With no kept segment this is 0/0, which gives NaN and makes correctionMat return src.
        K = K/count;
        // 平均斜率取反正切后换算为角度
        double degree = degreeTrans(Math.atan(K));
        Log.i(TAG, "average: " + K);
        Log.i(TAG, "angle: " + degree);
        return degree;
    }

    public double degreeTrans(double theta){
        return theta / Math.PI * 180;
    }

    private Mat rotateImage(Mat src, Mat dst, double angle) throws Exception {
        Point center = new Point();
        center.x = src.cols() / 2.f;
        center.y = src.rows() / 2.f;

        // copyTo allocates dst at src's size and type, so the rotated output keeps the input
        // dimensions; corners turned outside are cut and uncovered areas are filled white.
        src.copyTo(dst);

        Mat warpMat = Imgproc.getRotationMatrix2D(center, angle, 1);

        Imgproc.warpAffine(src, dst, warpMat, dst.size(), Imgproc.INTER_LINEAR, Core.BORDER_CONSTANT, new Scalar(255.0,255.0,255.0,255.0));
        warpMat.release();
        return dst;
    }
}
