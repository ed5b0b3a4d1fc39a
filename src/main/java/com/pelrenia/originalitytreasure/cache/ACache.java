/*
 * Keeps string values across launches as one file per key in a folder under the app cache
 * directory, reached through one shared instance. get creates that instance on its first call, and
 * the constructor creates the folder. put and getAsString both map a key to its file through
 * newFile, and both are synchronized on the instance, so within this process a read never overlaps
 * a write.
 */
package com.pelrenia.originalitytreasure.cache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 简单的文件缓存: each key is one file under the app's cache folder "ACache", holding the
 * value as UTF-8 text.
 */
public class ACache {

    /**
     * Created lazily by get and kept for the life of the process, so the Context passed on the
     * first call decides the folder.
     */
    private static ACache mInstance;
    private File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
    }

    public static synchronized ACache get(Context context) {
        if (mInstance == null) {
            mInstance = new ACache(new File(context.getCacheDir(), "ACache"));
        }
        return mInstance;
    }

    /**
     * 保存字符串; a failed write is printed and leaves the old value, if any.
     */
    public synchronized void put(String key, String value) {
        if (!mCacheDir.exists()) {
            // Clearing the cache in settings may have removed the folder.
            mCacheDir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            // Opening for writing truncates an existing file, so the new value replaces the old
            // one rather than being appended to it.
            out = new FileOutputStream(newFile(key));
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * 读取字符串, null when the key was never stored or can't be read
     */
    public synchronized String getAsString(String key) {
        File file = newFile(key);
        // Checked first so that a key that was never stored returns at once, without going through
        // the exception path.
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reads in 4096-byte chunks until end of stream and decodes once at the end, so a
            // multi-byte UTF-8 character split across two chunks still comes out whole.
            while ((read = in.read(buffer)) != -1) {
                content.write(buffer, 0, read);
            }
            return content.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private File newFile(String key) {
        // The hash keeps any key usable as a file name.
        return new File(mCacheDir, String.valueOf(key.hashCode()));
    }

    /**
     * Shared by the finally blocks of put and getAsString; null is allowed because the stream may
     * never have been opened.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
