package fi.velrivio;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
