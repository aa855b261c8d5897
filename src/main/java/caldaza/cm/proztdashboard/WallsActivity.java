/*
 * Shows a two-column grid of wallpapers and opens WallEditActivity for the one the user picks.
 * When the network is up, a background thread reads a manifest from the remote walls folder into
 * wallsList and then builds the grid on the main thread. When offline, or when the manifest yields
 * no entries, it shows the no-connection layout and lists the wallpapers already saved locally
 * instead. Tapping a tile either starts a download, remembering its file name for the broadcast
 * receiver, or opens the editor directly. onResume rebinds the tiles so that download icons and
 * home/lock marks are redrawn.
 */
package caldaza.cm.proztdashboard;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.apache.commons.io.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import caldaza.cm.proztdashboard.commons.AppUtil;
import caldaza.cm.proztdashboard.commons.Const;
import caldaza.cm.proztdashboard.models.Wall;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;

public class WallsActivity extends AppCompatActivity {


    public static final String DOWNLOAD_IS_WALL = "DOWNLOAD_IS_WALL";
    /**
     * Copied from MainActivity.wallsDir on every onCreate; getDownloadedWalls reads
     * MainActivity.wallsDir itself rather than this field.
     */
    public static String wallsDir;
    public static final String baseUrl = AppUtil.getBaseProjectUrl(MainActivity.isDebug) + "walls/";
    private RecyclerView recyclerView;
    private RecyclerView.Adapter<CustomViewHolder> mAdapter;
    /**
     * Written by the fetch thread and read by the runnable it posts to the main thread; null until
     * fetchWalls has run.
     */
    private List<Wall> wallsList;
    private Toolbar mToolbar;
    private BroadcastReceiver receiver;
    /**
     * Holds only the file name from the most recent tap on a wall that was not yet downloaded; the
     * receiver reads it when a broadcast arrives, not when it is registered.
     */
    private String downloadedFileName;
    /**
     * Reassigned on each onCreate; the static getters below dereference it, so they may only run
     * after onCreate has set it.
     */
    private static Prefs prefs;

    private Button btnReload;
    private RelativeLayout layoutNoConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walls_activity);
        prefs = new Prefs(this);

        Util.setStatusBarColor(this, getResources(), R.color.primdark);

        mToolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        btnReload = findViewById(R.id.btnReload);
        recyclerView = findViewById(R.id.walls_recycler_view);
        layoutNoConnection = findViewById(R.id.layoutNoConnection);

        wallsDir = MainActivity.wallsDir;

        // recreate reruns onCreate, which repeats the network check and either fetches again or
        // falls back to local files.
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recreate();
            }
        });


        // Online, the grid is built later, once the fetch thread posts back; offline, it is built
        // at once from local files.
        if (Util.isNetworkAvailable(this)) {
            fetchWalls();
        } else {
            layoutNoConnection.setVisibility(View.VISIBLE);
            initRecyclerView(this, getDownloadedWalls());

        }

        // Matches broadcasts with action "action" in the default category; on each one the
        // receiver opens the editor for downloadedFileName.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                Intent sendIntent = new Intent(context, WallEditActivity.class);
                sendIntent.putExtra("INTENT_WALL_NAME", downloadedFileName);
                startActivity(sendIntent);

            }
        };


        // Registered on each onCreate and unregistered in onDestroy, which keeps the pair balanced
        // across recreate.
        registerReceiver(receiver, filter);

    }

    /**
     * Returns one Wall for each file in the walls directory whose name contains "jpg", does not
     * contain "thumb", and that Wall reports as downloaded; for example, "sunset_thumb.jpg" is
     * rejected. The result is unsorted, because initRecyclerView sorts it, and it is empty when
     * nothing matches.
     */
    private List<Wall> getDownloadedWalls() {

        final List<Wall> downloadedFilesList = new ArrayList<>();
        File walldir = new File(MainActivity.wallsDir);

        File[] files = walldir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                Wall wall = new Wall(filename);
                return (filename.contains("jpg") && wall.isDownloaded() && !filename.contains("thumb"));
            }
        });

        // listFiles returns null when the walls directory does not exist yet
        if (files != null) {
            for (File file : files) {
                downloadedFilesList.add(new Wall(file.getName()));
            }
        }
        return downloadedFilesList;
    }


    private void fetchWalls() {
        // Network reads must run off the main thread, so the manifest is read here and only the
        // view work is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader bufferedReader = null;
                try {
                    URL url = new URL(baseUrl + "md5.xml");

                    // Reset before the stream opens: if opening fails the list stays empty and the
                    // offline fallback runs, and if a read fails partway the entries read so far
                    // are shown.
                    wallsList = new ArrayList<>();
                    bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()));

                    String temp;
                    while ((temp = bufferedReader.readLine()) != null) {
                        // The greedy ".* " drops everything up to the last space, and then
                        // asterisks are removed; for example, the line "abc123 *sunset.jpg" gives
                        // "sunset.jpg".
                        String fullFileName = temp.replaceAll(".* ", "").replace("*", "");
                        String md5sum = temp.split(" ")[0];
                        wallsList.add(new Wall(fullFileName));
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closes the reader without throwing, including when it is still null because
                    // openStream failed.
                    IOUtils.closeQuietly(bufferedReader);
                }
                // Views may only be touched on the main thread, so the adapter is built in a
                // runnable posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or unreadable manifest shows what the offline branch shows.
                        if (wallsList != null && !wallsList.isEmpty())
                            initRecyclerView(WallsActivity.this, wallsList);
                        else {
                            layoutNoConnection.setVisibility(View.VISIBLE);
                            initRecyclerView(WallsActivity.this, getDownloadedWalls());
                        }
                    }
                });
            }
        }).start();
    }


    private void initRecyclerView(final Context ctx, final List<Wall> mItems) {

        // Sorts in place, case-insensitively by name. This mutates the caller's list, which is the
        // wallsList when online. Clicks and binds index mItems by adapter position, so the
        // list must not change after the adapter is set.
        Collections.sort(mItems, new Comparator<Wall>() {
            public int compare(Wall lhs, Wall rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });

        // A new adapter is built on every call; the layout is a grid with two columns.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(5);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        recyclerView.setLayoutManager(new GridLayoutManager(ctx, 2));
        Util.stopRecyclerItemBlinking(recyclerView);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setNestedScrollingEnabled(false);
        mAdapter = new RecyclerView.Adapter<CustomViewHolder>() {
            @Override
            public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                // The view is inflated against the parent for its layout params but not attached,
                // because RecyclerView attaches it itself.
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.walls_list_item, viewGroup, false);

                // The listener is set once per created view, and the position is looked up at
                // click time, so a recycled view always maps to the item it currently shows.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int clickPosition = recyclerView.getChildPosition(v);
                        // A tile tapped before the next layout pass has no position yet.
                        if (clickPosition == RecyclerView.NO_POSITION) return;
                        Wall wall = mItems.get(clickPosition);
                        // A wall that is not downloaded starts a download with a progress dialog,
                        // and its file name is stored for the broadcast receiver; a downloaded
                        // wall goes straight to the editor.
                        if (!wall.isDownloaded()) {
                            ProgressDialog progressDialog = new ProgressDialog(ctx);
                            wall.downloadWall(ctx, progressDialog);
                            downloadedFileName = wall.getFileName();

                        } else {
                            Intent sendIntent = new Intent(ctx, WallEditActivity.class);
                            sendIntent.putExtra("INTENT_WALL_NAME", wall.getFileName());
                            startActivity(sendIntent);
                        }

                    }
                });

                return new CustomViewHolder(v);
            }

            @Override
            public void onBindViewHolder(CustomViewHolder viewHolder, int i) {
                Wall wall = mItems.get(i);
                String fileName = wall.getFileName();
                viewHolder.mTextTitle.setText(wall.getProperFileName());
                // The download icon is visible only for walls that are not yet downloaded.
                viewHolder.mImageDownload.setVisibility(wall.isDownloaded() ? View.GONE : View.VISIBLE);

                // Compares this wall's file name with the names saved as the home and lock
                // wallpapers in prefs.
                final boolean isHomeWall = getDefaultHomeWall().equals(fileName);
                final boolean isLockWall = getDefaultLockWall().equals(fileName);
                final boolean isBoth = isHomeWall && isLockWall;

                // There are four cases, and views are recycled, so every case must set the overlay
                // and indicator. Both matches give the combined text. The else branch hides both
                // views, and the two checks below then re-show them for home-only or lock-only.
                // With no match, the views stay hidden.
                if (isBoth) {
                    viewHolder.mImageOverlay.setVisibility(View.VISIBLE);
                    viewHolder.tvWallIndicator.setVisibility(View.VISIBLE);
                    viewHolder.tvWallIndicator.setText("Theme Homescreen" + " + \n" + "Theme Lockscreen");
                } else {
                    viewHolder.mImageOverlay.setVisibility(View.GONE);
                    viewHolder.tvWallIndicator.setVisibility(View.GONE);
                }

                if (!isLockWall & isHomeWall) {
                    viewHolder.mImageOverlay.setVisibility(View.VISIBLE);
                    viewHolder.tvWallIndicator.setVisibility(View.VISIBLE);
                    viewHolder.tvWallIndicator.setText("Theme Homescreen");
                }

                if (!isHomeWall & isLockWall) {
                    viewHolder.mImageOverlay.setVisibility(View.VISIBLE);
                    viewHolder.tvWallIndicator.setVisibility(View.VISIBLE);
                    viewHolder.tvWallIndicator.setText("Theme Lockscreen");
                }

                // A downloaded wall loads its thumbnail from the local file, and any other wall
                // loads it from its remote thumb URL; in both cases the placeholder shows while
                // loading.
                if (wall.isDownloaded())
                    Picasso.with(ctx).load(new File(wall.getThumbPath())).placeholder(R.drawable.fonts_card_placeholder).into(viewHolder.mImageView);
                else {
                    String thumbUrl = wall.getThumbUrl();
                    Picasso.with(ctx).load(Uri.parse(thumbUrl)).placeholder(R.drawable.fonts_card_placeholder).into(viewHolder.mImageView);
                }
            }

            @Override
            public int getItemCount() {
                return mItems.size();
            }
        };

        recyclerView.setAdapter(mAdapter);

    }

    /**
     * Looks up each tile's child views once per inflated view, so binding does not search the view
     * tree again.
     */
    private class CustomViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTextTitle;
        private final RelativeLayout mTextContainer;
        private final ImageView mImageView;
        private final ImageView mImageDownload;
        private final ImageView mImageOverlay;
        private final TextView tvWallIndicator;

        public CustomViewHolder(View itemView) {
            super(itemView);
            mTextTitle = itemView.findViewById(R.id.card_title);
            mTextContainer = itemView.findViewById(R.id.mTextViewBackground);
            mImageView = itemView.findViewById(R.id.card_imageview);
            mImageDownload = itemView.findViewById(R.id.walls_iv_download);
            mImageOverlay = itemView.findViewById(R.id.ivWallOverlay);
            tvWallIndicator = itemView.findViewById(R.id.tvWallIndicator);
        }
    }

    /**
     * Returns the file name saved as the home wallpaper, or "" when none is stored.
     */
    private static String getDefaultHomeWall() {
        return prefs.getString(Const.DEFAULT_HOME_WALL, "");
    }

    private static String getDefaultLockWall() {
        return prefs.getString(Const.DEFAULT_LOCK_WALL, "");
    }

    /**
     * Rebinds every tile so that download state and home/lock marks changed while another screen
     * was in front are redrawn; mAdapter is null until a grid has been built.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(receiver);
    }
}
