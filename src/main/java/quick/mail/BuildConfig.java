package quick.mail;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
