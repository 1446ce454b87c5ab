package com.renvovex.oliao;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
