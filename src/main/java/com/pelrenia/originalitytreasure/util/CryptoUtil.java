/*
 * Writes a string encrypted into a private app file and reads it back, using com.facebook.crypto
 * with a key chain kept in shared preferences. encrypting and decrypting each build their own
 * Crypto from a SharedPrefsBackedKeyChain on the application context and use the same Entity name.
 * Both of these must match for a file written by one to be read by the other.
 * convertStreamToString drains the decrypting stream into text.
 */
package com.pelrenia.originalitytreasure.util;

import android.content.Context;

import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.keychain.KeyChain;
import com.facebook.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;
import com.pelrenia.originalitytreasure.App;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class CryptoUtil {

    /**
     * Does nothing and returns normally when native crypto is unavailable, so no file is created
     * or changed. Otherwise the file is replaced, because MODE_PRIVATE without MODE_APPEND
     * truncates it. Text is encoded with the platform default charset.
     */
    public static void encrypting(String name, String str) throws IOException, KeyChainException, CryptoInitializationException {
        //初始化Crypto
        KeyChain keyChain = new SharedPrefsBackedKeyChain(App.getAppContext());

        Crypto crypto = new Crypto(keyChain, new SystemNativeCryptoLibrary());

        // Check for whether the crypto functionality is available
        // This might fail if Android does not load libaries correctly.
        if (crypto.isAvailable()) {
            // 得到一个FileOutputStream
            FileOutputStream fos = App.getAppContext().openFileOutput(name, Context.MODE_PRIVATE);
            // 创建一个OutputStream 用来加密存储的内容
            OutputStream outputStream = crypto.getCipherOutputStream(fos, new Entity("TEST"));
            // 写入
            outputStream.write(str.getBytes());
            outputStream.close();
        }
    }

    /**
     * There is no availability check here. The file is opened before any crypto setup, so a
     * missing file fails with FileNotFoundException, an IOException. Read errors after that are
     * caught inside convertStreamToString, so a failed read can return partial text instead of
     * throwing.
     */
    public static String decrypting(String path) throws IOException, KeyChainException, CryptoInitializationException {
        FileInputStream fis = App.getAppContext().openFileInput(path);
        SharedPrefsBackedKeyChain mKeyChain = new SharedPrefsBackedKeyChain(App.getAppContext());
        Crypto crypto = new Crypto(mKeyChain, new SystemNativeCryptoLibrary());
        InputStream inputStream = crypto.getCipherInputStream(fis, new Entity("TEST"));
        String str = convertStreamToString(inputStream);
        return str;
    }

    //通过BufferedReader和StringBuilder将读到的内容转成String返回
    public static String convertStreamToString(InputStream is) {
        // Reads 1024 chars at a time with the platform default charset. On an IOException it
        // prints the trace and returns what was read so far, and it closes the stream in every
        // case; an empty stream yields "".
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[1024];
        int n;
        try {
            while ((n = reader.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
