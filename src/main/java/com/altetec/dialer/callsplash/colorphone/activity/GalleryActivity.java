/*
 * Loads the media list on a background task, then hands it to the UI thread after a fixed 500 ms
 * delay. There it replaces the contents of mediaList and hides the loading layout. The adapter
 * reads mediaList directly, so that list is the state shared between the loader and the grid. Each
 * item's click target carries its adapter position as a tag, and the click handler uses that tag
 * to look up the MediaItem.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.TaskScheduler;
import com.altetec.dialer.callsplash.colorphone.bean.MediaItem;
import com.altetec.dialer.callsplash.colorphone.event.ThemeAppliedEvent;
import com.altetec.dialer.callsplash.colorphone.manager.MediaLibrary;
import com.altetec.dialer.callsplash.colorphone.manager.PersonHeadManager;
import com.altetec.dialer.callsplash.colorphone.util.ToastUtils;
import com.altetec.dialer.callsplash.colorphone.view.ViewCache;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of media from MediaLibrary. With IS_FROM_UPLOAD set, a tap opens a preview; otherwise it
 * opens the theme detail for that item. Closes itself on any ThemeAppliedEvent.
 */
public class GalleryActivity extends BaseActivity {
    /**
     * Backing list for GalleryAdapter. It is written only in the UI-thread runnable posted by
     * loadMedia, where it is cleared and refilled in place, so the adapter never reads it from
     * another thread.
     */
    private List<MediaItem> mediaList = new ArrayList<>();

    private RelativeLayout loadingLayout;

    private GridView gridView;

    private GalleryAdapter adapter;
    /**
     * Read once from the launching intent's IS_FROM_UPLOAD extra, and false when the extra is
     * absent. It decides which screen a tap opens.
     */
    private boolean isFromUpload;

    private void initViews() {
        setPageTitle(R.string.text_gallery_title);

        loadingLayout = findViewById(R.id.layout_loading);

        isFromUpload = getIntent().getBooleanExtra("IS_FROM_UPLOAD", false);

        gridView = findViewById(R.id.gv_catalog);
        adapter = new GalleryAdapter();

        gridView.setAdapter(adapter);
    }

    private void loadMedia() {
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread. The result is held in a final local so the delayed UI
                // runnable can copy it into mediaList.
                final List<MediaItem> data = MediaLibrary.getInstance().getTotalData();
                TaskScheduler.scheduleTaskOnUiThread(500, new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        mediaList.clear();
                        mediaList.addAll(data);

                        // The list starts empty in onCreate, so an empty result needs no notify.
                        // The loading layout is hidden either way.
                        if (mediaList.size() != 0) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        initViews();
        loadMedia();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private class GalleryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mediaList.size();
        }

        @Override
        public Object getItem(int position) {
            return mediaList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Listeners are bound only when a row view is first inflated. Recycled views keep
            // theirs, and the position they act on comes from the tag refreshed at the end of
            // getView.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.layout_gallery_item, null);
                bindItemClick(view);
            }

            final MediaItem item = (MediaItem) getItem(position);

            Glide.with(GalleryActivity.this)
                    .load(item.path)
                    .crossFade()
                    .thumbnail(0.1f)
                    .into((ImageView) ViewCache.get(view, R.id.iv_show));

            // Only items of type 9 show a duration badge, formatted as "00:SS" from durationSeconds.
            // For example, 7 becomes "00:07" and 42 becomes "00:42". Values of 60 or more are not
            // wrapped into minutes.
            if (item.type == 9) {
                ViewCache.get(view, R.id.tv_duration).setVisibility(View.VISIBLE);
                String endTime = "";
                if (item.durationSeconds >= 10) {
                    endTime = "00:" + item.durationSeconds;
                } else {
                    endTime = "00:0" + item.durationSeconds;
                }

                if (!TextUtils.isEmpty(endTime)) {
                    ((TextView) ViewCache.get(view, R.id.tv_duration)).setText(endTime);
                }
            } else {
                ViewCache.get(view, R.id.tv_duration).setVisibility(View.GONE);
            }

            // Setting the tag on every bind keeps a recycled view's click pointing at its current
            // position, not the one it was created for.
            ViewCache.get(view, R.id.layout_item).setTag(position);
            return view;
        }

        private void bindItemClick(View itemRootView) {
            ViewCache.get(itemRootView, R.id.layout_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the tag set in getView, and it indexes mediaList at click time.
                    int position = (int) v.getTag();

                    if (isFromUpload) {
                        Intent i = new Intent(GalleryActivity.this, GalleryPreviewActivity.class);
                        i.putExtra("DATA_PATH", mediaList.get(position).path);
                        startActivity(i);
                    } else {
                        // Outside upload mode, a path that PersonHeadManager reports as already
                        // set only shows a toast. Otherwise the whole MediaItem goes to
                        // ThemeDetailActivity with CUSTOM_NEED_SAVE set to true.
                        if (PersonHeadManager.getInstance().isAlreadySetting(mediaList.get(position).path)) {
                            ToastUtils.showToast(R.string.custom_theme_already_use, Toast.LENGTH_SHORT);
                        } else {
                            Intent intent = new Intent(GalleryActivity.this, ThemeDetailActivity.class);
                            intent.putExtra("DATA_SOURCE", mediaList.get(position));
                            intent.putExtra("CUSTOM_NEED_SAVE", true);
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    /**
     * Called on the main thread for each posted ThemeAppliedEvent while registered, which runs from
     * onCreate to onDestroy.
     */
    public void onEventMainThread(ThemeAppliedEvent action) {
        finish();
    }
}
