/*
 * Shows the built-in theme list in a two-column grid and can splice a native ad card into it once
 * the ad loads. The themes list is shared by the adapter, the span lookup and the ad callback. The
 * ad callback inserts an item at index 2, which the adapter renders with the ad layout and the
 * span lookup stretches across both columns. Each theme card shows a check mark when it matches
 * the call-flash category and sub-theme stored in preferences while flash is on. The adapter is
 * refreshed in onStart and on OnOnLineThemeChanged events.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.ads.AdUnitIds;
import com.altetec.dialer.callsplash.colorphone.ads.MainThemeAdLoader;
import com.altetec.dialer.callsplash.colorphone.bean.ThemeItem;
import com.altetec.dialer.callsplash.colorphone.manager.LocalThemeProvider;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.manager.ServerConfig;
import com.altetec.dialer.callsplash.colorphone.manager.ThemeSettingsUpdater;
import com.altetec.dialer.callsplash.colorphone.manager.theme.ThemeAppLauncher;
import com.altetec.dialer.callsplash.colorphone.util.PackageHelper;
import com.altetec.dialer.callsplash.colorphone.view.CircleImageView;
import com.altetec.dialer.callsplash.colorphone.view.GridSpacingItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LocalThemeFragment extends Fragment {
    private RecyclerView recyclerView;

    /**
     * Replaced wholesale by loadThemes. The adapter, span lookup and ad callback all read this
     * field, not a captured copy, so they see the provider's list after the replacement.
     */
    private List<ThemeItem> themes = new ArrayList<ThemeItem>();

    private ThemeAdapter themeAdapter;

    private MainThemeAdLoader feedAdManager;
    private LocalThemeAdListener adListener = new LocalThemeAdListener();

    private void loadThemes() {
        // Called after setupRecycler in onViewCreated. The adapter reads the new list on its next
        // layout or notify.
        themes = LocalThemeProvider.getInstance().getLocalThemeData();
    }

    private void loadAd(boolean force) {
        // The loader is created once, with the 1003 unit ids and this fragment's listener. Later
        // calls only ask it to load, passing force through.
        if (feedAdManager == null) {
            feedAdManager = new MainThemeAdLoader();
            feedAdManager.initAd(getActivity(),
                    AdUnitIds.getInstance().getFacebookId(1003),
                    AdUnitIds.getInstance().getAdmobId(1003),
                    R.layout.layout_facebook_ad_main_theme,
                    R.layout.layout_admob_ad_main_theme,
                    "SERVER_KEY_MAIN_THEME",
                    adListener);
        }
        feedAdManager.loadAd(force);
    }


    private void setupRecycler() {
        int numColumns = 2;
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), numColumns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 2 spans both columns only while it holds the ad item, so the ad card
                // sits full width below the first row of two themes.
                if (hasFeedAdSlot() && 2 == position) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.item_margin);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(numColumns, spacingInPixels, true)); // item decoration

        themeAdapter = new ThemeAdapter();
        recyclerView.setAdapter(themeAdapter);
    }

    private boolean hasFeedAdSlot() {
        // Looks only at index 2, where onAdLoaded inserts the ad item. True means that slot is
        // already filled.
        ThemeItem third = (themes != null) ? themes.get(2) : null;
        return third != null && third.category == 2017;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_online_theme, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);

        setupRecycler();

        // The inflated layout contains a swipe-refresh container, which is disabled because this
        // list is filled locally.
        view.findViewById(R.id.swipe_refresh_layout).setEnabled(false);

        loadThemes();
        // A non-forced load on view creation. A forced load happens only after an ad click,
        // depending on the server config.
        loadAd(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check keeps a repeated onCreate on the same instance from registering it twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // feedAdManager is created in onViewCreated, so it is null when no view was ever created.
        if (feedAdManager != null) {
            feedAdManager.close();
        }
    }

    /**
     * Only redraws the cards so the check marks follow the stored preferences. The list itself is
     * not reloaded.
     */
    public void onEventMainThread(OnlineThemeListFragment.OnOnLineThemeChanged event) {
        if (themeAdapter != null) {
            themeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start re-runs onBindViewHolder, which re-reads the preference values, so a theme
        // chosen elsewhere shows its check mark on return.
        if (themeAdapter != null) {
            themeAdapter.notifyDataSetChanged();
        }
    }

    public class ThemeAdapter extends RecyclerView.Adapter {

        class ThemeViewHolder extends RecyclerView.ViewHolder {
            ImageView coverImage;
            RelativeLayout rootLayout;
            CircleImageView callPhoto;
            TextView callName;
            ImageView selectIcon;

            public ThemeViewHolder(View view) {
                super(view);
                coverImage = view.findViewById(R.id.coverImg);
                rootLayout = view.findViewById(R.id.layout_root);
                callPhoto = view.findViewById(R.id.iv_call_photo);
                callName = view.findViewById(R.id.tv_call_name);
                selectIcon = view.findViewById(R.id.iv_select);
            }
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the tag set in onBindViewHolder. Only theme cards get this
                // listener, so the ad item is never looked up here.
                int position = (int) v.getTag();
                ThemeItem theme = themes.get(position);
                // Sub-type 5001 hands off to ThemeAppLauncher instead of opening the detail
                // screen.
                if (theme.subType == 5001) {
                    ThemeAppLauncher.startThemeApp(getActivity(), 5001);
                } else {
                    Intent intent = new Intent(getActivity(), ThemeDetailActivity.class);
                    intent.putExtra("DATA_SOURCE", theme);
                    startActivity(intent);
                }
            }
        };

        @Override
        public int getItemViewType(int position) {
            // Category 2017 maps to view type 1, the ad card. Every other item uses the default
            // type.
            return themes.get(position).category == 2017 ? 1 : super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View adCardView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.layout_ad_container_item, parent, false);

                // The ad card needs no fields, so an empty anonymous holder wraps it.
                return new RecyclerView.ViewHolder(adCardView) {
                };
            } else {
                View cardView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.layout_local_theme_item, parent, false);

                return new ThemeViewHolder(cardView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 1) {
                // The ad is inflated into the card at most once. Later binds of that position
                // leave the existing ad views as they are.
                if (feedAdManager.isLoaded() && !feedAdManager.isInflated()) {
                    feedAdManager.inflateAd(holder.itemView);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.show_tile_ad);
                    holder.itemView.findViewById(R.id.layout_root).setVisibility(View.VISIBLE);
                    holder.itemView.findViewById(R.id.layout_ad_view_root).startAnimation(animation);
                }
            } else {
                ThemeViewHolder viewHolder = (ThemeViewHolder) holder;
                ThemeItem theme = themes.get(position);
                viewHolder.coverImage.setImageResource(themes.get(position).coverRes);
                viewHolder.callPhoto.setImageResource(themes.get(position).photoRes);
                viewHolder.callName.setText(themes.get(position).name);
                viewHolder.itemView.setOnClickListener(itemClickListener);
                // The defaults when nothing is stored are category 2, sub-theme 5 and flash off,
                // so with no saved choice no card is marked.
                int callFlashCategory = PreferenceHelper.getInt("CALL_FLASH_CATEGORY", 2);
                int subTheme = PreferenceHelper.getInt("CALL_FLASH_SUBTHEME", 5);
                boolean flashOn = PreferenceHelper.getBoolean("call_flash_on", false);
                // For example, with stored category 2, sub-theme 5001 and flash on, the 5001 card
                // matches. If the package from themePackageForType(5001) is not installed, flash
                // is switched off and the updater is called instead of showing the mark.
                if (theme.category == callFlashCategory && theme.subType == subTheme && flashOn) {
                    if (callFlashCategory == 2 && subTheme == 5001 && !PackageHelper.isAppInstalled(ThemeAppLauncher.themePackageForType(subTheme))) {
                        viewHolder.selectIcon.setVisibility(View.GONE);
                        PreferenceHelper.setBoolean("call_flash_on", false);
                        ThemeSettingsUpdater.getInstance().updateReaperData();
                    } else {
                        viewHolder.selectIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.selectIcon.setVisibility(View.GONE);
                }
                // The tag is reset on every bind because holders are recycled across positions.
                viewHolder.itemView.setTag(position);
            }
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }
    }


    class LocalThemeAdListener implements MainThemeAdLoader.AdEventCallback {

        @Override
        public void onAdClicked() {
            // After a click the ad is reloaded: a plain load when forceMainThemeAdFb is set, a
            // forced load otherwise.
            if (ServerConfig.getInstance().forceMainThemeAdFb()) {
                loadAd(false);
            } else {
                loadAd(true);
            }
        }

        @Override
        public void onAdLoaded() {
            // Inserts the ad item at index 2 only when that slot does not already hold one, so a
            // repeated load adds no second ad card. The full notify lets the view types and spans
            // shift with the insertion.
            synchronized (themes) {
                if (!hasFeedAdSlot()) {
                    themes.add(2, new ThemeItem(2017));
                }
                themeAdapter.notifyDataSetChanged();
            }
        }
    }
}
