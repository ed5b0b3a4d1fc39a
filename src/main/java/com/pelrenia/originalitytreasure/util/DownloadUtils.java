/*
 * Downloads files over HttpURLConnection with resume support and percent progress, and opens
 * downloaded documents in another app. download blocks the calling thread, so it can't run on the
 * main thread; it reports through a DownloadListener that can also stop it between buffers.
 * downloadOrOpenFile names cached documents by md5 under the download folder and opens a local
 * copy if one exists. Otherwise it hands the fetch to a DownloadTask whose success callback calls
 * openFile.
 */
package com.pelrenia.originalitytreasure.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载
 */
public class DownloadUtils {

    /**
     * Connect and read timeouts in milliseconds: 15 s and 30 s.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    public interface DownloadListener {
        /**
         * 返回 true 时中止下载
         */
        boolean isCanceled();

        /**
         * @param progress 0..100
         */
        void downloading(int progress);

        void downloaded();
    }

    /**
     * 下载 url 到 file. With append true, an existing partial file is resumed with a Range
     * request; otherwise it is overwritten. Throws when the server answers with an error code.
     */
    public static void download(String url, File file, boolean append, DownloadListener listener)
            throws Exception {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is ignored; a folder that can't be made shows up later as an
            // exception from FileOutputStream.
            parent.mkdirs();
        }
        // Bytes already on disk; this is nonzero only when resuming an existing file.
        long done = (append && file.exists()) ? file.length() : 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        if (done > 0) {
            conn.setRequestProperty("Range", "bytes=" + done + "-");
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new Exception("download failed, http " + code);
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                // The server sent the whole file, so start it again from the beginning.
                done = 0;
            }
            // getContentLength covers only this response, so done is added to it. For example, 400
            // bytes on disk and a 206 of 600 bytes give a total of 1000. An unknown length is -1,
            // so a fresh download then has a total of -1 and reports no progress.
            long total = done + conn.getContentLength();
            in = conn.getInputStream();
            // Appends only when resuming after a 206; otherwise the old content is replaced.
            out = new FileOutputStream(file, done > 0);
            byte[] buffer = new byte[8192];
            int read;
            int lastProgress = -1;
            while ((read = in.read(buffer)) != -1) {
                if (listener != null && listener.isCanceled()) {
                    // A cancel returns without calling downloaded. What was written stays on disk,
                    // and finally still closes the streams, so a later call with append true
                    // resumes from there.
                    return;
                }
                out.write(buffer, 0, read);
                done += read;
                if (total > 0) {
                    // The percentage is computed in long before narrowing, so 500 of 1000 gives
                    // 50. Listeners hear each whole percent once, not once per buffer.
                    int progress = (int) (done * 100 / total);
                    if (progress != lastProgress && listener != null) {
                        lastProgress = progress;
                        listener.downloading(progress);
                    }
                }
            }
            out.flush();
            if (listener != null) {
                listener.downloaded();
            }
        } finally {
            // These closes also run after an error or a cancel.
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            conn.disconnect();
        }
    }

    /**
     * 文档作品: 已下载过(下载目录中以 md5 命名)就直接打开, 否则先下载再打开
     */
    public static void downloadOrOpenFile(final BaseActivity activity, String fileUrl, String md5) {
        if (TextUtils.isEmpty(fileUrl)) {
            activity.showToast("文件地址无效");
            return;
        }
        // The cached name is md5 plus the URL's extension: md5 ab12 with .../plan.pdf gives
        // DOWNLOAD + ab12.pdf.
        String exten = getExtension(fileUrl);
        String path = Constants.Directorys.DOWNLOAD + md5 + (TextUtils.isEmpty(exten) ? "" : "." + exten);
        if (new File(path).exists()) {
            openFile(activity, path);
            return;
        }
        if (!HttpStateUtil.isConnect(activity)) {
            activity.showToast("网络未连接");
            return;
        }
        try {
            // The DownloadTask constructor may throw; its message reaches the user through the
            // catch below.
            DownloadTask task = new DownloadTask(activity, "文件下载", fileUrl, path);
            task.setOnLoadListener(new DownloadTask.OnLoadListener() {
                @Override
                public void onSecuses(String path) {
                    openFile(activity, path);
                }

                @Override
                public void onFail() {
                    // DownloadTask has already shown the failure.
                }
            });
            task.execute();
        } catch (Exception e) {
            LogUtils.w(e);
            activity.showToast(e.getMessage());
        }
    }

    /**
     * 用其他应用打开文件
     */
    private static void openFile(BaseActivity activity, String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(path).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the viewer start as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.showToast("没有可以打开此文件的应用");
        }
    }

    /**
     * "files/plan.pdf" gives "pdf"; no dot gives ""
     */
    private static String getExtension(String url) {
        int slash = url.lastIndexOf('/');
        int dot = url.lastIndexOf('.');
        // The dot must come after the last slash and not immediately after it, so a.b/c and
        // dir/.hidden both give an empty string.
        return dot > slash + 1 ? url.substring(dot + 1) : "";
    }
}
