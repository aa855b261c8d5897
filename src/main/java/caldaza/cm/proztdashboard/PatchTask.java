/*
 * Runs each step of applying or removing a theme patch as its own AsyncTask, selected by a string
 * code. Each task does file and shell work in doInBackground and shows any dialog in
 * onPostExecute. runTasks starts one task per code in list order, and those tasks share one
 * ThemeProcessor and one ProgressDialog. The first task that finds the dialog hidden shows it, and
 * only STOP_TASKS dismisses it. Directory paths are copied from MainActivity in onPreExecute, so
 * MainActivity must set them before any task starts.
 */
package caldaza.cm.proztdashboard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import eu.chainfire.libsuperuser.Shell;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import caldaza.cm.proztdashboard.commons.AppUtil;
import caldaza.cm.proztdashboard.models.ThemeConfig;
import caldaza.cm.proztdashboard.models.ThemeProcessor;
import caldaza.cm.proztdashboard.patchtools.SevenZipExtract;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;

/**
 * A code that matches no case does nothing in either doInBackground or onPostExecute.
 */
public class PatchTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = PatchTask.class.getSimpleName();
    private final String mTaskCode;
    private final ThemeConfig mConfig;
    private final Context ctx;
    private final Prefs mPrefs;
    private ProgressDialog mProgress;
    private ThemeProcessor mProcessor;
    /**
     * Static, so every task and any other class see the value copied by the most recently started
     * task's onPreExecute.
     */
    public static String workingDir;
    public static String extractedFontsDir;
    private String bkpResApkFolder;
    /**
     * Set in doInBackground for the GET_APPLIST codes and read by showRestartAppsDialog from
     * onPostExecute of the same task, which AsyncTask runs on the UI thread after the background
     * work ends.
     */
    private String appsList;

    /**
     * Creates and executes one task per code, in list order. execute() uses AsyncTask's default
     * serial executor, so each step finishes before the next one starts. Codes that call
     * mProcessor need a non-null themeProcessor.
     */
    public static void runTasks(Context context, ThemeConfig config, ThemeProcessor themeProcessor,
                                List<String> taskCodeList, ProgressDialog progressDialog) {
        Log.d(TAG, "runTasks");
        for (String taskCode : taskCodeList) {
            new PatchTask(context, config, themeProcessor, taskCode, progressDialog)
                    .execute();
        }
    }

    /**
     * Uses the constructor without a processor, so mProcessor stays null. Only codes that never
     * touch mProcessor, such as KILL_APPS, can run this way.
     */
    private static void runSingleTask(Context context, ThemeConfig config, String taskCode,
                                      ProgressDialog progressDialog) {
        Log.d(TAG, "runSingleTask");
        new PatchTask(context, config, taskCode, progressDialog).execute();
    }

    private PatchTask(Context context, ThemeConfig config, ThemeProcessor themeProcessor,
                      String taskCode, ProgressDialog progressDialog) {
        ctx = context;
        mTaskCode = taskCode;
        mConfig = config;
        mProcessor = themeProcessor;
        mProgress = progressDialog;
        mPrefs = Prefs.with(ctx);
    }

    private PatchTask(Context context, ThemeConfig config, String taskCode,
                      ProgressDialog progressDialog) {
        ctx = context;
        mTaskCode = taskCode;
        mConfig = config;
        mProgress = progressDialog;
        mPrefs = Prefs.with(ctx);
    }

    /**
     * Runs on the UI thread before doInBackground. A null dialog, as passed by runSingleTask,
     * shows no progress, and a dialog already shown by an earlier task is left as it is.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d(TAG, "Started: " + mTaskCode);
        if (mProgress != null && !mProgress.isShowing()) {
            mProgress.setIndeterminate(true);
            mProgress.setCancelable(false);
            mProgress.show();
        }
        // Paths are copied again for every task, so a change in MainActivity takes effect at the
        // next task.
        workingDir = MainActivity.workingDir;
        extractedFontsDir = MainActivity.extractedFontsDir;
        bkpResApkFolder = MainActivity.bkpResApkDir;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A null task code would throw NullPointerException here, because a String switch calls
        // hashCode.
        switch (mTaskCode) {
            case "INITIALIZATIONS" :
                if (!Util.isFileExists(workingDir) || !Util.isFileExists(bkpResApkFolder)) {
                    Util.createFolders(workingDir, bkpResApkFolder);
                }
                break;
            case "GET_RESOURCES_APK" :
                // The APKs are fetched and then backed up into bkpResApkFolder, which
                // INITIALIZATIONS creates, so that step has to run earlier in the list.
                mProcessor.getResApks();
                mProcessor.backupResApks(bkpResApkFolder);
                break;
            case "EXTRACT_ARSC_FILE" :
                mProcessor.extractArscFiles();
                break;
            case "ARSC_TO_HEX" :
                mProcessor.convertArscToHex();
                break;
            case "HEX_EDIT_ARSC" :
                mProcessor.hexEditArsc(mConfig.getName());
                break;
            case "HEXFILE_TO_BINARY" :
                mProcessor.hexToBinary();
                break;
            case "EXTRACT_FONTS" :
                // Any font other than the bundled one is extracted from its archive
                String font = FontsActivity.getDefaultFont(ctx);
                String fontApk;
                // The bundled font is copied from the assets of the package "caldaza.cm.prozt".
                // Any other font is extracted from fontsDir plus the font name.
                if (!font.equals("montserrat")) {
                    // Plain concatenation, so fontsDir must end with a path separator. Example:
                    // fontsDir "/x/fonts/" and font "foo" give the archive path "/x/fonts/foo".
                    fontApk = MainActivity.fontsDir + font;
                    new SevenZipExtract(fontApk, workingDir);
                } else {
                    AssetManager assetManager = Util.getAssetManager(ctx,
                            "caldaza.cm.prozt");
                    Util.copyAssets(assetManager, "fonts",
                            new File(workingDir));
                }
                break;
            case "SHELL_OPERATIONS" :
                mProcessor.performShellOperations();
                break;
            case "DISABLE_UNSELECTED_APPS" :
                disableUnselectedApps(ctx);
                break;
            case "GET_APPLIST_ON_PATCH" :
                appsList = getAppsString();
                break;
            case "GET_APPLIST_ON_RESTORE" :
                appsList = getAppsString();
                break;
            case "KILL_APPS" :
                List<String> killCommands = new ArrayList<>();
                // mProcessor is null in tasks started by runSingleTask, so the Yes button of the
                // restart dialog always takes the themed-package path. Only when wallChangesOnly
                // is set is SystemUI alone killed.
                if (mProcessor != null && mProcessor.wallChangesOnly) {
                    killCommands.add("pkill -f com.android.systemui");
                } else {
                    // Each directory name under the theme resource cache is used as a package
                    // name. pkill -f matches the pattern against whole command lines, with dots
                    // acting as regex wildcards, so any process whose command line contains the
                    // name is killed.
                    List<String> pkgList = getThemedPkgList();
                    for (String pkg : pkgList) {
                        killCommands.add("pkill -f " + pkg);
                    }
                }
                // All commands go to one root shell call on this background thread, because
                // Shell.SU.run blocks until the commands finish.
                Shell.SU.run(killCommands);
                break;
            case "STOP_TASKS" :
                // Only empties workingDir here; the shared progress dialog is dismissed for this
                // code in onPostExecute.
                Util.cleanDirectory(workingDir);
                break;
            case "BACKUP_RESOURCES_APK" :
                mProcessor.backupResApks(bkpResApkFolder);
                break;
            case "RESTORE_RESOURCES_APK" :
                mProcessor.restoreResApks(bkpResApkFolder);
                break;
        }
        return null;
    }

    private void disableUnselectedApps(Context ctx) {
        AppUtil.getSavedPackages(ctx);
    }

    private void showSoftReboot(Context ctx) {
        new AlertDialog.Builder(ctx).setTitle("Reboot required")
                .setMessage("Reboot your device to see the changes in effect.")
                .setPositiveButton("Soft reboot", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Killing zygote restarts the Android framework, which gives a soft reboot
                        // without a full device restart. The root shell blocks, so it runs off the
                        // UI thread.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                Shell.SU.run("killall zygote");
                            }
                        });
                    }
                }).setNegativeButton("Later", null).show();

    }

    /**
     * Runs on the UI thread after doInBackground. REBOOT_DEVICE has no background work and only
     * shows the reboot dialog here.
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        Log.d(TAG, "Done: " + mTaskCode);
        switch (mTaskCode) {
            case "STOP_TASKS" :
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                    // Cleared so this task cannot dismiss the dialog a second time; other tasks
                    // still hold their own references to it.
                    mProgress = null;
                }
                break;
            case "REBOOT_DEVICE" :
                showSoftReboot(ctx);
                break;
            case "GET_APPLIST_ON_RESTORE" :
                showRestartAppsDialog(false);
                break;
            case "GET_APPLIST_ON_PATCH" :
                showRestartAppsDialog(true);
                break;
        }
    }

    /**
     * Builds a dialog from the custom_dialog layout, titled by whether a patch was applied or
     * removed. Its header text is the restart question and its subheader is appsList. The texts
     * are set after show(), which works because both views come from the layout passed to setView.
     * Choosing Yes starts a new KILL_APPS task with no progress dialog and no processor. Choosing
     * No only closes the dialog.
     */
    private void showRestartAppsDialog(boolean isNewPatchApplied) {
        String title = isNewPatchApplied ? "Patch applied" : "Patch removed";
        String header = "Themed apps listed below must be restarted to see the new colors in effect. " +
                "Do you want to restart these apps now?\n";
        String POSITIVE_TEXT = "Yes, restart all themed apps";
        String NEGATIVE_TEXT = "No, I will restart apps manually";
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.custom_dialog,
                null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(customView);
        builder.setTitle(title);
        builder.setPositiveButton(POSITIVE_TEXT, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runSingleTask(ctx, mConfig, "KILL_APPS",
                        null);
            }
        });
        builder.setNegativeButton(NEGATIVE_TEXT, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        TextView msgHeader = customView.findViewById(R.id.custom_dialog_content_header);
        TextView msgSubheader = customView.findViewById(R.id.custom_dialog_content_subheader);
        msgHeader.setText(header);
        msgSubheader.setText(appsList);
    }

    /**
     * Directory names in the theme resource cache serve as the list of themed package names.
     */
    private List<String> getThemedPkgList() {
        return AppUtil.getDirList(AppUtil.getThemeResCacheDir());
    }

    /**
     * Turns themed package names into a sorted list of app labels, one per line, for the restart
     * dialog. "android" is dropped from this list only, and packages for which getAppName returns
     * null are skipped. Sorting uses String order, which is case-sensitive. Example: packages
     * [android, com.b, com.a] with labels "Beta" and "Alpha" give "Alpha\nBeta\n". No themed apps
     * give an empty string.
     */
    private String getAppsString() {
        List<String> pkgList = getThemedPkgList();
        pkgList.remove("android");
        String appName;
        List<String> appsList = new ArrayList<>();
        for (String pkgName : pkgList) {
            appName = Util.getAppName(ctx, pkgName);
            if (appName != null) {
                appsList.add(appName);
            }
        }
        Collections.sort(appsList);
        StringBuilder sb = new StringBuilder();
        for (String name : appsList) {
            sb.append(name);
            sb.append("\n");
        }
        return sb.toString();
    }
}
