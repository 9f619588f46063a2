/*
 * Records microphone audio to an AAC .m4a file with MediaRecorder and reports progress through
 * listeners. Every lifecycle call (start, stop, cancel, release) and the MediaRecorder error
 * callback is posted to a main-thread Handler. As a result, these calls and the timer callbacks
 * change the shared recorder, state, duration and path fields on one thread, in posting order.
 * Once recording starts, a single-thread scheduler fires a volume task and a 20 ms count task, and
 * each task hands its work back to the main thread. The count task advances the elapsed time and
 * calls stop() when the maximum is reached. Failures go to the state listener's onFaild with codes
 * -1 to -7.
 */
package com.lorvavik.mediaplayersdk.recoder;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorvavik.mediaplayersdk.util.IMediaDuration;
import com.lorvavik.mediaplayersdk.util.LogUtil;
import com.lorvavik.mediaplayersdk.util.MediaUtil;

import java.io.File;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as the MediaRecorder error listener in initRecoder, so recording errors arrive
 * in onError.
 */
public class AudioRecorder implements IRecoder, MediaRecorder.OnErrorListener{
    private MediaRecorder mRecoder;
    private IRecorderStateListener mRecorderStateListener;
    private IRecorderVolumeListener mVolumeListener;
    private IRecorderCountListener mRecorderCountListener;
    private IRecorderTimer mRecorderTimer;
    private String mOutputPath;
    private String mFileName;
    private long mVolumePeriod = 300;
    /**
     * Holds an IRecorderState value. It starts at -1, which equals STATE_IDLE, and after any stop,
     * cancel, release or error it becomes STOP, never IDLE again.
     */
    private int mCurrentState = -1;
    /**
     * Elapsed time in ms, built only from 20 ms count ticks taken while the state is RECORDING, so
     * paused time is excluded. Reset to 0 on each successful start.
     */
    private long mCurrentDuration = 0;
    /**
     * Remaining time last reported to the count listener, in ms; -1 means nothing has been
     * reported yet in this recording.
     */
    private long mCountDown = -1;
    private long mMinDuration;//最小录制时间，ms
    private long mMaxDuration;//最大录制时间，ms

    private static final String SUFFIX = ".m4a";
    private static final int TIMER_PERIOD = 20;//录制时间轴，ms
    private static final int VOLUME_LEVEL = 100;
    private static final int MAX = 32767;

    private ScheduledThreadPoolExecutor mThreadPool;
    private Runnable mVolumeRunnable;
    private Runnable mCountRunnable;
    private ScheduledFuture mVolumeFeature;
    private ScheduledFuture mCountFeature;
    private Handler mMainHander;

    /**
     * Arguments are seconds and are stored as ms; for example (2, 60) gives a 2000 ms minimum and
     * a 60000 ms maximum. A minimum of 0 turns off the too-short check in stop().
     */
    public AudioRecorder(int minDuration, int maxDuration) {
        if(minDuration < 0 || maxDuration <= 0 || minDuration > maxDuration)
            throw new IllegalArgumentException("minDuration or maxDuration invalid");

        mMinDuration = minDuration * 1000;
        mMaxDuration = maxDuration * 1000;
        // One worker thread only triggers both periodic tasks; each task posts its real work to
        // the main thread.
        mThreadPool = new ScheduledThreadPoolExecutor(1);

        //获取音量大小任务
        mVolumeRunnable = new Runnable() {
            @Override
            public void run() {
                //切换到主线程
                doOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecoder != null && mVolumeListener != null && IRecorderState.STATE_RECORDING == mCurrentState) {
                            try {
                                // Scales the peak amplitude since the previous read to 0..100 and
                                // clamps larger results. For example, an amplitude of 9830 gives
                                // 9830 * 100 / 19660 = 50.
                                int volume = mRecoder.getMaxAmplitude() * VOLUME_LEVEL / 19660;
                                mVolumeListener.onVolume(volume <= VOLUME_LEVEL ? volume : VOLUME_LEVEL);
                            } catch (Exception e) {
                                // A failed amplitude read reports silence, so the listener still
                                // receives a value for that period.
                                mVolumeListener.onVolume(0);
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        };

        //定时器
        mCountRunnable = new Runnable() {
            @Override
            public void run() {
                //切换到主线程
                doOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ticks while paused or stopped leave the duration unchanged, but the
                        // maximum check below still runs.
                        if (IRecorderState.STATE_RECORDING == mCurrentState) {
                            mCurrentDuration+=TIMER_PERIOD;
                            // The countdown is reported on the first tick and after that only once
                            // the remaining time has fallen by at least one second. With a 60000
                            // ms maximum, the first tick (20 ms) reports 59980 ms as 59, and the
                            // next report comes at 1020 ms elapsed (58980 ms remaining) as 58.
                            if(mRecorderCountListener != null && ( mCountDown == -1 || mCountDown-(mMaxDuration-mCurrentDuration) >= 1000)){
                                mCountDown = mMaxDuration-mCurrentDuration;
                                mRecorderCountListener.onCount((int)(mCountDown/1000));
                            }
                            if(mRecorderTimer != null)
                                mRecorderTimer.onTimer(mCurrentDuration);
                        }
                        //如果达到最大录制时间,停止
                        if(mCurrentDuration >= mMaxDuration)
                            stop();
                    }
                });
            }
        };
    }

    /**
     * Builds a configured but unprepared MediaRecorder for dir/fileName.m4a. It returns false
     * after reporting -4 if the directory can't be created, -5 if the file already exists, or -6
     * if configuration throws. If a recorder already exists, it is kept and true is returned
     * without looking at the arguments.
     */
    private boolean initRecoder(String outputPath, String fileName){
        if(mRecoder == null) {
            File file = new File(outputPath);
            if (!file.exists() && !file.mkdirs()) {
                if (mRecorderStateListener != null) {
                    //-4：文件路径不支持
                    mRecorderStateListener.onFaild(fileName, "outputPath: " + outputPath + " invalid", -4);
                }
                return false;
            }
            // For example "/x/rec" with "a" gives "/x/rec/a.m4a", so reusing a name in the same
            // directory fails with -5 below.
            mOutputPath = file.getAbsolutePath() + "/" + fileName + SUFFIX;

            if(new File(mOutputPath).exists()) {
                //-5：文件已存在
                if (mRecorderStateListener != null)
                    mRecorderStateListener.onFaild(fileName, "outputPath: " + mOutputPath + " already exists", -5);
                return false;
            }
            // Stored only after both checks pass; the -2 and -7 reports in start() read this
            // field.
            mFileName = fileName;

            try {
                mRecoder = new MediaRecorder();
                // MediaRecorder needs the source set before the output format, and the format set
                // before the encoder, so this order must be kept.
                mRecoder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mRecoder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mRecoder.setAudioSamplingRate(16000);
                mRecoder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mRecoder.setAudioEncodingBitRate(10000);
                mRecoder.setAudioChannels(1);
                mRecoder.setOutputFile(mOutputPath);
                mRecoder.setOnErrorListener(this);
            }catch (Exception e){
                e.printStackTrace();
                if (mRecorderStateListener != null) {
                    //-6：录制器初始化失败
                    mRecorderStateListener.onFaild(fileName, e.getMessage(), -6);
                }
                mRecoder.reset();
                mRecoder.release();
                mRecoder = null;
                return false;
            }
        }
        return true;
    }

    /**
     * Runs later on the main thread. A second start while recording is ignored, and the state is
     * set to RECORDING before setup so that check also covers a start queued behind this one. On
     * any setup failure the state falls back to STOP after the code has been reported. After
     * prepare and start succeed, the elapsed time and countdown are reset, the tasks are scheduled
     * and onStart fires.
     */
    @Override
    public void start(final String output,final String fileName) {
        //切换到主线程
        doOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("liaoww", "start---output:" + output + "---fileName:" + fileName);
                //如果正在录制直接返回
                if (IRecorderState.STATE_RECORDING == mCurrentState)
                    return;

                mCurrentState = IRecorderState.STATE_RECORDING;

                if(initRecoder(output, fileName)){
                    if (mRecoder != null) {
                        try {
                            mRecoder.prepare();
                        } catch (Exception e) {
                            if (mRecorderStateListener != null) {
                                //-2：准备失败
                                mRecorderStateListener.onFaild(mFileName, "recorder prepared faild", -2);
                            }
                            mCurrentState = IRecorderState.STATE_STOP;
                            mRecoder.reset();
                            mRecoder.release();
                            mRecoder = null;
                            e.printStackTrace();
                            return;
                        }
                        try {
                            mRecoder.start();
                        } catch (Exception e) {
                            if (mRecorderStateListener != null) {
                                //-7：启动失败
                                mRecorderStateListener.onFaild(mFileName, "recorder start faild", -7);
                            }
                            mCurrentState = IRecorderState.STATE_STOP;
                            mRecoder.reset();
                            mRecoder.release();
                            mRecoder = null;
                            e.printStackTrace();
                            return;
                        }
                        mCurrentDuration = 0;
                        mCountDown = -1;
                        //开启获取音量大小任务和录制时间计时任务
                        if (mThreadPool != null && mVolumeFeature == null && mCountFeature == null) {
                            // The volume task first runs after 15 ticks (300 ms) and then every
                            // mVolumePeriod ms; the count task starts at once and repeats every 20
                            // ms.
                            mVolumeFeature = mThreadPool.scheduleAtFixedRate(mVolumeRunnable, TIMER_PERIOD * 15, mVolumePeriod, TimeUnit.MILLISECONDS);
                            mCountFeature = mThreadPool.scheduleAtFixedRate(mCountRunnable, 0, TIMER_PERIOD, TimeUnit.MILLISECONDS);
                        }
                    }
                    if (mRecorderStateListener != null)
                        mRecorderStateListener.onStart(mFileName);
                } else {
                    mCurrentState = IRecorderState.STATE_STOP;
                }
            }
        });
    }

    /**
     * Posted to the main thread and does nothing unless recording or paused. MediaRecorder.stop()
     * can throw, for instance when called right after starting, so that error is only logged, and
     * the recorder is still reset and released before both tasks are cancelled. Path and name are
     * cleared only inside the listener branches.
     */
    @Override
    public void stop() {
        doOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("liaoww", "stop");
                //状态不是录制中或者暂停中，直接返回
                if (IRecorderState.STATE_RECORDING != mCurrentState && IRecorderState.STATE_PAUSE != mCurrentState)
                    return;

                mCurrentState = IRecorderState.STATE_STOP;

                if (mRecoder != null) {
                    try {
                        mRecoder.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mRecoder.reset();
                    mRecoder.release();
                    mRecoder = null;
                }
                if (mVolumeFeature != null) {
                    mVolumeFeature.cancel(true);
                    mVolumeFeature = null;
                }
                if (mCountFeature != null) {
                    mCountFeature.cancel(true);
                    mCountFeature = null;
                }

                if (mRecorderStateListener != null) {
                    //如果录制时间小于最小录制时间，停止，且返回错误 -1
                    if(mMinDuration != 0 && mCurrentDuration < mMinDuration){
                        mRecorderStateListener.onFaild(mFileName, "current duraton:" + mCurrentDuration + " less than:" + mMinDuration, -1);
                        mOutputPath = "";
                        mFileName = "";
                    }else {
                        MediaUtil.getMediaDuration(mOutputPath, new IMediaDuration() {
                            @Override
                            public void getDuration(final long duration) {
                                // Reads the path and name when MediaUtil delivers the duration,
                                // then clears them.
                                mRecorderStateListener.onStop(mFileName, mOutputPath, duration);
                                LogUtil.d("liaoww", "stop--mFileName:" + mFileName + "---mOutputPath:" + mOutputPath + "---duration:" + duration);
                                mOutputPath = "";
                                mFileName = "";
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, not through the Handler. MediaRecorder.pause() exists from API
     * 24, so on older devices, or with no recorder, this returns false and leaves the state
     * unchanged. On success the state becomes PAUSE, which halts count ticks and volume reports.
     */
    @Override
    public boolean pause() {
        //sdk版本大于等于24，即 android 7.0
        if (mRecoder != null && Build.VERSION.SDK_INT >= 24) {
            try {
                mRecoder.pause();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            mCurrentState = IRecorderState.STATE_PAUSE;
            return true;
        } else
            return false;
    }

    /**
     * Counterpart of pause(): on API 24 and later it resumes the recorder and restores RECORDING,
     * so ticks continue from the stored duration.
     */
    @Override
    public boolean resume() {
        //sdk版本大于等于24，即 android 7.0
        if (mRecoder != null && Build.VERSION.SDK_INT >= 24) {
            try {
                mRecoder.resume();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            mCurrentState = IRecorderState.STATE_RECORDING;
            return true;
        } else
            return false;
    }

    /**
     * Same teardown as stop(), but the recorded file is deleted, no minimum or duration check is
     * made, and onCancel receives the name. Path and name are cleared in every case that gets past
     * the state check.
     */
    @Override
    public void cancel() {
        doOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("liaoww", "cancel");
                //状态不是录制中或者暂停中，直接返回
                if (IRecorderState.STATE_RECORDING != mCurrentState && IRecorderState.STATE_PAUSE != mCurrentState)
                    return;

                mCurrentState = IRecorderState.STATE_STOP;

                if (mRecoder != null) {
                    try {
                        mRecoder.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mRecoder.reset();
                    mRecoder.release();
                    mRecoder = null;
                }
                if (mVolumeFeature != null) {
                    mVolumeFeature.cancel(true);
                    mVolumeFeature = null;
                }
                if (mCountFeature != null) {
                    mCountFeature.cancel(true);
                    mCountFeature = null;
                }

                // Handles both the initial null path and the "" left by an earlier stop or cancel.
                if (!TextUtils.isEmpty(mOutputPath)) {
                    File file = new File(mOutputPath);
                    if (file.exists())
                        file.delete();
                }

                if (mRecorderStateListener != null)
                    mRecorderStateListener.onCancel(mFileName);

                mOutputPath = "";
                mFileName = "";
            }
        });
    }

    /**
     * Tears down even when idle: it stops and frees the recorder, cancels the tasks, shuts down
     * the scheduler and drops pending main-thread posts. No listener is notified.
     */
    @Override
    public void release() {
        doOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("liaoww", "release");
                mCurrentState = IRecorderState.STATE_STOP;

                if (mRecoder != null) {
                    try {
                        mRecoder.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mRecoder.reset();
                    mRecoder.release();
                    mRecoder = null;
                }
                if (mVolumeFeature != null) {
                    mVolumeFeature.cancel(true);
                    mVolumeFeature = null;
                }
                if (mCountFeature != null) {
                    mCountFeature.cancel(true);
                    mCountFeature = null;
                }
                if (mThreadPool != null) {
                    mThreadPool.shutdown();
                    mThreadPool = null;
                }
                if (mMainHander != null) {
                    // Removes every post still queued behind this one, such as a start called
                    // after release(). The next doOnMainThread call builds a new Handler.
                    mMainHander.removeCallbacksAndMessages(null);
                    mMainHander = null;
                }

                mOutputPath = "";
                mFileName = "";
            }
        });
    }

    @Override
    public void setRecorderStateListener(IRecorderStateListener listener) {
        mRecorderStateListener = listener;
    }

    /**
     * The period is read only when start() schedules the volume task, so a change takes effect
     * from the next start.
     */
    @Override
    public void setVolumeListener(IRecorderVolumeListener listener, long period) {
        mVolumeListener = listener;
        mVolumePeriod = period;
    }

    @Override
    public void setRecorderCountListener(IRecorderCountListener listener) {
        mRecorderCountListener = listener;
    }

    @Override
    public void setRecorderTimer(IRecorderTimer listener) {
        mRecorderTimer = listener;
    }

    /**
     * Read on the caller's thread, so the value can lag a start or stop whose posted work hasn't
     * run yet.
     */
    @Override
    public int getRecorderState(){
        return mCurrentState;
    }

    /**
     * Called by MediaRecorder. It marks the state stopped, releases the recorder and timers, and
     * reports -3.
     */
    @Override
    public void onError(MediaRecorder recorder, int what, int extra) {
        doOnMainThread(new Runnable() {
            @Override
            public void run() {
                mCurrentState = IRecorderState.STATE_STOP;
                if (mRecoder != null) {
                    // Resets without calling stop(); the file, path and name are left as they are.
                    mRecoder.reset();
                    mRecoder.release();
                    mRecoder = null;
                }
                if (mVolumeFeature != null) {
                    mVolumeFeature.cancel(true);
                    mVolumeFeature = null;
                }
                if (mCountFeature != null) {
                    mCountFeature.cancel(true);
                    mCountFeature = null;
                }
                //-3：录制失败
                if (mRecorderStateListener != null)
                    mRecorderStateListener.onFaild(mFileName, "recorder error", -3);
            }
        });
    }

    /**
     * Always posts, even from the main thread, so the work runs later in queue order and public
     * methods return before it happens. The Handler is created on first use and again after
     * release() drops it.
     */
    private void doOnMainThread(Runnable runnable){
        if(mMainHander == null)
            mMainHander = new Handler(Looper.getMainLooper());
        mMainHander.post(runnable);
    }
}
