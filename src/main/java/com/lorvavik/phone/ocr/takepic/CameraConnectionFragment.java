/*
 * Shows the back camera's live preview in a TextureView using the legacy Camera API and passes
 * preview frames to a caller-supplied PreviewCallback. initCamera opens the camera once a
 * SurfaceTexture exists. onResume calls it directly if the texture is already available, and
 * otherwise installs a listener that calls it later. initCamera picks a 4:3 preview size and sets
 * focus, picture size and exposure. It then queues one frame buffer, starts the preview and
 * reports the chosen size through ConnectionCallback. onPause only stops the preview, while
 * onDestroyView, or a reopen in onResume, releases the camera.
 */
package com.lorvavik.phone.ocr.takepic;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorvavik.phone.ocr.R;
import com.lorvavik.phone.ocr.utils.ImageUtils;
import com.lorvavik.phone.ocr.view.AutoFitTextureView;

import java.io.IOException;
import java.util.List;

/**
 * 处理相机的绑定逻辑
 */
public class CameraConnectionFragment extends Fragment {
  /**
   * Null until initCamera opens the camera, and null again after onDestroyView or an IOException
   * during setup.
   */
  private Camera camera;
  /**
   * Registered as a buffer-based callback, so it receives a frame only while a buffer is queued.
   */
  private Camera.PreviewCallback previewCallback;
  private AutoFitTextureView textureView;
  private ConnectionCallback callback;

  /**
   * The framework uses this no-argument form when it recreates the fragment, and both callbacks
   * then stay null.
   */
  public CameraConnectionFragment() {
  }

  public CameraConnectionFragment(final Camera.PreviewCallback previewCallback,
                                  final ConnectionCallback callback) {
    this.previewCallback = previewCallback;
    this.callback = callback;
  }

  @Override public void onCreate(Bundle savedIntanceState) {
    super.onCreate(savedIntanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_camera_connection, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // onResume reads textureView, so it has to be assigned here, before onResume runs.
    textureView = view.findViewById(R.id.texture);
  }

  /**
   * onResume installs this listener only when the texture is not ready yet, and it opens the
   * camera the first time a surface appears.
   */
  private TextureView.SurfaceTextureListener surfaceTextureListener =
    new TextureView.SurfaceTextureListener() {
      @Override public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                                      int height) {
        initCamera(surface);
      }

      @Override public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                                        int height) {

      }

      @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the view release the SurfaceTexture.
        return true;
      }

      @Override public void onSurfaceTextureUpdated(SurfaceTexture surface) {

      }
    };

  private void initCamera(final SurfaceTexture surface) {
    int cameraId = getCameraId();
    camera = Camera.open(cameraId);
    // Returns without configuring anything if no camera handle came back.
    if (null == camera) return;
    try {
      Camera.Parameters parameters = camera.getParameters();
      List<String> focusModes = parameters.getSupportedFocusModes();
      if (focusModes != null
        && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
      }
      //设置preview尺寸
      List<Camera.Size> preSizes = parameters.getSupportedPreviewSizes();
      // Copies the camera sizes into android.util.Size so that chooseOptimalSize can work with
      // plain Size values.
      Size[] supportedSizes = new Size[preSizes.size()];
      int size_index = 0;
      for (Camera.Size eachSize : preSizes) {
        supportedSizes[size_index++] = new Size(eachSize.width, eachSize.height);
      }
      Size optimalSize = chooseOptimalSize(supportedSizes);
      parameters.setPreviewSize(optimalSize.getWidth(), optimalSize.getHeight());
      //打印支持的fps范围
      List<int[]> fpsList = parameters.getSupportedPreviewFpsRange();
      // Logs both bounds of every supported range, so a range such as 15000 to 30000 produces two
      // log lines.
      for (int[] fps : fpsList) {
        for (int anUnit : fps) {
          Log.e("Fragment", "fps: " + anUnit);
        }
      }
      //设置图片尺寸
      List<Camera.Size> picSizes = parameters.getSupportedPictureSizes();
      // Takes the first 4:3 picture size with at least 4915200 pixels, so 2560x1920 qualifies
      // (2560 × 1920 = 4915200). If no size matches, the default picture size is kept.
      for (Camera.Size eachSize : picSizes) {
        float rate = (float) eachSize.height / eachSize.width;
        if (rate == (float) 3 / 4 && eachSize.width * eachSize.height >= 4915200) {
          parameters.setPictureSize(eachSize.width, eachSize.height);
          break;
        }
      }
      //设置曝光
      parameters.setExposureCompensation((int) Math.floor(parameters.getMaxExposureCompensation() / 3));
      // Rotates the preview by 90 degrees for portrait display.
      camera.setDisplayOrientation(90);
      camera.setParameters(parameters);
      camera.setPreviewTexture(surface);
    } catch (IOException e) {
      camera.release();
      camera = null;
      return;
    }
    camera.setPreviewCallbackWithBuffer(previewCallback);
    Camera.Size s = camera.getParameters().getPreviewSize();
    // Queues a single buffer sized by ImageUtils for the preview. Further frames arrive only after
    // the callback hands a buffer back.
    camera.addCallbackBuffer(new byte[ImageUtils.getYUVByteSize(s.height, s.width)]);
    // Height and width are swapped because the preview is rotated 90 degrees, so a 1440x1080
    // preview is laid out as 1080:1440.
    textureView.setAspectRatio(s.height, s.width);
    camera.startPreview();
    if (null != callback)
      callback.onPreviewSizeChosen(camera.getParameters().getPreviewSize(), camera);
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
  }

  /**
   * If a camera is still open from an earlier resume, it is released before initCamera opens a
   * fresh one.
   */
  @Override public void onResume() {
    super.onResume();
    if (textureView.isAvailable()) {
      if (camera != null) {
        camera.release();
      }
      initCamera(textureView.getSurfaceTexture());
    } else {
      textureView.setSurfaceTextureListener(surfaceTextureListener);
    }
  }

  @Override public void onPause() {
    super.onPause();
    stopCamera();
  }

  /**
   * Stops frame delivery but keeps the camera open.
   */
  protected void stopCamera() {
    if (camera != null) {
      camera.stopPreview();
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    if (camera != null) {
      camera.stopPreview();
      camera.release();
      camera = null;
    }
  }

  //没有后置摄像头时返回-1
  private int getCameraId() {
    int cameraId = -1;
    int numberOfCameras = Camera.getNumberOfCameras();
    Camera.CameraInfo info = new Camera.CameraInfo();
    // The first back-facing camera in index order is chosen.
    for (int i = 0; i < numberOfCameras; i++) {
      Camera.getCameraInfo(i, info);
      if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        cameraId = i;
        break;
      }
    }

    return cameraId;
  }

  /**
   * Returns the first choice whose height-to-width ratio is 0.75, in list order, so 1440x1080
   * matches. If nothing matches, it returns 640x480 without checking it against the choices.
   */
  protected Size chooseOptimalSize(final Size[] choices) {
    for (final Size option : choices) {
      Log.e("CameraFragment", "width=" + option.getWidth() + "height=" + option.getHeight());
      if ((float) option.getHeight() / option.getWidth() == (float) 3 / 4) {
        return option;
      }
    }
    return new Size(640, 480);
  }

  /**
   * Called once the preview has started, with the preview size read back from the camera.
   */
  public interface ConnectionCallback {
    void onPreviewSizeChosen(Camera.Size size, Camera camera);
  }
}
