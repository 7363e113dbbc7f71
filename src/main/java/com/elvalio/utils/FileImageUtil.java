/*
 * Builds a unique path for a screenshot PNG in the app's external pictures folder and creates the
 * Screenshots folder when it is missing.
 */
package com.elvalio.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileImageUtil {

    /** 截图文件路径：应用图片目录下 Screenshots/Screenshot_时间.png */
    public static String getScreenShotsName(Context context) {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Screenshots");
        dir.mkdirs();
        // Milliseconds in the name keep shots taken within the same second apart, for example
        // names ending _140509_123 and _140509_456.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        return new File(dir, "Screenshot_" + time + ".png").getAbsolutePath();
    }
}
