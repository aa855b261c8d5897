/*
 * On process start it first calls SavesRestoringPortable.DoSmth, then the framework onCreate. It
 * then stores itself in a static context field and initializes FileDownloader with the application
 * context.
 */
package caldaza.cm.proztdashboard.placeholders;

import android.app.Application;
import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;
import com.savegame.SavesRestoringPortable;

public class ProztApplication extends Application {

    private static Context CONTEXT;

    @Override
    public void onCreate() {
        SavesRestoringPortable.DoSmth(this);
        super.onCreate();
        CONTEXT = this;
        FileDownloader.init(getApplicationContext());
    }

}
