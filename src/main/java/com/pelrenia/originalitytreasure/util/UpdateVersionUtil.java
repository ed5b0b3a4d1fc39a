package com.pelrenia.originalitytreasure.util;

import android.os.Environment;

import com.pelrenia.originalitytreasure.Constants;

import java.io.File;
import java.io.IOException;

/**
 * 版本更新: 准备安装包的存放文件
 */
public class UpdateVersionUtil {

    /**
     * createFile 是否成功 (需要外部存储)
     */
    public static boolean isCreateFileSucess;

    /**
     * 安装包存放目录与文件, set by createFile
     */
    public static File updateDir;
    public static File updateFile;

    /**
     * 在下载目录中创建 app_name.apk; isCreateFileSucess tells whether it worked.
     */
    public static void createFile(String app_name) {
        isCreateFileSucess = false;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        updateDir = new File(Constants.Directorys.DOWNLOAD);
        updateFile = new File(updateDir, app_name + ".apk");
        if (!updateDir.exists()) {
            updateDir.mkdirs();
        }
        try {
            if (!updateFile.exists()) {
                updateFile.createNewFile();
            }
            isCreateFileSucess = true;
        } catch (IOException e) {
            LogUtils.w(e);
        }
    }
}
