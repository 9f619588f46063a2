/*
 * Shows the update prompt dialog and drives the download it starts. Its settings live in the
 * arguments Bundle under the keys "message", "downloadUrl" and "forceUpdate". The setters write
 * these keys and onViewCreated reads them, so the setters must run after newInstance has attached
 * that Bundle. Tapping the positive button swaps the text area for a progress area and hands the
 * URL to the AppUpdateDownload. The download listener then reports progress here and passes errors
 * and completion back to AppUpdateFragment, which it finds through the host activity.
 */
package com.lorvavik.appupdate.library;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lorvavik.appupdate.library.download.AppUpdateDownload;
import com.lorvavik.appupdate.library.download.AppUpdateDownloadListener;
import com.lorvavik.appupdate.library.download.DefaultAppUpdateDownload;

public class AppUpdateDialogFragment extends DialogFragment {

    /**
     * Used unless setAppUpdateDownload replaces it; the click handler registers its listener on
     * whichever instance is current when the button is tapped.
     */
    private AppUpdateDownload appUpdateDownload = new DefaultAppUpdateDownload();

    public static AppUpdateDialogFragment newInstance() {
        AppUpdateDialogFragment fragment = new AppUpdateDialogFragment();
        // An empty Bundle is attached at once because every setter below writes into
        // getArguments().
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the title bar and applies the library's dialog theme; setStyle takes effect only
        // when called before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.AppUpdateDialog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_update_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView messageView = view.findViewById(R.id.appUpdateMessage);

        final Bundle arguments = getArguments();
        // The message is read once while the view is built, so calling setUpdateMessage afterwards
        // does not change a view already on screen.
        messageView.setText(arguments.getString("message"));

        final View updateTextLayout = view.findViewById(R.id.updateTextLayout);
        final View progressBarLayout = view.findViewById(R.id.progressBarLayout);

        view.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the message and buttons so only the progress area is visible while the
                // download runs.
                updateTextLayout.setVisibility(View.GONE);
                progressBarLayout.setVisibility(View.VISIBLE);

                final ProgressBar progressBar = view.findViewById(R.id.progressBar);
                final TextView updateProgressText = view.findViewById(R.id.updateProgressText);

                appUpdateDownload.setDownloadProgressChangeListener(new AppUpdateDownloadListener() {
                    @Override
                    public void onDownloadProgressChange(String url, int progress) {
                        // Progress is shown as given, with no clamping; for example, 42 sets the
                        // bar to 42 and the label to "42%".
                        progressBar.setProgress(progress);
                        updateProgressText.setText(progress + "%");
                    }

                    @Override
                    public void onError(Context context, String url) {
                        // On failure the dialog closes and a toast appears. AppUpdateFragment then
                        // builds and shows a fresh dialog only when forceUpdate is set, so an
                        // optional update simply ends.
                        dismiss();
                        Toast.makeText(context, R.string.download_error, Toast.LENGTH_SHORT).show();

                        AppUpdateFragment fragment = AppUpdateFragment.get(getActivity());
                        if (fragment != null) {
                            fragment.showUpdateDialogAgain();
                        }
                    }

                    @Override
                    public void onDownloadComplete(Context context, String url, String filePath) {
                        // 调用安装
                        AppUpdateFragment fragment = AppUpdateFragment.get(getActivity());
                        // Installing is delegated to AppUpdateFragment, which also decides whether
                        // this dialog is dismissed or shown again.
                        if (fragment != null) {
                            fragment.tryToInstallAPKFile(context, filePath);
                        }
                    }
                });

                Context context = getContext();
                String downloadUrl = arguments.getString("downloadUrl");
                // The URL normally arrives through setDownloadUrl, from the detection listener in
                // AppUpdateFragment. If the URL or the context is missing, no download starts.
                if (context != null && downloadUrl != null) {
                    appUpdateDownload.download(context, downloadUrl);
                }
            }
        });

        // 控制是否可以取消
        setCancelable(false);

        final View buttonDivider = view.findViewById(R.id.buttonDivider);
        final View negativeButton = view.findViewById(R.id.negativeButton);

        // 检查是否时要强制更新
        if (arguments.getBoolean("forceUpdate")) {
            // 强制更新时不提供取消按钮
            buttonDivider.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
        } else {
            buttonDivider.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
            // 非强制更新情况下，可以选择暂不更新
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. AppUpdateFragment keeps this instance, so a later
                    // showUpdateDialog can show it again.
                    dismiss();
                }
            });
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The click handler reads this field when the button is tapped, so the downloader must be set
     * before then.
     */
    public void setAppUpdateDownload(AppUpdateDownload appUpdateDownload) {
        this.appUpdateDownload = appUpdateDownload;
    }

    /**
     * Package-private; callers go through AppUpdateFragment.setUpdateMessage. Like the other
     * setters it writes into the arguments, so it takes effect the next time the view is created.
     */
    void setUpdateMessage(String string) {
        getArguments().putString("message", string);
    }

    public void setForceUpdate(boolean forceUpdate) {
        getArguments().putBoolean("forceUpdate", forceUpdate);
    }

    public boolean isFurceUpdate() {
        // Returns false when setForceUpdate was never called.
        return getArguments().getBoolean("forceUpdate", false);
    }


    public void setDownloadUrl(String url) {
        getArguments().putString("downloadUrl", url);
    }
}
