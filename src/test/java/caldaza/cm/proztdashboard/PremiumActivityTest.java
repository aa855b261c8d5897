/*
 * Reaches the upgrade screen the way a user would, from the premium dialog on the home screen, and
 * taps its purchase button with the billing result set either way. TestHost.home makes the result
 * unpaid and the user non-premium, so only the second test sets it to paid before the tap.
 */
package caldaza.cm.proztdashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import billingstub.StoreBilling;
import caldaza.cm.proztdashboard.commons.AppUtil;

/** The upgrade screen, opened from the premium dialog, asking the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    private LinearLayout upgradeFromThePremiumDialog() throws Exception {
        MainActivity home = TestHost.home();
        // An empty message is enough; only the dialog's positive button is used.
        AppUtil.showPremiumDialog(home, "");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), started.getComponent().getClassName());
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, started).setup().get();
        // The screen's root is a LinearLayout whose child 0 is the status text and child 1 the
        // purchase button.
        return (LinearLayout) ((ViewGroup) premium.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void anUnpaidUpgradeLeavesTheUserNonPremium() throws Exception {
        LinearLayout layout = upgradeFromThePremiumDialog();
        ((Button) layout.getChildAt(1)).performClick();
        // Unpaid, the premium flag stays false and the status text reports that the purchase did
        // not complete.
        assertFalse(MainActivity.isPremiumUser);
        assertEquals("The purchase did not complete.", ((TextView) layout.getChildAt(0)).getText().toString());
    }

    @Test
    public void aPaidUpgradeMakesTheUserPremium() throws Exception {
        LinearLayout layout = upgradeFromThePremiumDialog();
        // Set after the screen is built and before the tap, so the purchase sees it as paid.
        StoreBilling.setPaid(true);
        ((Button) layout.getChildAt(1)).performClick();
        assertTrue(MainActivity.isPremiumUser);
    }
}
