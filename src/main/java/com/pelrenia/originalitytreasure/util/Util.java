package com.pelrenia.originalitytreasure.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.ui.album.ImageItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 通用工具
 */
public class Util {

    private static long exitTime;

    /**
     * 双击退出: the first back press asks for a second one within two seconds.
     */
    public static void exitBy2Click(Activity activity) {
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            activity.finish();
        }
    }

    /**
     * Whether the activity of that class name is at the top of the app's task.
     */
    public static boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0 && list.get(0).topActivity != null) {
            return list.get(0).topActivity.getClassName().endsWith(className);
        }
        return false;
    }

    /** A unique file name for an upload: the time to the millisecond and a random suffix. */
    public static String getUploadName() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + new Random().nextInt(1000);
    }

    /** The trimmed text of an input box. */
    public static String getEditTextContent(CharSequence text) {
        return text == null ? "" : text.toString().trim();
    }

    public static int String2Int(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long String2Long(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double String2Double(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A value to show, or "未填写" when there is none. */
    public static String switchShowInfo(String info) {
        return TextUtils.isEmpty(info) ? "未填写" : info;
    }

    /** "2" means paid. */
    public static String getPayState(String state) {
        return "2".equals(state) ? "已支付" : "未支付";
    }

    /** Paid once a pay time is set. */
    public static String getPay(String payTime) {
        return TextUtils.isEmpty(payTime) ? "未支付" : "已支付";
    }

    /** A file's size in MB, as text with two decimals. */
    public static String getFileSize(String path) {
        return toMB(new File(path).length());
    }

    /** The size in MB of all the pictures chosen. */
    public static String getFileSize(List<ImageItem> items) {
        long bytes = 0;
        for (ImageItem item : items) {
            bytes += new File(item.getImagePath()).length();
        }
        return toMB(bytes);
    }

    private static String toMB(long bytes) {
        return String.format(Locale.US, "%.2f", bytes / 1024f / 1024f);
    }

    /** The last-modified time of a file, as epoch milliseconds text. */
    public static String getFileSaveTime(String path) {
        return String.valueOf(new File(path).lastModified());
    }

    /** An uploaded creation's copy on this device, DOCUMENT/<md5>/<name>; null when there is none. */
    public static String getLocalUrl(String md5) {
        String path = firstFile(Constants.Directorys.DOCUMENT, md5);
        return path.length() == 0 ? null : path;
    }

    /** A draft's file, LOCAL/<md5>/<name>; "" when there is none. */
    public static String getFilePathByMd5(String md5) {
        return firstFile(Constants.Directorys.LOCAL, md5);
    }

    private static String firstFile(String dir, String md5) {
        if (TextUtils.isEmpty(md5)) {
            return "";
        }
        File[] files = new File(dir + md5).listFiles();
        return files == null || files.length == 0 ? "" : files[0].getAbsolutePath();
    }

    /** Copies a file into dir/<md5>/, keeping its name. */
    public static void copyFile(String md5, String path, String dir) throws IOException {
        File target = new File(dir + md5 + File.separator + new File(path).getName());
        target.getParentFile().mkdirs();
        InputStream in = new FileInputStream(path);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static boolean copySDFile(String from, String to) {
        return FileUtil.copy(from, to);
    }

    /** A frame of a video (kind as ThumbnailUtils/MediaStore thumbnails: 1 = mini). */
    public static Bitmap getVideoThumbnail(String videoPath, int kind) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, kind);
    }

    /** Saves a bitmap as JPEG; false when it can't. */
    public static boolean saveMyBitmap(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return true;
        } catch (IOException e) {
            LogUtils.w(e);
            return false;
        }
    }

    /** The MIME type of a file by its extension; any type when unknown. */
    public static String getMIMEType(File file) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "*/*" : type;
    }

    /** The file extension of an object key or URL, or null when it has none. */
    public static String getOSSType(String location) {
        if (location == null) {
            return null;
        }
        String name = location.substring(location.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1);
    }

    /** A creation time "yyyy-MM-dd HH:mm:ss" as shown in lists: the time of day for today, else the date. */
    public static String getOriListShowTime(String ctime) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(ctime);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        if (day.format(date).equals(day.format(new Date()))) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        }
        return day.format(date);
    }

    /** A draft's time (yyyyMMddHHmmss..., as getUploadName makes it) as "yyyy-MM-dd HH:mm". */
    public static String getShowTimeFromTimestamp(String time) throws ParseException {
        Date date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(time.substring(0, 14));
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    /** The same, or the text as it is when it can't be read. */
    public static String getStrTime(String time) {
        try {
            return getShowTimeFromTimestamp(time);
        } catch (Exception e) {
            return time;
        }
    }
}
