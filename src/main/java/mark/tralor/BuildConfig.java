package mark.tralor;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
