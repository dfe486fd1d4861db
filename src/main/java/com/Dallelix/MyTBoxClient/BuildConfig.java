package com.Dallelix.MyTBoxClient;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
