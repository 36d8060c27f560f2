/*
 * Shows the saved theme files from ThemeFileManager in a grid, in the reverse of the order
 * getThemePathData returns. Outside delete mode, tapping a tile stores its path as the camera temp
 * path, opens CallThemeSelectActivity, finishes and posts CustomThemePickedEvent. The title delete
 * button toggles a delete mode in which taps mark tiles instead of opening them. updateConfirmBar
 * slides a confirm bar in when the first tile is marked and out when none remain, tracked by
 * isConfirmBarVisible. Confirming deletes the marked files, clears preferences that named them,
 * and moves on to CustomDeleteResultActivity.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.bean.ItemInfo;
import com.altetec.dialer.callsplash.colorphone.event.CustomThemePickedEvent;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.manager.ThemeFileManager;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;
import com.altetec.dialer.callsplash.colorphone.util.AnimatorUtils;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;
import com.altetec.dialer.callsplash.colorphone.view.VaultSquareGridLayout;
import com.altetec.dialer.callsplash.colorphone.view.ViewCache;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid of saved theme files with a delete mode.
 */
public class CustomThemeSelectActivity extends BaseActivity implements View.OnClickListener {
    private GridView gridView;
    /**
     * Backing list for the adapter; each ItemInfo carries its own markedForDelete flag, so the
     * selection lives in the data, not in recycled views.
     */
    private List<ItemInfo> themes = new ArrayList<>();
    /**
     * When true, tile taps toggle marks instead of opening a theme, and every tile shows its
     * delete overlay.
     */
    private boolean isDeleteMode;
    private ThemeSelectAdapter adapter;
    /**
     * Records whether the bar was last shown or hidden, so updateConfirmBar animates only when the
     * mark count moves between zero and non-zero.
     */
    private boolean isConfirmBarVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_theme_select);

        // loadThemes only posts work to the UI thread, so it runs after initViews below
        // has created the adapter it notifies.
        loadThemes();
        initViews();
    }

    private void initViews() {
        gridView = findViewById(R.id.gv_catalog);
        adapter = new ThemeSelectAdapter();
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The delete title, the confirm bar and the back button all route to this activity's
        // onClick.
        findViewById(R.id.layout_title_delete).setOnClickListener(this);
        findViewById(R.id.layout_confirm_delete).setOnClickListener(this);
        findViewById(R.id.layout_back).setOnClickListener(this);
    }

    private void showConfirmBar(View v) {
        // Moves from one own-height below its place (y 1 relative to itself) to its place (0) over
        // 500 ms, so it slides up; it becomes visible when the animation starts so the slide can
        // be seen.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new AnimatorUtils.AnimationEndListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                findViewById(R.id.layout_confirm_delete).setVisibility(View.VISIBLE);
            }
        });

        v.startAnimation(translateAnimation);
    }

    private void loadThemes() {
        // getThemePathData runs inside the first posted task, and a second post reverses and
        // appends the result. Example: a returned list a, b, c shows as c, b, a. addAll appends to
        // whatever themes already holds.
        TaskScheduler.runOnUiThread(() -> {
            final List<ItemInfo> entries =  ThemeFileManager.getInstance().getThemePathData();
            TaskScheduler.runOnUiThread(() -> {
                Collections.reverse(entries);
                themes.addAll(entries);
                adapter.notifyDataSetChanged();
            });
        });
    }

    /**
     * Mirror of showConfirmBar: slides down by its own height, and the view is set to GONE when
     * the animation ends.
     */
    private void hideConfirmBar(View v) {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new AnimatorUtils.AnimationEndListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.layout_confirm_delete).setVisibility(View.GONE);
            }
        });

        v.startAnimation(translateAnimation);
    }

    /**
     * Unmarks every row and hides the confirm bar; called when delete mode is turned off so no
     * marks carry over.
     */
    private void clearSelection() {
        for (ItemInfo data : themes) {
            data.markedForDelete = false;
        }

        adapter.notifyDataSetChanged();
        adapter.updateConfirmBar();
    }

    /**
     * Removes every marked tile's file and row, then leaves this screen.
     */
    private void deleteSelected() {
        String tempPath = PreferenceHelper.getString("CUSTOM_THEME_CAMERA_TEMP_PATH", null);
        String currentPath = PreferenceHelper.getString("CUSTOM_THEME_CURRENT_SETTING_PATH", null);
        // Loops over a copy because removing from themes while iterating it directly would throw
        // ConcurrentModificationException.
        List<ItemInfo> tmp = new ArrayList<>();
        tmp.addAll(themes);

        for (ItemInfo data : tmp) {
            if (data.markedForDelete) {
                File file = new File(data.path);

                // If a deleted file is the camera temp path or the current setting path, that
                // preference is set to null, so neither keeps naming a deleted file.
                if (data.path.equals(tempPath)) {
                    PreferenceHelper.setString("CUSTOM_THEME_CAMERA_TEMP_PATH", null);
                }

                if (data.path.equals(currentPath)) {
                    PreferenceHelper.setString("CUSTOM_THEME_CURRENT_SETTING_PATH", null);
                }

                if (file.exists()) {
                    file.delete();
                }

                // The row is dropped even when no file existed, so a stale entry is also cleared.
                themes.remove(data);
            }
        }

        // After the deletion the activity starts CustomDeleteResultActivity and finishes, so this
        // grid is not returned to from the back stack.
        adapter.notifyDataSetChanged();
        Intent intent = new Intent(this, CustomDeleteResultActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                onBackPressed();
                break;

            case R.id.layout_title_delete:
                // The label shows the cancel text while in delete mode. Leaving the mode clears
                // every mark first, and notifyDataSetChanged re-binds all tiles so their delete
                // overlays appear or disappear.
                isDeleteMode = !isDeleteMode;
                if (isDeleteMode) {
                    findViewById(TextView.class, R.id.tv_delete).setText(ResourceUtils.getString(R.string.text_cancel_letter));
                } else {
                    findViewById(TextView.class, R.id.tv_delete).setText(ResourceUtils.getString(R.string.text_delete_letter));
                    clearSelection();
                }

                adapter.notifyDataSetChanged();
                Analytics.logEvent("CUSTOM_THEME - click - delete");
                break;

            case R.id.layout_confirm_delete:
                // Reachable only through the confirm bar, which updateConfirmBar shows once at
                // least one tile is marked.
                deleteSelected();
                Analytics.logEvent("CUSTOM_THEME - click - delete confirm");
                break;

            default:
                break;
        }
    }

    private class ThemeSelectAdapter extends BaseAdapter {

        /**
         * Counts the marks and animates only on a change. Example: marking A gives count 1 with
         * the bar hidden, so it slides up; marking B gives 2 with the bar already shown, so
         * nothing happens; unmarking both gives 0, so it slides down.
         */
        private void updateConfirmBar() {
            int markedCount = 0;

            for (ItemInfo data : themes) {
                if (data.markedForDelete) {
                    markedCount++;
                }
            }

            if (markedCount > 0 && !isConfirmBarVisible) {
                LinearLayout layout = findViewById(LinearLayout.class, R.id.layout_confirm_delete);
                showConfirmBar(layout);
                isConfirmBarVisible = true;
            }

            if (markedCount == 0 && isConfirmBarVisible) {
                LinearLayout layout = findViewById(LinearLayout.class, R.id.layout_confirm_delete);
                hideConfirmBar(layout);
                isConfirmBarVisible = false;
            }
        }

        private void bindItemClick(View v) {
            // Called once per newly inflated row. The listener reads the position from the tag
            // that getView sets on every bind, so a recycled row acts on its current item.
            VaultSquareGridLayout layout = ViewCache.get(v, R.id.layout_item);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    ItemInfo data = (ItemInfo) getItem(position);

                    if (isDeleteMode) {
                        // In delete mode a tap flips this tile's mark, re-binds to swap the check
                        // icon, and lets updateConfirmBar show or hide the bar.
                        data.markedForDelete = !data.markedForDelete;
                        notifyDataSetChanged();
                        updateConfirmBar();
                    } else {
                        // The path is saved as CUSTOM_THEME_CAMERA_TEMP_PATH before
                        // CallThemeSelectActivity starts with select_flash_type 10.
                        // FROM_VIDEO_CAPTURE is the inverse of isCurrent: false for the current
                        // tile, true for any other.
                        String themePath = data.path;

                        Intent intent = new Intent(CustomThemeSelectActivity.this, CallThemeSelectActivity.class);
                        intent.putExtra("select_flash_type", 10);
                        if (data.isCurrent) {
                            intent.putExtra("FROM_VIDEO_CAPTURE", false);
                        } else {
                            intent.putExtra("FROM_VIDEO_CAPTURE", true);
                        }
                        PreferenceHelper.setString("CUSTOM_THEME_CAMERA_TEMP_PATH", themePath);

                        startActivity(intent);
                        finish();
                        EventBus.getDefault().post(new CustomThemePickedEvent());
                    }
                }
            });
        }

        public int getCount() {
            return themes.size();
        }

        public Object getItem(int position) {
            return themes.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the id, so ids shift after a deletion: the item at 1 becomes
            // 0 once item 0 is gone.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The click listener is bound only on inflation; reused views keep theirs and just
                // get a new position tag.
                convertView = getLayoutInflater().inflate(R.layout.layout_custom_theme_item, null);
                bindItemClick(convertView);
            }

            ItemInfo data = (ItemInfo) getItem(position);
            ImageView icon = ViewCache.get(convertView, R.id.iv_show);
            Glide.with(ApplicationEx.getInstance()).load(data.path).crossFade().thumbnail(0.1f)
                    .into(icon);

            if (data.isVideo) {
                String text;

                // Builds a "00:ss" label: values of 10 and up are appended as they are, and
                // smaller ones get a leading zero, so 15 gives "00:15" and 7 gives "00:07".
                if (data.durationSeconds >= 10) {
                    text = "00:" + data.durationSeconds;
                } else {
                    text = "00:0" + data.durationSeconds;
                }

                TextView timestampView = ViewCache.get(convertView, R.id.tv_duration);
                timestampView.setText(text);

                LinearLayout layout = ViewCache.get(convertView, R.id.layout_video_top);
                layout.setVisibility(View.VISIBLE);
            } else {
                LinearLayout layout = ViewCache.get(convertView, R.id.layout_video_top);
                layout.setVisibility(View.GONE);
            }

            // The current-theme tag is shown only on the tile whose ItemInfo is flagged isCurrent.
            if (data.isCurrent) {
                ImageView taggedView = ViewCache.get(convertView, R.id.iv_current_tag);
                taggedView.setVisibility(View.VISIBLE);
            } else {
                ImageView taggedView = ViewCache.get(convertView, R.id.iv_current_tag);
                taggedView.setVisibility(View.GONE);
            }

            // The delete overlay follows the activity-wide mode, while the check icon below
            // follows each item's own mark.
            if (isDeleteMode) {
                ViewCache.<LinearLayout>get(convertView, R.id.layout_delete_bot).setVisibility(View.VISIBLE);
            } else {
                ViewCache.<LinearLayout>get(convertView, R.id.layout_delete_bot).setVisibility(View.GONE);
            }

            if (data.markedForDelete) {
                ViewCache.<ImageView>get(convertView, R.id.iv_select).setImageResource(R.drawable.ico_select_on);
            } else {
                ViewCache.<ImageView>get(convertView, R.id.iv_select).setImageResource(R.drawable.ico_select_off);
            }

            VaultSquareGridLayout layout = ViewCache.get(convertView, R.id.layout_item);
            // This tag is what the click listener from bindItemClick reads to find the tapped
            // item.
            layout.setTag(position);

            return convertView;
        }
    }
}
