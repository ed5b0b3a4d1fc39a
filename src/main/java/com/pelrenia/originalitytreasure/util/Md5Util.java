package com.pelrenia.originalitytreasure.util;

public class Md5Util {

    /**
     * The MD5 of a file's content (MD5.toFileMD5), or null when the file can't be read.
     */
    public static String getFileMD5(java.io.File file) {
        return MD5.toFileMD5(file.getPath());
    }
}
