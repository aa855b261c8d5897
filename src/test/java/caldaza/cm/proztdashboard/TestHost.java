package caldaza.cm.proztdashboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import caldaza.commonlib.Prefs;
import storagestub.StorageServer;

/**
 * The host's part in tests: the device that has the theme app installed, the storage bucket, the
 * downloader's service and the root shell's log. Tests run with target/ as working folder.
 */
public class TestHost {
    private static IBinder downloaderBinder;

    static {
        System.setProperty("proztdashboard.storage", StorageServer.start(new File("../stubs/storage")));
    }

    /** Installs the theme app stand-in as the device would, and clears the app's static state. */
    public static Application device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        String apk = new File("theme.apk").getAbsolutePath();
        PackageInfo pi = pm.getPackageArchiveInfo(apk, 0);
        pi.applicationInfo.sourceDir = apk;
        pi.applicationInfo.publicSourceDir = apk;
        shadowOf(pm).installPackage(pi);
        ShadowPackageManager.resources.put(pi.packageName,
                app.createPackageContext(pi.packageName, 0).getResources());
        java.lang.reflect.Field singleton = Prefs.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        MainActivity.isPremiumUser = false;
        billingstub.StoreBilling.setPaid(false);
        ShadowLog.clear();
        return app;
    }

    /** The device, then the app started at its home screen, which sets the app's folders and prefs. */
    public static MainActivity home() throws Exception {
        device();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Hands the downloader its service, created once per JVM as its state is static. */
    public static void bindDownloader(Application app) {
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        if (downloaderBinder == null) {
            downloaderBinder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent)
                    .create().get().onBind(intent);
        }
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), downloaderBinder);
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            if (condition.call()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return condition.call();
    }

    /** The commands given to the root shell stand-in, in order. */
    public static List<String> shellCommands() {
        List<String> commands = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Shell")) {
            commands.add(item.msg);
        }
        return commands;
    }
}
