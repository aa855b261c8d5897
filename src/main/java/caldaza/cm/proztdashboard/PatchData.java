/*
 * Holds fixed hex byte patterns and maps a preference value, read through AppUtil, to the matching
 * variant pattern. Instances collect find/replace pairs through add or addLists and expose them as
 * two parallel lists. Both methods strip spaces before storing, so each stored entry is one
 * continuous hex string. Entry i of the first list pairs with entry i of the second. The static
 * getters return null when no variant matches, and getVariantColors maps a config name to five
 * color strings.
 */
package caldaza.cm.proztdashboard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import caldaza.cm.proztdashboard.commons.AppUtil;

public class PatchData {
    /**
     * The pieces are split in the middle of a hex pair, which does no harm because add and
     * addLists remove every space and leave one continuous string. This pattern is public, and
     * getSwitchHexData has no case that returns it.
     */
    public static final String SWITCH_DEFAULT =
        "73 00 02 5F 08 00 00 00 8E 00 00 00 08 00 00 01 7" +
        "4 00 02 5F 08 00 00 00 8F 00 00 00 08 00 00 01 7" +
        "5 00 02 5F 08 00 00 00 90 00 00 00 08 00 00 01 7" +
        "6 00 02 5F 08 00 00 00 91 00 00 00 08 00 00 01 7" +
        "7";
    private static final String SWITCH_DIAMOND =
        "78 00 02 5F 08 00 00 00 8E 00 00 00 08 00 00 01 7" +
        "9 00 02 5F 08 00 00 00 8F 00 00 00 08 00 00 01 7" +
        "A 00 02 5F 08 00 00 00 90 00 00 00 08 00 00 01 7" +
        "B 00 02 5F 08 00 00 00 91 00 00 00 08 00 00 01 7" +
        "C";
    private static final String SWITCH_GEM =
        "7D 00 02 5F 08 00 00 00 8E 00 00 00 08 00 00 01 7" +
        "E 00 02 5F 08 00 00 00 8F 00 00 00 08 00 00 01 7" +
        "F 00 02 5F 08 00 00 00 90 00 00 00 08 00 00 01 8" +
        "0 00 02 5F 08 00 00 00 91 00 00 00 08 00 00 01 8" +
        "1";
    private static final String SWITCH_TABLET =
        "82 00 02 5F 08 00 00 00 8E 00 00 00 08 00 00 01 8" +
        "3 00 02 5F 08 00 00 00 8F 00 00 00 08 00 00 01 8" +
        "4 00 02 5F 08 00 00 00 90 00 00 00 08 00 00 01 8" +
        "5 00 02 5F 08 00 00 00 91 00 00 00 08 00 00 01 8" +
        "6";
    /**
     * Public like SWITCH_DEFAULT, and getSliderHexData has no case that returns it.
     */
    public static final String SLIDER_DEFAULT =
        "59 00 02 5F 08 00 00 00 93 00 00 00 08 00 00 01 5" +
        "A 00 02 5F 08 00 00 00 94 00 00 00 08 00 00 01 5" +
        "B 00 02 5F 08 00 00 00 95 00 00 00 08 00 00 01 2" +
        "2";
    private static final String SLIDER_ARROWED =
        "56 00 02 5F 08 00 00 00 93 00 00 00 08 00 00 01 5" +
        "7 00 02 5F 08 00 00 00 94 00 00 00 08 00 00 01 5" +
        "8 00 02 5F 08 00 00 00 95 00 00 00 08 00 00 01 2" +
        "1";
    private static final String SLIDER_OUTLINE =
        "5D 00 02 5F 08 00 00 00 93 00 00 00 08 00 00 01 5" +
        "E 00 02 5F 08 00 00 00 94 00 00 00 08 00 00 01 5" +
        "F 00 02 5F 08 00 00 00 95 00 00 00 08 00 00 01 2" +
        "3";
    private static final String SLIDER_RECTANGLE =
        "61 00 02 5F 08 00 00 00 93 00 00 00 08 00 00 01 6" +
        "2 00 02 5F 08 00 00 00 94 00 00 00 08 00 00 01 6" +
        "3 00 02 5F 08 00 00 00 95 00 00 00 08 00 00 01 2" +
        "4";
    private static final String SLIDER_TRANS =
        "65 00 02 5F 08 00 00 00 93 00 00 00 08 00 00 01 6" +
        "6 00 02 5F 08 00 00 00 94 00 00 00 08 00 00 01 6" +
        "7 00 02 5F 08 00 00 00 95 00 00 00 08 00 00 01 2" +
        "5";
    /**
     * Public, and getNavbarIconsHexData has no case that returns it.
     */
    public static final String NAVBAR_ICONS_DEFAULT =
        "26 00 02 5F 08 00 00 00 97 00 00 00 08 00 00 01 2" +
        "7 00 02 5F 08 00 00 00 98 00 00 00 08 00 00 01 2" +
        "8 00 02 5F 08 00 00 00 99 00 00 00 08 00 00 01 2" +
        "9 00 02 5F 08 00 00 00 9A 00 00 00 08 00 00 01 2" +
        "A 00 02 5F 08 00 00 00 9B 00 00 00 08 00 00 01 2" +
        "B 00 02 5F 08 00 00 00 9C 00 00 00 08 00 00 01 2" +
        "C 00 02 5F 08 00 00 00 9D 00 00 00 08 00 00 01 2" +
        "D";
    private static final String NAVBAR_ICONS_LEVO =
        "2E 00 02 5F 08 00 00 00 97 00 00 00 08 00 00 01 2" +
        "F 00 02 5F 08 00 00 00 98 00 00 00 08 00 00 01 3" +
        "0 00 02 5F 08 00 00 00 99 00 00 00 08 00 00 01 3" +
        "1 00 02 5F 08 00 00 00 9A 00 00 00 08 00 00 01 3" +
        "2 00 02 5F 08 00 00 00 9B 00 00 00 08 00 00 01 3" +
        "3 00 02 5F 08 00 00 00 9C 00 00 00 08 00 00 01 3" +
        "4 00 02 5F 08 00 00 00 9D 00 00 00 08 00 00 01 3" +
        "5";
    private static final String NAVBAR_ICONS_MINIMAL =
        "36 00 02 5F 08 00 00 00 97 00 00 00 08 00 00 01 3" +
        "7 00 02 5F 08 00 00 00 98 00 00 00 08 00 00 01 3" +
        "8 00 02 5F 08 00 00 00 99 00 00 00 08 00 00 01 3" +
        "9 00 02 5F 08 00 00 00 9A 00 00 00 08 00 00 01 3" +
        "A 00 02 5F 08 00 00 00 9B 00 00 00 08 00 00 01 3" +
        "B 00 02 5F 08 00 00 00 9C 00 00 00 08 00 00 01 3" +
        "C 00 02 5F 08 00 00 00 9D 00 00 00 08 00 00 01 3" +
        "D";
    private static final String NAVBAR_ICONS_THICK =
        "3E 00 02 5F 08 00 00 00 97 00 00 00 08 00 00 01 3" +
        "F 00 02 5F 08 00 00 00 98 00 00 00 08 00 00 01 4" +
        "0 00 02 5F 08 00 00 00 99 00 00 00 08 00 00 01 4" +
        "1 00 02 5F 08 00 00 00 9A 00 00 00 08 00 00 01 4" +
        "2 00 02 5F 08 00 00 00 9B 00 00 00 08 00 00 01 4" +
        "3 00 02 5F 08 00 00 00 9C 00 00 00 08 00 00 01 4" +
        "4 00 02 5F 08 00 00 00 9D 00 00 00 08 00 00 01 4" +
        "5";
    /**
     * Parallel to replaceWithList: entry i here is the text to find and entry i there is its
     * replacement, so both lists must grow together.
     */
    private final List<String> toBeReplacedList = new ArrayList<>();
    private final List<String> replaceWithList = new ArrayList<>();
    private static final String TAG = PatchData.class.getSimpleName();

    /**
     * Appends every entry of each input with spaces removed, all of toBeReplaced first and then
     * all of replaceWith. The inputs are copied independently, so the index pairing only holds
     * when the caller passes lists of equal length. Example: toBeReplaced ["73 00 02"] and
     * replaceWith ["78 00 02"] store "730002" and "780002" at the same index. A null list or a
     * null element throws NullPointerException.
     */
    public void addLists(List<String> toBeReplaced, List<String> replaceWith) {
        Iterator<String> iterator = toBeReplaced.iterator();
        String value;
        while (iterator.hasNext()) {
            value = iterator.next();
            // replaceAll takes a regex, but a single space is a literal pattern here, so only
            // space characters go; tabs and newlines stay.
            value = value.replaceAll(" ", "");
            toBeReplacedList.add(value);
        }
        iterator = replaceWith.iterator();
        while (iterator.hasNext()) {
            value = iterator.next();
            value = value.replaceAll(" ", "");
            replaceWithList.add(value);
        }
    }

    /**
     * A null toBeReplaced throws NullPointerException before either list changes.
     */
    public void add(String toBeReplaced, String replaceWith) {
        toBeReplacedList.add(toBeReplaced.replaceAll(" ", ""));
        replaceWithList.add(replaceWith.replaceAll(" ", ""));
    }

    /**
     * Returns the internal list itself rather than a copy, so changes the caller makes alter this
     * object's pairs.
     */
    public List<String> getToBeReplacedList() {
        return toBeReplacedList;
    }

    public List<String> getReplaceWithList() {
        return replaceWithList;
    }

    /**
     * Maps the switch preference to one of three variant patterns. Any value that matches no case
     * leaves patchData null, so callers must handle a null result.
     */
    public static String getSwitchHexData() {
        int PREF = AppUtil.getSwitchPref();
        String patchData = null;
        switch (PREF) {
            case ConfigEditFragment.SWITCH_GEM:
                patchData = SWITCH_GEM;
                break;
            case ConfigEditFragment.SWITCH_DIAMOND:
                patchData = SWITCH_DIAMOND;
                break;
            case ConfigEditFragment.SWITCH_TABLET:
                patchData = SWITCH_TABLET;
                break;
        }
        return patchData;
    }

    /**
     * Same scheme for sliders with four variants. An unmatched preference returns null.
     */
    public static String getSliderHexData() {
        int PREF = AppUtil.getSliderPref();
        String patchData = null;
        switch (PREF) {
            case ConfigEditFragment.SLIDER_ARROWED:
                patchData = SLIDER_ARROWED;
                break;
            case ConfigEditFragment.SLIDER_OUTLINE:
                patchData = SLIDER_OUTLINE;
                break;
            case ConfigEditFragment.SLIDER_RECTANGLE:
                patchData = SLIDER_RECTANGLE;
                break;
            case ConfigEditFragment.SLIDER_TRANS:
                patchData = SLIDER_TRANS;
                break;
        }
        return patchData;
    }

    /**
     * Same scheme for navbar icons with three variants. An unmatched preference returns null.
     */
    public static String getNavbarIconsHexData() {
        int PREF = AppUtil.getNavBarIconsPref();
        String patchData = null;
        switch (PREF) {
            case ConfigEditFragment.NAVBAR_ICONS_MINIMAL:
                patchData = NAVBAR_ICONS_MINIMAL;
                break;
            case ConfigEditFragment.NAVBAR_ICONS_THICK:
                patchData = NAVBAR_ICONS_THICK;
                break;
            case ConfigEditFragment.NAVBAR_ICONS_LEVO:
                patchData = NAVBAR_ICONS_LEVO;
                break;
        }
        return patchData;
    }

    /**
     * Returns five six-digit hex colors without a leading '#', in a fixed order for each config.
     * Matching is exact and case-sensitive. An unknown name returns an empty array, and a null
     * name throws NullPointerException because a String switch calls hashCode. Example: "orange"
     * gives ["ff5e06", "f45904", "202020", "333333", "101010"].
     */
    public static String[] getVariantColors(String configName) {
        String[] colors = new String[]{};
        switch (configName) {
            case "xbx_green" :
                colors = new String[]{"4cb050", "479b4a", "202020", "333333", "141414"};
                break;
            case "pinkblend" :
                colors = new String[]{"ff3653", "e72d48", "2b2f3e", "363a4b", "222531"};
                break;
            case "amberlove" :
                colors = new String[]{"f7ad18", "e39f15", "202020", "333333", "141414"};
                break;
            case "redvamp" :
                colors = new String[]{"ff350d", "ec300b", "1a1a1a", "282828", "101010"};
                break;
            case "tealpool" :
                colors = new String[]{"228c8b", "1f7e7d", "24292c", "353c40", "1b1f21"};
                break;
            case "blueseas" :
                colors = new String[]{"1564c0", "135bae", "2b2f3e", "363a4b", "222531"};
                break;
            case "orange" :
                colors = new String[]{"ff5e06", "f45904", "202020", "333333", "101010"};
                break;
            case "chocolate" :
                colors = new String[]{"f2a13a", "da832d", "594539", "6d5a4a", "3e2e27"};
                break;

        }
        return colors;
    }
}
