package cn.ixritia.mmi.desk;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
