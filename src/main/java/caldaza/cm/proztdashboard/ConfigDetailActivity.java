package caldaza.cm.proztdashboard;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.Collections;

import caldaza.cm.proztdashboard.commons.AppUtil;
import caldaza.cm.proztdashboard.commons.Const;
import caldaza.cm.proztdashboard.models.ThemeConfig;
import caldaza.cm.proztdashboard.models.ThemePackage;
import caldaza.cm.proztdashboard.models.ThemeProcessor;
import caldaza.commonlib.Util;

/**
 * A config's detail: its preview from the theme app, and the actions that apply its colours and
 * styles to the theme's resources or remove the patch. The config comes by name in ACTIVE_CONFIG.
 */
public class ConfigDetailActivity extends AppCompatActivity {
    private ThemeConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_detail_activity);
        config = new ThemeConfig(this, getIntent().getStringExtra(Const.ACTIVE_CONFIG),
                MainActivity.pkgName);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(config.getVariantName());

        // The preview is the theme app's drawable named after the config.
        int previewId = Util.getId(this, MainActivity.pkgName, config.getName(), "drawable");
        if (previewId != 0) {
            ((ImageView) findViewById(R.id.ivConfigPreview)).setImageDrawable(
                    Util.getResourcesForApp(this, MainActivity.pkgName).getDrawable(previewId, null));
        }

        findViewById(R.id.btnApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyConfig();
            }
        });
        findViewById(R.id.btnRemovePatch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runTasks("Removing patch", "INITIALIZATIONS", "RESTORE_RESOURCES_APK",
                        "GET_APPLIST_ON_RESTORE", "STOP_TASKS");
            }
        });
    }

    /**
     * Only the free configs are applied for a user without premium.
     */
    private void applyConfig() {
        if (!Const.isFreeConfig(config.getName()) && !MainActivity.isPremiumUser) {
            AppUtil.showPremiumDialog(this, null);
            return;
        }
        runTasks("Applying " + config.getDisplayName(), "INITIALIZATIONS", "GET_RESOURCES_APK",
                "EXTRACT_ARSC_FILE", "ARSC_TO_HEX", "HEX_EDIT_ARSC", "HEXFILE_TO_BINARY",
                "SHELL_OPERATIONS", "GET_APPLIST_ON_PATCH", "STOP_TASKS");
    }

    /**
     * Runs the codes in order over the common package, the only one the processor patches.
     */
    private void runTasks(String message, String... taskCodes) {
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(message);
        ThemeProcessor processor = new ThemeProcessor(this,
                Collections.singletonList(new ThemePackage(this, Const.PKGNAME_COMMON)));
        PatchTask.runTasks(this, config, processor, Arrays.asList(taskCodes), progress);
    }
}
