/*
 * Models a downloadable wallpaper by its .jpg file name and derives its local paths in
 * WallsActivity.wallsDir, its thumbnail URL and its download step from that name. A wallpaper
 * counts as downloaded only when both the wallpaper and its thumbnail exist. downloadWall fetches
 * both through Downloader while showing the given dialog.
 */
package caldaza.cm.proztdashboard.models;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import caldaza.cm.proztdashboard.WallsActivity;
import caldaza.cm.proztdashboard.downloaders.Downloader;
import caldaza.commonlib.Util;

/**
 * Denotes a Wall Object containing various properties
 */
public class Wall {
    private final String fileName;
    private final String name;
    private final String cardImageName;

    /**
     * Creates a Wall Object
     *
     * @param fileName : name with image extension
     */
    public Wall(String fileName) {
        this.fileName = fileName;
        // For example, "sunset.jpg" gives the name "sunset" and the thumbnail "sunset_thumb.jpg".
        // Every ".jpg" in the name is removed, not only the extension.
        this.name = fileName.replace(".jpg", "");
        this.cardImageName = name + "_thumb.jpg";
    }

    public String getFileName() {
        return fileName;
    }

    public String getName() {
        return name;
    }

    public boolean isDownloaded() {
        return Util.isFileExists(this.getFilePath()) && Util.isFileExists(this.getThumbPath());
    }

    public String getFilePath() {
        return WallsActivity.wallsDir + fileName;
    }

    public String getThumbPath() {
        return WallsActivity.wallsDir + cardImageName;
    }

    public void downloadWall(Context context, ProgressDialog progressDialog) {
        List<String> filesList = new ArrayList<>();
        // Thumbnail first, wall last: the thumbnail's name contains thumb, so Downloader leaves it
        // untagged. The wall, tagged "DOWNLOAD_IS_WALL" to match the progress tag, drives the bar
        // and finishes the serial queue.
        filesList.add(this.cardImageName);
        filesList.add(this.fileName);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Downloading wall: " + this.getProperFileName());
        progressDialog.show();
        Downloader.startQueue(context, WallsActivity.baseUrl, filesList,
                WallsActivity.wallsDir, progressDialog, "DOWNLOAD_IS_WALL");
    }

    public String getProperFileName() {
        return Util.getProperFileName(name);
    }

    public String getThumbUrl () {
        return WallsActivity.baseUrl + this.cardImageName;
    }
}
