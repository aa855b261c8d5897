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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.apache.commons.io.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import caldaza.cm.proztdashboard.commons.AppUtil;
import caldaza.cm.proztdashboard.commons.Const;
import caldaza.cm.proztdashboard.models.Font;
import caldaza.cm.proztdashboard.models.ThemeProcessor;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;

/**
 * Shows the fonts of the md5.xml manifest in a two-column grid. A tap downloads a font, or applies
 * it once downloaded; the button applies the font bundled in the theme app.
 */
public class FontsActivity extends AppCompatActivity {

    public static final String baseUrl = AppUtil.getBaseProjectUrl(MainActivity.isDebug) + "fonts/";
    /**
     * The font in the theme app's assets, which EXTRACT_FONTS copies instead of extracting.
     */
    private static final String BUNDLED_FONT = "montserrat";
    private RecyclerView recyclerView;
    private RecyclerView.Adapter<CustomViewHolder> mAdapter;
    private BroadcastReceiver receiver;
    private Prefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fonts_activity);
        prefs = Prefs.with(this);

        Util.setStatusBarColor(this, getResources(), R.color.primdark);
        setSupportActionBar(findViewById(R.id.toolbar_actionbar));
        recyclerView = findViewById(R.id.fonts_recycler_view);

        findViewById(R.id.btnBundledFont).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFont(BUNDLED_FONT);
            }
        });

        fetchFonts();

        // Downloader broadcasts "action" when a font and its preview are saved: rebinding shows
        // the local preview and hides the download mark.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
        };
        // Unregistered in onDestroy, so only a screen that is alive gets the broadcast.
        registerReceiver(receiver, new IntentFilter("action"));
    }

    /**
     * The name saved under DEFAULT_FONT, or the bundled font when none is saved.
     */
    public static String getDefaultFont(Context ctx) {
        return Prefs.with(ctx).getString(Const.DEFAULT_FONT, BUNDLED_FONT);
    }

    /**
     * Saves the font for EXTRACT_FONTS and copies it into the system fonts, then asks for a reboot.
     */
    private void applyFont(String fontFileName) {
        prefs.saveString(Const.DEFAULT_FONT, fontFileName);
        ThemeProcessor processor = new ThemeProcessor();
        processor.setFontChangesOnly();
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Applying font");
        PatchTask.runTasks(this, null, processor, Arrays.asList("INITIALIZATIONS", "EXTRACT_FONTS",
                "SHELL_OPERATIONS", "STOP_TASKS", "REBOOT_DEVICE"), progressDialog);
    }

    private void fetchFonts() {
        // The manifest is read on a worker thread, as the main thread may not use the network,
        // and the grid is set on the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Font> fontsList = new ArrayList<>();
                BufferedReader bufferedReader = null;
                try {
                    URL url = new URL(baseUrl + "md5.xml");
                    bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()));
                    String temp;
                    while ((temp = bufferedReader.readLine()) != null) {
                        // "abc123 *serif.7z" gives "serif.7z", as in WallsActivity.
                        fontsList.add(new Font(temp.replaceAll(".* ", "").replace("*", "")));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(bufferedReader);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        initRecyclerView(FontsActivity.this, fontsList);
                    }
                });
            }
        }).start();
    }

    private void initRecyclerView(final Context ctx, final List<Font> mItems) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(ctx, 2));
        Util.stopRecyclerItemBlinking(recyclerView);
        mAdapter = new RecyclerView.Adapter<CustomViewHolder>() {
            @Override
            public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fonts_list_item, viewGroup, false);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = recyclerView.getChildAdapterPosition(v);
                        // A tile tapped before the next layout pass has no position yet.
                        if (position == RecyclerView.NO_POSITION) return;
                        Font font = mItems.get(position);
                        if (!font.isDownloaded()) {
                            font.downloadFont(ctx, new ProgressDialog(ctx));
                        } else {
                            applyFont(font.getFileName());
                        }
                    }
                });
                return new CustomViewHolder(v);
            }

            @Override
            public void onBindViewHolder(CustomViewHolder viewHolder, int i) {
                Font font = mItems.get(i);
                viewHolder.mTextTitle.setText(font.getProperFileName());
                viewHolder.mImageDownload.setVisibility(font.isDownloaded() ? View.GONE : View.VISIBLE);
                if (font.isDownloaded())
                    Picasso.with(ctx).load(new File(font.getPngPath())).placeholder(R.drawable.fonts_card_placeholder).into(viewHolder.mImageView);
                else
                    Picasso.with(ctx).load(Uri.parse(font.getPngUrl())).placeholder(R.drawable.fonts_card_placeholder).into(viewHolder.mImageView);
            }

            @Override
            public int getItemCount() {
                return mItems.size();
            }
        };
        recyclerView.setAdapter(mAdapter);
    }

    private class CustomViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTextTitle;
        private final ImageView mImageView;
        private final ImageView mImageDownload;

        public CustomViewHolder(View itemView) {
            super(itemView);
            mTextTitle = itemView.findViewById(R.id.card_title);
            mImageView = itemView.findViewById(R.id.card_imageview);
            mImageDownload = itemView.findViewById(R.id.fonts_iv_download);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
