package com.jalneto.enterprise;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
