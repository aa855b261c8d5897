/*
 * Models a downloadable font by its file name and derives its local paths, preview URL and
 * download step from that name. A font counts as downloaded only when both the font file and its
 * .jpg preview exist in MainActivity.fontsDir. downloadFont fetches both through Downloader while
 * showing the given dialog.
 */
package caldaza.cm.proztdashboard.models;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

import caldaza.cm.proztdashboard.FontsActivity;
import caldaza.cm.proztdashboard.MainActivity;
import caldaza.cm.proztdashboard.downloaders.Downloader;
import caldaza.commonlib.Util;

/**
 * Denotes a Font Object containing various properties
 */
public class Font {
    private final String fileName;
    private final String name;
    private final String cardImageName;

    /**
     * Creates a Font Object
     *
     * @param fileName : font's file name with extension eg : font.ttf
     */
    public Font(String fileName) {
        this.fileName = fileName;
        // For example, "roboto.ttf" gives the name "roboto" and the preview "roboto.jpg".
        this.name = FilenameUtils.removeExtension(fileName);
        this.cardImageName = name + ".jpg";
    }

    public String getFileName() {
        return fileName;
    }

    public String getName() {
        return name;
    }

    @NonNull
    public String getFilePath() {
        return MainActivity.fontsDir + fileName;
    }

    public String getPngPath() {
        return MainActivity.fontsDir + cardImageName;
    }

    public boolean isDownloaded() {
        return Util.isFileExists(this.getFilePath()) && Util.isFileExists(this.getPngPath());
    }

    public void downloadFont(Context context, ProgressDialog progressDialog) {

        List<String> filesList = new ArrayList<>();
        // Preview first, font last: the serial queue finishes on the font file, whose completion
        // closes the dialog, and only the font file's tagged task moves the bar.
        filesList.add(this.cardImageName);
        filesList.add(this.fileName);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        // The dialog stays indeterminate until the first progress callback for the font file sets
        // a real percentage.
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Downloading font: " + this.getProperFileName());
        progressDialog.show();

        Downloader.startQueue(context, FontsActivity.baseUrl, filesList,
                MainActivity.fontsDir, progressDialog, "DOWNLOAD_IS_FONT");
    }

    public String getProperFileName() {
        return Util.getProperFileName(name);
    }

    public String getPngUrl() {
        return FontsActivity.baseUrl + this.cardImageName;
    }

}
