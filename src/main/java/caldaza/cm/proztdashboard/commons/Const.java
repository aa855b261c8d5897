/*
 * Holds the preference keys, package names and file names shared across the app. It also has two
 * helpers: one reads the first-start flag from MainActivity.prefs, and one tells whether a config
 * name is one of the two free configs.
 */
package caldaza.cm.proztdashboard.commons;

import caldaza.cm.proztdashboard.MainActivity;

public class Const {

    public static final String USER_SHOULD_SEE_DRAWER = "USER_SHOULD_SEE_DRAWER";
    public static final String IS_FIRST_START = "IS_FIRST_START";
    public static final String ACTIVE_CONFIG = "ACTIVE_CONFIG";
    public static final String ACTIVE_PKG = "ACTIVE_PKG";
    public static final String DEFAULT_FONT = "DEFAULT_FONT";
    public static final String DEFAULT_HOME_WALL = "DEFAULT_HOME_WALL";
    public static final String DEFAULT_LOCK_WALL = "DEFAULT_LOCK_WALL";
    public static final String DEFAULT_CONFIG_NAME = "xbx_green";
    public static final String FREE_CONFIG_NAME_TEALPOOL = "tealpool";
    public static final String PKGNAME_THEME = "caldaza.cm.prozt";
    public static final String PKGNAME_ANDROID = "android";
    public static final String PKGNAME_COMMON = "common";
    public static final String PKGNAME_SYSTEMUI = "com.android.systemui";
    public static final String SELECTED_APPS = "SELECTED_APPS";
    public static final String ARSC_FILENAME = "resources.arsc";
    public static final String RES_APK_NAME = "resources.apk";
    public static final String LICENSE_KEY = "YOUR_LICENSE_KEY";

    public static boolean isFirstStart() {
        // Defaults to true, so it reports a first start until the key has been stored as false;
        // MainActivity.prefs must already be set.
        return MainActivity.prefs.getBoolean(IS_FIRST_START, true);
    }

    public static boolean isFreeConfig(String str) {
        // Only "xbx_green" and "tealpool" count as free; str must be non-null, because equals is
        // called on it.
        return str.equals(DEFAULT_CONFIG_NAME) || str.equals(FREE_CONFIG_NAME_TEALPOOL);
    }

}
