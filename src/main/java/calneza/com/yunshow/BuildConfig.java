package calneza.com.yunshow;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
