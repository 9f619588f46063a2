/*
 * Finds star markers in live camera preview frames, reports their positions, and can trigger a
 * full-resolution capture whose picture is cropped to the markers and graded. Each startDetection
 * overload (one for Camera byte buffers, one for ImageReader images) converts a frame to ARGB,
 * scales it into a 100x100 model input, and posts inference to the HandlerThread made by
 * initDetector. The recognised boxes are mapped back to frame coordinates and then to screen
 * coordinates, and handed to the FrameDetectionListener. With auto capture on and the four sorted
 * box centres inside the expected regions, the listener is asked to take a picture, which the
 * handler installed in the constructor decodes, crops and scores. Frames are gated by
 * isProcessingFrame and computingDetection, and the last sorted centres in sortPointList act as a
 * crop fallback for the picture.
 */
package org.ralnevo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.opencv.core.Point;
import org.opencv.pretreatment.BitmapPretreatment;
import org.opencv.pretreatment.ClarityDetection;
import org.opencv.pretreatment.DetectionResult;
import org.opencv.utils.BitmapUtils;
import org.opencv.utils.ImageUtil;
import org.opencv.utils.Logger;
import org.opencv.utils.ScreenUtils;
import org.opencv.utils.SortRectClockwise;

public class TackPictureDetector {

    /**
     * Receives the captured picture as encoded bytes that BitmapFactory can decode; data must not
     * be null.
     */
    public interface TakePictureListener {
        void onPictureTaken(byte[] data);
    }

    /**
     * detectionCoordinates and startTakePicture are called from the inference thread;
     * detectionResult is called from whichever thread invokes onPictureTaken.
     */
    public interface FrameDetectionListener {
        void detectionCoordinates(List<Recognition> results);

        void detectionResult(DetectionResult result);

        void startTakePicture(TakePictureListener takePictureListener);
    }

    private static final Logger LOGGER = new Logger();

    /**
     * True only while the current frame's pixels are being copied; a frame that arrives in that
     * window is dropped at once.
     */
    private boolean isProcessingFrame = false;
    /**
     * Allocated on the first frame and used as the signal to run initTflite, so the preview size
     * and orientation from that frame fix every buffer and matrix afterwards.
     */
    private int[] rgbBytes = null;

    /**
     * Full preview frame in ARGB; croppedBitmap is the cropSize-square model input drawn from it.
     */
    private Bitmap rgbFrameBitmap = null;
    private Bitmap croppedBitmap = null;

    /**
     * frameToScreen maps frame pixels to the fitted view; frameToCrop maps frame pixels to model
     * input, and cropToFrame is its inverse.
     */
    private Matrix frameToScreenTransform;
    private Matrix frameToCropTransform;
    private Matrix cropToFrameTransform;

    private TakePictureListener takePictureListener;
    private FrameDetectionListener listener;

    private Handler handler;
    private HandlerThread handlerThread;

    /**
     * Set once a frame is handed to inference and cleared by the background run after filtering,
     * so new frames are skipped while a model call is in flight.
     */
    private boolean computingDetection = false;
    /**
     * One array per Y, U and V plane, sized on first use by fillBytes and then reused.
     */
    private byte[][] yuvBytes = new byte[3][];

    private Context mContext;

    private Classifier detector;

    private static TackPictureDetector mInstance;
    /**
     * Frame size scaled to fit the screen, set as a side effect of createFrameToScreenTransform
     * and used to map preview points onto the captured picture.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Per-run scratch data: detection boxes in screen coordinates and their centres, both cleared
     * at the start of each background run.
     */
    private List<RectF> screenStarRectFs = new ArrayList<RectF>();
    private ArrayList<Point> screenStarCenterPoint = new ArrayList<>();

    /**
     * Clockwise-sorted centres from the last auto-capture frame that had four detections; the
     * picture handler reads it when its own detection fails.
     */
    private List<Point> sortPointList;
    /**
     * Both lists hold the same Recognition objects, so mapping a location to the screen through
     * mappedRecognitions2 also changes what mappedRecognitions reports; only mappedRecognitions
     * also receives the enclosing "star" box.
     */
    private List<Recognition> mappedRecognitions = new LinkedList<Recognition>();
    private List<Recognition> mappedRecognitions2 = new LinkedList<Recognition>();

    public TackPictureDetector(Context mContext) {
        this.mContext = mContext;
        setTakePictureListener(new TakePictureListener() {
            @Override
            public void onPictureTaken(byte[] data) {
                // The handler runs the whole picture pipeline: decode, rotate, downsample, locate
                // stars, crop, pretreat, then grade.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Matrix matrix = new Matrix();
                // Turns the decoded picture by 90 degrees; the new bitmap's width and height are
                // swapped relative to the decoded one.
                matrix.setRotate(90);
                Bitmap rotate2Bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                // Downsamples through BitmapUtils against a 1920 by 2560 bound, which sets the
                // coordinate space for every box below.
                Bitmap mCompressedBitmap = BitmapUtils.decodeSampledBitmap(rotate2Bitmap, 1920, 2560);

                long dateTime = SystemClock.uptimeMillis();
                // Timed separately so the star search time can be stored on the result.
                List<RectF> rectFList = PentagramDetector.getInstance().startDetection(mCompressedBitmap);
                long lastProcessingTimeMs = SystemClock.uptimeMillis() - dateTime;
                LOGGER.i("last Processing Time Ms: " + lastProcessingTimeMs);

                LOGGER.i("rectFList.size(): " + rectFList.size());
                RectF outsideRectF;

                // With three or four boxes, the crop is their union, e.g. boxes (10,20,50,60) and
                // (300,40,340,80) give (10,20,340,80).
                if (rectFList.size() == 4 || rectFList.size() == 3) {
                    // Left and top start at the largest float and right and bottom start at 0.
                    // Each box can only widen the result.
                    float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = 0, bottom = 0;
                    for (RectF rectF : rectFList) {
                        if (rectF.left < left) {
                            left = rectF.left;
                        }
                        if (rectF.top < top) {
                            top = rectF.top;
                        }
                        if (rectF.right > right) {
                            right = rectF.right;
                        }
                        if (rectF.bottom > bottom) {
                            bottom = rectF.bottom;
                        }
                    }
                    outsideRectF = new RectF(left, top, right, bottom);
                } else {
                    LOGGER.i("base bitmap processing failed!");
                    // Fall back to the star positions seen in the preview, mapped onto the picture
                    Matrix frame2ScreenTransform = ImageUtil.getTransformationMatrix
                            (viewWidth, viewHeight, mCompressedBitmap.getWidth(), mCompressedBitmap.getHeight(), 0, false);
                    // Relies on sortPointList having been set by a preview frame before this
                    // capture was triggered.
                    outsideRectF = getPictureMaxRectF(sortPointList);
                    frame2ScreenTransform.mapRect(outsideRectF);
                }

                LOGGER.i("outsideRectF: " + outsideRectF);

                // The float rectangle is truncated to ints; Bitmap.createBitmap throws
                // IllegalArgumentException if it reaches outside the bitmap or has zero width or
                // height.
                Bitmap pretreatmentBitmap = Bitmap.createBitmap(
                        mCompressedBitmap,
                        (int) outsideRectF.left,
                        (int) outsideRectF.top,
                        (int) outsideRectF.width(),
                        (int) outsideRectF.height());

                DetectionResult detectionResult = BitmapPretreatment.getInstance(mContext.getApplicationContext())
                        .imagePretreatment(pretreatmentBitmap, true);

                detectionResult.setProcessingTimeMs(lastProcessingTimeMs);

                // Codes are checked in order: 18 when no QR text was read, else 20 when no bitmap
                // came back, else 19 when the bitmap fails the clarity check, else 17.
                if (TextUtils.isEmpty(detectionResult.getQrCode())) {
                    detectionResult.setCode(18);
                } else if (detectionResult.getBitmap() == null) {
                    detectionResult.setCode(20);
                } else {
                    if (!ClarityDetection.isClarity(detectionResult.getBitmap())) {
                        detectionResult.setCode(19);
                    } else {
                        detectionResult.setCode(17);
                    }
                }

                // listener must already be set; this call has no null check.
                listener.detectionResult(detectionResult);
            }
        });
    }

    /**
     * Posts only while a handler exists, that is after initDetector and before cancelDetection;
     * otherwise the runnable is silently skipped.
     */
    private synchronized void runInBackground(final Runnable r) {
        if (handler != null) {
            handler.post(r);
        }
    }

    /**
     * The thread is created only once, so repeated calls reuse it; clearing computingDetection
     * lets frames through again if an earlier run was cut short by cancelDetection.
     */
    public void initDetector() {
        LOGGER.i("init TackPictureDetector");
        if (handlerThread == null) {
            LOGGER.i("create HandlerThread");
            handlerThread = new HandlerThread("inference");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        computingDetection = false;
    }

    /**
     * quitSafely lets messages already due run to completion and join waits for the thread to end;
     * handler is nulled so later posts are skipped. If join is interrupted the fields stay set.
     */
    public void cancelDetection() {
        if (handlerThread != null) {
            handlerThread.quitSafely();
            try {
                handlerThread.join();
                handlerThread = null;
                handler = null;
            } catch (final InterruptedException e) {
                LOGGER.e(e, "Exception!");
            }
        }
    }

    /**
     * originalLuminance is the camera's preview callback buffer in semi-planar YUV; it is handed
     * back with addCallbackBuffer when its pixels are copied or when inference is busy.
     */
    public void startDetection(
            final byte[] originalLuminance,
            Camera camera,
            int previewWidth,
            int previewHeight,
            Integer sensorOrientation,
            final ArrayList<RectF> starRects,
            boolean isAutoTackPicture) {
        LOGGER.w("startDetection");
        if (isProcessingFrame) {
            LOGGER.w("Dropping frame!");
            return;
        }

        // First frame only: allocate the pixel array and build the model, bitmaps and matrices for
        // this preview size.
        if (rgbBytes == null) {
            rgbBytes = new int[previewWidth * previewHeight];
            initTflite(previewWidth, previewHeight, sensorOrientation);
        }
        isProcessingFrame = true;

        // Inference is still running, so return the buffer to the camera and drop this frame.
        if (computingDetection) {
            camera.addCallbackBuffer(originalLuminance);
            isProcessingFrame = false;
            return;
        }
        computingDetection = true;

        LOGGER.i("Preparing image for detection in bg thread.");

        ImageUtil.convertYUV420SPToARGB8888(originalLuminance, previewWidth, previewHeight, rgbBytes);

        rgbFrameBitmap.setPixels(rgbBytes, 0, previewWidth, 0, 0, previewWidth, previewHeight);
        // The buffer goes back to the camera as soon as its pixels are in rgbFrameBitmap, before
        // inference, so the camera can keep filling it.
        camera.addCallbackBuffer(originalLuminance);
        isProcessingFrame = false;

        // Scaling into the model input happens on the calling thread; only the model call and the
        // mapping run in the background.
        Canvas canvas = new Canvas(croppedBitmap);
        canvas.drawBitmap(rgbFrameBitmap, frameToCropTransform, null);

        runInBackground(
                new Runnable() {
                    @Override
                    public void run() {

                        // The lists are fields reused by every run, so they are emptied before new
                        // results are added.
                        screenStarRectFs.clear();
                        screenStarCenterPoint.clear();
                        mappedRecognitions.clear();
                        mappedRecognitions2.clear();

                        long dateTime = SystemClock.uptimeMillis();
                        final List<Recognition> results = detector.recognizeImage(croppedBitmap);
                        long lastProcessingTimeMs = SystemClock.uptimeMillis() - dateTime;
                        LOGGER.i("last Processing Time Ms: " + lastProcessingTimeMs);

                        for (final Recognition result : results) {
                            LOGGER.i("result: " + result.toString());
                            final RectF location = result.getLocation();
                            // Keeps detections with a non-empty box and a confidence between 0.2
                            // and 1.0 inclusive.
                            if (location != null
                                    && !location.isEmpty()
                                    && result.getConfidence() >= 0.2f
                                    && result.getConfidence() <= 1.0f) {
                                // mapRect rewrites location in place to frame pixels. The size
                                // test compares both width and height with previewWidth / 4 in
                                // integer division, e.g. 1280 gives 320, so a 300x310 box is kept
                                // and a 330-wide box is dropped.
                                cropToFrameTransform.mapRect(location);
                                if (location.width() < previewWidth / 4
                                        && location.height() < previewWidth / 4) {
                                    result.setLocation(location);
                                    mappedRecognitions.add(result);
                                    mappedRecognitions2.add(result);
                                }
                            }
                        }
                        // Cleared before the screen mapping, so the next frame can start
                        // converting while this run finishes.
                        computingDetection = false;

                        for (Recognition result : mappedRecognitions2) {
                            RectF location = result.getLocation();
                            // Mapped in place, so the same Recognition in mappedRecognitions now
                            // carries screen coordinates too.
                            frameToScreenTransform.mapRect(location);
                            LOGGER.i("frameToScreenTransform location: " + location.toString());
                            screenStarRectFs.add(location);
                        }

                        // Only with exactly four stars is their union added as an extra "star"
                        // result with confidence 1.0 for the listener to draw.
                        if (screenStarRectFs.size() == 4) {
                            float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = 0, bottom = 0;
                            for (RectF rectF : screenStarRectFs) {
                                if (rectF.left < left) {
                                    left = rectF.left;
                                }
                                if (rectF.top < top) {
                                    top = rectF.top;
                                }
                                if (rectF.right > right) {
                                    right = rectF.right;
                                }
                                if (rectF.bottom > bottom) {
                                    bottom = rectF.bottom;
                                }
                            }
                            RectF screenStarRecF = new RectF(left, top, right, bottom);
                            LOGGER.i("starCenterRect: " + screenStarRecF.toString());
                            Recognition recognition = new Recognition("0", "star", 1.0f, screenStarRecF);
                            mappedRecognitions.add(recognition);
                        }

                        // With no listener, nothing is reported and auto capture is skipped.
                        if (listener == null) {
                            return;
                        }

                        listener.detectionCoordinates(mappedRecognitions);

                        if (isAutoTackPicture) {
                            for (RectF rectF : screenStarRectFs) {
                                screenStarCenterPoint.add(new Point(rectF.centerX(), rectF.centerY()));
                            }

                            if (screenStarCenterPoint.size() == 4) {
                                // Capture is considered only with four centres; isUprightBitmap2
                                // then needs at least two entries in starRects.
                                sortPointList = SortRectClockwise.sortPointClockwise(screenStarCenterPoint);

                                if (isUprightBitmap2(sortPointList, starRects)) {
                                    LOGGER.i("take Picture");
                                    listener.startTakePicture(takePictureListener);
                                }
                            }

                        }

                    }
                });
    }

    /**
     * The same pipeline as the Camera overload, fed from an ImageReader whose YUV planes may be
     * padded and interleaved, so strides are passed to the converter.
     */
    public void startDetection(ImageReader reader,
                                 int previewWidth,
                                 int previewHeight,
                                 Integer sensorOrientation,
                                 final ArrayList<RectF> starRects,
                                 boolean isAutoTackPicture) {
        LOGGER.w("startDetection");
        LOGGER.i("startDetection onImageAvailable()");
        // A zero size would give an empty pixel array and a degenerate matrix, so such calls
        // return before touching the reader.
        if (previewWidth == 0 || previewHeight == 0) {
            return;
        }

        if (rgbBytes == null) {
            rgbBytes = new int[previewWidth * previewHeight];
            initTflite(previewWidth, previewHeight, sensorOrientation);
        }
        try {
            // acquireLatestImage discards older queued images, so only the newest frame is
            // considered.
            final Image image = reader.acquireLatestImage();
            if (image == null){
                LOGGER.w("image == null");
                return;
            }
            LOGGER.w("isProcessingFrame: " + isProcessingFrame);
            if (isProcessingFrame) {
                LOGGER.w("isProcessingFrame == true");
                // Every path that drops a frame closes its Image so the reader does not run out of
                // buffers.
                image.close();
                return;
            }

            isProcessingFrame = true;
            final Image.Plane[] planes = image.getPlanes();
            // Planes are copied before the busy check, so a frame later skipped for running
            // inference has still been read.
            fillBytes(planes, yuvBytes);
            // Row strides can exceed the width and chroma samples can be interleaved, so both
            // strides go to the converter.
            final int yRowStride = planes[0].getRowStride();
            final int uvRowStride = planes[1].getRowStride();
            final int uvPixelStride = planes[1].getPixelStride();

            LOGGER.w("computingDetection: " + computingDetection);
            if (computingDetection) {
                image.close();
                isProcessingFrame = false;
                return;
            }
            computingDetection = true;

            ImageUtil.convertYUV420ToARGB8888(
                    yuvBytes[0],
                    yuvBytes[1],
                    yuvBytes[2],
                    previewWidth,
                    previewHeight,
                    yRowStride,
                    uvRowStride,
                    uvPixelStride,
                    rgbBytes);

            rgbFrameBitmap.setPixels(rgbBytes, 0, previewWidth, 0, 0, previewWidth, previewHeight);
            image.close();
            isProcessingFrame = false;

            Canvas canvas = new Canvas(croppedBitmap);
            canvas.drawBitmap(rgbFrameBitmap, frameToCropTransform, null);

            runInBackground(
                    new Runnable() {
                        @Override
                        public void run() {

                            screenStarRectFs.clear();
                            screenStarCenterPoint.clear();
                            mappedRecognitions.clear();
                            mappedRecognitions2.clear();

                            long dateTime = SystemClock.uptimeMillis();
                            final List<Recognition> results = detector.recognizeImage(croppedBitmap);
                            long lastProcessingTimeMs = SystemClock.uptimeMillis() - dateTime;
                            LOGGER.i("last Processing Time Ms: " + lastProcessingTimeMs);

                            // Same filtering and frame mapping as the Camera overload: confidence
                            // between 0.2 and 1.0 and both sides below a quarter of previewWidth.
                            for (final Recognition result : results) {
                                LOGGER.i("result: " + result.toString());
                                final RectF location = result.getLocation();
                                if (location != null
                                        && !location.isEmpty()
                                        && result.getConfidence() >= 0.2f
                                        && result.getConfidence() <= 1.0f) {
                                    cropToFrameTransform.mapRect(location);
                                    if (location.width() < previewWidth / 4
                                            && location.height() < previewWidth / 4) {
                                        result.setLocation(location);
                                        mappedRecognitions.add(result);
                                        mappedRecognitions2.add(result);
                                    }
                                }
                            }
                            computingDetection = false;

                            // Mapping in place here again moves the shared objects in
                            // mappedRecognitions to screen coordinates.
                            for (Recognition result : mappedRecognitions2) {
                                RectF location = result.getLocation();
                                frameToScreenTransform.mapRect(location);
                                LOGGER.i("frameToScreenTransform location: " + location.toString());
                                screenStarRectFs.add(location);
                            }

                            // Four boxes add the enclosing "star" result, as in the Camera
                            // overload.
                            if (screenStarRectFs.size() == 4) {
                                float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = 0, bottom = 0;
                                for (RectF rectF : screenStarRectFs) {
                                    if (rectF.left < left) {
                                        left = rectF.left;
                                    }
                                    if (rectF.top < top) {
                                        top = rectF.top;
                                    }
                                    if (rectF.right > right) {
                                        right = rectF.right;
                                    }
                                    if (rectF.bottom > bottom) {
                                        bottom = rectF.bottom;
                                    }
                                }
                                RectF screenStarRecF = new RectF(left, top, right, bottom);
                                LOGGER.i("starCenterRect: " + screenStarRecF.toString());
                                Recognition recognition = new Recognition("0", "star", 1.0f, screenStarRecF);
                                mappedRecognitions.add(recognition);
                            }

                            if (listener == null) {
                                return;
                            }

                            listener.detectionCoordinates(mappedRecognitions);

                            // Auto capture follows the same four-centre and region test as the
                            // Camera overload.
                            if (isAutoTackPicture) {
                                for (RectF rectF : screenStarRectFs) {
                                    screenStarCenterPoint.add(new Point(rectF.centerX(), rectF.centerY()));
                                }

                                if (screenStarCenterPoint.size() == 4) {
                                    sortPointList = SortRectClockwise.sortPointClockwise(screenStarCenterPoint);

                                    if (isUprightBitmap2(sortPointList, starRects)) {
                                        LOGGER.i("take Picture");
                                        listener.startTakePicture(takePictureListener);
                                    }

                                }

                            }

                        }
                    });
        } catch (final Exception e) {
            // Any exception while reading or converting is logged and the frame is abandoned;
            // isProcessingFrame and computingDetection keep whatever values they had.
            LOGGER.e(e, "Exception!");
            return;
        }

    }

    /**
     * Each array keeps the size of its plane's capacity at the first call; ByteBuffer.get(byte[])
     * throws BufferUnderflowException if a later plane has fewer remaining bytes than that.
     */
    protected void fillBytes(final Image.Plane[] planes, final byte[][] yuvBytes) {
        for (int i = 0; i < planes.length; ++i) {
            final ByteBuffer buffer = planes[i].getBuffer();
            if (yuvBytes[i] == null) {
                LOGGER.d("Initializing buffer %d at size %d", i, buffer.capacity());
                yuvBytes[i] = new byte[buffer.capacity()];
            }
            buffer.get(yuvBytes[i]);
        }
    }

    /**
     * cropSize is the square input size given to the model and to croppedBitmap; the model is
     * loaded from assets with one thread, and a load failure is only logged, leaving detector
     * unset.
     */
    private void initTflite(int width, int height, Integer orientation) {

        int cropSize = 100;
        try {
            detector =
                    TFLiteDetectionAPIModel.create(
                            mContext.getAssets(),
                            "ssd_model_01.tflite",
                            "file:///android_asset/labelmap.txt",
                            cropSize, false);

            detector.setNumThreads(1);
        } catch (final IOException e) {
            e.printStackTrace();
            LOGGER.e(e, "Exception initializing classifier!");
        }


        LOGGER.i("Camera orientation relative to screen canvas: %d", orientation);

        rgbFrameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        croppedBitmap = Bitmap.createBitmap(cropSize, cropSize, Bitmap.Config.ARGB_8888);

        // Built from the frame size and sensor orientation, so crop coordinates are rotated as
        // well as scaled.
        frameToCropTransform =
                ImageUtil.getTransformationMatrix(
                        width, height,
                        cropSize, cropSize,
                        orientation, false);

        cropToFrameTransform = new Matrix();
        // The inverse maps model-space boxes back to frame pixels; it must be made after
        // frameToCropTransform exists.
        frameToCropTransform.invert(cropToFrameTransform);

        // Also sets viewWidth and viewHeight.
        frameToScreenTransform = createFrameToScreenTransform(width, height, orientation);

    }

    /**
     * For orientations of 90 or 270 the frame's sides are swapped before fitting. Example: a
     * 1280x960 frame at 90 on a 1080x2160 screen gives factors 960 and 1280, scale min(2160/1280,
     * 1080/960) = 1.125, so the view is 1080x1440.
     */
    private Matrix createFrameToScreenTransform(int frameWidth, int frameHeight, Integer orientation) {
        boolean isRotationTransposed = orientation % 180 == 90;

        Matrix frameToScreenTransform;
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        int screenHeight = ScreenUtils.getScreenHeight(mContext);
        int widthScaleFactor = isRotationTransposed ? frameHeight : frameWidth;
        int heightScaleFactor = isRotationTransposed ? frameWidth : frameHeight;

        // Taking the smaller ratio fits the whole rotated frame inside the screen without
        // cropping.
        final float scaleFactor = Math
                .min(
                        (float) screenHeight / heightScaleFactor,
                        (float) screenWidth / widthScaleFactor
                );

        viewWidth = (int) (widthScaleFactor * scaleFactor);
        viewHeight = (int) (heightScaleFactor * scaleFactor);

        LOGGER.i("screenWidth: " + viewWidth);
        LOGGER.i("screenHeight: " + viewHeight);

        int chopWidth = viewWidth;
        int chopHeight = viewHeight;

        frameToScreenTransform = ImageUtil.getTransformationMatrix(
                frameWidth,
                frameHeight,
                chopWidth,
                chopHeight,
                orientation,
                false);
        return frameToScreenTransform;
    }

    /**
     * True only if points 0 and 1 both lie in starRects[0] and points 2 and 3 both lie in
     * starRects[1]; in the corner order getPictureMaxRectF assumes, that places the top pair in
     * the first region and the bottom pair in the second.
     */
    private boolean isUprightBitmap2(List<Point> sortPointList, ArrayList<RectF> starRects) {
        return starRects.get(0).contains((float) sortPointList.get(0).x, (float) sortPointList.get(0).y)
                && starRects.get(0).contains((float) sortPointList.get(1).x, (float) sortPointList.get(1).y)
                && starRects.get(1).contains((float) sortPointList.get(2).x, (float) sortPointList.get(2).y)
                && starRects.get(1).contains((float) sortPointList.get(3).x, (float) sortPointList.get(3).y);
    }

    /**
     * Reads points 0 and 3 as the left pair, 0 and 1 as the top, 1 and 2 as the right and 2 and 3
     * as the bottom. Example: (100,200), (500,190), (510,700), (90,710) give left 90, top 190,
     * right 510, bottom 710.
     */
    private RectF getPictureMaxRectF(List<Point> sortPointList) {
        double left = sortPointList.get(0).x < sortPointList.get(3).x ? sortPointList.get(0).x : sortPointList.get(3).x;
        double top = sortPointList.get(0).y < sortPointList.get(1).y ? sortPointList.get(0).y : sortPointList.get(1).y;
        double right = sortPointList.get(1).x > sortPointList.get(2).x ? sortPointList.get(1).x : sortPointList.get(2).x;
        double bottom = sortPointList.get(2).y > sortPointList.get(3).y ? sortPointList.get(2).y : sortPointList.get(3).y;

        return new RectF((float) left, (float) top, (float) right, (float) bottom);
    }

    /**
     * Must be set before a capture completes, since the picture handler calls it without a null
     * check.
     */
    public void setFrameDetectionListener(FrameDetectionListener frameDetectionListener) {
        listener = frameDetectionListener;
    }

    /**
     * Called only from the constructor, which installs the picture handler.
     */
    private void setTakePictureListener(TakePictureListener takePictureListener) {
        this.takePictureListener = takePictureListener;
    }


}
