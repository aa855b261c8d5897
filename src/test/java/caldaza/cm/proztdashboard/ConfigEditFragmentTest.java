/*
 * Drives the extras bottom sheet of the home screen through Robolectric: each test starts a fresh
 * home activity, opens the sheet from the menu, clicks a preference and reads the dialog that the
 * click left behind. Style picks are checked both in the saved preference values and in the
 * preference summaries, and the dark apps switch is checked for a premium user and for a
 * non-premium one, including the way on to the upgrade screen.
 */
package caldaza.cm.proztdashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import caldaza.cm.proztdashboard.commons.AppUtil;

/** Extras: ConfigEditFragment in the home screen's bottom sheet. */
@RunWith(RobolectricTestRunner.class)
public class ConfigEditFragmentTest {
    private MainActivity activity;
    /**
     * Set by openExtras and null until then, so click and pickStyle can only be used after a test
     * has called openExtras.
     */
    private ConfigEditFragment extras;

    @Before
    public void setUp() throws Exception {
        // TestHost.home clears the Prefs singleton and sets isPremiumUser to false, so each test
        // starts as a non-premium user unless it sets the flag itself.
        activity = TestHost.home();
    }

    private void openExtras() {
        // clickMenuItem reports whether the item was handled, so a menu without the extras item
        // fails here and not later at a null fragment.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_extras));
        // Draining the main looper runs whatever the menu click posted, so the sheet's fragment is
        // attached before findFragmentById looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        extras = (ConfigEditFragment) activity.getFragmentManager().findFragmentById(R.id.extras_sheet);
    }

    private AlertDialog click(String key) {
        Preference preference = extras.findPreference(key);
        // Passing the preference screen runs the preference's own click handling as a tap would,
        // including the change handling of a switch.
        preference.performClick(extras.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow keeps the latest alert dialog seen so far, which may be an older one if the
        // click showed none, so callers check the title.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void pickStyle(String key, int position) {
        // The style list is found by id inside the dialog that the preference click opened.
        ListView styles = (ListView) click(key).findViewById(R.id.ux_list);
        // populateItems makes the shadow lay out the adapter's rows; without it
        // getChildAt(position) would find no row to click.
        shadowOf(styles).populateItems();
        // position is passed as both adapter position and row id, so a pick of 2 reports position
        // 2 and id 2 to the item listener.
        styles.performItemClick(styles.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void premiumUserPicksEachStyle() {
        // Set after setUp cleared it and before the sheet opens.
        MainActivity.isPremiumUser = true;
        openExtras();
        pickStyle(ConfigEditFragment.KEY_SWITCHES, 2);
        pickStyle(ConfigEditFragment.KEY_NAVBAR_ICONS, 3);
        pickStyle(ConfigEditFragment.KEY_SLIDER, 4);
        // Each saved style equals the row picked: switches 2, navbar icons 3, slider 4.
        assertEquals(2, AppUtil.getSwitchPref());
        assertEquals(3, AppUtil.getNavBarIconsPref());
        assertEquals(4, AppUtil.getSliderPref());
        // Summaries show the picked style's name: switches row 2 is Diamonds, navbar icons row 3
        // Levo, slider row 4 Translucent.
        assertEquals("Diamonds", extras.findPreference(ConfigEditFragment.KEY_SWITCHES).getSummary());
        assertEquals("Levo", extras.findPreference(ConfigEditFragment.KEY_NAVBAR_ICONS).getSummary());
        assertEquals("Translucent", extras.findPreference(ConfigEditFragment.KEY_SLIDER).getSummary());
    }

    @Test
    public void nonPremiumUserSeesStylesButSavesNothing() {
        openExtras();
        AlertDialog styles = click(ConfigEditFragment.KEY_SWITCHES);
        // A non-premium user still gets the style list, only under a different title.
        assertEquals("Premium required", shadowOf(styles).getTitle().toString());
        // pickStyle clicks the preference again, opening a second list, and picks row 1.
        pickStyle(ConfigEditFragment.KEY_SWITCHES, 1);
        // The pick is answered with the premium dialog instead of being saved.
        assertEquals("Premium feature", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // 0 is also the default given, so this passes only if no other value was stored under the
        // switches key.
        assertEquals(0, MainActivity.prefs.getInt(ConfigEditFragment.KEY_SWITCHES, 0));
        assertEquals("Circles", extras.findPreference(ConfigEditFragment.KEY_SWITCHES).getSummary());
    }

    @Test
    public void premiumUserTurningDarkAppsOnSeesTheInstalledOnes() {
        // A package labelled Settings is installed so the dark apps message has an installed app
        // to list after the Dialer line.
        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.android.settings";
        settings.applicationInfo = new android.content.pm.ApplicationInfo();
        settings.applicationInfo.packageName = settings.packageName;
        settings.applicationInfo.nonLocalizedLabel = "Settings";
        shadowOf(activity.getPackageManager()).installPackage(settings);
        MainActivity.isPremiumUser = true;
        openExtras();
        AlertDialog dialog = click(ConfigEditFragment.KEY_DARK_PROZT);
        assertEquals("Dark apps list", shadowOf(dialog).getTitle().toString());
        // Every listed app ends with a newline, the Dialer line included.
        assertEquals("Dialer (Cyanogen OS not supported)\nSettings\n", shadowOf(dialog).getMessage().toString());
        assertTrue(AppUtil.getDarkThemePref());
    }

    @Test
    public void nonPremiumUserIsSwitchedBackOffAndOfferedTheUpgrade() {
        openExtras();
        AlertDialog dialog = click(ConfigEditFragment.KEY_DARK_PROZT);
        // A non-premium click leaves the switch unchecked and the saved preference off.
        assertFalse(((SwitchPreference) extras.findPreference(ConfigEditFragment.KEY_DARK_PROZT)).isChecked());
        assertFalse(AppUtil.getDarkThemePref());
        assertEquals("Premium feature", shadowOf(dialog).getTitle().toString());
        // The positive button of the premium dialog starts PremiumActivity from the home activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PremiumActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
