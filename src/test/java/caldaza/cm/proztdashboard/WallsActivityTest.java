/*
 * Drives the walls screen: the grid of walls served from ../stubs/storage/walls, downloading a
 * wall and opening its edit screen, the offline layout, and setting the home and lock walls. home
 * copies chosen walls and their thumbnails into wallsDir so they count as downloaded, walls opens
 * the screen from the home menu and grid waits for an exact tile count. Home walls are checked
 * through what the Wallpaper shadow recorded, lock walls through the root shell commands TestHost
 * collects, and marks pauses and resumes the screen to reread the home and lock labels on the
 * tiles.
 */
package caldaza.cm.proztdashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import caldaza.cm.proztdashboard.models.Wall;

/** Walls: the grid from the storage, downloads, offline, and the home and lock walls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallsActivityTest.Wallpaper.class)
public class WallsActivityTest {

    /**
     * The device's wallpaper service: Robolectric 4.18.1's own shadow of WallpaperManager needs an
     * Android 16 class and fails to load on SDK 35. Keeps the last wall set and for which screens.
     */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Bytes of the last stream passed to setStream; static so a test can read them after the
         * call.
         */
        static byte[] wall;
        /**
         * The which flags of that call, such as WallpaperManager.FLAG_SYSTEM for the home screen.
         */
        static int which;

        @Implementation
        protected int setStream(InputStream in, Rect hint, boolean backup, int which) throws Exception {
            // The whole stream is read so the test can compare it with the wall file byte for
            // byte.
            Wallpaper.wall = IOUtils.toByteArray(in);
            Wallpaper.which = which;
            // Returned as the wallpaper id; the tests here do not read it.
            return 1;
        }
    }

    /** The home screen, with the named walls already downloaded. */
    private static MainActivity home(String... downloaded) throws Exception {
        MainActivity home = TestHost.home();
        for (String name : downloaded) {
            // A downloaded wall needs both its image and its _thumb image in wallsDir.
            for (String f : new String[]{name + ".jpg", name + "_thumb.jpg"}) {
                FileUtils.copyFile(new File("../stubs/storage/walls/" + f), new File(MainActivity.wallsDir + f));
            }
        }
        return home;
    }

    private static ActivityController<WallsActivity> walls(MainActivity home) {
        shadowOf(home).clickMenuItem(R.id.action_walls);
        // setup runs create, start and resume; the controller is returned so marks can pause and
        // resume the screen later.
        return Robolectric.buildActivity(WallsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    private static RecyclerView grid(final WallsActivity walls, final int count) throws Exception {
        final RecyclerView grid = (RecyclerView) walls.findViewById(R.id.walls_recycler_view);
        assertTrue(TestHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // An exact count, so too many tiles fail the wait just as too few do.
                return grid.getChildCount() == count;
            }
        }));
        return grid;
    }

    /** The text of each tile's view id, null where it is hidden. */
    private static List<String> texts(RecyclerView grid, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView t = (TextView) grid.getChildAt(i).findViewById(id);
            // Hidden labels read as null, so the list shows which tiles have a label.
            texts.add(t.getVisibility() == View.VISIBLE ? t.getText().toString() : null);
        }
        return texts;
    }

    /** Back on the grid: the home and lock marks of the tiles. */
    private static List<String> marks(ActivityController<WallsActivity> controller, RecyclerView grid) {
        // Pausing and resuming runs the screen's resume work, and draining the looper lets the
        // tiles rebind before their labels are read.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return texts(grid, R.id.tvWallIndicator);
    }

    private static WallEditActivity edit(WallsActivity walls, RecyclerView grid, int tile) {
        grid.getChildAt(tile).performClick();
        // The edit screen is built from the intent the tile tap started.
        return Robolectric.buildActivity(WallEditActivity.class, shadowOf(walls).getNextStartedActivity()).setup().get();
    }

    private static void setLock(WallEditActivity edit) throws Exception {
        // Clears the log so shellCommands returns only this lock set's commands.
        ShadowLog.clear();
        edit.findViewById(R.id.btnSetLockWall).performClick();
        assertTrue(TestHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the latest dialog, shown by the lock button, is no longer showing.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        }));
    }

    @Test
    public void onlineTheGridListsTheStorageWallsByName() throws Exception {
        WallsActivity walls = walls(home()).get();
        RecyclerView grid = grid(walls, 3);
        // Titles come from the file names, blue_sky giving Blue Sky, with three walls in storage.
        assertEquals(Arrays.asList("Blue Sky", "Green Field", "Red Sunset"), texts(grid, R.id.card_title));
        // Nothing is downloaded yet, so tile 0 shows its download icon.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.walls_iv_download).getVisibility());
        assertEquals(View.GONE, walls.findViewById(R.id.layoutNoConnection).getVisibility());
    }

    @Test
    public void tappingAWallDownloadsItThenOpensItADownloadedOneOpensAtOnce() throws Exception {
        MainActivity home = home("red_sunset");
        TestHost.bindDownloader(home.getApplication());
        final WallsActivity walls = walls(home).get();
        RecyclerView grid = grid(walls, 3);
        // Tile 2, red_sunset, is already in wallsDir, so the tap opens it at once with its image
        // file name.
        grid.getChildAt(2).performClick();
        assertEquals("red_sunset.jpg", shadowOf(walls).getNextStartedActivity().getStringExtra("INTENT_WALL_NAME"));

        // Tile 0 is not downloaded: the tap shows a progress dialog, and the edit screen starts
        // only after the download.
        grid.getChildAt(0).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(TestHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent in place for getNextStartedActivity below.
                return shadowOf(walls).peekNextStartedActivity() != null;
            }
        }));
        Intent started = shadowOf(walls).getNextStartedActivity();
        assertEquals(WallEditActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("blue_sky.jpg", started.getStringExtra("INTENT_WALL_NAME"));
        assertFalse(progress.isShowing());
        // The thumbnail is downloaded along with the image and matches the storage copy byte for
        // byte.
        assertTrue(FileUtils.contentEquals(new File("../stubs/storage/walls/blue_sky_thumb.jpg"),
                new File(MainActivity.wallsDir + "blue_sky_thumb.jpg")));
    }

    @Test
    public void aWallThatFailsToDownloadClosesTheProgress() throws Exception {
        MainActivity home = home();
        TestHost.bindDownloader(home.getApplication());
        WallsActivity walls = walls(home).get();
        // The test's own progress dialog, so it can check that a failed download closes it.
        final ProgressDialog progress = new ProgressDialog(walls);
        // downloadWall is given the dialog and has to dismiss it when the download fails.
        new Wall("grey_rain.jpg").downloadWall(walls, progress); // not in the storage
        assertTrue(TestHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        }));
    }

    @Test
    public void offlineShowsOnlyDownloadedWallsAndReloadStartsOver() throws Exception {
        MainActivity home = home("green_field");
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later in the test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the screen takes its offline path.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<WallsActivity> controller = walls(home);
        WallsActivity walls = controller.get();
        assertEquals(View.VISIBLE, walls.findViewById(R.id.layoutNoConnection).getVisibility());
        // Offline, the grid holds only green_field, the one wall in wallsDir.
        assertEquals(Arrays.asList("Green Field"), texts(grid(walls, 1), R.id.card_title));

        shadowOf(cm).setActiveNetworkInfo(network);
        // Reload may recreate the activity, so it is fetched again from the controller below.
        walls.findViewById(R.id.btnReload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        walls = controller.get();
        assertEquals(View.GONE, walls.findViewById(R.id.layoutNoConnection).getVisibility());
        // Back online, all three storage walls load again.
        grid(walls, 3);
    }

    @Test
    public void homeLockAndBothMarkTheTilesAndTheLockWallGoesToTheKeyguard() throws Exception {
        MainActivity home = home("blue_sky", "green_field");
        ActivityController<WallsActivity> controller = walls(home);
        WallsActivity walls = controller.get();
        RecyclerView grid = grid(walls, 3);
        // Setting tile 0 as the home wall hands blue_sky.jpg to the wallpaper manager with
        // FLAG_SYSTEM.
        edit(walls, grid, 0).findViewById(R.id.btnSetHomeWall).performClick();
        assertEquals(WallpaperManager.FLAG_SYSTEM, Wallpaper.which);
        assertTrue(Arrays.equals(FileUtils.readFileToByteArray(new File(MainActivity.wallsDir + "blue_sky.jpg")), Wallpaper.wall));

        // The lock wall does not go through the wallpaper manager: it is written to lockWallPath
        // and copied into place by root shell commands.
        setLock(edit(walls, grid, 1));
        // The copy runs between a read-write and a read-only remount, and systemui is killed last.
        assertEquals(Arrays.asList("mount -o remount,rw /",
                "cp " + MainActivity.lockWallPath + " /data/system/users/0/keyguard_wallpaper",
                "mount -o remount,ro /", "pkill -f com.android.systemui"), TestHost.shellCommands());
        assertTrue(FileUtils.contentEquals(new File(MainActivity.wallsDir + "green_field.jpg"),
                new File(MainActivity.lockWallPath)));
        // Tile 0 carries the home label and tile 1 the lock label; tile 2 has none.
        assertEquals(Arrays.asList("Theme Homescreen", "Theme Lockscreen", null), marks(controller, grid));

        // Setting tile 0 as lock too moves the lock label off tile 1, and tile 0 then shows both
        // labels joined by a plus and a line break.
        setLock(edit(walls, grid, 0));
        assertEquals(Arrays.asList("Theme Homescreen + \nTheme Lockscreen", null, null), marks(controller, grid));
    }
}
