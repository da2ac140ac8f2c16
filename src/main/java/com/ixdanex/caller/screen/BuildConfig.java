package com.ixdanex.caller.screen;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
