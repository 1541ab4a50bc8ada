package com.valberix;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
