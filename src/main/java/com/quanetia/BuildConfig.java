package com.quanetia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
