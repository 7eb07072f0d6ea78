package com.garretor.conveniencecardriver.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
     * 按显示大小缩小（2 的幂）解码图片，不把整张大照片解码进内存；大小未知（0）时按原图解码
     *
     * @param reqWidth  显示宽度(px)
     * @param reqHeight 显示高度(px)
     */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (reqWidth > 0 && reqHeight > 0 && options.outWidth / (options.inSampleSize * 2) >= reqWidth
                && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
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
