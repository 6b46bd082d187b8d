package cn.ixleria;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
