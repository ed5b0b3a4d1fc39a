/*
 * Static file helpers: storage root paths, recursive deletion of a folder's content, writing text
 * into app-private storage, classifying a path by extension into FileInfo.Type codes, and a
 * buffered copy. Failures are logged through LogUtils. copy reports a failure by returning false
 * rather than throwing.
 */
package com.pelrenia.originalitytreasure.util;

import android.content.Context;
import android.os.Environment;

import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.model.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * The external storage (SD card) root.
     */
    public static String getSDPath() {
        // Returns the shared external storage root from Environment, whether or not it is mounted
        // at the moment.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The phone's own storage, as far as the app can read it: the app's files folder there.
     */
    public static String getPhoneCardSavePath() {
        return App.getAppContext().getFilesDir().getAbsolutePath();
    }

    /**
     * Deletes a file, or the content of a folder (the folder itself stays).
     */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Recurses first so a subfolder is empty when child.delete runs; a folder that
                    // isn't empty would not be deleted.
                    delete(child);
                    child.delete();
                }
            }
        } else {
            file.delete();
        }
    }

    /**
     * Writes text to the app's private file name, replacing its content.
     */
    public static void writeFile(Context context, String name, String text) {
        try {
            // MODE_PRIVATE replaces any existing file of that name with this text, encoded as
            // UTF-8.
            OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            LogUtils.w(e);
        }
    }

    /**
     * The FileInfo.Type of a file, by its extension.
     */
    public static int getLocalFileType(String path) {
        // Locale.US keeps the lowercasing independent of the device language, so PHOTO.JPG becomes
        // jpg and counts as a picture.
        String name = path.toLowerCase(Locale.US);
        // Takes everything after the last dot. With no dot, lastIndexOf is -1 and the whole
        // lowercased path is compared, so /sdcard/readme ends at def.
        String ext = name.substring(name.lastIndexOf('.') + 1);
        if (ext.equals("mid") || ext.equals("midi")) return FileInfo.Type.mid;
        if (ext.equals("mp3") || ext.equals("aac") || ext.equals("amr") || ext.equals("m4a")) return FileInfo.Type.mp3;
        // matches requires the whole extension to fit the pattern, so docx? accepts doc and docx
        // but not docm.
        if (ext.matches("docx?|xlsx?|pptx?|wps|et|dps")) return FileInfo.Type.office;
        if (ext.equals("pdf")) return FileInfo.Type.pdf;
        if (ext.matches("jpe?g|png|gif|bmp|webp")) return FileInfo.Type.picture;
        if (ext.equals("rar")) return FileInfo.Type.rar;
        if (ext.equals("txt")) return FileInfo.Type.txt;
        if (ext.matches("mp4|3gp|avi|mkv|mov|rmvb|flv|wmv")) return FileInfo.Type.video;
        if (ext.equals("wav")) return FileInfo.Type.wav;
        if (ext.equals("wma")) return FileInfo.Type.wma;
        if (ext.equals("zip") || ext.equals("7z")) return FileInfo.Type.zip;
        return FileInfo.Type.def;
    }

    /**
     * Copies a file; returns false when it can't.
     */
    public static boolean copy(String from, String to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            File target = new File(to);
            if (target.getParentFile() != null) {
                // Creates missing parent folders; an existing target is overwritten.
                target.getParentFile().mkdirs();
            }
            out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            // A missing source arrives here as a FileNotFoundException, which is an IOException,
            // and gives false.
            LogUtils.w(e);
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
