/*
 * Patches theme resource APKs by rewriting bytes in their resource tables, then installs the
 * result, along with any font or lock-screen changes, through a root shell. Each step loops over
 * the theme packages and reads the file the previous step wrote, at paths from ThemePackage.
 * getResApks copies out the source APK, extractArscFiles pulls out resources.arsc, and
 * convertArscToHex turns it into hex text. hexEditArsc then replaces byte strings, hexToBinary
 * writes a new table, and performShellOperations puts that table into the APK and copies the APK
 * over the source. Backup and restore work on whole APKs through ThemePackage.
 */
package caldaza.cm.proztdashboard.models;

import android.content.Context;
import android.util.Log;

import eu.chainfire.libsuperuser.Shell;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import caldaza.cm.proztdashboard.MainActivity;
import caldaza.cm.proztdashboard.PatchData;
import caldaza.cm.proztdashboard.commons.AppUtil;
import caldaza.cm.proztdashboard.patchtools.File2Hex;
import caldaza.cm.proztdashboard.patchtools.UpdateAnyFile;
import caldaza.cm.proztdashboard.patchtools.ZipExtract;
import caldaza.commonlib.Util;

/**
 * Class holding all the actual logic for extracting, hex-editing
 * restoring of the changes on apk files
 */
public class ThemeProcessor {

    private Context ctx;
    private List<ThemePackage> mThemePkgList;
    private static final String TAG = ThemeProcessor.class.getSimpleName();
    private boolean fontChangesOnly;
    /**
     * Like fontChangesOnly, this flag is read only by performShellOperations, where it adds the
     * lock wall copy.
     */
    public boolean wallChangesOnly;

    public ThemeProcessor(Context ctx, List<ThemePackage> themePackageList) {
        this.ctx = ctx;
        this.mThemePkgList = themePackageList;
    }

    /**
     * Leaves the package list null. performShellOperations then skips the package steps and
     * applies only font or wall changes, while the other methods need the list.
     */
    public ThemeProcessor() {
    }

    /**
     * Get the original source resource apk files, so that custom
     * configuration can be applied on them
     */
    public void getResApks() {
        for (ThemePackage tp : mThemePkgList) {
            // Only the "common" package gets a custom APK here. It is taken from res/raw/dark or
            // res/raw/light inside the caldaza.cm.prozt APK, according to the dark theme
            // preference.
            switch (tp.getPkgName()) {
                case "common":
                    String mode = AppUtil.getDarkThemePref() ? "dark" : "light";
                    ZipExtract.extractSingleFile(
                            Util.getApkPath(ctx, "caldaza.cm.prozt"),
                            "res/raw/" + mode,
                            tp.getCustomResApk()
                    );
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Extract the resource table file (resources.arsc) from the custom apk
     */
    public void extractArscFiles() {
        for (ThemePackage tp : mThemePkgList) {
            ZipExtract.extractSingleFile(tp.getCustomResApk(), "resources.arsc",
                    tp.getExtractedArsc());
        }
    }

    public void convertArscToHex() {
        for (ThemePackage tp : mThemePkgList) {
            File2Hex.convertToHexFile(tp.getExtractedArsc(), tp.getHexFilePath());
        }
    }

    /**
     * Application of Hex Edits on each package's resource table.
     * Perform all the config changes on all the extracted resources.arsc files.
     */
    public void hexEditArsc(String configName) {
        // A fresh PatchData is made for each package, so edits for one package never carry over to
        // the next. Packages other than common get empty edit lists.
        for (ThemePackage tp : mThemePkgList) {

            PatchData pd = new PatchData();

            switch (tp.getPkgName()) {
                case "common" :
                    // The hex data holds the xbx_green colors, so any other variant swaps each
                    // xbx_green color for the target variant's color. Choosing xbx_green itself
                    // needs no color edit.
                    if (!configName.equals("xbx_green")) {
                        String[] hexColorsToBeReplaced = PatchData.getVariantColors("xbx_green");
                        String[] hexColorsReplaceWith = PatchData.getVariantColors(configName);
                        pd.addLists(AppUtil.hexEditFormat(hexColorsToBeReplaced), AppUtil.hexEditFormat(hexColorsReplaceWith));
                    }
                    if (AppUtil.isSwitchPrefChanged()) {
                        // The default style's bytes must match the hex file exactly. The
                        // replacement comes from PatchData.
                        pd.add(PatchData.SWITCH_DEFAULT, PatchData.getSwitchHexData());
                    }
                    if (AppUtil.isSliderPrefChanged()) {
                        pd.add(PatchData.SLIDER_DEFAULT, PatchData.getSliderHexData());
                    }
                    if (AppUtil.isNavBarIconsPrefChanged()) {
                        pd.add(PatchData.NAVBAR_ICONS_DEFAULT, PatchData.getNavbarIconsHexData());
                    }
                    break;
            }

            // Hands the hex file, the output path and the paired find/replace lists to
            // UpdateAnyFile. hexToBinary later reads the updated path.
            new UpdateAnyFile(tp.getHexFilePath(),
                    tp.getHexFileUpdatedPath(),
                    pd.getToBeReplacedList(),
                    pd.getReplaceWithList());
        }
    }

    /**
     * Convert edited resources.arsc hex files to binary files.
     */
    public void hexToBinary() {
        for (ThemePackage tp : mThemePkgList) {
            generateUpdatedArscFile(tp.getHexFileUpdatedPath(), tp.getUpdatedArsc());
            //delete old resources.arsc file. No longer required
            File file = new File(tp.getExtractedArsc());
            // Only the extracted table is deleted; the updated table stays for
            // performShellOperations.
            file.delete();
        }
    }

    private void generateUpdatedArscFile(String hexFilePath, String updatedArscPath) {
        String finalHexString;
        try {
            // On IOException the stack trace is printed and no updated table is written for that
            // package.
            finalHexString = FileUtils.readFileToString(new File(hexFilePath));
            byte[] bytes = hexStringToByteArray(finalHexString);

            FileOutputStream fos = new FileOutputStream(new File(updatedArscPath));
            fos.write(bytes);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Convert HexString to ((byte array))
     */
    private byte[] hexStringToByteArray(String s) {
        int len = s.length();
        // Two hex digits make one byte, so the input is expected to have an even length. For
        // example, "7fA0" gives {0x7F, (byte) 0xA0 = -96}; Character.digit accepts either case.
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Perform Shell Operations for applying resource table to the patched resources.apk
     * for each theme package and also Update fonts and walls
     */
    public void performShellOperations() {
        String logPrefix = "performShellOperations(): ";

        List<String> shellCommands = new ArrayList<>();
        String systemFontsDir = "/data/system/theme/fonts/";
        String systemFontsParentDir = "/data/system/theme/";
        String systemLockWallPath = "/data/system/users/0/keyguard_wallpaper";

        // Root is remounted writable first and read-only last. Every step in between goes in one
        // su call, so all of them run in order in a single root shell.
        shellCommands.add("mount -o remount,rw /");
        if (mThemePkgList != null) {
            for (ThemePackage tp : mThemePkgList) {
                Log.d(TAG, logPrefix + "Config changes for pkg - " + tp.getPkgName());
                // The updated table is copied to a file named resources.arsc so that aapt can
                // remove the old entry and add the new one under that same name. The patched APK
                // then replaces the source APK, and the temporary file is removed.
                shellCommands.add("cp "
                        + tp.getUpdatedArsc() + " /resources.arsc");
                shellCommands.add("aapt remove "
                        + tp.getCustomResApk() + " resources.arsc");
                shellCommands.add("aapt add "
                        + tp.getCustomResApk() + " resources.arsc");
                shellCommands.add("cp "
                        + tp.getCustomResApk() + " " + tp.getSrcResApk());
                shellCommands.add("rm -r resources.arsc");
            }
        }

        if (fontChangesOnly) {
            Log.d(TAG, logPrefix + "Updating fonts");
            // Old system fonts are cleared first so that only the extracted set remains, then the
            // extracted folder is copied under /data/system/theme/.
            shellCommands.add("rm " + systemFontsDir + "*");
            shellCommands.add("cp -r " + MainActivity.extractedFontsDir + " " + systemFontsParentDir);
        }

        if (wallChangesOnly) {
            Log.d(TAG, logPrefix + "Updating LockWall");
            shellCommands.add("cp " + MainActivity.lockWallPath + " " + systemLockWallPath);
        }

        shellCommands.add("mount -o remount,ro /");

        Shell.SU.run(shellCommands);
    }

    /**
     * Method to perform the comparison between two files
     */
    public boolean areSameFiles(String filePath1, String filePath2) {
        boolean areSameFiles = false;
        try {
            // Returns false when the contents differ and also when the comparison throws
            // IOException.
            areSameFiles = FileUtils.contentEquals(new File(filePath1), new File(filePath2));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return areSameFiles;
    }

    /**
     * Copy & backup extracted resources (.apk files).
     */
    public void backupResApks(String bkpResApkFolder) {
        for (ThemePackage tp : mThemePkgList) {
            // A package is backed up only when no backup for the current version code exists yet.
            tp.backupOrRestore(bkpResApkFolder, ThemePackage.IS_BACKUP);
        }
    }

    /**
     * Copy & restore extracted resources (.apk files) from their backed up counterparts
     */
    public void restoreResApks(String bkpResApkFolder) {
        for (ThemePackage tp : mThemePkgList) {
            tp.backupOrRestore(bkpResApkFolder, ThemePackage.IS_RESTORE);
        }
    }

    public void setFontChangesOnly() {
        this.fontChangesOnly = true;
    }

    public void setWallChangesOnly() {
        wallChangesOnly = true;
    }
}
