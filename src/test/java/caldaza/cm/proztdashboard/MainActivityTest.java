/*
 * Starts MainActivity on a device prepared by TestHost.device, which installs theme.apk and clears
 * the prefs singleton and premium state, so each test begins at a first start. Tests check the
 * configs list built from the theme app, the terms of use dialog shown on first start and what
 * agreeing or disagreeing leaves behind, and that tapping a row starts the config's detail screen.
 */
package caldaza.cm.proztdashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import caldaza.cm.proztdashboard.commons.Const;

/** The start: MainActivity with the configs list, the terms of use on first start, a row tap. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Unlike TestHost.home, this only prepares the device; each test starts its own
        // MainActivity.
        TestHost.device();
    }

    private RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.rvConfigList);
    }

    @Test
    public void startShowsEveryConfigFromTheThemeApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = list(activity);
        // The theme app supplies eight configs, with XBX Green in row 0.
        assertEquals(8, list.getAdapter().getItemCount());
        TextView title = (TextView) list.getChildAt(0).findViewById(R.id.card_title);
        assertEquals("XBX Green", title.getText().toString());
        ImageView badge = (ImageView) list.getChildAt(0).findViewById(R.id.ivPremiumBadge);
        // getCreatedFromResId tells which drawable the badge was loaded from: row 0 is free, row 1
        // premium.
        assertEquals(R.drawable.free_badge, shadowOf(badge.getDrawable()).getCreatedFromResId());
        ImageView premium = (ImageView) list.getChildAt(1).findViewById(R.id.ivPremiumBadge);
        assertEquals(R.drawable.premium_badge, shadowOf(premium.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void agreeingToTheTermsSavesItAndShowsTheShowcaseOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Counted before agreeing, so the showcase shows up as exactly one more child of the
        // content view.
        int views = content.getChildCount();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Terms of use", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Agreeing clears the first-start flag.
        assertFalse(Const.isFirstStart());
        assertEquals(views + 1, content.getChildCount());
        // Resetting the shadow's record means a second start that shows no dialog leaves
        // getLatestAlertDialog null.
        ShadowAlertDialog.reset();
        // The second start reads the saved flag and skips the terms.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void disagreeingClosesTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button is the disagree choice: it finishes the activity and leaves the
        // first-start flag set, so the terms are asked again on the next start.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(Const.isFirstStart());
    }

    @Test
    public void tappingARowOpensItsConfig() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 4 is the tealpool config, passed on as the ACTIVE_CONFIG extra.
        list(activity).getChildAt(4).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("tealpool", started.getStringExtra(Const.ACTIVE_CONFIG));
    }
}
