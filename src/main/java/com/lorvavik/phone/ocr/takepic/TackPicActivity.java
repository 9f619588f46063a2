/*
 * Runs a camera screen that captures paper answer cards page by page. Once the camera permission
 * is granted, it builds the views, picks a rear camera and attaches one of two camera fragments.
 * Each preview frame goes to a detector, which draws tracked boxes on an overlay and can trigger a
 * capture by itself. Captured frames are decoded to a bitmap and passed to a detection call, and
 * the result code either leads to a retake state or to a QR lookup through the presenter. Matching
 * pages are added to the card list shared through the manager singleton, saved to cache and
 * uploaded. The main-thread handler's message 1 brings the live preview back, and
 * safeToTakePicture gates captures.
 */
package com.lorvavik.phone.ocr.takepic;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lorvavik.okaytitlebar.TitleBar;
import com.lorvavik.phone.commons.account.AccountManger;
import com.lorvavik.phone.ocr.Listener.CardsCallBack;
import com.lorvavik.phone.ocr.Listener.UpLoadCardListener;
import com.lorvavik.phone.ocr.R;
import com.lorvavik.phone.ocr.beans.AnswerCard;
import com.lorvavik.phone.ocr.beans.CardEntry;
import com.lorvavik.phone.ocr.utils.ToastUtil;
import com.lorvavik.phone.ocr.view.BorderedText;
import com.lorvavik.phone.ocr.view.CloseTackDialog;
import com.lorvavik.phone.ocr.view.MyTextView;
import com.lorvavik.phone.ocr.view.OverlayView;
import com.lorvavik.phone.ocr.view.RectView;
import com.lorvavik.phone.ocr.view.ScanView;
import com.lorvavik.phone.ocr.view.ViewGiveAndCancelClick;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.opencv.pretreatment.DetectionResult;
import org.opencv.utils.BitmapUtils;
import org.opencv.utils.ImageUtil;
import org.ralnevo.DetectionConfig;
import org.ralnevo.Recognition;
import org.ralnevo.TackPictureDetector;

/**
 * Serves as its own click listener, legacy preview callback, presenter scan listener and upload
 * and card-list callback, so every camera, detector, presenter and manager result ends up in one
 * of the methods below.
 */
public class TackPicActivity extends AppCompatActivity implements Camera.PreviewCallback, View.OnClickListener, TackPresenter.ScanCardListener, UpLoadCardListener, CardsCallBack
{
    private static final int    PERMISSION_CAMERA  = 19;
    private static final int    PERMISSION_STORAGE = 20;
    private ImageView           picture_view;
    private TitleBar            titleBar;
    private ImageView           ivPreview;
    private RelativeLayout      ivTackPic;
    private TextView            tv_reset_tack;
    private ImageView           iFlashLight;
    private RelativeLayout      rlPreview;
    private LinearLayout        rl_bottom_submit;
    private MyTextView          tvPicCount;
    private ImageView           ivPicSubmit;
    private RectView            rect_view;
    /**
     * Holds the two detection strips, one along the top and one along the bottom of the 3:4
     * preview box. They are rebuilt in initCameraViewSpec and handed to the detector with every
     * frame.
     */
    private ArrayList<RectF>    rects;
    /**
     * The full inset frame that rect_view draws over the preview. It has the same insets as the
     * two strips.
     */
    private RectF               dottedLineRect;
    /**
     * Set only by the CameraConnectionFragment callback and null on the other path. Several
     * methods test it, or camera2ConnectionFragment, to decide which camera API to drive.
     */
    public Camera               camera;
    private RelativeLayout      rootView;
    int                         ratioHeight;
    private CameraConnectionFragment             cameraConnectionFragment;
    private Camera2ConnectionFragment            camera2ConnectionFragment;
    private ScanView                             scan_animation_view;
    /**
     * Built on the looper of the thread constructing the activity, so its messages and posted
     * runnables run where the views can be touched. Message 1 restores the live preview: it
     * restarts whichever camera exists, shows the flash and bottom bar, hides the captured picture
     * and resumes the scan animation. Scan results send it with a 1000 ms delay so the captured
     * image stays visible for a moment.
     */
    private Handler                              mHandler               = new Handler(Looper.myLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Message code 1 is the only one handled. Any other code only reaches the superclass.
            if (msg.what == 1)
            {
                if (camera != null)
                    camera.startPreview();
                if (camera2ConnectionFragment != null)
                    camera2ConnectionFragment.previewAgain();

                iFlashLight.setVisibility(View.VISIBLE);
                rl_bottom_submit.setVisibility(View.VISIBLE);
                picture_view.setVisibility(View.GONE);
                if (null != scan_animation_view)
                {
                    scan_animation_view.resume();
                }
            }
        }
    };
    /**
     * Worker handler for decoding and detecting legacy JPEG captures. It is created only by
     * initHandler on the CameraConnectionFragment branch and cleared by stopThread, and a null
     * value makes the legacy capture callback drop its data.
     */
    private Handler                              thHandler;
    private HandlerThread                        handlerThread;
    /**
     * Capture gate, written from camera and detector callbacks and read on the main thread, hence
     * volatile. It is cleared when a capture starts and set again by the still-image listener, the
     * legacy JPEG callback or a 500 ms delayed reset.
     */
    private volatile boolean                     safeToTakePicture      = false;
    private static final float                   TEXT_SIZE_DIP          = 10;
    protected int                                previewWidth           = 0;
    protected int                                previewHeight          = 0;
    private OverlayView                          trackingOverlay;
    private MultiBoxTracker                      tracker;
    public  Integer                              sensorOrientation;
    /**
     * Stays false in the code shown. It is forwarded unchanged to every startDetection call.
     */
    private boolean                              autoTackPicture        = false;
    /**
     * Last detection that returned the success code. Its bitmap is the one saved and attached to
     * the card when the later QR lookup matches.
     */
    private DetectionResult                      CurrentDetectionResult;
    private TackPictureDetector                  tackPictureDetector;
    /**
     * The flash state that the next tap applies. It starts true, so the first tap asks for the
     * torch to turn on.
     */
    private boolean                              isOpen                 = true;
    private String                               cameraId;
    private List<CardEntry>                      allCardEntry;
    private String                               publishId;
    private String                               resId;
    private int                                  count;
    private TackPresenter                        tackPresenter;
    /**
     * Set by chooseCamera before startCameraFragment reads it. True builds
     * CameraConnectionFragment with legacy Camera callbacks, false builds
     * Camera2ConnectionFragment with the ImageReader listeners.
     */
    private boolean                              useCamera2API          = false;
    /**
     * Still-capture size reported by the Camera2 callback. parseImageByte sizes its pixel buffer
     * and bitmap from it, so it has to be set before a still image is decoded.
     */
    private Size                                 tackSize;
    private TackPicTips                          tackPicTips;
    /**
     * Camera2 preview listener. It ignores frames until initFragmentCamera has created
     * trackingOverlay, installs the detector listener on the first frame, then passes the reader
     * with the preview geometry and strips to the detector.
     */
    private ImageReader.OnImageAvailableListener onImageAvailableListener = new ImageReader
            .OnImageAvailableListener()
    {
        @Override
        public void onImageAvailable(ImageReader reader)
        {

            if (trackingOverlay == null)
            {
                return;
            }

            initPreView(null, reader);

            if (tackPictureDetector != null)
                tackPictureDetector.startDetection(reader, previewWidth, previewHeight, sensorOrientation, rects, autoTackPicture);
        }
    };
    /**
     * Camera2 still-capture listener. It reopens the capture gate first, then decodes the image
     * with no detector listener attached.
     */
    private ImageReader.OnImageAvailableListener onImageTackListener      = new ImageReader
            .OnImageAvailableListener()
    {
        @Override
        public void onImageAvailable(ImageReader reader)
        {
            safeToTakePicture = true;
            parseImageByte(null, reader);
        }
    };
    /**
     * Plane buffers reused across frames. fillBytes allocates each one from its plane's buffer
     * capacity the first time and overwrites it afterwards.
     */
    private byte[][]                             yuvBytes               = new byte[3][];

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title feature and fullscreen flags are applied before setContentView, because
        // window features must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_tack_pic);
        // Detection is set up here, before any frame can arrive. Views, listeners and the camera
        // wait until the camera permission is confirmed.
        DetectionConfig.initDetection(getApplicationContext());
        requestSystemPermiss();
    }

    private void initView()
    {
        // Registers this activity for card-list callbacks from the manager. onDestroy removes it
        // again.
        TackAllCardsManager.getInstance().putCallback(this);
        titleBar = findViewById(R.id.titleBar);
        ivPreview = findViewById(R.id.iv_preview);
        ivTackPic = findViewById(R.id.iv_tack_pic);
        tv_reset_tack = findViewById(R.id.tv_reset_tack);
        iFlashLight = findViewById(R.id.iv_flash_light);
        rlPreview = findViewById(R.id.rl_preview);
        rl_bottom_submit = findViewById(R.id.rl_bottom_submit);
        tvPicCount = findViewById(R.id.tv_pic_count);
        ivPicSubmit = findViewById(R.id.iv_pic_submit);
        rootView = findViewById(R.id.rootView);

        // Count, publishId and resId are read only when a "count" extra is present. Otherwise they
        // keep their defaults, and the title is left as it is.
        if (getIntent() != null && getIntent().hasExtra("count"))
        {
            count = getIntent().getIntExtra("count", 0);
            publishId = getIntent().getStringExtra("publishId");
            resId = getIntent().getStringExtra("resId");
            // Initial title shows the first card at zero of count pages. showNewCards reuses the
            // same text when the list is empty.
            titleBar.setNavigationTitle("第1份答题卡"+"(0"+"/" + count + ")");
        }

        TextView tvTitle = titleBar.findViewById(R.id.titleBarCenterContainer);
        tvTitle.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    /**
     * Wires every control and ends by calling initData. Camera choice and list loading therefore
     * happen only after the permission check passes, and before startCameraFragment.
     */
    private void initListener()
    {
        titleBar.setNavigationClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDialog();
            }
        });
        ivTackPic.setOnClickListener(this);
        tv_reset_tack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reStartPreview();
            }
        });
        iFlashLight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The current isOpen value is applied before it flips. After the flip, false means
                // the torch was just requested on, so the coloured icon is shown, and true shows
                // the gray one.
                changeFlashLight(isOpen);
                isOpen = !isOpen;
                if (!isOpen)
                {
                    iFlashLight.setImageResource(R.drawable.flash_light);
                }
                else
                {
                    iFlashLight.setImageResource(R.drawable.flash_light_gray);
                }
            }
        });

        ivPreview.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the commit screen for the same publish and resource ids, so the captured
                // pages can be reviewed there.
                TackPicCommitActivity.Companion.startTackPicCommitActivity(TackPicActivity.this,publishId,resId);
            }
        });

        ivPicSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(tackPresenter != null)
                {
                    // Hands the whole shared card list to the presenter for submission. Its
                    // outcome comes back through the upload callbacks.
                    tackPresenter.startUpLoadAnswerCard(allCardEntry);
                }
            }
        });
        initData();
    }

    /**
     * Restarts the preview for the retake button. The legacy camera wins when both exist, and
     * unlike message 1 this also hides the retake button itself.
     */
    private void reStartPreview()
    {
        if (camera != null)
            camera.startPreview();
        else if (camera2ConnectionFragment != null)
            camera2ConnectionFragment.previewAgain();
        iFlashLight.setVisibility(View.VISIBLE);
        tv_reset_tack.setVisibility(View.GONE);
        picture_view.setVisibility(View.GONE);
        rl_bottom_submit.setVisibility(View.VISIBLE);
        if (null != scan_animation_view)
        {
            scan_animation_view.resume();
        }
    }

    private void initData()
    {
        // chooseCamera sets useCamera2API as a side effect, which startCameraFragment reads right
        // after initListener returns.
        cameraId = chooseCamera();
        // The activity and the manager share this list, so entries added in saveTackPic are
        // visible through the manager too.
        allCardEntry = TackAllCardsManager.getInstance().getCardEntryList();
        tackPresenter = new TackPresenter(this);
        // Converts screen rotation into a frame orientation for the detector and tracker. Portrait
        // (0) gives 90, ROTATION_90 gives 0 and ROTATION_270 gives -180.
        sensorOrientation = 90 - getScreenOrientation();
    }

    /**
     * Computes the largest 3:4 box that fits between the title bar and the bottom bar, builds the
     * detection strips inside it and resizes the fragment container to it. It reads measured
     * sizes, so it only runs from the delayed callbacks in startCameraFragment.
     */
    private void initCameraViewSpec()
    {
        float viewWidth = rootView.getMeasuredWidth();

        int padding = (int) Math.ceil(20 * getResources().getDisplayMetrics().density);
        // Available height is the root height minus a 20 dp padding, the bottom bar and the title
        // bar. For example, a 2000 px root at density 3 with a 200 px bar and a 150 px title
        // leaves 2000-60-200-150 = 1590.
        float viewHeight = (float) (rootView.getMeasuredHeight()-padding) - rl_bottom_submit.getMeasuredHeight()-titleBar.getMeasuredHeight();

        int ratioWidth;

        // Narrower than 3:4 means width is the limit, and the height becomes width/0.75. For
        // example 1080/1590 = 0.68 gives 1080x1440, while 1200 wide by 1400 high gives 0.857 and
        // so 1050x1400, limited by height.
        if (viewWidth / viewHeight < 0.75)
        {
            ratioWidth = (int) viewWidth;
            ratioHeight = (int) (viewWidth / 0.75);
        }
        else
        {
            ratioHeight = (int) viewHeight;
            ratioWidth = (int) (viewHeight * 3 / 4);
        }

        // Strip height comes from the root width, not the box width. A 1080 px root gives 216 px
        // strips: the top one spans inset to 216 and the bottom one spans ratioHeight-216 to
        // ratioHeight-inset.
        int h = (int) (viewWidth / 5);
        int inset = getResources().getDimensionPixelSize(R.dimen.dp_15);
        rects = new ArrayList<>();
        RectF rect1 = new RectF(inset, inset, ratioWidth - inset, h);
        RectF rect2 = new RectF(inset, ratioHeight - h, ratioWidth - inset, ratioHeight - inset);
        rects.add(rect1);
        rects.add(rect2);
        dottedLineRect = new RectF(inset, inset, ratioWidth - inset, ratioHeight - inset);

        // Sizing the container to the same box keeps the preview fragment, rect_view and the
        // overlay in the coordinate space the strips were built in.
        RelativeLayout tackView = findViewById(R.id.container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tackView.getLayoutParams();
        params.width = ratioWidth;
        params.height = ratioHeight;
        tackView.setLayoutParams(params);
    }

    /**
     * Handles the capture button only. The Camera2 fragment is preferred when present, and both
     * branches need the gate to be open.
     */
    @Override
    public void onClick(View view)
    {
        if (view.getId() != R.id.tv_manual && view.getId() == R.id.iv_tack_pic)
        {
            if (camera2ConnectionFragment != null && safeToTakePicture)
            {
                // The gate is closed before capturing, so further taps are ignored until a
                // listener or the delayed reset reopens it.
                safeToTakePicture = false;
                camera2ConnectionFragment.takePicture();
            }
            else if (camera != null && safeToTakePicture)
            {
                safeToTakePicture = false;
                // The shutter and raw callbacks are empty, and only the third callback, which
                // receives the JPEG bytes, does any work.
                camera.takePicture(new Camera.ShutterCallback()
                {
                    @Override
                    public void onShutter()
                    {

                    }
                }, new Camera.PictureCallback()
                {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera)
                    {

                    }
                }, new Camera.PictureCallback()
                {
                    @Override
                    public void onPictureTaken(final byte[] data, Camera camera)
                    {

                        // Without a worker handler the JPEG is dropped and nothing is decoded.
                        if (thHandler == null)
                        {
                            return;
                        }
                        thHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Decoding and detection run on the worker thread. The 34 is
                                // passed to bitmapDetection unchanged.
                                final DetectionResult rs = DetectionConfig.
                                        bitmapDetection(34,
                                                BitmapFactory.decodeByteArray(data, 0, data.length));
                                // parseData touches views, so it is posted back to the main-thread
                                // handler.
                                mHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        parseData(rs);
                                    }
                                });
                                // The gate reopens 500 ms after detection finishes on the worker,
                                // which spaces out manual captures on the legacy path.
                                mHandler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        safeToTakePicture = true;
                                    }
                                }, 500);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Ignores a null result. When the result carries a bitmap, it shows that bitmap full size and
     * hides the bottom bar, then lets parseDetection act on the code.
     */
    private void parseData(DetectionResult rs)
    {
        if (rs == null)
            return;
        if (rs.getBitmap() != null)
        {
            picture_view.setVisibility(View.VISIBLE);
            rl_bottom_submit.setVisibility(View.GONE);
            loadImage(picture_view, rs.getBitmap());
        }
        parseDetection(rs);
    }

    /**
     * Creates the worker thread only once. Later calls keep the running thread and its handler.
     */
    private void initHandler()
    {
        if (handlerThread == null)
        {
            handlerThread = new HandlerThread("加载识别图片线程");
            handlerThread.start();
            thHandler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * quitSafely lets already-posted work finish, and join blocks until the thread ends. Clearing
     * both fields afterwards makes any later legacy capture callback drop its data.
     */
    private void stopThread()
    {
        if (handlerThread != null)
        {
            handlerThread.quitSafely();
            try
            {
                handlerThread.join();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            handlerThread = null;
            thHandler = null;
        }
    }

    /**
     * Attaches the camera fragment chosen by useCamera2API into R.id.container. Each preview-size
     * callback stores the sizes, then posts layout and overlay setup 300 ms later on the main
     * handler.
     */
    public void startCameraFragment()
    {
        if (useCamera2API)
        {
            cameraConnectionFragment = new CameraConnectionFragment(this, new CameraConnectionFragment.ConnectionCallback()
            {

                @Override
                public void onPreviewSizeChosen(final Camera.Size size, final Camera camera)
                {
                    // These preview dimensions feed the tracker and every startDetection call.
                    previewHeight = size.height;
                    previewWidth = size.width;
                    TackPicActivity.this.camera = camera;
                    mHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            initCameraViewSpec();
                            initFragmentCamera();
                        }
                    }, 300);

                }
            });

            getSupportFragmentManager().beginTransaction().replace(R.id.container, cameraConnectionFragment).commit();
            // The worker thread is started only on this branch, because only legacy JPEG captures
            // are processed on it.
            initHandler();
        }
        else
        {
            // The Camera2 fragment gets both ImageReader listeners and the cameraId picked by
            // chooseCamera. tackSize is stored from its callback for later still decoding.
            camera2ConnectionFragment = new Camera2ConnectionFragment(new Camera2ConnectionFragment.ConnectionCallback()
            {
                @Override
                public void onPreviewSizeChosen(Size size,Size tackSize, int cameraRotation)
                {
                    previewHeight = size.getHeight();
                    previewWidth = size.getWidth();
                    TackPicActivity.this.tackSize = tackSize;
                    mHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            initCameraViewSpec();
                            initFragmentCamera();
                        }
                    }, 300);
                }
            }, onImageAvailableListener, onImageTackListener,cameraId);

            getSupportFragmentManager().beginTransaction().replace(R.id.container, camera2ConnectionFragment).commit();
        }
    }

    /**
     * The null check on rect_view makes this one-time setup, even if a preview-size callback fires
     * again. Opening the gate here enables the first capture, and assigning trackingOverlay is
     * what lets the frame listeners start handing frames to the detector.
     */
    public void initFragmentCamera()
    {
        if (rect_view == null)
        {
            iFlashLight.setVisibility(View.VISIBLE);
            rect_view = findViewById(R.id.rect_view);
            rect_view.drawRect(dottedLineRect);
            picture_view = findViewById(R.id.picture_view);
            safeToTakePicture = true;
            final int textSizePx = getResources().getDimensionPixelSize(R.dimen.sp_10);
            BorderedText borderedText = new BorderedText(textSizePx);
            borderedText.setTypeface(Typeface.MONOSPACE);
            trackingOverlay = findViewById(R.id.tracking_overlay);
            tracker = new MultiBoxTracker(this);
            // The tracker maps detector coordinates using the preview size and orientation, so
            // those must already hold the callback's values.
            tracker.setFrameConfiguration(previewWidth, previewHeight, sensorOrientation);

            // Each overlay redraw delegates to the tracker, which paints the most recent results
            // passed to trackResults.
            trackingOverlay.addCallback(new OverlayView.DrawCallback()
            {
                @Override
                public void drawCallback(final Canvas canvas)
                {
                    tracker.draw(canvas);
                }
            });
            scan_animation_view = findViewById(R.id.scan_animation_view);
            scan_animation_view.start();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The detector is created on the first resume and reinitialised on every resume, to match
        // the cancelDetection call in onPause.
        if (tackPictureDetector == null)
            tackPictureDetector = new TackPictureDetector(this);
        tackPictureDetector.initDetector();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // onResume always runs before onPause, so the detector has been created by the time this
        // runs.
        tackPictureDetector.cancelDetection();
    }

    /**
     * Legacy-camera counterpart of onImageAvailableListener. Frames are ignored until the overlay
     * exists, and the first frame installs the detector listener.
     */
    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera)
    {
        if (trackingOverlay == null)
        {
            return;
        }

        initPreView(camera, null);

        if (tackPictureDetector != null)
            tackPictureDetector.startDetection(bytes, camera, previewWidth, previewHeight, sensorOrientation, rects, autoTackPicture);
    }

    /**
     * Becomes true once the detector listener is installed, so setFrameListener runs only for the
     * first frame that finds a detector.
     */
    private volatile boolean mPreView;

    /**
     * Installs the detector listener on the first call, then asks the overlay to redraw.
     * postInvalidate can be called from the camera callback thread.
     */
    private void initPreView(final Camera camera, ImageReader reader)
    {
        if (!mPreView)
        {
            setFrameListener(reader, camera);
        }
        trackingOverlay.postInvalidate();
    }

    /**
     * The listener captures the reader or camera of the first frame and uses it for every
     * automatic capture after that. Coordinates go to the tracker, capture requests come from the
     * detector, and results go to parseDetection.
     */
    private void setFrameListener(ImageReader reader, Camera camera)
    {
        if (tackPictureDetector == null)
            return;
        mPreView = true;
        tackPictureDetector.setFrameDetectionListener(new TackPictureDetector.FrameDetectionListener()
        {
            @Override
            public void detectionCoordinates(List<Recognition> coordinates)
            {
                tracker.trackResults(coordinates);
                trackingOverlay.postInvalidate();
            }

            @Override
            public void startTakePicture(final TackPictureDetector.TakePictureListener takePictureListener)
            {
                // A capture already in progress makes the detector's request a no-op.
                if (!safeToTakePicture)
                    return;
                // A non-null reader means the Camera2 path. The latest image from that reader is
                // decoded directly instead of a separate still being taken.
                if (reader != null)
                {
                    parseImageByte(takePictureListener, reader);
                }
                else
                {
                    // Legacy path: take a picture and hand the JPEG bytes back to the detector's
                    // listener, reopening the gate in the JPEG callback.
                    camera.takePicture(new Camera.ShutterCallback()
                    {
                        @Override
                        public void onShutter()
                        {

                        }
                    }, new Camera.PictureCallback()
                    {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera)
                        {

                        }
                    }, new Camera.PictureCallback()
                    {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera)
                        {
                            safeToTakePicture = true;
                            takePictureListener.onPictureTaken(data);
                        }
                    });
                }
                // Runs after either branch has been started, so the gate stays closed until one of
                // the reopen points sets it again.
                safeToTakePicture = false;
            }

            @Override
            public void detectionResult(DetectionResult resultCode)
            {
                parseDetection(resultCode);
            }
        });
    }

    /**
     * Turns the latest reader image into an ARGB bitmap of tackSize and runs detection on it on
     * the calling thread. The UI work is posted to the main handler. The detector's listener is
     * called with null on both success and failure, because the decoded bitmap goes straight to
     * bitmapDetection here.
     */
    private void parseImageByte(TackPictureDetector.TakePictureListener takePictureListener, ImageReader reader)
    {
        Bitmap rgbFrameBitmap = null;
        Image image = null;
        try
        {
            // acquireLatestImage returns null when no new image is queued. The following getPlanes
            // then throws inside the try, and the catch path handles it.
            image = reader.acquireLatestImage();
            Image.Plane[] planes = image.getPlanes();
            fillBytes(planes, yuvBytes);
            final int yRowStride = planes[0].getRowStride();
            final int uvRowStride = planes[1].getRowStride();
            final int uvPixelStride = planes[1].getPixelStride();
            // The image is closed as soon as its planes have been copied into yuvBytes, which
            // returns the buffer to the reader before the slower conversion runs.
            image.close();

            // One int per pixel: a 1920x1080 capture would need 2,073,600 entries. The plane
            // strides read above let the conversion walk padded rows correctly.
            int[] rgbBytes = new int[tackSize.getWidth() * tackSize.getHeight()];
            rgbFrameBitmap = Bitmap.createBitmap(tackSize.getWidth(), tackSize.getHeight(), Bitmap.Config.ARGB_8888);

            ImageUtil.convertYUV420ToARGB8888(
                    yuvBytes[0],
                    yuvBytes[1],
                    yuvBytes[2],
                    tackSize.getWidth(),
                    tackSize.getHeight(),
                    yRowStride,
                    uvRowStride,
                    uvPixelStride,
                    rgbBytes);

            rgbFrameBitmap.setPixels(rgbBytes, 0, tackSize.getWidth(), 0, 0, tackSize.getWidth(), tackSize.getHeight());
        }
        catch (Exception e)
        {
            // A failure before the early close still releases the image, so the reader does not
            // run out of buffers.
            if (image != null)
            {
                image.close();
            }
            Log.e("TackPicActivity", "image conversion failed", e);
            if (takePictureListener != null)
                takePictureListener.onPictureTaken(null);
            return;
        }
        if (takePictureListener != null)
            takePictureListener.onPictureTaken(null);
        final Bitmap finalBitmap = rgbFrameBitmap;
        final DetectionResult detection = DetectionConfig.bitmapDetection(34, finalBitmap);
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Stopping the Camera2 repeating request freezes the preview while the result is
                // shown. Message 1 later calls previewAgain to resume it.
                if (camera2ConnectionFragment != null)
                {
                    camera2ConnectionFragment.stopRepeating();
                }
                parseData(detection);
            }
        });
    }

    /**
     * Calls parse on the scan animation, then branches on the result code. Codes 18 to 21 go to
     * the retake state with their own message, and any other unlisted code only pauses the
     * animation.
     */
    private void parseDetection(DetectionResult resultCode)
    {
        if (null != scan_animation_view)
        {
            scan_animation_view.parse();
        }
        switch (resultCode.getCode())
        {
            case 17://识别成功
                // Keeping the successful result lets setFileUrl save this bitmap once the QR
                // lookup confirms the card.
                if (resultCode != null)
                    CurrentDetectionResult = resultCode;
                Toast.makeText(this, "识别成功", Toast.LENGTH_SHORT).show();
                // The QR lookup runs only when the detector found a non-empty code. Its answer
                // returns through scanSuccess or onError.
                if (tackPresenter != null && !TextUtils.isEmpty(resultCode.getQrCode()))
                {
                    tackPresenter.scanAnswerCardQr(resultCode.getQrCode(),this);
                }
                break;
            case 18://二维码识别失败
                handlerError(resultCode, "二维码识别失败");
                break;
            case 19:
                handlerError(resultCode, "图片模糊");
                break;
            case 20:
                handlerError(resultCode, "图片不可用");
                break;
            case 21://没有对准五角星
                handlerError(resultCode, "请对准五角星,重新拍摄");
                break;
            default:
                break;
        }
    }

    /**
     * Shows the failed capture when there is a bitmap and switches to the retake state. The live
     * preview is not restarted here; the retake button does that.
     */
    private void handlerError(DetectionResult resultCode, String message)
    {
        if (resultCode.getBitmap() != null)
        {
            picture_view.setVisibility(View.VISIBLE);
            loadImage(picture_view, resultCode.getBitmap());
        }
        reSetTack();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps the display rotation constant to degrees. ROTATION_0 and any other value give 0.
     */
    protected int getScreenOrientation()
    {
        switch (getWindowManager().getDefaultDisplay().getRotation())
        {
            case Surface.ROTATION_270:
                return 270;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_90:
                return 90;
            default:
                return 0;
        }
    }

    /**
     * Accepts a scanned card only when its publishId equals the one from the intent, so an empty
     * or missing publishId rejects every card. A rejected card restores the preview after one
     * second.
     */
    @Override
    public void scanSuccess(final AnswerCard answerCard)
    {
        if (!TextUtils.isEmpty(publishId)&&publishId.equals(answerCard.getPublishId()))
        {
            saveTackPic(answerCard);
        }
        else
        {
            ToastUtil.Companion.toast(this,"不是同一份试卷,请重拍");
            mHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    public void onError()
    {
        ToastUtil.Companion.toast(this,"获取二维码信息有误,请重拍");
        // showErrorState resets the views and sends message 1 at once, so the preview restarts
        // without the one-second pause.
        showErrorState();
    }

    private void showErrorState()
    {
        tv_reset_tack.setVisibility(View.GONE);
        rl_bottom_submit.setVisibility(View.VISIBLE);
        picture_view.setVisibility(View.GONE);
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Appends one scanned page to the current card entry and enforces page order. An entry with no
     * file list starts a new card and accepts only pageIndex at most 1. An existing entry accepts
     * only the next page of the same page count. For example, at 1 of 3, page 2 is accepted and
     * moves the entry to 2 of 3, while page 3 or a 2-page card is rejected.
     */
    public void saveTackPic(final AnswerCard answerCard)
    {
        // This local name refers to the same shared list as the field, not a copy.
        List<CardEntry> allCardEntry = this.allCardEntry;
        // Returns the last entry while it still has pages missing, otherwise a fresh entry that is
        // not yet in the list.
        CardEntry tempCardEntry = getLastAnswerCard();
        if (tempCardEntry.getAnswerCardFileList() == null)
        {
            if (answerCard.getPageIndex() > 1)
            {
                Toast.makeText(TackPicActivity.this, "请从第一张开始扫描", Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessageDelayed(1, 1000);
                return;
            }
            List<AnswerCard> list = new ArrayList<>();
            setFileUrl(answerCard);
            list.add(answerCard);
            tempCardEntry.setAnswerCardFileList(list);
            tempCardEntry.setPageCount(answerCard.getPageCount());
            tempCardEntry.setCurrentIndex(answerCard.getPageIndex());
            // A new entry joins the list only when its first page is accepted. Later pages update
            // it in place.
            allCardEntry.add(tempCardEntry);
            handleData(answerCard);

        }
        else
        {
            List<AnswerCard> answerCardList = tempCardEntry.getAnswerCardFileList();

            // Both page counts must agree, and the new index must be exactly one above the current
            // one. Skipping or repeating a page falls to the error branch.
            if ((tempCardEntry.getPageCount() == answerCard.getPageCount() && (tempCardEntry.getCurrentIndex() < answerCard.getPageIndex())) && (tempCardEntry.getCurrentIndex() + 1) == answerCard.getPageIndex())
            {
                setFileUrl(answerCard);
                answerCardList.add(answerCard);
                tempCardEntry.setCurrentIndex(answerCard.getPageIndex());
                tempCardEntry.setPageCount(answerCard.getPageCount());
                handleData(answerCard);
            }
            else
            {
                Toast.makeText(TackPicActivity.this, "扫描答题卡顺序有误", Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }

    /**
     * Posted to the main handler so it can be called from any thread. It shows the retake button
     * and hides the flash and the bottom bar.
     */
    private void reSetTack()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                iFlashLight.setVisibility(View.GONE);
                tv_reset_tack.setVisibility(View.VISIBLE);
                rl_bottom_submit.setVisibility(View.GONE);
            }
        });
    }

    /**
     * After an accepted page, it schedules the preview restart for one second later, updates the
     * page counter, starts the upload, then refreshes the title and the submit button from the
     * updated list.
     */
    private void handleData(AnswerCard answerCard)
    {
        mHandler.sendEmptyMessageDelayed(1, 1000);
        setNoRead();
        startFileUpLoad(answerCard);
        setTitleContent(answerCard);
        setSubMitVisAble();
    }

    /**
     * Submit is shown when the list holds more than one card, or exactly one card that is
     * complete. One card at 2/3 hides it and 3/3 shows it, and an empty list hides it.
     */
    private void setSubMitVisAble()
    {
        if (allCardEntry.size()>1)
        {
            ivPicSubmit.setVisibility(View.VISIBLE);
        }
        else if (allCardEntry.size()==1)
        {
            if (allCardEntry.get(0).getCurrentIndex() ==allCardEntry.get(0).getPageCount())
            {
                ivPicSubmit.setVisibility(View.VISIBLE);
            }
            else
            {
                ivPicSubmit.setVisibility(View.GONE);
            }
        }
        else
        {
            ivPicSubmit.setVisibility(View.GONE);
        }
    }

    private void setTitleContent(AnswerCard answerCard)
    {
        // The card number is the list size, so the entry just added or extended is always counted.
        String number = "" + allCardEntry.size();
        int currentIndex = answerCard.getPageIndex();
        int pageCount = answerCard.getPageCount();
        // Title for the page just accepted. For example, the first page of a 2-page second card
        // reads card 2 at (1/2).
        titleBar.setNavigationTitle("第" + number + "份答题卡" + "（" + currentIndex + "/" + pageCount + ")");
    }

    /**
     * The presenter uploads the card, whose file url and name were set by setFileUrl when a
     * successful result was available.
     */
    private void startFileUpLoad(AnswerCard answerCard)
    {
        if (tackPresenter != null)
        {
            tackPresenter.upLoadFile(answerCard);
        }
    }

    /**
     * Without a stored successful result, the card keeps no file url or name. Otherwise the bitmap
     * is shown as the thumbnail and saved, and the path and name returned by this saveBitmap call
     * are the ones put on the card.
     */
    private void setFileUrl(AnswerCard answerCard)
    {
        if (CurrentDetectionResult != null)
        {
            refreshAvatar(CurrentDetectionResult.getBitmap());
            String[] files = saveBitmap(CurrentDetectionResult.getBitmap());
            answerCard.setFileUrl(files[0]);
            answerCard.setFileName(files[1]);
        }
    }

    /**
     * Shows the thumbnail and page counter only when at least one page has been captured across
     * all cards.
     */
    private void setNoRead()
    {
        if (getPrePIcCount() > 0)
        {
            tvPicCount.setVisibility(View.VISIBLE);
            tvPicCount.setText("" + getPrePIcCount());
            ivPreview.setVisibility(View.VISIBLE);
        }
        else
        {
            tvPicCount.setVisibility(View.GONE);
            ivPreview.setVisibility(View.GONE);
        }
    }

    /**
     * Sums currentIndex over all entries, which equals the pages captured so far. For example, a
     * complete 3/3 card plus a card at 1/2 gives 4.
     */
    private int getPrePIcCount()
    {
        int count = 0;
        if (allCardEntry.size() > 0)
        {
            for (int i = 0; i < allCardEntry.size(); i++)
            {
                count = count + allCardEntry.get(i).getCurrentIndex();
            }
        }
        return count;
    }

    /**
     * A completed last entry (currentIndex equals pageCount) makes the next scan start a new card,
     * and an empty or null list does the same. saveTackPic treats an entry without a file list as
     * new.
     */
    private CardEntry getLastAnswerCard()
    {
        if (allCardEntry != null && allCardEntry.size() > 0)
        {
            CardEntry answerCard = allCardEntry.get(allCardEntry.size() - 1);
            if (answerCard.getPageCount() == answerCard.getCurrentIndex())
                answerCard = new CardEntry();
            return answerCard;
        }
        else
            return new CardEntry();
    }

    /**
     * Loads the bitmap into the thumbnail with a centre crop and rounded corners, using the
     * default cover as placeholder and error image. The preview guide is shown only once focus has
     * created tackPicTips. This method writes its own cache copy of the bitmap as well.
     */
    private void refreshAvatar(Bitmap bitmap)
    {
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.prepare_default_user_cover)
                .error(R.drawable.prepare_default_user_cover)
                .transforms(new CenterCrop(), new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.dp_4)));


        Glide.with(this)
                .load(bitmap)
                .apply(options)
                .into(ivPreview);
        if (tackPicTips != null)
            tackPicTips.showPreviewGuide(this, ivPreview);
        saveBitmap(bitmap);
    }

    /**
     * Loads a full capture into an image view, fitted to centre, with an empty-frame image on
     * error.
     */
    private void loadImage(ImageView imageView, Bitmap bitmap)
    {
        RequestOptions options = new RequestOptions()
                .error(R.drawable.frame_empty_image)
                .fitCenter();

        Glide.with(this)
                .load(bitmap)
                .apply(options)
                .into(imageView);
    }

    /**
     * Builds a cache path under image/ocrCache named by user id plus a yyyyMMdd_HHmmssSSS
     * timestamp. It returns the full path first and the bare file name second. A failed mkdirs is
     * only logged, so the save that follows can still fail.
     */
    public static String[] createFilePath(Context context)
    {
        String path = context.getCacheDir().getAbsolutePath() + "/image/" + "ocrCache" + "/";
        File file = new File(path);
        if (!file.exists())
        {
            boolean mkdirs = file.mkdirs();
            if (!mkdirs)
            {
                Log.e("create File failed", "" + file.getAbsolutePath());
            }
        }
        String fileName = AccountManger.Companion.getUid() + "_" + (new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.CHINA)).format(new Date()) + ".jpg";
        return new String[]{path + fileName, fileName};
    }

    //保存到本地
    public String[] saveBitmap(Bitmap bitmap)
    {
        // The write goes to the path from createFilePath, and both the path and the name are
        // returned so the caller can store them.
        final String[] storagePath = createFilePath(this);
        BitmapUtils.saveBitmap(this, bitmap, storagePath[0]);
        return storagePath;
    }

    /**
     * On Lollipop and later, each camera that has a flash and faces back toggles the torch:
     * through the Camera2 fragment, or through legacy parameters when the legacy fragment exists.
     * With several such cameras, the toggle runs once for each. Before Lollipop only the legacy
     * camera is used, and turning it off also releases that camera.
     */
    public void changeFlashLight(boolean isOpen)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            try
            {
                CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                String[] list = cameraManager.getCameraIdList();//获取相机设备列表
                for (String id : list)
                {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                    Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);//返回该相机设备是否有闪光灯
                    Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);//返回此相机设备的透镜方向
                    if (available != null && available)
                    {
                        if (lensFacing != null)
                        {
                            if (lensFacing == CameraCharacteristics.LENS_FACING_BACK)
                            {//后方相机
                                if (camera2ConnectionFragment != null)
                                {
                                    camera2ConnectionFragment.toggleFlashMode(isOpen);
                                }
                                if (cameraConnectionFragment != null)
                                {
                                    Camera.Parameters parameters = camera.getParameters();
                                    if (isOpen)
                                    {
                                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                        // The aeMode values 1 and 2 are passed as raw parameters
                                        // next to the torch and off modes.
                                        parameters.set("android.control.aeMode", 1);
                                    }
                                    else
                                    {
                                        //关闭闪光灯
                                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                        parameters.set("android.control.aeMode", 2);
                                    }
                                    camera.setParameters(parameters);
                                }
                            }
                        }
                    }
                }
            }
            catch (CameraAccessException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            if (camera != null)
            {
                if (isOpen)
                {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                }
                else
                {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    camera.release();
                }
            }
        }
    }

    /**
     * Presenter callback asking to confirm a submit. Only the submit button sends the whole list
     * together with the given entry; cancel does nothing.
     */
    @Override
    public void showContent(final CardEntry cardEntry, String s)
    {
        final CloseTackDialog dialog = new CloseTackDialog(this);
        dialog.show();
        dialog.setLeftText("取消");
        dialog.setRightText("提交");
        dialog.setViewGiveAndCancelClick(s, new ViewGiveAndCancelClick()
        {
            @Override
            public void oK()
            {
                if(tackPresenter != null)
                {
                    tackPresenter.submitAllCards(allCardEntry,cardEntry);
                }
            }

            @Override
            public void giveUp()
            {
            }
        });
    }



    /**
     * Opens the screen registered for this intent action, passing the publish id, the resource id
     * and a from flag. resId must be numeric text, or Integer.valueOf throws.
     */
    private void doAction()
    {
        Intent localIntent = new Intent("oktphone.person.center.answer.card");
        Bundle localBundle = new Bundle();
        localBundle.putString("publish_id", publishId);
        localBundle.putInt("res_id", Integer.valueOf(resId));
        localBundle.putString("from", "1");
        localIntent.putExtras(localBundle);
        startActivity(localIntent);
    }

    @Override
    public void upLoadSuccess()
    {
        ToastUtil.Companion.toast(this,"提交成功");
        // The title, counter and submit button are refreshed from the list before the result
        // screen opens.
        showNewCards();
        doAction();
    }

    /**
     * Rebuilds the title from the last entry, or shows the empty-list default that uses count,
     * then refreshes the page counter and submit visibility. The manager callbacks reuse it after
     * the list changes.
     */
    private void showNewCards()
    {
        if (allCardEntry.size()>0)
        {
            String allNumber = ""+allCardEntry.size();
            String currentNumber = ""+allCardEntry.get(allCardEntry.size()-1).getCurrentIndex();
            String pageNumber = ""+allCardEntry.get(allCardEntry.size()-1).getPageCount();
            titleBar.setNavigationTitle("第"+allNumber+"份答题卡"+"（"+currentNumber+"/"+pageNumber+")");
        }
        else
        {
            titleBar.setNavigationTitle("第1份答题卡"+"(0"+"/" + count + ")");
        }
        setNoRead();
        setSubMitVisAble();
    }

    @Override
    public void removeCardsCall()
    {
        showNewCards();
    }

    @Override
    public void onLoadError()
    {
        ToastUtil.Companion.toast(this,"答题卡信息提交失败");
    }

    @Override
    public void upLoadCallAll()
    {
        showNewCards();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back goes through the same exit confirmation as the title bar's navigation button.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            showDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops the worker and the animation, detaches from the manager and clears its list, and
     * releases the detector and presenter. Finally it deletes the whole image cache folder,
     * including every page saved during this session.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        stopThread();
        if (scan_animation_view != null)
        {
            scan_animation_view.stop();
        }

        TackAllCardsManager.getInstance().removeCallBack(this);
        TackAllCardsManager.getInstance().clear();

        if (tackPictureDetector != null)
        {
            tackPictureDetector.cancelDetection();
            tackPictureDetector = null;
        }
        if (tackPresenter != null)
        {
            tackPresenter.onDisTory();
            tackPresenter = null;
        }
        deleteFile();
    }

    /**
     * Returns the first camera that does not face front and has a stream configuration map. It
     * also sets useCamera2API when that camera is external or reports at least FULL hardware
     * level. Returns null when no camera qualifies or access fails.
     */
    private String chooseCamera()
    {
        final CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try
        {
            final String[] ids = manager.getCameraIdList();
            for (final String cameraId : ids)
            {
                final CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                // We don't use a front facing camera.
                final Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT)
                {
                    continue;
                }
                final StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null)
                {
                    continue;
                }
                useCamera2API = (facing == CameraCharacteristics.LENS_FACING_EXTERNAL)
                        || isHardwareLevelSupported(characteristics, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
                return cameraId;
            }
        }
        catch (CameraAccessException e)
        {
            new Throwable(e);
        }
        return null;
    }

    /**
     * LEGACY is numerically above LIMITED and FULL in the camera2 constants, so it can only match
     * itself. The other levels compare numerically: a FULL device satisfies FULL or LIMITED, and a
     * LEGACY device satisfies only LEGACY.
     */
    private boolean isHardwareLevelSupported(CameraCharacteristics characteristics, int requiredLevel)
    {
        int deviceLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        if (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
        {
            return requiredLevel == deviceLevel;
        }
        // deviceLevel is not LEGACY, can use numerical sort
        return requiredLevel <= deviceLevel;
    }

    /**
     * Copies every plane's buffer into the matching array. An array is sized from the buffer's
     * capacity the first time and reused unchanged on later frames.
     */
    protected void fillBytes(final Image.Plane[] planes, final byte[][] yuvBytes)
    {
        // Because of the variable row stride it's not possible to know in
        // advance the actual necessary dimensions of the yuv planes.
        for (int i = 0; i < planes.length; ++i)
        {
            final ByteBuffer buffer = planes[i].getBuffer();
            if (yuvBytes[i] == null)
            {
                yuvBytes[i] = new byte[buffer.capacity()];
            }
            buffer.get(yuvBytes[i]);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // tackPicTips is created on the first focus gain. The capture-button guide then shows each
        // time focus returns, until isShowedGuide reports it as shown.
        if (hasFocus)
        {
            if (tackPicTips == null)
                tackPicTips = new TackPicTips();
            if (!tackPicTips.isShowedGuide() && ivTackPic != null)
            {
                tackPicTips.showTackPicDialog(this,ivTackPic);
            }
        }
    }

    /**
     * Uses the same folder that createFilePath writes to, so every saved capture is removed.
     */
    private void deleteFile()
    {
        String path = getCacheDir().getAbsolutePath() + "/image/" + "ocrCache" + "/";
        File file = new File(path);
        deleteDirWihtFile(file);
    }

    /**
     * Deletes depth first: plain files, then subfolders recursively, then the folder itself. A
     * null, missing or non-directory argument is ignored.
     */
    public static void deleteDirWihtFile(File dir)
    {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles())
        {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWihtFile(file); // 递规的方式删除文件夹
        }
        dir.delete();// 删除目录本身
    }

    /**
     * With the permission already granted, views, listeners and the camera are set up at once in
     * that order. Otherwise the request uses code 1 and setup waits for the result callback.
     */
    private void requestSystemPermiss()
    {
        int status = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (status != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
        else
        {
            initView();
            initListener();
            startCameraFragment();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Setup proceeds only for code 1 with exactly one granted result. A denial, or an empty
        // result after a cancelled prompt, shows the toast and closes the screen.
        if (requestCode == 1 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            initView();
            initListener();
            startCameraFragment();
        }
        else
        {
            Toast.makeText(this, "如选择了始终禁止,请去应用管理重新打开权限", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Listens to the default light sensor at normal rate with a new listener instance each call.
     */
    private void registerSensor()
    {
        SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT);

        //对光线变化敏感的监听器
        MySensorListener myLisater = new MySensorListener();

        sm.registerListener(myLisater, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Turns the torch off when the light reading is strictly above 10 and on otherwise. A reading
     * of 10 turns it on, and 10.5 turns it off.
     */
    class MySensorListener implements SensorEventListener
    {
        @Override
        public void onSensorChanged(SensorEvent event)
        {
            float lightIntensity = event.values[0];
            if (Float.compare(lightIntensity, 10) > 0)
            {
                changeFlashLight(false);
            }
            else
            {
                changeFlashLight(true);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }
    }

    /**
     * An empty list closes the screen at once. A null or non-empty list shows the confirmation
     * dialog, where only giveUp finishes and oK keeps scanning.
     */
    private void showDialog()
    {
        if (allCardEntry!=null&&allCardEntry.size()==0)
        {
            finish();
        }
        else
        {
            final CloseTackDialog dialog = new CloseTackDialog(this);
            dialog.show();
            dialog.setLeftText("放弃");
            dialog.setRightText("暂不");
            dialog.setViewGiveAndCancelClick(getResources().getString(R.string.tack_close_dialog_title), new ViewGiveAndCancelClick()
            {
                @Override
                public void oK()
                {
                }

                @Override
                public void giveUp()
                {
                    finish();
                }
            });
        }
    }
}
