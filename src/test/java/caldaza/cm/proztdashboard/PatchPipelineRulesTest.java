/*
 * Checks lower-level parts of the patch pipeline directly rather than through screens: the colour
 * and style data PatchData hands out, the hex edit and hex conversion tools, archive extraction,
 * and the versioned backup of the theme's resources apk. Each test works in a fresh
 * TemporaryFolder, kept as dir with a trailing slash because the tools take paths built by string
 * concatenation.
 */
package caldaza.cm.proztdashboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import caldaza.cm.proztdashboard.commons.AppUtil;
import caldaza.cm.proztdashboard.models.ThemePackage;
import caldaza.cm.proztdashboard.models.ThemeProcessor;
import caldaza.cm.proztdashboard.patchtools.File2Hex;
import caldaza.cm.proztdashboard.patchtools.SevenZipExtract;
import caldaza.cm.proztdashboard.patchtools.UpdateAnyFile;
import caldaza.cm.proztdashboard.patchtools.ZipExtract;

/** The rules that the patch pipeline rests on. */
@RunWith(RobolectricTestRunner.class)
public class PatchPipelineRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The temporary folder's path ending in a slash, so dir + name names a file inside it.
     */
    private String dir;

    @Before
    public void setUp() throws Exception {
        dir = tmp.getRoot().getPath() + "/";
    }

    @Test
    public void patchDataGivesConfigColoursAndPremiumStyleVariants() throws Exception {
        // The home screen sets the app's folders and prefs, which PatchData reads.
        TestHost.home();
        assertArrayEquals(new String[]{"228c8b", "1f7e7d", "24292c", "353c40", "1b1f21"},
                PatchData.getVariantColors("tealpool"));
        // An unknown config gives an empty array rather than null.
        assertEquals(0, PatchData.getVariantColors("unknown").length);
        // hexEditFormat uppercases each colour and reverses its three byte pairs: 4cb050 becomes
        // 50B04C and a1b2c3 becomes C3B2A1.
        assertEquals(Arrays.asList("50B04C", "C3B2A1"), AppUtil.hexEditFormat(new String[]{"4cb050", "a1b2c3"}));

        // The styles are saved straight into prefs while the user is still non-premium; the
        // changed checks then report false and there is no switch hex data.
        MainActivity.prefs.saveInt("switch_style", 2);
        MainActivity.prefs.saveInt("sliders_style", 4);
        MainActivity.prefs.saveInt("navigation_style", 3);
        assertFalse(AppUtil.isSwitchPrefChanged() || AppUtil.isSliderPrefChanged() || AppUtil.isNavBarIconsPrefChanged());
        assertNull(PatchData.getSwitchHexData());
        MainActivity.isPremiumUser = true;
        // Once premium, each saved style yields hex data; only its opening bytes are compared.
        assertTrue(PatchData.getSwitchHexData().startsWith("78 00 02 5F"));
        assertTrue(PatchData.getSliderHexData().startsWith("65 00 02 5F"));
        assertTrue(PatchData.getNavbarIconsHexData().startsWith("2E 00 02 5F"));
        MainActivity.prefs.saveInt("switch_style", 4);
        // Switch style 4 gives no hex data, so the getter returns null even for a premium user.
        assertNull(PatchData.getSwitchHexData());
    }

    @Test
    public void hexEditsRunInOrderAndTheHexRoundTripsToTheSameBytes() throws Exception {
        FileUtils.writeStringToFile(new File(dir + "in"), "AABBCC");
        // The replacements run in list order: AA to BB gives BBBBCC, then BB to DD gives DDDDCC,
        // so a later pair also rewrites what an earlier one wrote.
        new UpdateAnyFile(dir + "in", dir + "out", Arrays.asList("AA", "BB"), Arrays.asList("BB", "DD"));
        assertEquals("DDDDCC", FileUtils.readFileToString(new File(dir + "out")));
        // A missing input must raise a RuntimeException; AssertionError is not one, so reaching it
        // fails the test.
        try {
            new UpdateAnyFile(dir + "none", dir + "out", Collections.<String>emptyList(),
                    Collections.<String>emptyList());
            throw new AssertionError("a missing file is reported");
        } catch (RuntimeException expected) {
        }

        // Set before the ThemePackage is created, since the tools below work under
        // PatchTask.workingDir.
        PatchTask.workingDir = dir;
        ThemePackage tp = new ThemePackage(null, "common");
        byte[] table = {0x00, 0x0A, (byte) 0xFF, 0x7F, 0x4C};
        FileUtils.writeByteArrayToFile(new File(tp.getExtractedArsc()), table);
        File2Hex.convertToHexFile(tp.getExtractedArsc(), tp.getHexFileUpdatedPath());
        // Each byte becomes two uppercase hex digits with no separators, so five bytes give ten
        // characters.
        assertEquals("000AFF7F4C", FileUtils.readFileToString(new File(tp.getHexFileUpdatedPath())));
        // hexToBinary writes the hex back as the updated arsc and deletes the extracted arsc, as
        // the last two asserts show.
        new ThemeProcessor(null, Collections.singletonList(tp)).hexToBinary();
        assertArrayEquals(table, FileUtils.readFileToByteArray(new File(tp.getUpdatedArsc())));
        assertFalse(new File(tp.getExtractedArsc()).exists());
    }

    @Test
    public void archivesExtractOnlyWhatBelongsInTheDestination() throws Exception {
        File archive = tmp.newFile("fonts.7z");
        File font = tmp.newFile("font.ttf");
        FileUtils.writeStringToFile(font, "glyphs");
        SevenZOutputFile out = new SevenZOutputFile(archive);
        out.setContentCompression(SevenZMethod.COPY);
        // The first entry name climbs out of the destination with ../; only the second belongs
        // there.
        for (String name : new String[]{"../escaped.ttf", "font.ttf"}) {
            SevenZArchiveEntry entry = out.createArchiveEntry(font, name);
            out.putArchiveEntry(entry);
            out.write(FileUtils.readFileToByteArray(font));
            out.closeArchiveEntry();
        }
        out.close();
        File dest = tmp.newFolder("work");
        // dest is a subfolder of dir, so ../escaped.ttf would land at dir + escaped.ttf, which is
        // checked to be absent.
        new SevenZipExtract(archive.getPath(), dest.getPath() + "/");
        assertEquals("glyphs", FileUtils.readFileToString(new File(dest, "font.ttf")));
        assertFalse(new File(dir + "escaped.ttf").exists());

        // Two steps: the light apk out of theme.apk, then resources.arsc out of that apk.
        ZipExtract.extractSingleFile("theme.apk", "res/raw/light", dir + "light.apk");
        ZipExtract.extractSingleFile(dir + "light.apk", "resources.arsc", dir + "light.arsc");
        assertTrue(new File(dir + "light.arsc").length() > 0);
        // theme.apk has no res/raw/sepia entry, and asking for a missing entry writes no file
        // instead of throwing.
        ZipExtract.extractSingleFile("theme.apk", "res/raw/sepia", dir + "sepia.apk");
        assertFalse(new File(dir + "sepia.apk").exists());
    }

    @Test
    public void theResourcesApkIsBackedUpOncePerThemeVersion() throws Exception {
        Application app = TestHost.device();
        // The resources apk is written at its device path with known text, so a backup can be told
        // apart from later content.
        File src = new File(new ThemePackage(app, "common").getSrcResApk());
        FileUtils.writeStringToFile(src, "v12 table");
        try {
            ThemePackage tp = new ThemePackage(app, "common");
            // The second backup, after the source changed, keeps the first copy, whose name ends
            // with the theme's version code 12.
            tp.backupOrRestore(dir, ThemePackage.IS_BACKUP);
            FileUtils.writeStringToFile(src, "patched table");
            tp.backupOrRestore(dir, ThemePackage.IS_BACKUP);
            assertEquals("v12 table", FileUtils.readFileToString(new File(dir + "common_resources_bkp_VC12")));

            PackageInfo pi = app.getPackageManager().getPackageInfo("caldaza.cm.prozt", 0);
            pi.versionCode = 13;
            // Reinstalling with version code 13 makes the next backup belong to a new version.
            shadowOf(app.getPackageManager()).installPackage(pi);
            tp.backupOrRestore(dir, ThemePackage.IS_BACKUP);
            // After the VC13 backup only that file is left in the folder, so the VC12 backup was
            // removed.
            assertEquals(Arrays.asList("common_resources_bkp_VC13"), Arrays.asList(tmp.getRoot().list()));
        } finally {
            // Removes the data folder left in the working directory by writing the source apk.
            FileUtils.deleteDirectory(new File("data"));
        }
    }
}
