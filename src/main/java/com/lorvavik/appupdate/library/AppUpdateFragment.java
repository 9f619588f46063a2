/*
 * Runs the update flow from a fragment with no view, attached to a FragmentActivity.
 * injectIfNeededIn adds it under a fixed tag, and get looks it up again; that lookup is how the
 * dialog's download callbacks reach it. checkAndShowDialog runs the version check on a shared
 * single-thread executor. When the detector reports a newer version, it shows the owned
 * AppUpdateDialogFragment on the UI thread. After a download, tryToInstallAPKFile opens the
 * package installer, detouring through the unknown-sources settings screen on Android 8.0 and
 * later. onActivityResult then retries or abandons the install when the user returns.
 */
package com.lorvavik.appupdate.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorvavik.appupdate.library.detect.AppUpdateDetection;
import com.lorvavik.appupdate.library.download.AppUpdateDownload;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 在计划任务中，检查app更新的操作应该是异步的
 */
public class AppUpdateFragment extends Fragment {

    private static final String FRAGMENT_TAG = "answer_report_fragment_tag";

    /**
     * Request code for the unknown-sources settings screen; onActivityResult matches on it.
     */
    private static final int REQUEST_CODE_APP_INSTALL = 100;

    /**
     * Static, so every instance in the process shares one worker thread, and checks run one at a
     * time in the order they were submitted.
     */
    private static final Executor SINGLE_EXECUTOR = Executors.newSingleThreadExecutor();


    /**
     * Created together with this fragment and replaced only by showUpdateDialogAgain, which moves
     * its arguments into a new instance.
     */
    private AppUpdateDialogFragment appUpdateDialogFragment = AppUpdateDialogFragment.newInstance();

    private AppUpdateDetection appUpdateDetection;

    /**
     * Kept here so that showUpdateDialogAgain can give a rebuilt dialog the same downloader.
     */
    private AppUpdateDownload appUpdateDownload;

    public static void injectIfNeededIn(FragmentActivity activity) {
        // 检查fragment添加到activity里面去
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        // 返回单个是指 最后一个使用该tag的fragment
        Fragment answerReportFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);

        // commitNow adds the fragment synchronously, so a call to get made right after this method
        // returns finds it.
        if (answerReportFragment == null) {
            answerReportFragment = new AppUpdateFragment();
            fragmentManager.beginTransaction().add(answerReportFragment, FRAGMENT_TAG).commitNow();
        }
    }

    public static AppUpdateFragment get(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Returns null if injectIfNeededIn has not run for this activity.
        return (AppUpdateFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 在配置变更时保留 Fragment
        setRetainInstance(true);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * return true if has new version
     * @return true if has new version
     */
    public boolean hasNewVersion() {
        // Stays false when there is no context, no package info, or an IOException from the
        // detector, so in those cases no dialog is shown.
        boolean result = false;
        Context context = getContext();
        if (context != null) {
            String packageName = context.getPackageName();
            PackageInfo appPackageInfo = getAppPackageInfo(context);
            if (appPackageInfo != null) {
                try {
                    // The detector receives the installed versionName and versionCode and makes
                    // the decision. It declares IOException, and checkAndShowDialog calls this
                    // method off the UI thread.
                    result = appUpdateDetection.hasNewVersion(context, packageName, appPackageInfo.versionName, appPackageInfo.versionCode);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    public void checkAndShowDialog() {
        if (appUpdateDetection != null) {
            SINGLE_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (hasNewVersion()) {
                        // The activity is read only after the check finishes, because the fragment
                        // may have been detached in the meantime; a null activity drops the
                        // result.
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            // Showing a dialog must happen on the main thread, so the result is
                            // posted back there.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showUpdateDialog();
                                }
                            });
                        }
                    }
                }
            });
        }
    }



    public void showUpdateDialog() {
        try {
            Dialog dialog = appUpdateDialogFragment.getDialog();
            // Skips the call when the dialog is already on screen, so repeated checks do not try
            // to show it twice.
            if (dialog == null || !dialog.isShowing()) {
                // showNow commits synchronously through the child fragment manager. Any exception,
                // such as a commit after the state was saved, is printed and the dialog is not
                // shown.
                appUpdateDialogFragment.showNow(getChildFragmentManager(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAppUpdateDetection(AppUpdateDetection appUpdateDetection) {
        this.appUpdateDetection = appUpdateDetection;

        appUpdateDetection.addAppUpdateRequestListener(new AppUpdateDetection.OnAppUpdateRequestListener() {
            @Override
            public void onAppUpdate(Object object, String completeUrl) {
                // The detector hands over the full download URL, which is stored in the current
                // dialog's arguments for the positive button to read.
                appUpdateDialogFragment.setDownloadUrl(completeUrl);
            }
        });
    }

    public AppUpdateDetection getAppUpdateDetection() {
        return appUpdateDetection;
    }

    public void setAppUpdateDownload(AppUpdateDownload appUpdateDownload) {
        this.appUpdateDownload = appUpdateDownload;
        // Passed straight on to the current dialog, so its click handler uses the same downloader.
        appUpdateDialogFragment.setAppUpdateDownload(appUpdateDownload);
    }

    public void setUpdateMessage(String message) {
        appUpdateDialogFragment.setUpdateMessage(message);
    }

    public String getUpdateMessage() {
        // Reads the dialog's arguments directly; returns null until setUpdateMessage has run.
        return appUpdateDialogFragment.getArguments().getString("message");
    }

    public boolean getForceUpdate() {
        return appUpdateDialogFragment.isFurceUpdate();
    }

    public void setForceUpdate(boolean forceUpdate) {
        appUpdateDialogFragment.setForceUpdate(forceUpdate);
    }




    /**
     * 获取当前app的版本
     *
     * 如果没有获取到信息，应该不走更新步骤
     * @return PackageInfo
     */
    private PackageInfo getAppPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            // Flags 0 request only the basic package info, which includes the versionName and
            // versionCode that hasNewVersion uses.
            packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Remembers the APK path while the user is sent to the unknown-sources settings, so
     * onActivityResult can retry the install.
     */
    private String installFilePath;

    public void tryToInstallAPKFile(Context context, String filePath) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File apkfile = new File(filePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 进行7.0的兼容
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // 参数二的格式为 包名+".fileProvider"，需与 provider 的 authorities 一致
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apkfile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");

                // On Android 8.0 and later the installer needs this app's unknown-sources
                // permission. When that permission is missing, the install stops here and resumes
                // from onActivityResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
                    installFilePath = filePath;
                    // 没有安装未知来源应用的权限时，将用户引导到设置界面上
                    Toast.makeText(context, R.string.string_install_unknown_apk_note, Toast.LENGTH_SHORT).show();
                    startInstallPermissionSettingActivity(context);
                    return;
                }
            } else {
                // Before 7.0 a plain file URI works. setFlags replaces any earlier flags, so each
                // branch sets only its own flag.
                intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // On 8.0 and later without a forced update, the dialog just closes. In the remaining
            // cases it closes and showUpdateDialogAgain runs, which shows a new dialog only when
            // forceUpdate is set.
            if (!appUpdateDialogFragment.isFurceUpdate() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!appUpdateDialogFragment.isFurceUpdate()) {
                    appUpdateDialogFragment.dismiss();
                }
            } else {
                // 强制更新时重新显示窗口
                appUpdateDialogFragment.dismiss();
                showUpdateDialogAgain();
            }

            // The installer is started only when some activity can handle the intent; otherwise
            // nothing happens and no message is shown.
            if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                startActivity(intent);
            }
        } catch (Throwable e) {
            // Any Throwable is printed and the install is skipped. One example is FileProvider
            // throwing when the path lies outside its configured roots.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (REQUEST_CODE_APP_INSTALL == requestCode) {
            // RESULT_OK from the settings screen retries the install with the remembered path.
            if (resultCode == Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Context context = getContext();
                    if (context != null && installFilePath != null) {
                        tryToInstallAPKFile(context, installFilePath);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // 点击设置，操作后点击按钮，返回的resultcode是RESULT_CANCELED
                // 点击返回
                // 点击设置没有操作，点击按钮时，返回的resultcode是RESULT_CANCELED
                Context context = getContext();
                if (context != null) {
                    // As the notes above say, the settings screen usually returns RESULT_CANCELED.
                    // So the permission is checked again here, and the install is retried if it
                    // has now been granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && installFilePath != null && context.getPackageManager().canRequestPackageInstalls()) {
                        tryToInstallAPKFile(context, installFilePath);
                        return;
                    }
                    // The permission is still missing. With a forced update, an alert that cannot
                    // be dismissed offers to reopen settings, and its result comes back through
                    // this method again.
                    if (appUpdateDialogFragment.getArguments().getBoolean("forceUpdate", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        new AlertDialog.Builder(context)
                                .setMessage(R.string.cancel_installing_hint)
                                .setCancelable(false)
                                .setPositiveButton(R.string.to_setting, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Context context = getContext();
                                        if (context != null) {
                                            startInstallPermissionSettingActivity(context);
                                        }
                                    }
                                })
                                .show();
                    }

                    // Closes the dialog and shows the toast whether or not the alert appeared.
                    appUpdateDialogFragment.dismiss();
                    Toast.makeText(context, R.string.cancel_installing, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Called by the dialog's error handler and by tryToInstallAPKFile. Instead of reusing the
     * dismissed instance, it hands the same arguments Bundle to a new dialog, so the message, URL
     * and forceUpdate carry over. A forced update whose download failed thus gets a fresh dialog
     * with the same text; an optional update is not shown again.
     */
    void showUpdateDialogAgain() {
        Bundle oldArguments = appUpdateDialogFragment.getArguments();
        boolean forceUpdate = oldArguments.getBoolean("forceUpdate", false);
        if (forceUpdate) {
            appUpdateDialogFragment = AppUpdateDialogFragment.newInstance();
            appUpdateDialogFragment.setArguments(oldArguments);
            if (appUpdateDownload != null) {
                // Copied only if one was set; otherwise the new dialog keeps its
                // DefaultAppUpdateDownload.
                appUpdateDialogFragment.setAppUpdateDownload(appUpdateDownload);
            }

            showUpdateDialog();
        }
    }

    private void startInstallPermissionSettingActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        // The package: URI opens the unknown-sources toggle for this app. The result returns to
        // onActivityResult with REQUEST_CODE_APP_INSTALL.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
    }

}
