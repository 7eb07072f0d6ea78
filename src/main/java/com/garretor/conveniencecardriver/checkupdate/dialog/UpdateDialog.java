package com.garretor.conveniencecardriver.checkupdate.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.checkupdate.callback.DownloadCallback;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 版本更新对话框（可取消）：显示版本、大小、发布时间和更新说明，"立即更新"下载安装包后调起安装。
 */
public class UpdateDialog implements View.OnClickListener {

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
    private int iconResId;
    // 是否在对话框里显示下载进度；否则关闭对话框后台下载
    private boolean showProgress;
    // 对话框关闭后（以后再说或开始后台下载）继续
    private DialogInterface.OnDismissListener onDismissListener;

    private Button updateNow;
    private Button updateLater;
    private ProgressBar updateProgress;

    public UpdateDialog(Activity activity) {
        mActivity = activity;
    }

    public UpdateDialog setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public UpdateDialog setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public UpdateDialog setAppSize(float appSize) {
        this.appSize = appSize;
        return this;
    }

    public UpdateDialog setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
        return this;
    }

    public UpdateDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public UpdateDialog setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public UpdateDialog setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
        return this;
    }

    public UpdateDialog setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public UpdateDialog setIconResId(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    public UpdateDialog setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    public UpdateDialog setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public void show() {
        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_update);
        ImageView updateIcon = (ImageView) mDialog.findViewById(R.id.update_icon);
        if (iconResId != 0) {
            updateIcon.setImageResource(iconResId);
        } else {
            updateIcon.setVisibility(View.GONE);
        }
        ((TextView) mDialog.findViewById(R.id.update_title)).setText(title);
        ((TextView) mDialog.findViewById(R.id.update_version)).setText("版本：" + versionName);
        ((TextView) mDialog.findViewById(R.id.update_size)).setText("大小：" + appSize + "M");
        ((TextView) mDialog.findViewById(R.id.update_time)).setText("发布时间：" + releaseTime);
        ((TextView) mDialog.findViewById(R.id.update_desc)).setText(updateDesc);
        updateProgress = (ProgressBar) mDialog.findViewById(R.id.update_progress);
        updateNow = (Button) mDialog.findViewById(R.id.update_now);
        updateLater = (Button) mDialog.findViewById(R.id.update_later);
        updateNow.setOnClickListener(this);
        updateLater.setOnClickListener(this);
        mDialog.setOnDismissListener(onDismissListener);
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_now:
                startDownload();
                break;
            case R.id.update_later:
                mDialog.dismiss();
                break;
        }
    }

    private void startDownload() {
        if (showProgress) {
            updateNow.setEnabled(false);
            updateLater.setEnabled(false);
            updateNow.setText("下载中");
            updateProgress.setVisibility(View.VISIBLE);
        } else {
            mDialog.dismiss();
            Toast.makeText(mActivity, "正在后台下载", Toast.LENGTH_SHORT).show();
        }
        download(downloadUrl, filePath, fileName, new DownloadCallback() {
            @Override
            public void onDownloadSuccess(File file) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                installApk(mActivity, file);
            }

            @Override
            public void onProgress(long ProgressValue, long totalValue) {
                if (showProgress && totalValue > 0) {
                    int percent = (int) (ProgressValue * 100 / totalValue);
                    updateProgress.setProgress(percent);
                    updateNow.setText("下载中 " + percent + "%");
                }
            }

            @Override
            public void onDownloadFailure(String response) {
                Toast.makeText(mActivity, "下载失败：" + response, Toast.LENGTH_SHORT).show();
                if (showProgress) {
                    updateNow.setEnabled(true);
                    updateLater.setEnabled(true);
                    updateNow.setText("立即更新");
                    updateProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 下载 url 到 filePath/fileName，通过 callback 报告进度和结果（主线程回调）
     */
    static void download(String url, String filePath, String fileName, final DownloadCallback callback) {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(new File(filePath, fileName).getAbsolutePath());
        params.setAutoRename(false);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (isDownloading) {
                    callback.onProgress(current, total);
                }
            }

            @Override
            public void onSuccess(File result) {
                callback.onDownloadSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onDownloadFailure(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 交给系统安装器安装
     */
    static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
