package com.syratec.android.wow;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
