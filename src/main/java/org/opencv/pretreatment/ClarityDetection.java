package org.opencv.pretreatment;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.Core;
import org.opencv.imgproc.Imgproc;

/**
 * Tells a sharp card photo from a blurred one: the variance of the Laplacian of its gray image
 * (edges give large second derivatives; blur flattens them) must reach THRESHOLD.
 */
public class ClarityDetection {
    static final double THRESHOLD = 100;

    public static boolean isClarity(Bitmap bitmap) {
        Mat rgba = new Mat();
        Utils.bitmapToMat(bitmap, rgba);
        Mat gray = new Mat();
        Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
        Mat laplacian = new Mat();
        Imgproc.Laplacian(gray, laplacian, CvType.CV_64F);
        MatOfDouble mean = new MatOfDouble(), deviation = new MatOfDouble();
        Core.meanStdDev(laplacian, mean, deviation);
        double sd = deviation.get(0, 0)[0];
        return sd * sd >= THRESHOLD;
    }
}
