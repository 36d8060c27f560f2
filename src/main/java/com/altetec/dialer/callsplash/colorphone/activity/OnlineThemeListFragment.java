/*
 * Shows online call-flash themes for one tag in a two-column grid, fetched through
 * ThemeSyncManager with pull-to-refresh, and tracks each theme's download through a numeric state
 * stored on the OnlineTheme itself. onViewCreated sets up the grid, registers this fragment as a
 * general ThemeDownloadApi listener and starts loadThemes. The download callbacks then find the
 * matching theme by url, update its state and refresh its cell. The adapter turns that state into
 * one of three indicators: a download button, a progress ring or a selected mark. An
 * OnOnLineThemeChanged event posted on EventBus forces a full rebind, and both the listener and
 * the bus registration are undone in onDestroy.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fentedex.onlinethemes.api.ThemeDownloadApi;
import com.fentedex.onlinethemes.api.ThemeFileApi;
import com.fentedex.onlinethemes.api.ThemeSyncManager;
import com.fentedex.onlinethemes.callback.ThemeDownloadListener;
import com.fentedex.onlinethemes.callback.ThemeSyncCallback;
import com.fentedex.onlinethemes.theme.OnlineTheme;
import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.media.UrlMediaTypeHelper;
import com.altetec.dialer.callsplash.colorphone.util.ContactUtils;
import com.altetec.dialer.callsplash.colorphone.util.InstallInfo;
import com.altetec.dialer.callsplash.colorphone.util.LocaleUtils;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;
import com.altetec.dialer.callsplash.colorphone.util.StringUtils;
import com.altetec.dialer.callsplash.colorphone.view.CircleImageView;
import com.altetec.dialer.callsplash.colorphone.view.CircleProgressBar;
import com.altetec.dialer.callsplash.colorphone.view.GridSpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import de.greenrobot.event.EventBus;

public class OnlineThemeListFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, ThemeDownloadListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View failedView;
    private ThemesAdapter adapter;
    /**
     * Last scroll state reported by ScrollStateListener; onDownloading does nothing unless this is
     * idle.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Backing list read by the adapter and searched by url in every download callback; grid
     * positions are indexes into it.
     */
    private List<OnlineTheme> themes = new ArrayList<>();
    /**
     * Read from the "url" argument; onDownloadSuccess only checks whether it is null, choosing a
     * single-cell update over a full reload.
     */
    private String url;
    /**
     * Read from the "url_type" argument and passed to getThemesByTag as the tag to load.
     */
    private int urlType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive before the view and
        // adapter exist; onEventMainThread guards against a null adapter for that reason.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_online_theme, container, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the addGeneralListener call in onViewCreated so download callbacks stop reaching
        // this fragment.
        ThemeDownloadApi.removeGeneralListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDownloadFailed(String themeUrl) {
        // Linear search by url; only the first match is set to 103 and redrawn, and the adapter
        // shows the download button again for that value so the download can be retried.
        for (OnlineTheme onlineTheme : themes) {
            if (onlineTheme.url.equals(themeUrl)) {
                onlineTheme.setOnlineThemeState(103);
                adapter.notifyItemChanged(themes.indexOf(onlineTheme));
                break;
            }
        }
    }

    @Override
    public void onDownloadSuccess(String themeUrl, File localFile) {
        // With a url argument only the matching cell moves to state 101; without one the whole
        // list is fetched again, and the immediate notifyDataSetChanged redraws the current list
        // until the load callback replaces it.
        if (url != null) {
            for (OnlineTheme onlineTheme : themes) {
                if (onlineTheme.url.equals(themeUrl)) {
                    onlineTheme.setOnlineThemeState(101);
                    adapter.notifyItemChanged(themes.indexOf(onlineTheme));
                    break;
                }
            }

        } else {
            loadThemes();
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDownloading(String themeUrl, int progress) {
        // Progress that arrives while the grid scrolls is dropped entirely, stored state included;
        // the next callback after scrolling stops brings the cell up to date.
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            for (OnlineTheme onlineTheme : themes) {
                if (onlineTheme.url.equals(themeUrl)) {
                    onlineTheme.setOnlineThemeState(progress);
                    // Writes into the visible holder directly instead of calling
                    // notifyItemChanged, so frequent progress ticks do not rebind the cell and
                    // reload its image; off-screen cells give null here and pick up the stored
                    // state when they are bound.
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(themes.indexOf(onlineTheme));
                    if (holder != null && holder instanceof ThemesAdapter.ViewHolder) {
                        ThemesAdapter.ViewHolder viewHolder = (ThemesAdapter.ViewHolder) holder;
                        viewHolder.progress.setProgress(progress);

                        // Switches to the progress ring only if it is not already shown, for a
                        // cell that still shows the download button or selected mark.
                        if (viewHolder.progress.getVisibility() == View.GONE) {
                            viewHolder.ivSelect.setVisibility(View.GONE);
                            viewHolder.ivDownload.setVisibility(View.GONE);
                            viewHolder.progress.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
            }
        }

    }

    /**
     * EventBus calls this on the main thread for each OnOnLineThemeChanged post; a full rebind
     * makes every cell recheck the saved preferences behind the selected mark.
     */
    public void onEventMainThread(OnOnLineThemeChanged event) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        loadThemes();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds on every resume so the selected mark reflects preferences changed on other
        // screens while this one was paused.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        setupRecyclerView();

        failedView = view.findViewById(R.id.failed);

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        assert refreshLayout != null;
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        ThemeDownloadApi.addGeneralListener(this);

        // The sync manager is initialised before loadThemes below because loadThemes goes through
        // the same singleton; this call repeats each time the view is recreated.
        ThemeSyncManager.getInstance().init(ApplicationEx.getInstance(), InstallInfo.getChannel(),
                InstallInfo.getSubChannel(), LocaleUtils.get().getLanguage(), 1000 * 60 * 60 * 4, false);

        // Arguments must be set by whoever creates this fragment; if none are set, getArguments()
        // returns null and this line throws a NullPointerException.
        url = getArguments().getString("url");
        urlType = getArguments().getInt("url_type");
        loadThemes();
    }

    private void loadThemes() {
        // The spinner is shown at the start of each load and is hidden only by one of the two
        // callbacks below.
        refreshLayout.setRefreshing(true);

        ThemeSyncManager.getInstance().getThemesByTag(urlType, new ThemeSyncCallback() {
            @Override
            public void onLoadThemes(List<OnlineTheme> onlineThemes) {
                // A null list is ignored, leaving the spinner running and the old themes in place.
                // Otherwise the list is replaced in place, and the failure view, if it is showing,
                // is swapped back for the grid.
                if (onlineThemes != null) {
                    themes.clear();
                    themes.addAll(onlineThemes);
                    adapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                    if (failedView.getVisibility() == View.VISIBLE) {
                        failedView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }

            }


            @Override
            public void onLoadThemesFail() {
                // Skips all UI work once the fragment is detached, because getActivity() would
                // then be null for the Toast. The failure view replaces the grid only when nothing
                // was loaded before, so a failed refresh keeps the older themes visible.
                if (isAdded()) {
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), ApplicationEx.getInstance().getString(R.string.theme_download_fail), Toast.LENGTH_SHORT).show();
                    if (themes.size() == 0) {
                        failedView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }

            }

        });

    }


    private void setupRecyclerView() {
        // Two columns; the same count goes to GridSpacingItemDecoration so its spacing matches the
        // grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addOnScrollListener(new ScrollStateListener());
        int spacingEnd = getResources().getDimensionPixelSize(R.dimen.item_margin);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacingEnd, true));
        // The adapter is created here, before loadThemes runs, because every load and download
        // callback calls its notify methods.
        adapter = new ThemesAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Picks a name from the theme id, so a given theme always shows the same one. The remainder is
     * taken before Math.abs, so the index stays in range: a hash of -7 with 5 names gives -7 % 5 =
     * -2, which becomes index 2.
     */
    public static String getContactName(OnlineTheme onlineTheme) {
        return ResourceUtils.getString(ContactUtils.CONTACT_NAME_IDS[Math.abs(onlineTheme.id.hashCode() % ContactUtils.CONTACT_NAME_IDS.length)]);
    }

    /**
     * Applies the same id-hash rule as getContactName to HEADER_RES_IDS, so each theme keeps a
     * stable avatar.
     */
    public static int getHeaderResId(OnlineTheme onlineTheme) {
        return ContactUtils.HEADER_RES_IDS[Math.abs(onlineTheme.id.hashCode() % ContactUtils.HEADER_RES_IDS.length)];
    }


    /**
     * EventBus message telling the list to rebind; the no-argument constructor leaves isNeedToast
     * false, and this fragment never reads it.
     */
    public static class OnOnLineThemeChanged {
        public boolean isNeedToast;

        public OnOnLineThemeChanged() {
        }

        public OnOnLineThemeChanged(boolean isNeedToast) {
            this.isNeedToast = isNeedToast;
        }
    }

    public class ThemesAdapter extends RecyclerView.Adapter {

        /**
         * Opens the detail screen for the tapped cell; the view's tag holds the adapter position
         * set in onBindViewHolder, which is used to index themes.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (int) v.getTag();
                OnlineTheme onlineTheme = themes.get(tag);

                Intent intent = new Intent(getActivity(), ThemeDetailActivity.class);
                intent.putExtra("DATA_SOURCE", onlineTheme);
                startActivity(intent);

            }
        };


        private View.OnClickListener mDownloadOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (int) v.getTag();
                OnlineTheme onlineTheme = themes.get(tag);
                // Sets state 0 and rebinds first so the cell shows an empty progress ring at once;
                // later progress arrives only through the general listener, since no per-call
                // listener is passed.
                onlineTheme.setOnlineThemeState(0);
                notifyItemChanged(tag);
                ThemeDownloadApi.downloadFile(ApplicationEx.getInstance(), onlineTheme.url, null);


            }
        };


        public ThemesAdapter() {
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            OnlineTheme onlineTheme = themes.get(position);
            // The state chooses one of three layouts: 102 or 103 show the download button, 101
            // (the value onDownloadSuccess sets) may show the selected mark, and 0 to 100 show the
            // progress ring at that value. Any other value leaves the indicators as the recycled
            // view had them.
            if (onlineTheme.getOnlineThemeState(ApplicationEx.getInstance()) == 102 ||
                    onlineTheme.getOnlineThemeState(ApplicationEx.getInstance()) == 103) {
                viewHolder.ivSelect.setVisibility(View.GONE);
                viewHolder.progress.setVisibility(View.GONE);
                viewHolder.ivDownload.setVisibility(View.VISIBLE);
                viewHolder.ivDownload.setOnClickListener(mDownloadOnClickListener);
                viewHolder.ivDownload.setTag(position);
            } else if (onlineTheme.getOnlineThemeState(ApplicationEx.getInstance()) == 101) {
                // The defaults 2 and 5 match the values SettingActivity stores when call flash is
                // switched on; with category 2 the check below fails, so no online theme is
                // marked.
                int currentCategory = PreferenceHelper.getInt("CALL_FLASH_CATEGORY", 2);
                int currentThemeSubType = PreferenceHelper.getInt("CALL_FLASH_SUBTHEME", 5);
                String lastVideoSource = PreferenceHelper.getString
                        ("CALL_FLASH_SOURCE", "");

                viewHolder.progress.setVisibility(View.GONE);
                viewHolder.ivDownload.setVisibility(View.GONE);
                // The mark appears only when call flash is on, the saved category is 1, the media
                // subtype of the theme's url matches the saved one, and the saved source equals
                // this theme's local file path.
                if (PreferenceHelper.getBoolean("call_flash_on", false) &&
                        1 == currentCategory &&
                        UrlMediaTypeHelper.getSubTypeFromUrl(onlineTheme.url) == currentThemeSubType &&

                        StringUtils.equalsWithoutNull(lastVideoSource,
                                ThemeFileApi.getThemeFilePath(ApplicationEx.getInstance(), onlineTheme.url))) {
                    viewHolder.ivSelect.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivSelect.setVisibility(View.GONE);
                }


            } else if (onlineTheme.getOnlineThemeState(ApplicationEx.getInstance()) >= 0 &&
                    onlineTheme.getOnlineThemeState(ApplicationEx.getInstance()) <= 100) {
                viewHolder.ivSelect.setVisibility(View.GONE);
                viewHolder.ivDownload.setVisibility(View.GONE);
                viewHolder.progress.setVisibility(View.VISIBLE);
                viewHolder.progress.setProgress(onlineTheme.getOnlineThemeState(ApplicationEx.getInstance()));
            }
            viewHolder.headImg.setImageResource(getHeaderResId(onlineTheme));
            viewHolder.callName.setText(getContactName(onlineTheme));
            // Glide is tied to the fragment so the request follows its lifecycle; the placeholder
            // shows until img_v loads.
            Glide.with(OnlineThemeListFragment.this).load(onlineTheme.img_v).placeholder(R.drawable.ic_placeholder).into(viewHolder.img);
            viewHolder.itemView.setOnClickListener(mOnClickListener);
            // The position is stored as a tag for mOnClickListener and reset on every bind,
            // because holders are reused for other positions.
            viewHolder.itemView.setTag(position);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_online_theme_item, parent, false);
            return new ViewHolder(view);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView img;
            CardView rootView;
            CircleImageView headImg;
            TextView callName;
            CircleProgressBar progress;
            ImageView ivSelect, ivDownload;

            public ViewHolder(View itemView) {
                super(itemView);
                img = itemView.findViewById(R.id.coverImg);
                rootView = itemView.findViewById(R.id.layout_root);
                headImg = itemView.findViewById(R.id.iv_call_photo);
                callName = itemView.findViewById(R.id.tv_call_name);
                ivSelect = itemView.findViewById(R.id.iv_select);
                ivDownload = itemView.findViewById(R.id.iv_download);
                progress = itemView.findViewById(R.id.progress_download);
            }
        }
    }


    public class ScrollStateListener extends RecyclerView.OnScrollListener {
        public ScrollStateListener() {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Only records the state; onDownloading reads it to skip updates while the grid is
            // scrolling.
            scrollState = newState;

        }
    }
}
