/*
 * Static helpers used across the app. They build the remote storage base URL, show the premium
 * upsell dialog, look up per-config string resources, detect a CyanogenOS build, reorder hex byte
 * strings, normalize names, and store the selected package set in prefs. Several helpers read
 * MainActivity.prefs and MainActivity.isPremiumUser, so MainActivity must have set those first.
 * The style getters return the default for non-premium users, so the matching isXxxPrefChanged
 * checks are false for them.
 */
package caldaza.cm.proztdashboard.commons;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.text.WordUtils;

import caldaza.cm.proztdashboard.ConfigEditFragment;
import caldaza.cm.proztdashboard.MainActivity;
import caldaza.cm.proztdashboard.PremiumActivity;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;

public class AppUtil {
    private static final String TAG = "AppUtil";
    public static final String[] mainPkgs = new String[]{Const.PKGNAME_ANDROID, Const.PKGNAME_SYSTEMUI, Const.PKGNAME_COMMON};

    public static String getBaseProjectUrl(boolean isDebug) {

        // Scheme and host of the storage; a stand-in server on this machine can be set here.
        String host = System.getProperty("proztdashboard.storage", "https://storage.googleapis.com");
        String url = host + "/storage/v999/b/prozt/o/";

        if (isDebug)
            url = host + "/storage/v999/b/proztdebug/o/";


        return url;
    }

    /**
     * The extra text is added on a new line only when it is non-null and non-empty; "Upgrade"
     * opens PremiumActivity, and "Later" just dismisses the dialog.
     */
    public static void showPremiumDialog(final Context context, String addToMessage) {

        String msg = "Upgrade to premium to use this feature.";

        if (addToMessage != null && !addToMessage.isEmpty())
            msg += "\n" + addToMessage;

        new AlertDialog.Builder(context)
                .setTitle("Premium feature")
                .setMessage(msg)
                .setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, PremiumActivity.class));
                    }
                })
                .setNegativeButton("Later", null).show();
    }

    /**
     * Looks up the string resource named after the config plus "_name" in this app's own package;
     * for example, "tealpool" resolves to "tealpool_name".
     */
    public static String getConfigActualName(Context context, String activeConfig) {

        String pkgName = context.getPackageName();
        int id = Util.getId(context, pkgName, activeConfig + "_name", "string");
        return Util.getResourcesForApp(context, pkgName).getString(id);
    }

    /**
     * True only when Build.HOST is "cyanogenmod" and Build.DISPLAY does not contain "userdebug".
     */
    public static boolean isCyanogenOS() {
        boolean result = false;
        if (Build.HOST.equals("cyanogenmod")) {
            String buildId = Build.DISPLAY;
            Log.d(TAG, "isCyanogenOS.buildId: " + buildId);

            if (!buildId.contains("userdebug"))
                result = true;
            else
                result = false;
        }

        if (result)
            Log.d(TAG, "AppUtil.isCyanogenOS: " + "true");
        return result;
    }

    /**
     * Reverses the order of the first three two-character pairs and uppercases the result; for
     * example, "a1b2c3" becomes "C3B2A1". Characters after the sixth are dropped, and input
     * shorter than six characters throws StringIndexOutOfBoundsException.
     */
    private static String hexEditFormat(String s) {
        String newS;
        String S1 = s.substring(4, 6);
        String S2 = s.substring(2, 4);
        String S3 = s.substring(0, 2);
        newS = S1 + S2 + S3;
        return newS.toUpperCase();
    }

    public static List<String> hexEditFormat(String[] arr) {
        String[] newArr = new String[arr.length];
        for (int i = 0; i < arr.length; i++) {
            newArr[i] = hexEditFormat(arr[i]);
        }
        // Arrays.asList gives a fixed-size list, so add or remove on the result throws
        // UnsupportedOperationException.
        return Arrays.asList(newArr);
    }

    /**
     * Removes whitespace, then any character that is not a word character, then lowercases the
     * first letter; for example, "Teal Pool!" becomes "TealPool" and then "tealPool".
     */
    public static String removeSpacesAndSpecialChars(String s) {
        s = s.replaceAll("\\s", "");
        s = s.replaceAll("[^\\w\\s]", "");
        return WordUtils.uncapitalize(s);
    }

    public static Set<String> getSavedPackages(Context ctx) {
        Set<String> stringSet = Prefs.with(ctx).getStringSet(Const.SELECTED_APPS, null);
        // When no set has been stored, a new empty HashSet is returned instead of null.
        return stringSet == null ? new HashSet<String>() : stringSet;
    }

    public static void setSavedPackages(Context ctx, Set<String> stringSet) {
        Prefs.with(ctx).saveStringSet(Const.SELECTED_APPS, stringSet);
    }

    public static List<String> getDirList(String dirPath) {
        File f = new File(dirPath);
        File[] files = f.listFiles();

        List<String> fileNames = new ArrayList<>();
        for (File file : files) {
            fileNames.add(file.getName());
        }
        return fileNames;
    }

    public static boolean getDarkThemePref() {
        return MainActivity.prefs.getBoolean("dark_apps", false);
    }

    public static boolean isNavBarIconsPrefChanged() {
        return (getNavBarIconsPref() != ConfigEditFragment.NAVBAR_ICONS_DEFAULT);
    }

    /**
     * Non-premium users always get the default style, whatever is stored, so the matching
     * isXxxPrefChanged check is false for them. The switch and slider getters follow the same rule.
     */
    public static int getNavBarIconsPref() {
        if (MainActivity.isPremiumUser)
            return MainActivity.prefs.getInt("navigation_style", ConfigEditFragment.NAVBAR_ICONS_DEFAULT);
        else
            return ConfigEditFragment.NAVBAR_ICONS_DEFAULT;
    }

    /**
     * Relative path with no leading slash, giving "data/resource-cache/caldaza.cm.prozt/".
     */
    public static String getThemeResCacheDir() {
        return "data/resource-cache/" + Const.PKGNAME_THEME + "/";
    }

    public static boolean isSwitchPrefChanged() {
        return (getSwitchPref() != ConfigEditFragment.SWITCH_CIRCLE);
    }

    public static int getSwitchPref() {
        if (MainActivity.isPremiumUser)
            return MainActivity.prefs.getInt("switch_style", ConfigEditFragment.SWITCH_CIRCLE);
        else
            return ConfigEditFragment.SWITCH_CIRCLE;
    }

    public static boolean isSliderPrefChanged() {
        return (getSliderPref() != ConfigEditFragment.SLIDER_DEFAULT);
    }

    public static int getSliderPref() {
        if (MainActivity.isPremiumUser)
            return MainActivity.prefs.getInt("sliders_style", ConfigEditFragment.SLIDER_DEFAULT);
        else
            return ConfigEditFragment.SLIDER_DEFAULT;
    }
}
