package ru.mibevo.purrapy;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
