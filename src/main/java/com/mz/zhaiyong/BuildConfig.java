package com.mz.zhaiyong;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
