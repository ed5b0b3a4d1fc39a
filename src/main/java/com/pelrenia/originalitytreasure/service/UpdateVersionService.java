/*
 * Downloads an update package in the background into the file UpdateVersionUtil prepares, and
 * reports progress in an ongoing notification. onStartCommand reads the app name and URL from the
 * Intent and has UpdateVersionUtil create the target file. It then builds the notification before
 * starting DownLoadThread, because the download loop updates the contentView, notification and
 * notificationManager fields that createNotification fills. The worker thread does not finish the
 * notification itself: it posts a Message to the handler, which turns it into a tap-to-install or
 * failure notice and stops the service.
 */
package com.pelrenia.originalitytreasure.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.UpdateVersionUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 类描述：更新版本服务
 **/
public class UpdateVersionService extends Service {
    /**
     * Static, so every instance shares it; onStartCommand sets it and DownLoadThread reads it.
     */
    private static String down_url; // 下载路径

    private NotificationManager notificationManager;

    private PendingIntent pendingIntent;
    private Notification notification;
    private RemoteViews contentView;

    private String app_name;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null Intent carries no name or URL, so the service stops without downloading.
        if (null != intent) {
            app_name = intent.getStringExtra("Key_App_Name");
            down_url = intent.getStringExtra("Key_Down_Url");

            UpdateVersionUtil.createFile(app_name);

            // The flag is read right after createFile, so it reflects this attempt; on failure
            // nothing is downloaded.
            if (UpdateVersionUtil.isCreateFileSucess) {
                // Order matters: the notification and its RemoteViews must exist before the thread
                // starts, since downloadUpdateFile updates them on every progress step.
                createNotification();
                createThread();
            } else {
                Toast.makeText(this, "请插入内存卡", Toast.LENGTH_SHORT).show();
                // 如果文件创建失败，停止掉当前的Service
                this.stopSelf();
            }
        } else {
            // 如果Intent对象为空，也要停止掉当前的Servcie
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 创建下载线程
     */
    public void createThread() {
        new DownLoadThread().start(); // 线程开始
    }

    /**
     * 创建通知栏
     */
    @SuppressWarnings("deprecation")
    public void createNotification() {
        notification = new Notification(R.mipmap.ic_launcher,
                app_name + getString(R.string.down_ing), System.currentTimeMillis());
        // 下载过程中为常驻通知
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        // 将下载的界面放到要发送的notification当中
        contentView = new RemoteViews(getPackageName(), R.layout.notification_update_version);
        contentView.setTextViewText(R.id.iv_notification_update_version_title,
                app_name + getString(R.string.down_ing));
        contentView.setTextViewText(R.id.tv_notification_update_version_percent, "0%");
        // Progress starts at 0 of a fixed maximum of 100, matching the percentages
        // downloadUpdateFile writes.
        contentView.setProgressBar(R.id.progress_update_version_progress, 100, 0, false);
        notification.contentView = contentView;
        // 把这个通知通过notificationManager发送出去，ID本质是一个通知的标识，可以根据这个标识对通知进行相关操作，比如：cancel
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The layout id doubles as the notification id; the handler and the download loop reuse
        // it, so each notify replaces this one entry.
        notificationManager.notify(R.layout.notification_update_version, notification);
    }

    /**
     * 操作handler传回的值
     */
    private final Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 下载失败
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    // FLAG_AUTO_CANCEL replaces the ongoing flag so the notice can be dismissed;
                    // the null PendingIntent gives the failure notice no tap action.
                    notification.setLatestEventInfo(UpdateVersionService.this, app_name,
                            getString(R.string.download_failed), null);
                    notificationManager.notify(R.layout.notification_update_version, notification);
                    UpdateVersionService.this.stopSelf(); // 下载失败，停止掉Service
                    break;
                case 1:
                    // 下载完成
                    Uri uri = Uri.fromFile(UpdateVersionUtil.updateFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    pendingIntent = PendingIntent.getActivity(UpdateVersionService.this, 0, intent, 0);
                    // 自动消失
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notification.setLatestEventInfo(UpdateVersionService.this, app_name,
                            getString(R.string.download_success), pendingIntent);
                    // 点击通知打开安装界面
                    notificationManager.notify(R.layout.notification_update_version, notification);
                    UpdateVersionService.this.stopSelf();
                    break;
            }
        }
    };

    private class DownLoadThread extends Thread {
        @Override
        public void run() {
            Message message = new Message();
            try {
                long downloadUpdateFiles = downloadUpdateFile(down_url, UpdateVersionUtil.updateFile
                        .toString());
                // Only a positive byte count posts success; a download that reads zero bytes posts
                // neither message.
                if (downloadUpdateFiles > 0) {
                    // 下载成功
                    message.what = 1;
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                // 下载失败
                LogUtils.d("UpdateVersion", e);
                message.what = 0;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Streams the URL into file in 1 KB chunks, overwriting any existing file, and returns the
     * bytes written; a 404 status or any I/O error throws, and run turns that into a failure
     * message.
     */
    public long downloadUpdateFile(String down_url, String file) throws Exception {
        int down_step = 3;// 提示步骤
        int totalSize;// 文件总大小
        int downloadCount = 0;// 已经下载好的大小
        int updateCount = 0;// 已经显示的下载进度百分比
        InputStream inputStream;
        OutputStream outputStream;

        URL url = new URL(down_url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        // Connect and read each time out after 10 seconds; a timeout surfaces as an exception from
        // the calls below.
        httpURLConnection.setConnectTimeout(10000);
        httpURLConnection.setReadTimeout(10000);
        // 获取下载文件的size
        totalSize = httpURLConnection.getContentLength();
        // Only 404 is checked here; other error statuses make getInputStream throw instead.
        if (httpURLConnection.getResponseCode() == 404) {
            throw new Exception("fail!");
        }
        inputStream = httpURLConnection.getInputStream();
        outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉
        byte buffer[] = new byte[1024];
        int readsize = 0;
        while ((readsize = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, readsize);
            downloadCount += readsize;// 时时获取下载到的大小
            /*
             * 每次增长3%
             */
            if (updateCount == 0 || (downloadCount * 100L / totalSize - down_step) >= updateCount) {
                updateCount += down_step;
                // 改变通知栏
                contentView.setTextViewText(R.id.tv_notification_update_version_percent,
                        updateCount + "%");
                contentView.setProgressBar(R.id.progress_update_version_progress, 100, updateCount,
                        false);
                notification.contentView = contentView;
                notificationManager.notify(R.layout.notification_update_version, notification);
            }
        }
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
        inputStream.close();
        outputStream.close();
        return downloadCount;
    }
}
