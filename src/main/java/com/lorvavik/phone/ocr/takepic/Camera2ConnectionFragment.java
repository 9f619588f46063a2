/*
 * Opens one camera2 device and keeps a capture session that streams to the preview TextureView and
 * a preview ImageReader, and that sends single still captures to a second ImageReader. onResume
 * starts a background HandlerThread and opens the camera once the texture surface exists. The
 * device state callback then builds the session, and the session's configuration starts the
 * repeating preview. Camera callbacks and image listeners run on that thread. onPause closes the
 * session, device and readers before quitting the thread, and cameraWanted, guarded by cameraLock,
 * makes a device that finishes opening after that point close again at once.
 */
package com.lorvavik.phone.ocr.takepic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lorvavik.phone.ocr.R;
import com.lorvavik.phone.ocr.view.AutoFitTextureView;

import java.util.Arrays;

/**
 * The camera2 twin of CameraConnectionFragment: shows the preview of camera cameraId, hands each
 * preview frame (YUV, at most 1280 wide) to previewListener and each taken picture (YUV, the
 * largest 4:3 size) to tackListener, and tells callback both sizes once chosen.
 */
public class Camera2ConnectionFragment extends Fragment {
    private final ConnectionCallback callback;
    private final ImageReader.OnImageAvailableListener previewListener;
    private final ImageReader.OnImageAvailableListener tackListener;
    private final String cameraId;
    private AutoFitTextureView textureView;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private CaptureRequest.Builder previewRequestBuilder;
    private ImageReader previewReader;
    private ImageReader tackReader;
    /**
     * This lock guards cameraWanted, which onOpened checks on the background thread and
     * closeCamera clears from onPause.
     */
    private final Object cameraLock = new Object();
    private boolean cameraWanted;

    public Camera2ConnectionFragment(ConnectionCallback callback, ImageReader.OnImageAvailableListener previewListener,
                                     ImageReader.OnImageAvailableListener tackListener, String cameraId) {
        this.callback = callback;
        this.previewListener = previewListener;
        this.tackListener = tackListener;
        this.cameraId = cameraId;
    }

    /**
     * Used only when onResume finds the texture not yet available; the texture's first
     * availability then opens the camera.
     */
    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        }
    };

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            synchronized (cameraLock) {
                // openCamera sets this flag and closeCamera clears it, so a device that finishes
                // opening after onPause is closed here instead of being kept.
                if (!cameraWanted) {
                    camera.close();
                    return;
                }
                // Holding the lock means closeCamera either clears the flag first, so the device
                // is closed above, or waits until cameraDevice is set and then closes it.
                cameraDevice = camera;
                createPreviewSession();
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            camera.close();
            // Clearing the reference makes a pending onConfigured return without starting the
            // preview.
            cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_connection, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textureView = view.findViewById(R.id.texture);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The thread must exist before openCamera, because both readers and the device callbacks
        // are given backgroundHandler.
        backgroundThread = new HandlerThread("ImageListener");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        // A texture kept from an earlier resume is already available and will not fire
        // onSurfaceTextureAvailable again, so the camera is opened directly.
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        closeCamera();
        // The camera closes first; quitSafely then lets messages already due on the thread run
        // before it stops.
        backgroundThread.quitSafely();
        backgroundThread = null;
        backgroundHandler = null;
        super.onPause();
    }

    /** The first size of the given ratio (width:height 4:3) not wider than maxWidth, else the first size. */
    private static Size choose(Size[] sizes, int maxWidth) {
        Size best = null;
        for (Size s : sizes) {
            // Keeps the widest exact 4:3 size, with maxWidth 0 meaning no limit. From 1920x1440,
            // 1280x960, 640x480 and 1280x720, maxWidth 1280 picks 1280x960 and 0 picks 1920x1440.
            // 1280x720 fails the ratio test because 1280*3 is 3840 but 720*4 is 2880.
            if (s.getWidth() * 3 == s.getHeight() * 4 && (maxWidth == 0 || s.getWidth() <= maxWidth)
                    && (best == null || s.getWidth() > best.getWidth())) best = s;
        }
        // If no size is 4:3, the first listed size is used whatever its width.
        return best != null ? best : sizes[0];
    }

    @SuppressLint("MissingPermission")
    private void openCamera() {
        CameraManager manager = (CameraManager) requireActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            // The same YUV list serves both readers: the preview is capped at 1280 px wide and the
            // still is uncapped.
            Size previewSize = choose(map.getOutputSizes(ImageFormat.YUV_420_888), 1280);
            Size tackSize = choose(map.getOutputSizes(ImageFormat.YUV_420_888), 0);
            // With maxImages set to 2, at most two frames can be held at once, so listeners must
            // close each acquired Image for new ones to arrive.
            previewReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
            previewReader.setOnImageAvailableListener(previewListener, backgroundHandler);
            tackReader = ImageReader.newInstance(tackSize.getWidth(), tackSize.getHeight(), ImageFormat.YUV_420_888, 2);
            tackReader.setOnImageAvailableListener(tackListener, backgroundHandler);
            // Height is passed as the first argument and width as the second.
            textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
            // A missing sensor orientation is reported as 90 degrees.
            callback.onPreviewSizeChosen(previewSize, tackSize, orientation == null ? 90 : orientation);
            synchronized (cameraLock) {
                // Set before openCamera so that onOpened accepts the device.
                cameraWanted = true;
            }
            manager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (CameraAccessException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void createPreviewSession() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // The texture buffer takes the preview reader's size, so the on-screen preview and the
            // frames given to previewListener share one resolution.
            texture.setDefaultBufferSize(previewReader.getWidth(), previewReader.getHeight());
            Surface surface = new Surface(texture);
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(surface);
            // The repeating preview feeds the screen and previewListener. tackReader is left out,
            // so it receives frames only from takePicture.
            previewRequestBuilder.addTarget(previewReader.getSurface());
            // All three surfaces are listed because a camera2 request can only target surfaces
            // that were configured into its session.
            cameraDevice.createCaptureSession(Arrays.asList(surface, previewReader.getSurface(), tackReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            // The device may have been closed by a disconnect or an error while
                            // the session was being configured.
                            if (cameraDevice == null) return;
                            captureSession = session;
                            // Continuous-picture autofocus is set once on the shared preview
                            // builder, so every later previewAgain keeps it.
                            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                            previewAgain();
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                        }
                    }, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /** Goes back to the live preview after a picture. */
    public void previewAgain() {
        // captureSession is null until onConfigured and after closeCamera, so calls made then do
        // nothing.
        if (captureSession == null) return;
        try {
            // This replaces any running repeating request, which is how flash changes take effect.
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /** Holds the preview on the last frame. */
    public void stopRepeating() {
        if (captureSession == null) return;
        try {
            captureSession.stopRepeating();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /** Takes one picture into the picture reader. */
    public void takePicture() {
        if (captureSession == null) return;
        try {
            // A fresh still-capture request targets only tackReader; its image reaches
            // tackListener on the background thread, and the repeating preview is left running.
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(tackReader.getSurface());
            captureSession.capture(builder.build(), null, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void toggleFlashMode(boolean open) {
        // The builder is null until the device has opened, so a flash change before that is
        // dropped.
        if (previewRequestBuilder == null) return;
        // Torch mode keeps the flash lit during preview. If there is no session yet, previewAgain
        // returns, and onConfigured later issues the request with this setting.
        previewRequestBuilder.set(CaptureRequest.FLASH_MODE, open ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        previewAgain();
    }

    private void closeCamera() {
        synchronized (cameraLock) {
            // The flag is cleared under the lock first, so an onOpened still in flight closes its
            // device instead of storing it.
            cameraWanted = false;
        }
        // Closing goes session, then device, then the readers whose surfaces the session targets.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (previewReader != null) {
            previewReader.close();
            previewReader = null;
        }
        if (tackReader != null) {
            tackReader.close();
            tackReader = null;
        }
    }

    public interface ConnectionCallback {
        void onPreviewSizeChosen(Size size, Size tackSize, int cameraRotation);
    }
}
