/*
 * Finds the largest four-cornered outline in a photo and warps it by perspective so it fills an
 * image of the original size. scanPoint downscales the bitmap, then for each of twelve
 * Canny-threshold and blur-size pairs builds an edge map, takes the outer contour of largest area,
 * simplifies it to a polygon, keeps its extreme corners, scales them back to full size, orders
 * them and hands them to cropPoint. If no pair succeeds it repeats once with histogram
 * equalization. resizeScale and isHisEqual are instance state shared by these steps; isHisEqual is
 * never reset here, so later calls on the same instance start equalized and get no second pass.
 */
package org.opencv.pretreatment;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;
import org.opencv.utils.Logger;

public class WarpCorrection {
    /**
     * Longest side, in pixels, that edge detection works at; larger inputs are shrunk to it.
     */
    private static final int RESIZETHRESHOLD = 500;
    private static final Logger LOGGER = new Logger();

    /**
     * Factor from resized coordinates back to the original, written by resizeImage and read by
     * scanPoint when scaling corners up.
     */
    private float resizeScale = 1f;
    /**
     * Enables histogram equalization in preprocessedImage; scanPoint sets it for its fallback
     * pass.
     */
    private boolean isHisEqual = false;

    /**
     * Canny upper thresholds for the outer loop; each is paired with every blur size below, giving
     * 12 attempts.
     */
    private int [] cannyValue = {150,200,300};
    /**
     * Gaussian kernel sizes; GaussianBlur needs them odd.
     */
    private int[] blurValue = {3,7,11,15};

    /**
     * Expects corners in the order sortPointClockwise gives (top-left, top-right, bottom-right,
     * bottom-left) and maps them onto the image's own corners, so the quadrilateral is stretched
     * to the full input size. The destination pairs (0,h) with index 3 and (w,h) with index 2,
     * which is why the source list takes points 1, 2, 4, 3.
     */
    private Mat cropPoint(Mat image, List<org.opencv.core.Point> list) {
        org.opencv.core.Point point1 = list.get(0);
        org.opencv.core.Point point2 = list.get(1);
        org.opencv.core.Point point3 = list.get(2);
        org.opencv.core.Point point4 = list.get(3);
        int pic_width = image.width();
        int pic_height = image.height();

        List<org.opencv.core.Point> source_pts_list = new ArrayList<>();
        List<org.opencv.core.Point> des_pts_list = new ArrayList<>();

        // 顺时针排列的顶点对应到左上、右上、左下、右下
        source_pts_list.add(new org.opencv.core.Point(point1.x, point1.y));
        source_pts_list.add(new org.opencv.core.Point(point2.x, point2.y));
        source_pts_list.add(new org.opencv.core.Point(point4.x, point4.y));
        source_pts_list.add(new org.opencv.core.Point(point3.x, point3.y));

        des_pts_list.add(new org.opencv.core.Point(0, 0));
        des_pts_list.add(new org.opencv.core.Point(pic_width, 0));
        des_pts_list.add(new org.opencv.core.Point(0, pic_height));
        des_pts_list.add(new org.opencv.core.Point(pic_width, pic_height));

        Mat imageSource = Converters.vector_Point_to_Mat(source_pts_list, CvType.CV_32F);
        Mat imageDestination = Converters.vector_Point_to_Mat(des_pts_list, CvType.CV_32F);
        Mat change = Imgproc.getPerspectiveTransform(imageSource, imageDestination);

        Mat warpPerspectiveedImage = new Mat();

        Imgproc.warpPerspective(image, warpPerspectiveedImage, change, image.size());

        return warpPerspectiveedImage;
    }

    public Bitmap scanPoint(Bitmap bitmap) {
        int count = 0;
        // This full-size copy is used only for the final warp; detection runs on the downscaled
        // copy.
        Mat rgba = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
        Utils.bitmapToMat(bitmap, rgba);
        Mat resized = resizeImage(rgba);
        List<org.opencv.core.Point> pointList = new ArrayList<>();
        // The first success returns; the order is Canny 150 with blur 3, 7, 11, 15, then 200, then
        // 300.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                Mat image = preprocessedImage(resized,cannyValue[i],blurValue[j]);

                List<MatOfPoint> contours = new ArrayList<>();

                // Only outermost contours are kept, with every boundary point stored; the
                // hierarchy Mat is discarded.
                Imgproc.findContours(image, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_NONE);
                //将填充面积较多的放在后面
                Collections.sort(contours, new CompareSizesByRange());

                if (contours.size() > 0) {
                    MatOfPoint2f approxCurve = new MatOfPoint2f();
                    // After the ascending sort by area, the last contour is the largest.
                    MatOfPoint2f contour2f = new MatOfPoint2f(contours.get(contours.size() - 1).toArray());
                    double rate = 0.01d;
                    double perimeter = Imgproc.arcLength(contour2f, true);

                    LOGGER.i("arcLength: " + perimeter);

                    // Tolerance is 1 percent of the perimeter: a 1600-pixel outline lets polygon
                    // vertices deviate by up to 16 pixels.
                    Imgproc.approxPolyDP(contour2f, approxCurve, rate * perimeter, true);

                    // 取出近似多边形的顶点
                    List<org.opencv.core.Point> pointList1 = approxCurve.toList();
                    // Copied because selectPoints clears and refills the list it receives.
                    List<org.opencv.core.Point> pointListmax = new ArrayList<org.opencv.core.Point>(pointList1);
                    count++;

                    for (org.opencv.core.Point point2 : pointList1) {
                        LOGGER.i("point2: " + count + point2.toString());
                    }

                    // 选择出围成最大面积的四个顶点
                    List<org.opencv.core.Point> selectedPoints = selectPoints(pointListmax);
                    for (org.opencv.core.Point pointselect : selectedPoints) {
                        LOGGER.i("selectedPoints: " + pointselect.toString());
                    }


                    // Fewer than four points arise when the polygon has under four vertices or a
                    // quadrant around its center holds none; such attempts fall through to the
                    // next pair.
                    if (selectedPoints.size() == 4) {
                        // a..b and c..d become the x and y extent of the four corners.
                        int a = (int) selectedPoints.get(0).x;
                        int b = (int) selectedPoints.get(0).x;
                        int c = (int) selectedPoints.get(0).y;
                        int d = (int) selectedPoints.get(0).y;

                        for (int m = 0; m < 4; m++) {
                            if (selectedPoints.get(m).x < a) a = (int) selectedPoints.get(m).x;
                            if (selectedPoints.get(m).x > b) b = (int) selectedPoints.get(m).x;
                            if (selectedPoints.get(m).y < c) c = (int) selectedPoints.get(m).y;
                            if (selectedPoints.get(m).y > d) d = (int) selectedPoints.get(m).y;
                        }

                        // 判断最大的围成区域是否足够大
                        if ((b - a) * (d - c) < image.cols() * image.rows() / 20) {
                            pointList.clear();
                            continue;
                        }

                        // 当四个顶点不能构成四边形时，对图像的四个顶点进行调整
                        if (selectedPoints.size() != 4) {
                            org.opencv.core.Point[] point_temp = {new org.opencv.core.Point(0, 0), new org.opencv.core.Point(resized.cols(), 0), new org.opencv.core.Point(resized.cols(), resized.rows()), new org.opencv.core.Point(0, resized.rows())};
                            selectedPoints.add(point_temp[0]);
                            selectedPoints.add(point_temp[1]);
                            selectedPoints.add(point_temp[2]);
                            selectedPoints.add(point_temp[3]);
                        }

                        // 将顶点坐标还原到原图尺寸
                        for (org.opencv.core.Point a_temp : selectedPoints) {
                            // Scaled in place; with resizeScale 4, (120, 90) becomes (480, 360) in
                            // original-image pixels.
                            a_temp.x = a_temp.x * resizeScale;
                            a_temp.y = a_temp.y * resizeScale;
                        }
                        for (org.opencv.core.Point pointresult : selectedPoints) {
                            LOGGER.i("pointresult: " + pointresult.toString());
                        }

                        // 对四个顶点按顺时针方向重新排列
                        List<org.opencv.core.Point> orderPointList = sortPointClockwise(selectedPoints);
                        // sortPointClockwise returns a shorter list when it finds no diagonal, so
                        // this catches ordering failures.
                        if (orderPointList.size() != 4) {
                            pointList.clear();
                            continue;
                        }

                        // 获得最终校正结果
                        Mat resultBit = cropPoint(rgba, orderPointList);

                        Imgproc.line(rgba, orderPointList.get(0), orderPointList.get(1), new Scalar(255, 0, 0), 2, Imgproc.LINE_4, 0);
                        Imgproc.line(rgba, orderPointList.get(1), orderPointList.get(2), new Scalar(255, 0, 0), 2, Imgproc.LINE_4, 0);
                        Imgproc.line(rgba, orderPointList.get(2), orderPointList.get(3), new Scalar(255, 0, 0), 2, Imgproc.LINE_4, 0);
                        Imgproc.line(rgba, orderPointList.get(3), orderPointList.get(0), new Scalar(255, 0, 0), 2, Imgproc.LINE_4, 0);
                        LOGGER.i("success");
                        // The warp output, and so this bitmap, has the size of the original input.
                        Bitmap bitmap1 = Bitmap.createBitmap(resultBit.width(),resultBit.height(), Bitmap.Config.ARGB_8888);
                        Utils.matToBitmap(resultBit,bitmap1);
                        // The full-size Mats are freed now, not whenever a GC finalizes them.
                        rgba.release();
                        resized.release();
                        resultBit.release();
                        return bitmap1;
                    }
                }
            }
        }

        rgba.release();
        resized.release();
        // At most one equalized retry runs per instance, because the flag stays true afterwards.
        if (!isHisEqual){
            LOGGER.i("isHisEqual == true");
            isHisEqual = true;
            // The retry converts the original bitmap again from scratch, so it does not depend on
            // the Mats just released.
            return scanPoint(bitmap);
        } else {
            LOGGER.i("scanPoint is failed");
            // On failure the same Bitmap object that was passed in is returned, not a copy.
            return bitmap;
        }
    }

    /**
     * Orders four corners as top-left, top-right, bottom-right, bottom-left in image coordinates
     * with y pointing down. It removes points from the list it is given, and when no diagonal is
     * found it returns that list with three points left, so callers must check the size. initPoint
     * is an identity sentinel marking unfilled slots.
     */
    private List<org.opencv.core.Point> sortPointClockwise(List<org.opencv.core.Point> pointList) {

        if (pointList.size() != 4) {
            return pointList;
        }

        // 1.确定第一个点，选择坐标 x² + y² 最小的
        org.opencv.core.Point initPoint = new org.opencv.core.Point();
        org.opencv.core.Point[] resultPoints = {initPoint, initPoint, initPoint, initPoint};
        long min = -1, temp;
        for (org.opencv.core.Point tempP : pointList) {
            // Truncated to long; on ties the first point stays. For (10,20), (300,15), (310,400),
            // (5,390) the first wins with 500.
            temp = (long) (tempP.x * tempP.x + tempP.y * tempP.y);
            if (min == -1 || temp < min) {
                min = temp;
                resultPoints[0] = tempP;
            }
        }

        // 2.其余两点分别位于直线AC两侧时，C为第三个点（A的对角点）
        if (resultPoints[0] != initPoint) {
            org.opencv.core.Point pointA = resultPoints[0];
            pointList.remove(pointA);
            // A为(x1,y1)，B为(x2,y2)，C为(x3,y3)，C与直线AB的相对位置关系由(x3-x1)*(y2-y1)-(y3-y1)*(x2-x1)的符号确定
            if (pointSideLine(pointA, pointList.get(0), pointList.get(1)) *
                    pointSideLine(pointA, pointList.get(0), pointList.get(2)) < 0) {
                // In the example, with A=(10,20), the second check succeeds: (300,15) and (5,390)
                // lie on opposite sides of the line through A and (310,400), so that point becomes
                // C.
                resultPoints[2] = pointList.get(0);
            } else if (pointSideLine(pointA, pointList.get(1), pointList.get(0)) *
                    pointSideLine(pointA, pointList.get(1), pointList.get(2)) < 0) {
                resultPoints[2] = pointList.get(1);
            } else if (pointSideLine(pointA, pointList.get(2), pointList.get(0)) *
                    pointSideLine(pointA, pointList.get(2), pointList.get(1)) < 0) {
                resultPoints[2] = pointList.get(2);
            }
        }

        // 3.按剩余两点位于直线AC的哪一侧确定第二个点和第四个点
        if (resultPoints[0] != initPoint && resultPoints[2] != initPoint) {
            org.opencv.core.Point pointA = resultPoints[0];
            org.opencv.core.Point pointC = resultPoints[2];

            pointList.remove(pointC);

            // A positive value means the top-right side with y pointing down: (300,15) gives
            // 111700, so it takes index 1 and (5,390) takes index 3.
            if (pointSideLine(pointA, pointC, pointList.get(0)) > 0) {
                resultPoints[1] = pointList.get(0);
                resultPoints[3] = pointList.get(1);
            } else {
                resultPoints[1] = pointList.get(1);
                resultPoints[3] = pointList.get(0);
            }
        }

        if (resultPoints[0] == initPoint || resultPoints[1] == initPoint
                || resultPoints[2] == initPoint || resultPoints[3] == initPoint) {
            // Reached only when no diagonal was found; the list then holds three points.
            return pointList;
        } else {
            return new ArrayList<>(Arrays.asList(resultPoints));
        }
    }

    /**
     * Negated 2D cross product of AB and AC after truncating coordinates to whole numbers: zero
     * means C lies on line AB, and the sign tells which side.
     */
    private long pointSideLine(org.opencv.core.Point pointA, org.opencv.core.Point pointB, org.opencv.core.Point pointC) {
        long x1 = (long) pointA.x, y1 = (long) pointA.y;
        long x2 = (long) pointB.x, y2 = (long) pointB.y;
        long x3 = (long) pointC.x, y3 = (long) pointC.y;

        return (x3 - x1) * (y2 - y1) - (y3 - y1) * (x2 - x1);
    }

    /**
     * For polygons with more than four vertices, keeps the farthest vertex in each quadrant around
     * the bounding-box center, in the order top-left, bottom-left, top-right, bottom-right; lists
     * of four or fewer come back unchanged. The given list is overwritten. An empty quadrant
     * yields (0,0), which is dropped, so fewer than four points can result; a real vertex at (0,0)
     * is dropped the same way.
     */
    private List<org.opencv.core.Point> selectPoints(List<org.opencv.core.Point> pointList) {
        if (pointList.size() > 4) {
            // 先求所有点的外接矩形，以其中心为参考点
            int a = (int)pointList.get(0).x;
            int b = (int)pointList.get(0).x;
            int c = (int)pointList.get(0).y;
            int d = (int)pointList.get(0).y;

            for (int m = 1; m < pointList.size(); m++) {
                if (pointList.get(m).x < a) a = (int)pointList.get(m).x;
                if (pointList.get(m).x > b) b = (int)pointList.get(m).x;
                if (pointList.get(m).y < c) c = (int)pointList.get(m).y;
                if (pointList.get(m).y > d) d = (int)pointList.get(m).y;
            }

            // Integer division: an x extent of 10..301 gives a center x of 155.
            org.opencv.core.Point cpoint = new org.opencv.core.Point((a+b)/2,(c+d)/2);

            org.opencv.core.Point[] points = new org.opencv.core.Point[4];

            points[0] = choosePoint(cpoint, pointList, 0);
            points[1] = choosePoint(cpoint, pointList, 1);
            points[2] = choosePoint(cpoint, pointList, 2);
            points[3] = choosePoint(cpoint, pointList, 3);

            pointList.clear();
            if (points[0].x != 0 || points[0].y != 0) {
                pointList.add(points[0]);
            }
            if (points[1].x != 0 || points[1].y != 0) {
                pointList.add(points[1]);
            }
            if (points[2].x != 0 || points[2].y != 0) {
                pointList.add(points[2]);
            }
            if (points[3].x != 0 || points[3].y != 0) {
                pointList.add(points[3]);
            }
        }

        return pointList;

    }

    /**
     * Returns a copy of the vertex farthest from cpoint among those strictly inside the chosen
     * quadrant, or (0,0) when none qualifies. Distances are truncated to int and must exceed the
     * running maximum, so among equally distant vertices the first wins and vertices under 1 pixel
     * away are never chosen; vertices on either center line belong to no quadrant.
     */
    private org.opencv.core.Point choosePoint(org.opencv.core.Point cpoint, List<org.opencv.core.Point> pointList, int position) {
        int k = -1;

        // 选择左上的点
        if (position == 0) {
            int max = 0;
            int dis = 0;
            for (int m = 0; m < pointList.size(); m++) {
                if (pointList.get(m).x < cpoint.x && pointList.get(m).y < cpoint.y) {
                    dis = (int)Math.sqrt(Math.pow((pointList.get(m).x - cpoint.x), 2) + Math.pow((pointList.get(m).y - cpoint.y), 2));
                    if (dis > max) {
                        k = m;
                        max = dis;
                    }
                }
            }
        }

        // 选择左下的点
        if (position == 1) {
            int max = 0;
            int dis = 0;
            for (int m = 0; m < pointList.size(); m++) {
                if (pointList.get(m).x < cpoint.x && pointList.get(m).y > cpoint.y) {
                    dis = (int)Math.sqrt(Math.pow((pointList.get(m).x - cpoint.x), 2) + Math.pow((pointList.get(m).y - cpoint.y), 2));
                    if (dis > max) {
                        k = m;
                        max = dis;
                    }
                }
            }
        }

        // 选择右上的点
        if (position == 2) {
            int max = 0;
            int dis = 0;
            for (int m = 0; m < pointList.size(); m++) {
                if (pointList.get(m).x > cpoint.x && pointList.get(m).y < cpoint.y) {
                    dis = (int)Math.sqrt(Math.pow((pointList.get(m).x - cpoint.x), 2) + Math.pow((pointList.get(m).y - cpoint.y), 2));
                    if (dis > max) {
                        k = m;
                        max = dis;
                    }
                }
            }
        }

        // 选择右下的点
        if(position == 3) {
            int max = 0;
            int dis = 0;
            for (int m = 0; m < pointList.size(); m++) {
                if (pointList.get(m).x > cpoint.x && pointList.get(m).y > cpoint.y) {
                    dis = (int)Math.sqrt(Math.pow((pointList.get(m).x - cpoint.x), 2) + Math.pow((pointList.get(m).y - cpoint.y), 2));
                    if (dis > max) {
                        k = m;
                        max = dis;
                    }
                }
            }
        }

        if (k != -1) {
            return new org.opencv.core.Point(pointList.get(k).x, pointList.get(k).y);

        } else {
            return new org.opencv.core.Point(0, 0);
        }
    }

    /**
     * Builds a binary edge map for findContours from a four-channel RGBA input: grayscale,
     * optional equalization, a blurSize Gaussian blur, then Canny with lower threshold 40 and
     * upper threshold value. The caller owns the returned Mat.
     */
    private Mat preprocessedImage(Mat rgba, int value, int blurSize) {
        LOGGER.i("preprocessedImage");
        Mat gray = new Mat();
        Mat image = new Mat();
        Mat outputArray = new Mat();

        // 灰度化
        Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);

        if (isHisEqual){
            LOGGER.i("isHisEqual");
            // 直方图均衡化
            Imgproc.equalizeHist(gray, gray);
        }

        // 高斯滤波
        Imgproc.GaussianBlur(gray, outputArray, new Size(blurSize, blurSize), 0);

        // Canny 边缘检测
        Imgproc.Canny(outputArray, image, 40, value);
        gray.release();
        outputArray.release();
        return image;
    }

    /**
     * Scales so the longer side is 500: a 2000x1500 input gives resizeScale 4.0 and a 500x375
     * result. Inputs of 500 or less come back as the same Mat object, with resizeScale 1.
     */
    public Mat resizeImage(Mat rgba) {
        //图片缩放
        int maxLen = rgba.cols() > rgba.rows() ? rgba.cols() : rgba.rows();
        if (maxLen > RESIZETHRESHOLD) {
            resizeScale = 1.0f * maxLen / RESIZETHRESHOLD;
            Size size = new Size((int)(rgba.cols()/resizeScale),(int)(rgba.rows()/resizeScale));
            // resize reallocates the destination to the source type, so the result keeps rgba's
            // four channels despite CV_8UC3 here.
            Mat resizedBitmap = new Mat(size, CvType.CV_8UC3);
            Imgproc.resize(rgba, resizedBitmap, size);
            LOGGER.i("resizeScale: " + resizeScale);
            LOGGER.i("resizedBitmap.width: " + resizedBitmap.width());
            LOGGER.i("resizedBitmap.height: " + resizedBitmap.height());
            return resizedBitmap;
        } else {
            resizeScale = 1f;
            return rgba;
        }
    }

    /**
     * Compares contours by area, so an ascending sort puts the largest last.
     */
    static class CompareSizesByRange implements Comparator<MatOfPoint> {
        @Override
        public int compare(final MatOfPoint lhs, final MatOfPoint rhs) {
            return Double.valueOf(Imgproc.contourArea(lhs)).compareTo(Imgproc.contourArea(rhs));

        }
    }
}
