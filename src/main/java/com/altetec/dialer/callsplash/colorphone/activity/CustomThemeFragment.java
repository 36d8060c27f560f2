/*
 * Shows the user's saved custom call themes in a two-column grid, where each one can be opened or,
 * when its backing file is gone, deleted. loadThemes fetches every entry from PersonHeadManager
 * inside a TaskScheduler.run task. It then posts back with runOnUiThread to replace the shared
 * themes list, which the inner adapter binds from. Each row checks whether its file still exists
 * and marks the entry that the call-flash preferences currently point at. A tap either opens
 * ThemeDetailActivity or offers a delete dialog. EventBus theme-change events and deletions
 * trigger a reload, and the first DIY tap hides the first-use cover.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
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
import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.bean.MediaItem;
import com.altetec.dialer.callsplash.colorphone.entity.CustomThemeEntry;
import com.altetec.dialer.callsplash.colorphone.manager.PersonHeadManager;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;
import com.altetec.dialer.callsplash.colorphone.util.ContactUtils;
import com.altetec.dialer.callsplash.colorphone.util.StringUtils;
import com.altetec.dialer.callsplash.colorphone.util.ToastUtils;
import com.altetec.dialer.callsplash.colorphone.view.CircleImageView;
import com.altetec.dialer.callsplash.colorphone.view.GridSpacingItemDecoration;
import com.altetec.dialer.callsplash.colorphone.view.dialog.GenericDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomThemeFragment extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout, set in onViewCreated; every view lookup in this class goes
     * through it, so no view-touching method may run before that.
     */
    private View rootView;
    private RecyclerView recyclerView;
    private CustomThemeAdapter adapter;
    /**
     * Shared by the fragment and the adapter: loadThemes refills it on the UI thread, and the
     * adapter reads rows from it by position, so it changes only there and is always followed by
     * notifyDataSetChanged.
     */
    private List<CustomThemeEntry> themes = new ArrayList<>();

    private void initViews() {
        // Runs before the grid is built so the first-use cover state is already right on first
        // display.
        updateCoverVisibility();
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Two columns; the spacing decoration below is given the same count of 2 so its gaps line
        // up with the columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.item_margin);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacingInPixels, true));
        // The adapter has to exist before loadThemes runs, because the posted UI-thread callback
        // calls adapter.notifyDataSetChanged.
        adapter = new CustomThemeAdapter();
        recyclerView.setAdapter(adapter);
        rootView.findViewById(R.id.iv_diy).setOnClickListener(this);
        loadThemes();
    }

    /**
     * The flag stays false until the DIY button is first tapped. Until then the cover, the guide
     * arrows and the DIY border are shown; after that all three are hidden.
     */
    private void updateCoverVisibility() {
        boolean firstUse = PreferenceHelper.getBoolean("CUSTOM_PAGE_FIRST_USE", false);
        if (!firstUse) {
            rootView.findViewById(R.id.layout_cover).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_guide_allows).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.iv_diy_border).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.layout_cover).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_guide_allows).setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_diy_border).setVisibility(View.GONE);
        }
    }

    private void loadThemes() {
        // Reading all entries happens in the TaskScheduler.run task. The list and view changes are
        // posted back with runOnUiThread, because views and the adapter's data are only touched on
        // the UI thread.
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                final List<CustomThemeEntry> entries = PersonHeadManager.getInstance().getAll();
                TaskScheduler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing before addAll replaces the contents instead of appending, so
                        // repeated reloads from events or deletions never duplicate rows.
                        themes.clear();
                        themes.addAll(entries);
                        // The empty placeholder is visible only when zero entries came back.
                        if (themes.size() != 0) {
                            rootView.findViewById(R.id.layout_empty).setVisibility(View.GONE);
                        } else {
                            rootView.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();

                    }
                });
            }
        });


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard stops a second registration of the same instance; onDestroy unregisters it, so
        // events stop arriving after destruction.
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
    }

    /**
     * EventBus delivers OnOnLineThemeChanged here on the main thread because of the
     * onEventMainThread name. The adapter check skips the reload if the event comes before
     * onViewCreated has built the views, since loadThemes needs both rootView and adapter.
     */
    public void onEventMainThread(OnlineThemeListFragment.OnOnLineThemeChanged event) {
        if (adapter != null) {
            loadThemes();
        }
        if (event.isNeedToast) {
            ToastUtils.showToast(R.string.toast_custom_theme_delete_success, Toast.LENGTH_SHORT);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_custom_theme, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView must be set before initViews, which finds every view through it.
        rootView = view;
        initViews();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_diy:
                // Setting the flag on the first tap and calling updateCoverVisibility after
                // starting the gallery hides the first-use cover right away rather than on the
                // next visit.
                if (!PreferenceHelper.getBoolean("CUSTOM_PAGE_FIRST_USE", false)) {
                    PreferenceHelper.setBoolean("CUSTOM_PAGE_FIRST_USE", true);
                }
                startActivity(new Intent(getActivity(), GalleryActivity.class));
                updateCoverVisibility();
                Analytics.logEvent("CUSTOM_THEME_DIY - click");
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-binds all rows on each start so the selected marker reflects call-flash preferences
        // changed while the fragment was stopped; adapter is already set because onViewCreated
        // runs before onStart.
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds rows from the fragment's themes list and also serves as the listener for the
     * invalid-file dialog; selectedPath and dialog carry the tapped row's state through to
     * onBtnClicked.
     */
    public class CustomThemeAdapter extends RecyclerView.Adapter implements GenericDialog.ButtonListener {
        private String selectedPath;
        private GenericDialog dialog;

        /**
         * One listener is shared by all rows and finds its row through the position tag that
         * onBindViewHolder sets. An existing file opens ThemeDetailActivity with a MediaItem built
         * from the entry's type, path and contact index, and CUSTOM_NEED_SAVE false. A missing
         * file offers deletion instead.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer position = (Integer) v.getTag();
                CustomThemeEntry entry = themes.get(position);
                MediaItem mediaItem = new MediaItem(entry.type);
                File file = new File(entry.data);
                if (file.exists()) {
                    Intent intent = new Intent(getActivity(), ThemeDetailActivity.class);
                    if (mediaItem != null) {
                        mediaItem.path = entry.data;
                        mediaItem.contactIndex = entry.index;
                        intent.putExtra("DATA_SOURCE", mediaItem);
                        intent.putExtra("CUSTOM_NEED_SAVE", false);
                    }
                    startActivity(intent);
                } else {
                    // Must be set before the dialog is shown, because the delete button in
                    // onBtnClicked removes by this path.
                    selectedPath = entry.data;
                    showInvalidDialog();
                }
            }
        };

        private void showInvalidDialog() {
            dialog = new GenericDialog(getActivity());
            dialog.setIcon(R.mipmap.ic_launcher);
            // Outside touches don't dismiss it, so the user has to choose a button or cancel.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(getString(R.string.text_custom));
            dialog.setLeftBtnText(getString(R.string.text_cancel_upper));
            dialog.setRightBtnText(getString(R.string.text_delete_letter));
            dialog.setContent(getString(R.string.custom_theme_invalid_desc));
            dialog.setListener(this);
            dialog.show();
        }

        public int getItemCount() {
            return themes.size();
        }

        /**
         * Returns the default, so every row uses the same view type and the same holder.
         */
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CustomThemeViewHolder customHolder = (CustomThemeViewHolder) holder;
            CustomThemeEntry entry = themes.get(position);
            File file = new File(entry.data);
            if (file.exists()) {
                // thumbnail(0.1f) first shows a copy at a tenth of the full size while the full
                // image loads; entries whose file is missing get a placeholder icon instead.
                Glide.with(getActivity()).load(entry.data).crossFade().thumbnail(0.1f).into(customHolder.coverImage);
            } else {
                customHolder.coverImage.setImageResource(R.drawable.ico_file_no_vaild);
            }
            // The selected marker needs all three: category 3 (default 2), a source equal to
            // entry.data, and call flash on. Example: category 3, source "a.mp4", flash on marks
            // the row whose data is "a.mp4"; the same with flash off hides it.
            int theme = PreferenceHelper.getInt("CALL_FLASH_CATEGORY", 2);
            String path = PreferenceHelper.getString("CALL_FLASH_SOURCE", null);
            boolean isCallFlashOn = PreferenceHelper.getBoolean("call_flash_on", false);
            if (theme == 3 && StringUtils.equalsWithoutNull(entry.data, path) && isCallFlashOn) {
                customHolder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                customHolder.selectIcon.setVisibility(View.GONE);
            }
            customHolder.avatarView.setImageResource(ContactUtils.getHeaderResId(entry.index));
            customHolder.nameView.setText(ContactUtils.getName(entry.index));
            customHolder.itemView.setOnClickListener(itemClickListener);
            // The tag is reset on every bind because a recycled view moves to a new position.
            customHolder.itemView.setTag(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.layout_custom_item, parent, false);
            return new CustomThemeViewHolder(view);
        }

        @Override
        public void onBtnClicked(boolean isLeft) {
            if (isLeft) {
                dialog.dismiss();
            } else {
                PersonHeadManager.getInstance().remove(selectedPath);
                if (PreferenceHelper.getInt("CALL_FLASH_CATEGORY", 2) == 3
                        && StringUtils.equalsWithoutNull(PreferenceHelper.getString("CALL_FLASH_SOURCE", null), selectedPath)) {
                    PreferenceHelper.setString("CALL_FLASH_SOURCE", "");
                    PreferenceHelper.setBoolean("call_flash_on", false);
                }
                loadThemes();
                adapter.notifyDataSetChanged();
            }
            dialog = null;
        }

        @Override
        public void onCancel() {
            dialog = null;
        }

        class CustomThemeViewHolder extends RecyclerView.ViewHolder {
            CardView rootLayout;
            ImageView coverImage, selectIcon;
            CircleImageView avatarView;
            TextView nameView;

            /**
             * Finds the child views once per inflated item, so binding reuses them without
             * searching again.
             */
            public CustomThemeViewHolder(View itemView) {
                super(itemView);
                coverImage = itemView.findViewById(R.id.coverImg);
                rootLayout = itemView.findViewById(R.id.layout_root);
                avatarView = itemView.findViewById(R.id.iv_call_photo);
                nameView = itemView.findViewById(R.id.tv_call_name);
                selectIcon = itemView.findViewById(R.id.iv_select);
            }
        }
    }
}
