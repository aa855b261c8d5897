package caldaza.cm.proztdashboard.models;

import android.content.Context;

import java.io.Serializable;

import caldaza.commonlib.Util;

/**
 * Pairs a config name with a theme package and reads its labels from that package's resources. The
 * display name is the string resource "<configName>_name" in the active package, for example
 * "xbx_green_name". The variant name puts that app's name in front, as "App - Display".
 */
public class ThemeConfig implements Serializable {
    private final Context context;
    private final String activePkgName;
    private final String configName;

    public ThemeConfig(Context context, String configName, String activePkgName) {
        this.context = context;
        this.activePkgName = activePkgName;
        this.configName = configName;
    }

    public String getActivePkgName() {
        return this.activePkgName;
    }

    public String getName () {
        return this.configName;
    }

    public String getDisplayName () {
        return Util.getResourcesForApp(context, activePkgName).getString(getNameID());
    }

    private int getNameID() {
        return Util.getId(context, activePkgName, this.configName + "_name", "string");
    }

    private String getActiveAppName() {
        return Util.getAppName(context, activePkgName);
    }

    public String getVariantName () {
        return  getActiveAppName() + " - " + getDisplayName();
    }
}
