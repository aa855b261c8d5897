/*
 * Lists the theme configurations named in the config_zips_list string array and opens
 * ConfigDetailActivity for the tapped one. onCreateView builds one ThemeConfig per name against
 * MainActivity.pkgName, then binds that list to a RecyclerView whose rows load a preview drawable
 * from the active package and a free or premium badge. On first start, a terms dialog that cannot
 * be cancelled must be accepted before the highlight tour starts, and declining closes the app's
 * task. onResume rebinds every row so the badges and previews reflect the current state.
 */
package caldaza.cm.proztdashboard;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import caldaza.cm.proztdashboard.commons.Const;
import caldaza.cm.proztdashboard.models.ThemeConfig;
import caldaza.cm.proztdashboard.placeholders.PreCachingLayoutManager;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;

/**
 * A fragment representing a list of Items.
 */
public class ConfigsListFragment extends Fragment {

    private List<ThemeConfig> configList;
    /**
     * Static and replaced on every view creation; it holds the raw names from the resource array
     * in their original order.
     */
    private static List<String> configNamesArray;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter<CustomViewHolder> mAdapter;
    /**
     * Public so ShowcaseStart can anchor its highlight to this view.
     */
    public ImageView showcaseView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.configs_list_fragment, container, false);
        final Context ctx = getActivity();
        //Required for giving highlight
        showcaseView = view.findViewById(R.id.showcaseView);
        recyclerView = view.findViewById(R.id.rvConfigList);
        initArcusResources(ctx, MainActivity.pkgName);
        initRecyclerView(ctx, configList);

        if (Const.isFirstStart()) {
            showTermsConditionsDialog(ctx);

        }

        return view;
    }

    /**
     * Because the dialog cannot be cancelled, the user must pick one button: Agree clears
     * IS_FIRST_START so the dialog does not show again and starts the showcase, while Disagree
     * finishes this activity and the ones below it in its task.
     */
    private void showTermsConditionsDialog(final Context ctx) {
        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle("Terms of use")
                .setCancelable(false)
                .setMessage(Html.fromHtml(getString(R.string.agreement_message)))
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Prefs.with(ctx).saveBoolean("IS_FIRST_START", false);
                        new ShowcaseStart(getActivity(), showcaseView, "This is a theme configuration. Click it and see this config's screens.");
                    }
                }).setNeutralButton("Disagree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finishAffinity();
                    }
                }).show();
        // The message view exists only after show(), so it is looked up and resized afterward.
        TextView tv = dialog.findViewById(android.R.id.message);
        tv.setTextSize(14);
    }

    /**
     * Keeps resource order, so adapter position i matches the i-th name in the array.
     */
    private void initArcusResources(Context ctx, String activePkgName) {
        String[] zipArray = ctx.getResources().getStringArray(R.array.config_zips_list);
        configNamesArray = new ArrayList<>(Arrays.asList(zipArray));
        configList = new ArrayList<>();
        for (String configName : configNamesArray) {
            ThemeConfig config = new ThemeConfig(ctx, configName, activePkgName);
            configList.add(config);
        }
    }

    private void initRecyclerView(final Context ctx, final List<ThemeConfig> mItems) {
        recyclerView.setHasFixedSize(true);
        // Up to 5 off-screen rows are cached before being rebound, and the layout manager lays out
        // roughly one extra screen height, so rows are prepared before they scroll into view.
        recyclerView.setItemViewCacheSize(5);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

        PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(ctx);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setExtraLayoutSpace(Util.getScreenHeight(ctx));

        recyclerView.setLayoutManager(layoutManager);
        Util.stopRecyclerItemBlinking(recyclerView);

        mAdapter = new RecyclerView.Adapter<CustomViewHolder>() {
            @Override
            public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.config_list_item, viewGroup, false);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time instead of being captured at bind
                        // time, so a recycled view opens the config it currently shows.
                        final int position = recyclerView.getChildAdapterPosition(v);
                        // A row tapped before the next layout pass has no position yet.
                        if (position == RecyclerView.NO_POSITION) return;
                        final ThemeConfig config = mItems.get(position);
                        final String configName = config.getName();
                        Intent themeInfo = new Intent(ctx, ConfigDetailActivity.class);
                        // Only the config's name is passed; the detail screen receives it under
                        // the ACTIVE_CONFIG extra.
                        themeInfo.putExtra("ACTIVE_CONFIG", configName);
                        startActivity(themeInfo);
                    }
                });
                return new CustomViewHolder(view);
            }

            @Override
            public void onBindViewHolder(CustomViewHolder viewHolder, int i) {

                final ThemeConfig config = mItems.get(i);
                final String configDisplayName = config.getDisplayName();
                final String configName = config.getName();

                viewHolder.mTextTitle.setText(configDisplayName);

                final String activePkgName = MainActivity.pkgName;

                int resId = Util.getId(ctx, activePkgName, configName, "drawable");
                if (resId != 0) {
                    Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                            + "://"
                            + activePkgName
                            + "/drawable/"
                            + configName);
                    Picasso.with(ctx).load(uri).placeholder(R.drawable.card_placeholder).into(viewHolder.mImageView);
                } else {
                    // A recycled row must not keep or still receive the previous config's preview.
                    Picasso.with(ctx).cancelRequest(viewHolder.mImageView);
                    viewHolder.mImageView.setImageResource(R.drawable.card_placeholder);
                }

                // Set on every bind so a recycled row never keeps the previous config's badge.
                viewHolder.ivPremiumBadge.setImageResource(Const.isFreeConfig(configName) ? R.drawable.free_badge : R.drawable.premium_badge);
            }

            @Override
            public int getItemCount() {
                return mItems.size();
            }
        };

        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume before initRecyclerView has created the adapter.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up every row view once when the holder is created, so binding does not repeat
     * findViewById calls.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        public final TextView mTextTitle;
        public final TextView mTextSubtitle;
        public final TextView mTextUpdateStatus;
        public final RelativeLayout mTextContainer;
        public final ImageView mImageView;
        public final ImageView ivPremiumBadge;

        public CustomViewHolder(View itemView) {
            super(itemView);

            mTextTitle = itemView.findViewById(R.id.card_title);
            mTextSubtitle = itemView.findViewById(R.id.card_subtitle);
            mTextUpdateStatus = itemView.findViewById(R.id.config_applied_status);
            ivPremiumBadge = itemView.findViewById(R.id.ivPremiumBadge);
            mTextContainer = itemView.findViewById(R.id.mTextViewBackground);
            mImageView = itemView.findViewById(R.id.config_preview);
        }
    }
}
