package caldaza.cm.proztdashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import caldaza.cm.proztdashboard.commons.Const;

/** The config detail screen: apply a config, a premium config refused, remove the patch. */
@RunWith(RobolectricTestRunner.class)
public class ConfigDetailActivityTest {
    private static final String CACHE = "data/resource-cache/caldaza.cm.prozt/";
    private final List<Runnable> tasks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestHost.home();
        // The patch tasks wait here, so that a test runs them one by one.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable task) {
                tasks.add(task);
            }
        });
        // The device's theme engine cache: the common table, and a themed app that has a label.
        FileUtils.writeStringToFile(new File(CACHE + "common/resources.apk"), "device table");
        new File(CACHE + "caldaza.cm.proztdashboard").mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        FileUtils.deleteDirectory(new File("data"));
    }

    private ConfigDetailActivity detail(String config) {
        Intent intent = new Intent().putExtra(Const.ACTIVE_CONFIG, config);
        return Robolectric.buildActivity(ConfigDetailActivity.class, intent).setup().get();
    }

    /** Runs the waiting tasks in order, all but the last `keep`, and delivers their results. */
    private void run(int keep) {
        while (tasks.size() > keep) {
            tasks.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    /** The table of the theme app's res/raw entry, as shipped. */
    private static byte[] table(String mode) throws Exception {
        ZipFile apk = new ZipFile("theme.apk");
        ZipInputStream raw = new ZipInputStream(apk.getInputStream(apk.getEntry("res/raw/" + mode)));
        while (!raw.getNextEntry().getName().equals("resources.arsc")) ;
        byte[] table = IOUtils.toByteArray(raw);
        apk.close();
        return table;
    }

    private static AlertDialog dialog(String title) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void applyingAFreeConfigRecoloursTheTableOfTheChosenMode() throws Exception {
        for (String mode : new String[]{"light", "dark"}) {
            MainActivity.prefs.saveBoolean(ConfigEditFragment.KEY_DARK_PROZT, mode.equals("dark"));
            ConfigDetailActivity activity = detail("tealpool");
            assertEquals("Theme - Teal Pool", activity.getSupportActionBar().getTitle());
            assertNotNull(((ImageView) activity.findViewById(R.id.ivConfigPreview)).getDrawable());
            ShadowLog.clear();
            activity.findViewById(R.id.btnApply).performClick();
            run(1);
            String w = MainActivity.workingDir;
            byte[] updated = FileUtils.readFileToByteArray(new File(w + "common_updated_resources.arsc"));
            // Colours are stored as little-endian ARGB: 4cb050 is 50 B0 4C FF.
            assertEquals(hex(table(mode)).replace("50B04CFF", "8B8C22FF").replace("4A9B47FF", "7D7E1FFF")
                    .replace("202020FF", "2C2924FF").replace("333333FF", "403C35FF")
                    .replace("141414FF", "211F1BFF"), hex(updated));
            String apk = w + "common_resources.apk";
            assertEquals(Arrays.asList("mount -o remount,rw /",
                    "cp " + w + "common_updated_resources.arsc /resources.arsc",
                    "aapt remove " + apk + " resources.arsc", "aapt add " + apk + " resources.arsc",
                    "cp " + apk + " " + CACHE + "common/resources.apk", "rm -r resources.arsc",
                    "mount -o remount,ro /"), TestHost.shellCommands());
            run(0);
            assertEquals(0, new File(w).list().length);
            AlertDialog dialog = dialog("Patch applied");
            assertEquals("Theme Dashboard\n", ((TextView) dialog
                    .findViewById(R.id.custom_dialog_content_subheader)).getText().toString());
            ShadowLog.clear();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            run(0);
            assertTrue(TestHost.shellCommands().containsAll(Arrays.asList(
                    "pkill -f common", "pkill -f caldaza.cm.proztdashboard")));
        }
    }

    @Test
    public void aPremiumConfigIsAppliedOnlyForAPremiumUser() {
        ConfigDetailActivity activity = detail("pinkblend");
        activity.findViewById(R.id.btnApply).performClick();
        dialog("Premium feature");
        assertTrue(tasks.isEmpty());
        MainActivity.isPremiumUser = true;
        activity.findViewById(R.id.btnApply).performClick();
        assertEquals(9, tasks.size());
    }

    @Test
    public void removingThePatchRestoresTheBackup() throws Exception {
        ConfigDetailActivity activity = detail("xbx_green");
        activity.findViewById(R.id.btnApply).performClick();
        run(0);
        ShadowLog.clear();
        activity.findViewById(R.id.btnRemovePatch).performClick();
        run(0);
        String backup = MainActivity.bkpResApkDir + "common_resources_bkp_VC12";
        assertEquals("device table", FileUtils.readFileToString(new File(backup)));
        assertEquals(Arrays.asList("cp " + backup + " " + CACHE + "common/resources.apk"),
                TestHost.shellCommands());
        dialog("Patch removed");
    }
}
