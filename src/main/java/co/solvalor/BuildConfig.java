package co.solvalor;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "co.solvalor.carrefour";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "carrefour";
    public static final int VERSION_CODE = 40;
    public static final String VERSION_NAME = "1.4";
    public static final Boolean DEBUG_MODE = false;
}
