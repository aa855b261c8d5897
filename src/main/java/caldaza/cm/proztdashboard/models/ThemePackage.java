package caldaza.cm.proztdashboard.models;

import android.content.Context;

import eu.chainfire.libsuperuser.Shell;

import caldaza.cm.proztdashboard.PatchTask;
import caldaza.cm.proztdashboard.commons.AppUtil;
import caldaza.commonlib.Util;

/**
 * Represents a Theme Package to be patched.
 *
 * This class holds the paths required for performing Hex Edits on the
 * resources of a Theme Package.
 */
public class ThemePackage {

    private final String mPkgName;
    private final Context mContext;
    private static final String TAG = ThemePackage.class.getSimpleName();

    /**
     * backupOrRestore compares its mode with equals against these two values. Any other string
     * does nothing.
     */
    public static final String IS_BACKUP = "IS_BACKUP";
    public static final String IS_RESTORE = "IS_RESTORE";

    public ThemePackage(Context context, String pkgName) {
        this.mContext = context;
        this.mPkgName = pkgName;
    }

    public String getCustomResApk() {
        // Every working file is prefixed with the package name, so packages sharing workingDir
        // don't overwrite each other.
        return PatchTask.workingDir + mPkgName + "_resources.apk";
    }

    public String getSrcResApk() {
        return AppUtil.getThemeResCacheDir() + mPkgName + "/resources.apk";
    }

    public String getPkgName() {
        return mPkgName;
    }

    public String getExtractedArsc() {
        return PatchTask.workingDir + mPkgName + "_resources.arsc";
    }

    public String getUpdatedArsc() {
        return PatchTask.workingDir + mPkgName + "_updated_resources.arsc";
    }

    public String getHexFilePath() {
        return PatchTask.workingDir + mPkgName + "_hex";
    }

    public String getHexFileUpdatedPath() {
        return PatchTask.workingDir + mPkgName + "_hex_updated";
    }

    public void backupOrRestore(String bkpResApkFolderPath, String mode) {
        int versionCode = Util.getAppVersionCode(mContext, "caldaza.cm.prozt");
        // The backup name carries the version code of caldaza.cm.prozt, e.g.
        // "common_resources_bkp_VC12". After that app changes version, restore finds no file and
        // does nothing until a new backup is taken.
        String bkpFileName = mPkgName + "_resources_bkp_VC" + versionCode;
        String backupResApkPath = bkpResApkFolderPath + bkpFileName;

        boolean bkpFileExists = Util.isFileExists(backupResApkPath);

        // A backup is made only when none exists for this version. Before copying, the folder is
        // emptied, deleting every file in it, including other packages' backups.
        if (mode.equals(IS_BACKUP) && !bkpFileExists) {
            Util.cleanDirectory(bkpResApkFolderPath);
            Util.copyFile(getSrcResApk(), backupResApkPath);
        }

        if (mode.equals(IS_RESTORE) && bkpFileExists) {
            // Runs through the root shell. Paths are joined unquoted, so they must not contain
            // spaces.
            Shell.SU.run("cp " + backupResApkPath + " " + getSrcResApk());
        }
    }
}
