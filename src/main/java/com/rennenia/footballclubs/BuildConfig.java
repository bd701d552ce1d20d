package com.rennenia.footballclubs;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
