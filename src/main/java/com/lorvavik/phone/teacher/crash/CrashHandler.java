/*
 * Captures uncaught exceptions process-wide by replacing the default handler once init is called.
 * Each crash goes to logcat and, when file logging is enabled, to a timestamped file in the app's
 * external "crash" directory. It is then passed on to the handler that was installed before
 * construction, or the process is killed when there was none.
 */
package com.lorvavik.phone.teacher.crash;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 异常捕捉类
 * 两种可选：1、不使用错误日志保存
 *          2、使用保存文件的形式保存
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context mContext;
    /**
     * Captured at construction time, so the handler that was installed before the object was
     * created, not at the time of init, is the one called later.
     */
    private Thread.UncaughtExceptionHandler mDefaultcrashhandler;
    private boolean mIsLogtofile;

    /**
     *
     * @param context 上下文类，该类方法的调用由系统来决定，本来不需要传递context对象，
     *                但是将错误日志保存到本地分应用私有目录和公共目录，需要context获取路径的api进行操作。
     * @param isLogtofile 是否将错误日志保存到本地。
     */
    public CrashHandler(Context context, boolean isLogtofile) {
        mContext = context;
        mIsLogtofile = isLogtofile;
        mDefaultcrashhandler = Thread.getDefaultUncaughtExceptionHandler();
    }


    public void init(){
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("error","",ex);
        // The file is written before delegating because the delegate usually ends the process.
        if(mIsLogtofile){
            writeCrashMsg(mContext,ex);
        }
        if(mDefaultcrashhandler!=null){
            mDefaultcrashhandler.uncaughtException(thread,ex);
        }else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void writeCrashMsg(Context context,Throwable ex){
        // When external storage is not mounted, no file is written and the crash is only logged.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File f = new File(context.getExternalFilesDir("crash"),fileName());
            PrintWriter pw = null;
            try{
                // FileWriter without append truncates, so two crashes in the same second overwrite
                // one file. Exceptions are caught so the handler still reaches delegation.
                pw = new PrintWriter(new BufferedWriter(new FileWriter(f)));
                pw.println("version name:1.6.6");
                ex.printStackTrace(pw);
                pw.close();
            }catch (Exception E){
                E.printStackTrace();
            }finally {
                closeStream(pw);
            }
        }
    }

    private void closeStream(Closeable f){
        if(f!=null){
            try{
                // Closing a PrintWriter that was already closed has no effect, so the finally
                // block is harmless after a successful write.
                f.close();
            }catch (IOException io){
                //nothing
            }
        }
    }

    private String fileName(){
        final Date date = new Date();
        // The name uses month-day_hour-minute-second with no year, so files from different years
        // can share a name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd_HH-mm-ss", Locale.CHINA);
        return "crash_"+dateFormat.format(date)+".log";
    }
}
