package com.garretor.conveniencecardriver.utils;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 是否有SD卡(外部存储已挂载)
     */
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 在外部存储下创建目录和文件，返回文件的Uri
     *
     * @param fileDir  目录，如"/xxx"
     * @param fileName 文件名
     */
    public static Uri getUriByFileDirAndFileName(String fileDir, String fileName) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), fileDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("创建目录失败: " + dir.getAbsolutePath());
        }
        File file = new File(dir, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        return Uri.fromFile(file);
    }
}
