/*
 * Global debug flag, false by default; any code may change it at runtime.
 */
package com.zallevia.audiorecorder;

public class Config {
    public static boolean isDebug = false;
}
