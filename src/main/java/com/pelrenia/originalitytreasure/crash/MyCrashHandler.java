/*
 * Installs itself as the process-wide handler for uncaught exceptions and writes each crash's
 * stack trace to a timestamped file. It then lets the handler it replaced run. init has to be
 * called before crashes are caught; the singleton remembers the previous handler.
 */
package com.pelrenia.originalitytreasure.crash;

import android.content.Context;

import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.util.LogUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理: writes the stack trace to a file in the app's log folder, then hands the
 * exception on to the handler that was set before.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final MyCrashHandler INSTANCE = new MyCrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;

    private MyCrashHandler() {
    }

    public static MyCrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Guards against repeat calls: without it, a second init would store this handler as
        // defaultHandler, and uncaughtException would then call itself forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // Locale.US keeps the digits in the file name ASCII whatever the device language is.
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
            File dir = new File(Constants.Directorys.LOG);
            dir.mkdirs();
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
            ex.printStackTrace(writer);
            writer.close();
        } catch (Throwable e) {
            // Throwable is caught so that a failure while writing the log cannot stop the
            // exception from reaching the previous handler below.
            LogUtils.w(e);
        }
        // With no previous handler, the exception goes no further than the log file.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
