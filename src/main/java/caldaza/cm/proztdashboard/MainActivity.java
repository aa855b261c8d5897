package caldaza.cm.proztdashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.flipboard.bottomsheet.BottomSheetLayout;

import caldaza.cm.proztdashboard.commons.Const;
import caldaza.cm.proztdashboard.placeholders.InsetViewTransformer;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;

/**
 * Home screen: the configs list, with Extras in a bottom sheet. Holds the static state that the
 * other screens and the patch pipeline read; the folders are set in onCreate and end with "/".
 */
public class MainActivity extends AppCompatActivity {
    public static Prefs prefs;
    /**
     * Only a completed purchase in PremiumActivity sets this.
     */
    public static boolean isPremiumUser = false;
    public static boolean isDebug = false;
    public static String pkgName = Const.PKGNAME_THEME;
    public static String fontsDir;
    public static String wallsDir;
    public static String workingDir;
    public static String extractedFontsDir;
    public static String bkpResApkDir;
    public static String lockWallPath;

    private BottomSheetLayout bottomSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = Prefs.with(this);
        String filesDir = getFilesDir().getAbsolutePath() + "/";
        fontsDir = filesDir + "fonts/";
        wallsDir = filesDir + "walls/";
        workingDir = filesDir + "working/";
        // ThemeProcessor copies this folder, by its name "fonts", into /data/system/theme/.
        extractedFontsDir = workingDir + "fonts/";
        bkpResApkDir = filesDir + "backup/";
        lockWallPath = filesDir + "lock_wall.jpg";
        Util.createFolders(fontsDir, wallsDir);

        setContentView(R.layout.main_activity);
        setSupportActionBar(findViewById(R.id.toolbar));
        bottomSheet = findViewById(R.id.bottomsheet);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new ConfigsListFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_extras:
                showExtras();
                return true;
            case R.id.action_walls:
                startActivity(new Intent(this, WallsActivity.class));
                return true;
            case R.id.action_fonts:
                startActivity(new Intent(this, FontsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows ConfigEditFragment as the sheet, with the home screen scaled behind it.
     */
    private void showExtras() {
        FrameLayout sheet = new FrameLayout(this);
        sheet.setId(R.id.extras_sheet);
        bottomSheet.showWithSheetView(sheet, new InsetViewTransformer());
        getFragmentManager().beginTransaction().replace(R.id.extras_sheet, new ConfigEditFragment()).commit();
    }
}
