package com.ixmevia.lait.juice;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
