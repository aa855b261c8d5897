/*
 * Exercises the fonts screen reached from the home menu, with fonts listed from the storage folder
 * that TestHost serves from ../stubs/storage. open builds FontsActivity from the intent the menu
 * click recorded and waits until both rows are bound. Tests then download a font, apply a
 * downloaded archive or the bundled font, and check the reboot dialog and the root shell commands
 * logged under the Shell tag. assertExtracted reruns two PatchTask steps and compares the
 * extracted Roboto-Regular.ttf by size, which is how a test tells which font ended up applied.
 */
package caldaza.cm.proztdashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import caldaza.cm.proztdashboard.commons.Const;
import caldaza.cm.proztdashboard.models.Font;
import caldaza.commonlib.Prefs;

/** Fonts: the list from storage, a download, applying a downloaded font or the bundled one. */
@RunWith(RobolectricTestRunner.class)
public class FontsActivityTest {
    /**
     * Set by open and read by icon and by the waitFor conditions; it belongs to the activity of
     * the current test.
     */
    private RecyclerView list;

    /** Home, then Fonts from the menu, with the grid filled. */
    private FontsActivity open() throws Exception {
        MainActivity main = TestHost.home();
        shadowOf(main).clickMenuItem(R.id.action_fonts);
        // Built from the intent the menu click recorded, so the activity gets the same extras a
        // real start would.
        FontsActivity fonts = Robolectric.buildActivity(FontsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        list = (RecyclerView) fonts.findViewById(R.id.fonts_recycler_view);
        // The rows appear after the list loads, so the looper is run until exactly two exist;
        // waitFor returns false after about 20 seconds.
        assertTrue(TestHost.waitFor(new Callable<Boolean>() {
            public Boolean call() { return list.getChildCount() == 2; }
        }));
        return fonts;
    }

    private View icon(int i) {
        // The download icon of row i: visible while its font is not downloaded, gone once it is.
        return list.getChildAt(i).findViewById(R.id.fonts_iv_download);
    }

    private AlertDialog rebootDialog() throws Exception {
        // The title is checked, not just that a dialog exists, so an earlier dialog of another
        // kind does not end the wait; the null check covers the time before any dialog.
        assertTrue(TestHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
                return d != null && "Reboot required".equals(shadowOf(d).getTitle().toString());
            }
        }));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs EXTRACT_FONTS again (STOP_TASKS emptied the working dir) and checks the font by size. */
    private void assertExtracted(FontsActivity fonts, final long size) throws Exception {
        // Only INITIALIZATIONS and EXTRACT_FONTS are run, with null for the other arguments, to
        // re-create the extracted font from the saved default.
        PatchTask.runTasks(fonts, null, null, Arrays.asList("INITIALIZATIONS", "EXTRACT_FONTS"), null);
        final File ttf = new File(MainActivity.extractedFontsDir + "Roboto-Regular.ttf");
        assertTrue(TestHost.waitFor(new Callable<Boolean>() {
            // Size is polled as the file may appear later; a missing file has length 0, so the
            // wait goes on until the expected size is reached.
            public Boolean call() { return ttf.length() == size; }
        }));
    }

    @Test
    public void listsTheStorageFontsWithTheBundledOneAsDefault() throws Exception {
        FontsActivity fonts = open();
        // Row 1 is a font from storage that is not downloaded here.
        TextView title = (TextView) list.getChildAt(1).findViewById(R.id.card_title);
        assertEquals("Dejavu Serif", title.getText().toString());
        assertEquals(View.VISIBLE, icon(1).getVisibility());
        // With nothing chosen yet the default font is the bundled montserrat.
        assertEquals("montserrat", FontsActivity.getDefaultFont(fonts));
    }

    @Test
    public void tappingAFontNotDownloadedDownloadsFontAndPreview() throws Exception {
        FontsActivity fonts = open();
        // The downloader needs its service bound before a row tap starts a download.
        TestHost.bindDownloader(fonts.getApplication());
        list.getChildAt(0).performClick();
        assertTrue(TestHost.waitFor(new Callable<Boolean>() {
            // The icon disappears once the download has finished.
            public Boolean call() { return icon(0).getVisibility() == View.GONE; }
        }));
        // Row 0 is dejavu_sans_mono.7z, which now counts as downloaded.
        assertTrue(new Font("dejavu_sans_mono.7z").isDownloaded());
    }

    @Test
    public void choosingADownloadedFontInstallsItAndOffersASoftReboot() throws Exception {
        FontsActivity fonts = open();
        // Copying the archive and its preview into fontsDir makes row 1 count as downloaded, so a
        // tap installs it instead of downloading.
        for (String f : new String[]{"dejavu_serif.7z", "dejavu_serif.jpg"})
            FileUtils.copyFile(new File("../stubs/storage/fonts/" + f), new File(MainActivity.fontsDir + f));
        list.getChildAt(1).performClick();
        AlertDialog reboot = rebootDialog();
        // The chosen archive becomes the default font under its file name.
        assertEquals("dejavu_serif.7z", FontsActivity.getDefaultFont(fonts));
        List<String> shell = TestHost.shellCommands();
        // Installing clears the theme fonts folder and then copies the extracted fonts folder into
        // the theme folder.
        assertTrue(shell.contains("rm /data/system/theme/fonts/*"));
        assertTrue(shell.contains("cp -r " + MainActivity.extractedFontsDir + " /data/system/theme/"));
        // Accepting the reboot leads to killall zygote being logged to the shell.
        reboot.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestHost.waitFor(new Callable<Boolean>() {
            public Boolean call() { return TestHost.shellCommands().contains("killall zygote"); }
        }));
        // A file of DejaVu Serif's size shows that the chosen archive, not the bundled font, was
        // extracted.
        assertExtracted(fonts, 380660); // DejaVuSerif.ttf
    }

    @Test
    public void applyingTheBundledFontCopiesItFromTheThemeApp() throws Exception {
        FontsActivity fonts = open();
        // A downloaded font is saved as default first, so the bundled button has something to
        // switch back from.
        Prefs.with(fonts).saveString(Const.DEFAULT_FONT, "dejavu_serif.7z");
        fonts.findViewById(R.id.btnBundledFont).performClick();
        rebootDialog();
        // The bundled button sets the default back to montserrat.
        assertEquals("montserrat", FontsActivity.getDefaultFont(fonts));
        assertExtracted(fonts, 355824); // the theme app's assets/fonts/Roboto-Regular.ttf
    }

    @Test
    public void aDeflatedFontArchiveIsExtractedWhole() throws Exception {
        FontsActivity fonts = open();
        File ttf = new File("../stubs/theme/assets/fonts/Roboto-Regular.ttf");
        // A 7z archive using DEFLATE, holding a fonts directory entry and the theme's
        // Roboto-Regular.ttf inside it.
        SevenZOutputFile archive = new SevenZOutputFile(new File(MainActivity.fontsDir + "deflated.7z"));
        archive.setContentCompression(SevenZMethod.DEFLATE);
        archive.putArchiveEntry(archive.createArchiveEntry(ttf.getParentFile(), "fonts"));
        archive.closeArchiveEntry();
        archive.putArchiveEntry(archive.createArchiveEntry(ttf, "fonts/Roboto-Regular.ttf"));
        // The whole file is written as the entry's content before closeArchiveEntry ends the
        // entry.
        archive.write(FileUtils.readFileToByteArray(ttf));
        archive.closeArchiveEntry();
        archive.close();
        // Saving it as the default makes EXTRACT_FONTS use this archive.
        Prefs.with(fonts).saveString(Const.DEFAULT_FONT, "deflated.7z");
        assertExtracted(fonts, ttf.length());
        // Equal length alone could hide wrong bytes, so the contents are compared too.
        assertTrue(FileUtils.contentEquals(ttf, new File(MainActivity.extractedFontsDir + "Roboto-Regular.ttf")));
    }
}
