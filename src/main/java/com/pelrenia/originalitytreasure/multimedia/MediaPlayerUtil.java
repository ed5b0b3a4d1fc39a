/*
 * Runs blocking MediaPlayer calls on one shared cached thread pool instead of the caller's thread.
 * setDataSourceAndPrepare uses url as a local path when such a file exists and otherwise asks
 * OSSUtil for a remote URL, then prepares synchronously. On failure it runs failureRunnable on the
 * caller's Looper thread if there is one.
 */
package com.pelrenia.originalitytreasure.multimedia;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaPlayerUtil {
    
    private static ExecutorService executorService = Executors.newCachedThreadPool();
    
    
    public static void setDataSourceAndPrepare(final MediaPlayer mp , final String url , final Runnable failureRunnable) {
        
        // Must be created here, on the calling thread, because a Handler binds to the current
        // thread's Looper; a thread without one gets null, and its failure runs on the pool
        // thread.
        final Handler handler = Looper.myLooper() != null ? new Handler() : null;
        executorService.execute(new Runnable() {
            
            @Override
            public void run() {
                try {
                    String fileUrl = url;
                    // 本地不存在的文件取线上地址
                    File file = new File(url);
                    if (!file.exists()) {
                        fileUrl = OSSUtil.getInstance().getFileUrl(url);
                    } 
                    mp.setDataSource(fileUrl);
                    // A fixed one-second wait precedes the blocking prepare, so prepared callbacks
                    // arrive at least a second after the request.
                    Thread.sleep(1000);
                    mp.prepare();
                } catch (IllegalStateException e) {
                } catch (Exception e) {
                    LogUtils.w(e);
                    if (handler != null) {
                        handler.post(failureRunnable);
                    } else {
                        failureRunnable.run();
                    }
                }
                
            }
        });
        
    }

    
    public static void start(final MediaPlayer mp) {
        
        // A cached pool may run start and release on different threads at once, so their order is
        // not guaranteed; start catches the IllegalStateException that a call on a released player
        // raises.
        executorService.execute(new Runnable() {
            
            @Override
            public void run() {
                try {
                    mp.start();
                } catch (IllegalStateException e) { 
                    LogUtils.w(e);
                }
            }
        });
    }
    
    public static void release(final MediaPlayer mp) {
        
        executorService.execute(new Runnable() {
            
            @Override
            public void run() {
                mp.release();
            }
        });
    }
    
}
