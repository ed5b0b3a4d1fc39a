/*
 * A download task for the app's install package that adds nothing to DownloadTask; its constructor
 * passes every argument straight through.
 */
package com.pelrenia.originalitytreasure.ui.setting;

import android.content.Context;

import com.pelrenia.originalitytreasure.model.DownloadTask;

/**
 * 下载安装包: a DownloadTask that fetches the app's new version.
 */
class InstallAppTask extends DownloadTask {

    InstallAppTask(Context context, String title, String url, String savePath) throws Exception {
        super(context, title, url, savePath);
    }
}
