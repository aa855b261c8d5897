/*
 * Shows the app's extra style settings from the extras preference resource: one switch that lists
 * the apps with dark overlays, and three entries that each open a picker for switch, navigation
 * bar icon or slider style. The picker's choice is saved as an int index under the entry's key,
 * and that same index selects the entry's summary text from a names array. onCreate builds the
 * name and drawable arrays and attaches listeners; onPreferenceClick later reuses those arrays and
 * records which key is being edited in CURRENT_UX_KEY for the list's item listener. Premium status
 * is read once in onCreate and decides whether a pick is saved or the premium dialog is shown.
 */
package caldaza.cm.proztdashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import caldaza.cm.proztdashboard.commons.AppUtil;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;

public class ConfigEditFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
    /**
     * Static, so every instance of this fragment shares it; each onCreate replaces it, and the
     * static helpers below read it.
     */
    private static Prefs prefs;

    /**
     * Each style key stores an index into the names and drawable arrays built in onCreate, so each
     * constant's value must match its array position (for example SWITCH_TABLET 3 is "Tablets").
     */
    public static final String KEY_SWITCHES = "switch_style";
    public static final int SWITCH_CIRCLE = 0;
    public static final int SWITCH_GEM = 1;
    public static final int SWITCH_DIAMOND = 2;
    public static final int SWITCH_TABLET = 3;

    public static final String KEY_NAVBAR_ICONS = "navigation_style";
    public static final int NAVBAR_ICONS_DEFAULT = 0;
    public static final int NAVBAR_ICONS_MINIMAL = 1;
    public static final int NAVBAR_ICONS_THICK = 2;
    public static final int NAVBAR_ICONS_LEVO = 3;

    public static final String KEY_SLIDER = "sliders_style";
    public static final int SLIDER_DEFAULT = 0;
    public static final int SLIDER_ARROWED = 1;
    public static final int SLIDER_OUTLINE = 2;
    public static final int SLIDER_RECTANGLE = 3;
    public static final int SLIDER_TRANS = 4;

    public static final String KEY_DARK_PROZT = "dark_apps";

    private Preference switchPref;
    private Preference navIconsPref;
    private Preference slidersPref;

    private String[] switchNames;
    private int[] switchResIds;
    private String[] navIconsNames;
    private int[] navIconsResIds;
    private String[] sliderNames;
    private int[] slidersResIds;
    /**
     * Key of the style whose picker was opened most recently; set in onPreferenceClick and read
     * when a list row is tapped.
     */
    private String CURRENT_UX_KEY;

    private boolean isPremiumUser;

    /**
     * Gives the fragment an opaque white background and makes its root consume touches, so taps do
     * not fall through to views underneath.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().setBackgroundColor(Color.WHITE);
        getView().setClickable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context ctx = getActivity();
        prefs = Prefs.with(ctx);
        addPreferencesFromResource(R.xml.extras);
        // With readAgain false, the XML defaults are written only if they have not been applied
        // before, so saved choices are kept.
        PreferenceManager.setDefaultValues(ctx, R.xml.extras, false);

        // Copied once, so a later change to MainActivity.isPremiumUser has no effect on this
        // fragment until it is created again.
        isPremiumUser = MainActivity.isPremiumUser;

        final SwitchPreference darkAppsSwitch = (SwitchPreference) findPreference(KEY_DARK_PROZT);
        switchPref = findPreference(KEY_SWITCHES);
        // Names and drawables are parallel arrays: position i of each describes the same style,
        // and the adapter reads both with one index.
        switchNames = new String[]{"Circles", "Gems", "Diamonds", "Tablets"};

        switchResIds = new int[]{R.drawable.switch_circle, R.drawable.switch_gem, R.drawable.switch_diamond, R.drawable.switch_tablet};
        navIconsPref = findPreference(KEY_NAVBAR_ICONS);
        navIconsNames = new String[]{"Default", "Minimal", "Thick", "Levo"};

        navIconsResIds = new int[]{R.drawable.navbar_default, R.drawable.navbar_minimal, R.drawable.navbar_thick, R.drawable.navbar_levo};
        slidersPref = findPreference(KEY_SLIDER);
        sliderNames = new String[]{"Default", "Arrowed", "Outline", "Rectangle", "Translucent"};

        slidersResIds = new int[]{R.drawable.slider_default, R.drawable.slider_arrowed, R.drawable.slider_outline, R.drawable.slider_rectangle, R.drawable.slider_translucent};

        // The stored index is used directly as an array index, so it must lie within the names
        // array (0 to 3 for switches, 0 to 4 for sliders).
        switchPref.setSummary(switchNames[getUXPref(KEY_SWITCHES, SWITCH_CIRCLE)]);
        navIconsPref.setSummary(navIconsNames[getUXPref(KEY_NAVBAR_ICONS, NAVBAR_ICONS_DEFAULT)]);
        slidersPref.setSummary(sliderNames[getUXPref(KEY_SLIDER, SLIDER_DEFAULT)]);

        darkAppsSwitch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (isPremiumUser) {
                    if (darkAppsSwitch.isChecked()) {
                        showDarkAppsDialog(preference.getContext(), true);
                    }
                } else {
                    darkAppsSwitch.setChecked(false);
                    showDarkAppsDialog(preference.getContext(), false);
                }
                return true;
            }
        });
        switchPref.setOnPreferenceClickListener(this);
        navIconsPref.setOnPreferenceClickListener(this);
        slidersPref.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.ux_style_list, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(customView);
        builder.setTitle(isPremiumUser ? "Select style" : "Premium required");
        builder.setNegativeButton("Cancel", null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        String[] uxArrayNames = null;
        int[] uxResIds = null;
        int layoutID = R.layout.extras_ux_list_item;

        if (preference == switchPref) {
            uxArrayNames = switchNames;
            uxResIds = switchResIds;
            CURRENT_UX_KEY = KEY_SWITCHES;
        }
        if (preference == navIconsPref) {
            layoutID = R.layout.extras_ux_list_item_navbar_icons;
            uxArrayNames = navIconsNames;
            uxResIds = navIconsResIds;
            CURRENT_UX_KEY = KEY_NAVBAR_ICONS;
        }
        if (preference == slidersPref) {
            layoutID = R.layout.extras_ux_list_item_navbar_icons;
            uxArrayNames = sliderNames;
            uxResIds = slidersResIds;
            CURRENT_UX_KEY = KEY_SLIDER;
        }
        ListView list = customView.findViewById(R.id.ux_list);
        list.setAdapter(new CustomAdapter(getActivity(), uxArrayNames, uxResIds, layoutID));
        final String[] finalUxArrayNames = uxArrayNames;
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only premium users have the tapped position saved; others get the premium
                // dialog. The picker closes either way.
                if (isPremiumUser) {
                    setUXPref(CURRENT_UX_KEY, position, preference, finalUxArrayNames);
                } else {
                    AppUtil.showPremiumDialog(preference.getContext(), "");
                }
                dialog.dismiss();
            }
        });
        return false;
    }


    /**
     * Saves the chosen index under the key and shows the matching name as the summary, e.g.
     * position 2 on the sliders list stores 2 and shows "Outline".
     */
    private void setUXPref(String UX_KEY, int UX_CODE, Preference preference, String[] namesArray) {
        prefs.saveInt(UX_KEY, UX_CODE);
        preference.setSummary(namesArray[UX_CODE]);
    }

    private int getUXPref(String UX_KEY, int DEFAULT_VALUE) {
        return prefs.getInt(UX_KEY, DEFAULT_VALUE);
    }

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static final Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener
            = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // ListPreference values are mapped back to their display entry; a value not found in
            // the list gives index -1 and clears the summary.
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);
            } else {
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    /**
     * Builds the dark apps message from file names in the given asset path: ".xml" is stripped to
     * get a package name, which is turned into an app label. Entries with no label and the
     * "android" entry are dropped, then the labels are sorted alphabetically and joined one per
     * line.
     */
    private void showDarkAppsDialog(final Context context, final boolean isPremiumUser) {
        String[] darkXmlsArray = Util.listAssetsFiles(context, "caldaza.cm.prozt", "overlays/common/res/values-v21");
        List<String> darkAppsList = new ArrayList<>();
        for (String n : darkXmlsArray) {
            String appName;
            String pkgName = n.replace(".xml", "");
            // The dialer gets a fixed label with a notice instead of a label looked up on the
            // device.
            if (pkgName.equals("com.android.dialer")) {
                appName = "Dialer (Cyanogen OS not supported)";
            } else {
                appName = Util.getAppName(context, pkgName);
            }
            if (appName != null && !pkgName.equals("android"))
                darkAppsList.add(appName);
        }
        Collections.sort(darkAppsList);
        StringBuilder stringBuilder = new StringBuilder();
        for (String darkApp : darkAppsList) {
            stringBuilder.append(darkApp + "\n");
        }
        String dialogTitle = "Dark apps list";
        String message = "" + stringBuilder;
        String positiveText = "OK";

        // Non-premium users get the same list under an upgrade title and message, and the positive
        // button opens PremiumActivity instead of only closing the dialog.
        if (!isPremiumUser) {
            dialogTitle = "Premium feature";
            message = "Upgrade to premium to use this feature. \n\nDark apps list:\n" + message;
            positiveText = "Upgrade";
        }
        AlertDialog darkAppsDialog = new AlertDialog.Builder(context)
                .setTitle(dialogTitle)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!isPremiumUser) {
                            startActivity(new Intent(context, PremiumActivity.class));
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
        // The message view can only be looked up after show() has built the dialog's content,
        // which is why this comes after the builder chain.
        TextView textView = darkAppsDialog.findViewById(android.R.id.message);
        textView.setTextSize(14);
        // Runs after the dialog is shown and clears MainActivity.workingDir through
        // Util.cleanDirectory.
        Util.cleanDirectory(MainActivity.workingDir);
    }

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, prefs.getString(preference.getKey(), ""));
    }

    /**
     * Supplies the picker rows: item i pairs result[i] with imageId[i]. The count comes from
     * result, so imageId must be at least as long.
     */
    public class CustomAdapter extends BaseAdapter {
        private final int rowLayout;
        private LayoutInflater inflater = null;

        final String[] result;
        final int[] imageId;
        final Context context;

        public CustomAdapter(Context context, String[] result, int[] imageId, int rowLayout) {
            this.context = context;
            this.result = result;
            this.imageId = imageId;
            this.rowLayout = rowLayout;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return result.length;
        }

        @Override
        public Object getItem(int position) {
            // Item and id are both just the position; callers work with positions, not with
            // objects.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class Holder {
            TextView tv;
            ImageView img;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call instead of reusing convertView. The short style
            // lists keep this cheap.
            Holder holder = new Holder();
            View rowView;

            rowView = inflater.inflate(rowLayout, null);
            holder.tv = rowView.findViewById(R.id.tvUXitem);
            holder.img = rowView.findViewById(R.id.ivUXitem);

            holder.tv.setText(result[position]);
            holder.img.setImageResource(imageId[position]);

            return rowView;
        }
    }
}
