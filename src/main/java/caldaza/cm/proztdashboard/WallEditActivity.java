package caldaza.cm.proztdashboard;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import caldaza.cm.proztdashboard.commons.Const;
import caldaza.cm.proztdashboard.models.ThemeProcessor;
import caldaza.cm.proztdashboard.models.Wall;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;

/**
 * Shows one downloaded wall, named by the extra INTENT_WALL_NAME, and sets it as the theme's
 * homescreen or lockscreen wall.
 */
public class WallEditActivity extends AppCompatActivity {

    private Wall wall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wall_edit_activity);
        Util.setStatusBarColor(this, getResources(), R.color.primdark);

        wall = new Wall(getIntent().getStringExtra("INTENT_WALL_NAME"));
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        toolbar.setTitle(wall.getProperFileName());
        setSupportActionBar(toolbar);

        Picasso.with(this).load(new File(wall.getFilePath())).into((ImageView) findViewById(R.id.ivWall));

        findViewById(R.id.btnSetHomeWall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHomeWall();
            }
        });
        findViewById(R.id.btnSetLockWall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLockWall();
            }
        });
    }

    /**
     * Saves the wall as the home wall and sets it as the system wallpaper. From Android 7 on only
     * the home screen is set, as the lockscreen has its own wall.
     */
    private void setHomeWall() {
        Prefs.with(this).saveString(Const.DEFAULT_HOME_WALL, wall.getFileName());
        WallpaperManager wm = WallpaperManager.getInstance(this);
        try {
            InputStream in = new FileInputStream(wall.getFilePath());
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    wm.setStream(in, null, true, WallpaperManager.FLAG_SYSTEM);
                else
                    wm.setStream(in);
            } finally {
                in.close();
            }
            Toast.makeText(this, "Theme homescreen set", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the wall as the lock wall, copies it to lockWallPath, and lets the root shell copy it
     * to the keyguard wallpaper and restart systemui.
     */
    private void setLockWall() {
        Prefs.with(this).saveString(Const.DEFAULT_LOCK_WALL, wall.getFileName());
        Util.copyFile(wall.getFilePath(), MainActivity.lockWallPath);
        ThemeProcessor processor = new ThemeProcessor();
        processor.setWallChangesOnly();
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Setting theme lockscreen");
        PatchTask.runTasks(this, null, processor,
                Arrays.asList("SHELL_OPERATIONS", "KILL_APPS", "STOP_TASKS"), progress);
    }
}
