package com.pelrenia.originalitytreasure.util;

import android.os.AsyncTask;

/**
 * 异步任务工具: runs tasks on the thread pool, so several can run at once.
 */
public class TaskUtils {

    @SafeVarargs
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeAsyncTask(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
