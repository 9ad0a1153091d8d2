package com.teltario.music;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
