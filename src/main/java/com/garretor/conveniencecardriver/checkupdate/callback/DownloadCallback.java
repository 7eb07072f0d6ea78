/*
 * Reports a file download: progress as done and total values, then the file or failure text.
 */
package com.garretor.conveniencecardriver.checkupdate.callback;

import java.io.File;

/**
 * 文件下载回调
 */
public interface DownloadCallback {
    public void onDownloadSuccess(File file);
    public void onProgress(long ProgressValue, long totalValue);
    public void onDownloadFailure(String response);
}
