/*
 * A forced-update dialog configured through chained setters and then opened with show(). show
 * builds a Dialog that cannot be cancelled and reads every field once, so the setters must be
 * called before it. Its two buttons either download the package through UpdateDialog, showing
 * progress and installing on success, or dismiss the dialog and exit the app through AppManager.
 * The file is remembered after a successful download, so later presses install it again instead of
 * downloading it again.
 */
package com.garretor.conveniencecardriver.checkupdate.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.checkupdate.callback.DownloadCallback;
import com.garretor.conveniencecardriver.utils.AppManager;

import java.io.File;

/**
 * 强制更新对话框：不能关闭，只能"立即更新"（下载后调起安装）或"退出应用"。
 */
public class ForceUpdateDialog implements View.OnClickListener {

    private Activity mActivity;
    private Dialog mDialog;
    private String filePath;
    private String fileName;
    private float appSize;
    private String releaseTime;
    private String title;
    private String versionName;
    private String updateDesc;
    private String downloadUrl;
    // 已下载的安装包，再点按钮时直接安装
    private File downloadedFile;

    private Button updateNow;
    private ProgressBar updateProgress;

    /**
     * Only stores the activity; nothing is built until show().
     */
    public ForceUpdateDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * Each setter returns this so the calls can be chained; values set after show() are not
     * displayed.
     */
    public ForceUpdateDialog setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public ForceUpdateDialog setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ForceUpdateDialog setAppSize(float appSize) {
        this.appSize = appSize;
        return this;
    }

    public ForceUpdateDialog setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
        return this;
    }

    public ForceUpdateDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ForceUpdateDialog setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public ForceUpdateDialog setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
        return this;
    }

    public ForceUpdateDialog setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    /**
     * Must run before any click, because mDialog, updateNow and updateProgress are assigned only
     * here. Each call builds a new Dialog.
     */
    public void show() {
        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_force_update);
        // 不能取消
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        ((TextView) mDialog.findViewById(R.id.update_title)).setText(title);
        ((TextView) mDialog.findViewById(R.id.update_version)).setText("版本：" + versionName);
        ((TextView) mDialog.findViewById(R.id.update_size)).setText("大小：" + appSize + "M");
        ((TextView) mDialog.findViewById(R.id.update_time)).setText("发布时间：" + releaseTime);
        ((TextView) mDialog.findViewById(R.id.update_desc)).setText(updateDesc);
        updateProgress = (ProgressBar) mDialog.findViewById(R.id.update_progress);
        updateNow = (Button) mDialog.findViewById(R.id.update_now);
        updateNow.setOnClickListener(this);
        mDialog.findViewById(R.id.force_exit).setOnClickListener(this);
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_now:
                // Set only in onDownloadSuccess, so the first press downloads and later presses
                // after success go straight to install.
                if (downloadedFile != null) {
                    UpdateDialog.installApk(mActivity, downloadedFile);
                } else {
                    startDownload();
                }
                break;
            case R.id.force_exit:
                mDialog.dismiss();
                // The dialog is dismissed first, so the window is closed before the app-wide exit
                // runs.
                AppManager.getAppManager().AppExit(mActivity);
                break;
        }
    }

    private void startDownload() {
        // Disabling the button blocks a second download while one is running; both
        // onDownloadSuccess and onDownloadFailure enable it again.
        updateNow.setEnabled(false);
        updateNow.setText("下载中");
        updateProgress.setVisibility(View.VISIBLE);
        UpdateDialog.download(downloadUrl, filePath, fileName, new DownloadCallback() {
            @Override
            public void onDownloadSuccess(File file) {
                // Stored before installing, so if the user leaves the installer, the relabelled
                // button installs this file without downloading again.
                downloadedFile = file;
                updateNow.setEnabled(true);
                updateNow.setText("立即安装");
                UpdateDialog.installApk(mActivity, file);
            }

            @Override
            public void onProgress(long ProgressValue, long totalValue) {
                if (totalValue > 0) {
                    // The multiplication is done in long before the division, so small fractions
                    // are not lost. Example: 3,000,000 of 12,000,000 bytes gives 25. Reports with
                    // a total of 0 or less are skipped, and the bar keeps its last value.
                    int percent = (int) (ProgressValue * 100 / totalValue);
                    updateProgress.setProgress(percent);
                    updateNow.setText("下载中 " + percent + "%");
                }
            }

            @Override
            public void onDownloadFailure(String response) {
                // downloadedFile stays null, and the button and progress bar go back to their
                // first state, so the next press starts a new download.
                Toast.makeText(mActivity, "下载失败：" + response, Toast.LENGTH_SHORT).show();
                updateNow.setEnabled(true);
                updateNow.setText("立即更新");
                updateProgress.setVisibility(View.GONE);
            }
        });
    }
}
