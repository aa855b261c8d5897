/*
 * Downloads a list of files from one base URL into a folder as a serial FileDownloader queue, and
 * drives a caller's progress dialog from one shared listener. startQueue stores the context,
 * dialog and progress tag in static fields, builds one tagged task per file and starts the queue.
 * The listener reads those fields on every callback. Only tasks whose tag equals the progress tag
 * move the bar, and finishing or failing the last task in the list ends the dialog. A new
 * startQueue call replaces all of this static state, including the list the listener uses to find
 * the last task.
 */
package caldaza.cm.proztdashboard.downloaders;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Downloader {

    /**
     * Tasks in queue order; a task's index + 1 tells the listener how many tasks have finished.
     */
    private static List<BaseDownloadTask> taskList;
    private static String mProgressTag;
    private static ProgressDialog mProgressDialog;
    private static Context mContext;

    private static final FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            String currentTaskTag = (String) task.getTag();
            if (currentTaskTag != null && currentTaskTag.equals(mProgressTag)) {
                // For example, 512 of 2048 bytes gives 25, shown as 25%. The first matching
                // progress call also switches the dialog from indeterminate to a real bar.
                float percent = soFarBytes * 100f / totalBytes;
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setProgress((int) percent);
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            int totalTasks = taskList.size();
            // The queue is serial, so the last list entry finishes last. With two files, finishing
            // the second gives 2 == 2.
            int completedTasksNumber = taskList.indexOf(task) + 1;
            mProgressDialog.setProgress(100);
            if (totalTasks == completedTasksNumber) {
                final Timer timer = new Timer();
                // After 1.5 s on the Timer's thread, the dialog closes and a broadcast with action
                // "action" goes out. cancel then ends that timer thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction("action");
                        mContext.sendBroadcast(intent);
                        timer.cancel();
                    }
                }, 1500);
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // The queue goes on past a failed task, so only a failed last task closes the dialog.
            // The wall or font was not saved, so no finish broadcast is sent.
            if (taskList.indexOf(task) + 1 == taskList.size()) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }
    };

    /**
     * Downloads previews of fonts/walls and font/wall
     */
    public static void startQueue(Context context, String baseUrl, List<String> filesList,
                                  String downloadPath, ProgressDialog progressDialog, String progressTag) {
        mContext = context;
        mProgressDialog = progressDialog;
        mProgressTag = progressTag;
        taskList = new ArrayList<>();
        String currentFileName, currentTag;
        for (int i = 0; i < filesList.size(); i++) {
            currentFileName = filesList.get(i);
            String url = baseUrl + currentFileName;
            BaseDownloadTask currentTask = FileDownloader.getImpl().create(url);

            // Previews (.jpg files for fonts, names containing thumb for walls) get a null tag, so
            // they never match the progress tag and leave the bar alone. The main file's tag
            // matches the progressTag that Font and Wall pass in.
            if (baseUrl.contains("fonts")) {
                currentTag = currentFileName.contains(".jpg") ? null : "DOWNLOAD_IS_FONT";
            } else if (baseUrl.contains("walls")) {
                currentTag = currentFileName.contains("thumb") ? null : "DOWNLOAD_IS_WALL";
            } else {
                currentTag = null;
            }
            currentTask.setTag(currentTag)
                    .setAutoRetryTimes(1)
                    .setPath(downloadPath + currentFileName)
                    .setListener(downloadListener)
                    .ready();
            taskList.add(currentTask);
        }
        // true runs the readied tasks one after another, in the order they were added.
        FileDownloader.getImpl().start(downloadListener, true);
    }
}
