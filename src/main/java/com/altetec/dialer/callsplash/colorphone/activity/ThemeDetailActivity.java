/*
 * Previews one call-screen theme from the intent extra "DATA_SOURCE" and lets the user set it as
 * the active call flash or turn it off. initView picks a branch by the extra's runtime type: a
 * built-in ThemeItem, a downloadable OnlineTheme, or a custom MediaItem. Each branch fills
 * themeType, subType, sourceTag and customPath, then compares them with the stored "CALL_FLASH_*"
 * and "call_flash_on" preferences to choose isSetMode. For online themes, ThemeDownloadCallback
 * supplies customPath and makes that choice later. A tap on the bottom area writes or clears those
 * preferences, posts EventBus events and opens CallThemeResultActivity. Delete and share go
 * through a confirm dialog whose right button runs pendingAction.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.onlinethemes.api.ThemeDownloadApi;
import com.fentedex.onlinethemes.callback.ThemeDownloadListener;
import com.fentedex.onlinethemes.theme.OnlineTheme;
import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.ads.AdManager;
import com.altetec.dialer.callsplash.colorphone.ads.AdUnitIds;
import com.altetec.dialer.callsplash.colorphone.ads.AdViewBinder;
import com.altetec.dialer.callsplash.colorphone.ads.ClickableConfig;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.bean.MediaItem;
import com.altetec.dialer.callsplash.colorphone.bean.ThemeItem;
import com.altetec.dialer.callsplash.colorphone.event.ThemeAppliedEvent;
import com.altetec.dialer.callsplash.colorphone.manager.PersonHeadManager;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.manager.ThemeSettingsUpdater;
import com.altetec.dialer.callsplash.colorphone.media.UrlMediaTypeHelper;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;
import com.altetec.dialer.callsplash.colorphone.util.ContactUtils;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;
import com.altetec.dialer.callsplash.colorphone.util.StringUtils;
import com.altetec.dialer.callsplash.colorphone.view.CircleImageView;
import com.altetec.dialer.callsplash.colorphone.view.ThemeFlashView;
import com.altetec.dialer.callsplash.colorphone.view.dialog.GenericDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ThemeDetailActivity extends BaseActivity implements View.OnClickListener, GenericDialog.ButtonListener {


    /**
     * Preview view. onDestroy releases it, and its video position is saved and restored across
     * pause and resume when subType is 9.
     */
    private ThemeFlashView flashView;

    /**
     * Category written to "CALL_FLASH_CATEGORY" when set: the ThemeItem's category, 1 for online
     * themes, 3 for custom ones.
     */
    private int themeType;

    /**
     * Written to "CALL_FLASH_SUBTHEME" when set. Online themes derive it from the theme url.
     */
    private int subType;

    /**
     * Created only for ThemeItem and MediaItem previews, or after an online download succeeds. It
     * stays null otherwise, which is why onDestroy checks it.
     */
    private AdManager adManager;

    /**
     * Non-null only for online themes. onDestroy uses its url to unregister the download listener.
     */
    private OnlineTheme theme;

    /**
     * True means a bottom tap applies this theme. False means this theme is already active and a
     * tap turns call flash off.
     */
    private boolean isSetMode;

    /**
     * Set by showConfirmDialog and reset to null once the dialog reports a button or a cancel.
     */
    private GenericDialog confirmDialog;

    /**
     * Lets onResume restart the answer animation only after stopAnswerAnim cleared it, so the
     * first resume after onCreate does not start it twice.
     */
    private boolean answerAnimating;

    /**
     * Value of the "key" entry in the analytics event logged when the theme is set.
     */
    private String sourceTag;

    /**
     * Media file path stored as "CALL_FLASH_SOURCE". It comes from the MediaItem for custom themes
     * and from the downloaded file for online themes, and stays null for ThemeItem previews.
     */
    private String customPath;

    /**
     * From the intent extra "CUSTOM_NEED_SAVE". When true, the custom theme is new: setting it
     * saves it through PersonHeadManager and takes its contact from a stored counter.
     */
    private boolean needSave;

    /**
     * Tells onBtnClicked which action the dialog's right button runs. It is 0 until delete or
     * share is tapped.
     */
    private int pendingAction;

    private final int actionDelete = 1;
    private final int actionShare = 2;

    /**
     * Contact index for a new custom theme, read from "CUSTOM_THEME_PERSON_INDEX". After a save,
     * the counter advances: index 0 is used and 1 is stored for the next theme.
     */
    private int personIndex;

    /**
     * All six areas route to onClick, which dispatches by view id. It must run after
     * setContentView so the views exist.
     */
    private void initListeners() {
        findViewById(R.id.layout_back).setOnClickListener(this);
        findViewById(R.id.layout_bottom).setOnClickListener(this);
        findViewById(R.id.layout_menu_action).setOnClickListener(this);
        findViewById(R.id.layout_delete).setOnClickListener(this);
        findViewById(R.id.layout_share).setOnClickListener(this);
        findViewById(R.id.layout_menu_content).setOnClickListener(this);
    }

    /**
     * Arguments are string resource ids. The listener is this activity, so onBtnClicked or
     * onCancel receive the outcome, and outside touches do not close the dialog.
     */
    private void showConfirmDialog(int leftBtnText, int rightBtnText, int content) {
        confirmDialog = new GenericDialog(this);
        confirmDialog.setIcon(R.mipmap.ic_launcher);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setTitle(getString(R.string.text_custom));
        confirmDialog.setLeftBtnText(getString(leftBtnText));
        confirmDialog.setRightBtnText(getString(rightBtnText));
        confirmDialog.setContent(getString(content));
        confirmDialog.setListener(this);
        confirmDialog.show();
    }

    private void initView() {
        // Read first because the MediaItem branch uses it to choose the contact shown and whether
        // the delete/share menu appears.
        needSave = getIntent().getBooleanExtra("CUSTOM_NEED_SAVE", false);
        flashView = findViewById(R.id.layout_flash_View);
        Serializable serializable = getIntent().getSerializableExtra("DATA_SOURCE");
        // Currently active theme, with defaults 2, 5 and null when nothing is stored. onClick uses
        // the same defaults.
        int categoryType = PreferenceHelper.getInt("CALL_FLASH_CATEGORY",2);
        int subTheme = PreferenceHelper.getInt("CALL_FLASH_SUBTHEME",5);
        String path = PreferenceHelper.getString("CALL_FLASH_SOURCE",null);
        if (serializable instanceof ThemeItem) {
            // Built-in themes load the ad at once. Online themes wait for a successful download.
            loadAd();
            findViewById(ImageView.class,R.id.iv_back).setVisibility(View.VISIBLE);
            ThemeItem item = (ThemeItem) serializable;
            themeType = item.category;
            subType = item.subType;
            // E.g. a built-in sub-type becomes "local:" plus the id that ContactUtils maps it to.
            sourceTag = "local:" + ContactUtils.getLocalThemeId(subType);
            // Cancel mode only when the stored category and sub-theme equal this item's and call
            // flash is on. Stored 2/5 with flash on and an item of 2/5 shows the cancel text; if
            // flash is off, it shows set.
            if(item.category == categoryType && item.subType == subTheme && PreferenceHelper.getBoolean("call_flash_on",false)) {
                isSetMode = false;
                findViewById(TextView.class,R.id.tv_bottom).setText(ResourceUtils.getString(R.string.call_theme_button_text_cancel));
            }else {
                isSetMode = true;
                findViewById(TextView.class,R.id.tv_bottom).setText(ResourceUtils.getString(R.string.call_theme_button_text_set));
            }

            findViewById(CircleImageView.class,R.id.iv_call_photo).setImageResource(item.photoRes);
            findViewById(TextView.class,R.id.tv_call_name).setText(item.name);

            // Built-in themes are drawn from category and sub-type alone, with no file path.
            flashView.startFlashAnim(themeType, subType);
        } else if (serializable instanceof OnlineTheme) {
            findViewById(ImageView.class,R.id.iv_back).setVisibility(View.VISIBLE);
            theme = (OnlineTheme) serializable;
            flashView.setDownLoadingPlace(this, theme.img_v);
            findViewById(R.id.progress_download).setVisibility(View.VISIBLE);
            findViewById(TextView.class,R.id.tv_bottom).setVisibility(View.GONE);
            // Online themes always use category 1. Their sub-type comes from the url, so the
            // stored sub-theme can be compared after download.
            themeType = 1;
            subType = UrlMediaTypeHelper.getSubTypeFromUrl(theme.url);
            sourceTag = "remote:" + theme.id;
            findViewById(CircleImageView.class,R.id.iv_call_photo).setImageResource(OnlineThemeListFragment.getHeaderResId(theme));
            findViewById(TextView.class,R.id.tv_call_name).setText(OnlineThemeListFragment.getContactName(theme));

            // 下载
            ThemeDownloadCallback callback = new ThemeDownloadCallback();
            // The bottom button stays hidden until onDownloadSuccess. Until then customPath is
            // null, and a tap on the bottom area does nothing.
            ThemeDownloadApi.downloadFile(ApplicationEx.getInstance(), theme.url, callback);
        } else if (serializable instanceof MediaItem) {
            // Custom theme branch. The path in the MediaItem is the media to preview and, if set,
            // the stored source.
            loadAd();

            MediaItem mediaItem = (MediaItem) serializable;
            // Custom themes use category 3. The stored type acts as the sub-type.
            themeType = 3;
            customPath = mediaItem.path;
            subType = mediaItem.type;
            // Constant tag, so analytics do not tell individual custom themes apart.
            sourceTag = "custom";

            findViewById(ImageView.class,R.id.iv_shadow_back).setVisibility(View.VISIBLE);

            // A custom theme also has to match the stored source path, because several custom
            // themes can share category 3 and the same type.
            if(themeType == categoryType && subType == subTheme && StringUtils.equalsWithoutNull(mediaItem.path,path) && PreferenceHelper.getBoolean("call_flash_on",false)) {
                // Already the active custom theme, so the button offers cancel.
                isSetMode = false;
                findViewById(TextView.class,R.id.tv_bottom).setText(ResourceUtils.getString(R.string.call_theme_button_text_cancel));
            }else {
                isSetMode = true;
                findViewById(TextView.class,R.id.tv_bottom).setText(ResourceUtils.getString(R.string.call_theme_button_text_set));
            }

            // A saved theme (needSave false) shows the delete/share menu and its own contact. A
            // new one borrows the contact at the stored counter.
            if(!needSave) {
                findViewById(R.id.layout_menu_action).setVisibility(View.VISIBLE);
                findViewById(CircleImageView.class,R.id.iv_call_photo).setImageResource(ContactUtils.getHeaderResId(mediaItem.contactIndex));
                findViewById(TextView.class,R.id.tv_call_name).setText(ContactUtils.getName(mediaItem.contactIndex));
            }else {
                personIndex = PreferenceHelper.getInt("CUSTOM_THEME_PERSON_INDEX",0);
                findViewById(CircleImageView.class,R.id.iv_call_photo).setImageResource(ContactUtils.getHeaderResId(personIndex));
                findViewById(TextView.class,R.id.tv_call_name).setText(ContactUtils.getName(personIndex));
            }

            // Custom previews pass the media path so the view plays that file.
            flashView.startFlashAnim(themeType, subType,customPath);
        }
        // Runs for every branch, and also when the extra matches none of the three types.
        startAnswerAnim();
    }

    /**
     * Attaches a banner to the decor view using the ids for placement 1006. Ads are not refreshed
     * when clicked, and refreshAD starts the first load.
     */
    private void loadAd() {
        adManager = new AdManager(new DetailAdView(getWindow().getDecorView(),AdUnitIds.getInstance().getFacebookId(1006),AdUnitIds.getInstance().getAdmobId(1006),2,
               "","",AdUnitIds.getInstance().getMopubNativeId(1006), "", true));
        adManager.setRefreshWhenClicked(false);
        adManager.refreshAD(true);

    }

    /**
     * The flag set here is what onResume checks.
     */
    private void startAnswerAnim() {
        Animation answerAnim = AnimationUtils.loadAnimation(ApplicationEx.getInstance(), R.anim.answer_button_anim);
        findViewById(ImageView.class,R.id.iv_call_answer).startAnimation(answerAnim);
        answerAnimating = true;
    }

    /**
     * The dialog's right button carries the action (delete or share), so this branch runs when
     * isLeftBtn is false. A true value only dismisses the dialog.
     */
    @Override
    public void onBtnClicked(boolean isLeftBtn) {
        // Right button: act on pendingAction, then close the screen. The confirmDialog reference
        // is cleared on both paths.
        if (isLeftBtn) {
            confirmDialog.dismiss();
        } else {
            // Delete removes the custom theme by its path. If custom themes are active and the
            // stored source is this path, the source is cleared and call flash is turned off.
            if (pendingAction == actionDelete) {
                int categoryType = PreferenceHelper.getInt("CALL_FLASH_CATEGORY", 2);
                PersonHeadManager.getInstance().remove(customPath);
                if(categoryType == 3) {
                    String path = PreferenceHelper.getString("CALL_FLASH_SOURCE",null);
                    if(StringUtils.equalsWithoutNull(path,customPath)) {
                        PreferenceHelper.setString("CALL_FLASH_SOURCE","");
                        PreferenceHelper.setBoolean("call_flash_on",false);
                    }
                }
                // The true flag travels with the change event posted to subscribers of
                // OnOnLineThemeChanged.
                EventBus.getDefault().post(new OnlineThemeListFragment.OnOnLineThemeChanged(true));
                Analytics.logEvent("CUSTOM_THEME_DELETE - click");

            }
            else if(pendingAction  == actionShare) {
                    // Share hands the custom media path to UploadFileActivity under the same
                    // "DATA_SOURCE" key this screen reads.
                    Intent intent = new Intent(this,UploadFileActivity.class);
                    intent.putExtra("DATA_SOURCE",customPath);
                    startActivity(intent);
                Analytics.logEvent("CUSTOM_THEME_SHARE - click");
            }
            // Both actions leave this screen.
            finish();
        }
        confirmDialog = null;
    }

    @Override
    public void onCancel() {
        confirmDialog = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                onBackPressed();
                break;
            // Applies or cancels the previewed theme, then opens the result screen and finishes.
            case R.id.layout_bottom:
                // An online theme whose file is not downloaded (yet) has no button to tap.
                if (themeType == 1 && customPath == null) {
                    break;
                }
                // "KEY_OP_TYPE" tells the result screen what happened: 1 after setting, 2 after
                // cancelling.
                Intent intent = new Intent(this,CallThemeResultActivity.class);

                if (isSetMode) {
                    // Reads the previously active theme before this branch overwrites it.
                    // updateReaperData runs only when the old theme was category 2, sub-theme
                    // 5001.
                    int type = PreferenceHelper.getInt("CALL_FLASH_CATEGORY", 2);
                    int subTheme = PreferenceHelper.getInt("CALL_FLASH_SUBTHEME",5);
                    if(type == 2 && subTheme == 5001) {
                        ThemeSettingsUpdater.getInstance().updateReaperData();
                    }
                    // Online and custom themes are identified by file, so their path becomes the
                    // stored source. Built-in themes leave the source unchanged.
                    if(themeType == 1) {
                        PreferenceHelper.setString("CALL_FLASH_SOURCE",customPath);
                    } else if(themeType == 3) {
                        PreferenceHelper.setString("CALL_FLASH_SOURCE",customPath);
                        // Only a new custom theme is saved. The counter moves on so the next new
                        // theme gets the next contact.
                        if(needSave) {
                            PersonHeadManager.getInstance().save(customPath,subType,personIndex);
                            PreferenceHelper.setInt("CUSTOM_THEME_PERSON_INDEX",personIndex + 1);
                        }
                    }
                    // These three values are what every branch of initView compares against to
                    // choose set or cancel.
                    PreferenceHelper.setBoolean("call_flash_on",true);
                    PreferenceHelper.setInt("CALL_FLASH_CATEGORY",themeType);
                    PreferenceHelper.setInt("CALL_FLASH_SUBTHEME",subType);
                    intent.putExtra("KEY_OP_TYPE",1);
                    intent.putExtra("is_just_finish",true);
                    // Logged only when sourceTag is non-empty.
                    if (!TextUtils.isEmpty(sourceTag)) {
                        Map<String, String> map = new HashMap<>();
                        map.put("key", sourceTag);
                        Analytics.logEvent("CALL_FLASH_NAME - setting", map);
                    }
                    EventBus.getDefault().post(new ThemeAppliedEvent());
                } else {
                    // Cancel clears the source for file-based types and turns flash off. Category
                    // and sub-theme keep their values.
                    intent.putExtra("KEY_OP_TYPE",2);
                    if(themeType == 3 || themeType == 1) {
                        PreferenceHelper.setString("CALL_FLASH_SOURCE","");
                    }
                    PreferenceHelper.setBoolean("call_flash_on",false);
                    if(themeType == 3) {
                        intent.putExtra("is_just_finish",true);
                    }
                }
                // Posted after both set and cancel, without the flag that delete passes.
                EventBus.getDefault().post(new OnlineThemeListFragment.OnOnLineThemeChanged());
                startActivity(intent);
                finish();
                break;
            // Tapping the open menu hides it again; the action icon shows it.
            case R.id.layout_menu_content:
                findViewById(R.id.layout_menu_content).setVisibility(View.GONE);
                break;
            case R.id.layout_menu_action:
                findViewById(R.id.layout_menu_content).setVisibility(View.VISIBLE);
                break;
            case R.id.layout_delete:
                // The pending action must be set before the dialog opens, because onBtnClicked
                // reads it. The menu is hidden behind the dialog.
                pendingAction = actionDelete;
                showConfirmDialog(R.string.text_cancel_upper, R.string.text_delete_letter, R.string.custom_theme_confirm_delete_desc);
                findViewById(R.id.layout_menu_content).setVisibility(View.GONE);
                break;
            case R.id.layout_share:
                pendingAction = actionShare;
                showConfirmDialog(R.string.text_cancel_upper,R.string.text_share,R.string.custom_theme_share_content_desc);
                findViewById(R.id.layout_menu_content).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_detail);
        initView();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (theme != null) {
            ThemeDownloadApi.unregisterListener(theme.url);
        }
        if(flashView != null) {
            flashView.release();
        }
        if (adManager != null && !adManager.isClosed()) {
            adManager.close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopAnswerAnim();
        if (flashView != null && subType == 9)
            flashView.saveVideoPosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (flashView != null && subType == 9)
            flashView.restoreVideoPlay();
        if (!answerAnimating)
            startAnswerAnim();
    }

    /**
     * The flag is reset only when the view exists, so a missing view leaves it unchanged.
     */
    private void stopAnswerAnim() {
        if (findViewById(ImageView.class,R.id.iv_call_answer) != null) {
            findViewById(ImageView.class,R.id.iv_call_answer).clearAnimation();
            answerAnimating = false;
        }
    }

    /**
     * Ad binder for placement 1006. It passes its arguments through along with the server key
     * "SERVER_KEY_THEME_SELECT" and supplies layouts and click areas.
     */
    private class DetailAdView extends AdViewBinder {

        public DetailAdView(View view,
                            String fbPlacementId,
                            String admobUnitId,
                            int admobType,
                            String adxKey,
                            String mopubKey,
                            String mopubNativeId, String mopub50Key, boolean isBanner) {
            super(view, fbPlacementId, admobUnitId, admobType, adxKey, mopubKey, mopubNativeId, mopub50Key, isBanner, "SERVER_KEY_THEME_SELECT");
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        /**
         * Uses the app-install layout when isApp is true, the content layout otherwise.
         */
        @Override
        public int getAdmobViewRes(int adType, boolean isApp) {
            return isApp ? R.layout.layout_admob_banner_app_install_theme_select : R.layout.layout_admob_banner_content_theme_select;
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_banner;
        }

        /**
         * Each clickable flag comes from ClickableConfig for placement 1006, so which parts of a
         * Facebook ad react to taps is set there.
         */
        @Override
        public boolean isFacebookBlankClickable() {
            return ClickableConfig.getInstance().isBlankClickable(1006);
        }

        @Override
        public boolean isFacebookIconClickable() {
            return ClickableConfig.getInstance().isIconClickable(1006);
        }

        @Override
        public boolean isFacebookButtonClickable() {
            return ClickableConfig.getInstance().isButtonClickable(1006);
        }

        @Override
        public boolean isFacebookMediaClickable() {
            return ClickableConfig.getInstance().isMediaClickable(1006);
        }

        @Override
        public boolean isFacebookTextClickable() {
            return ClickableConfig.getInstance().isTextClickable(1006);
        }
    }

    /**
     * Receives ThemeDownloadApi progress and results for the online theme's url and unlocks the
     * bottom button on success.
     */
    private class ThemeDownloadCallback implements ThemeDownloadListener {

        /**
         * Loads the ad, swaps the progress bar for the bottom text, and records the file path,
         * which onClick needs before it will act.
         */
        @Override
        public void onDownloadSuccess(String url, File file) {
            loadAd();

            findViewById(R.id.progress_download).setVisibility(View.GONE);
            findViewById(TextView.class,R.id.tv_bottom).setVisibility(View.VISIBLE);
            customPath = file.getAbsolutePath();

            // The source defaults to "" here, so the equals call below never gets null.
            int categoryType = PreferenceHelper.getInt("CALL_FLASH_CATEGORY",2);
            int subTheme = PreferenceHelper.getInt("CALL_FLASH_SUBTHEME",5);
            String path = PreferenceHelper.getString("CALL_FLASH_SOURCE","");
            // Cancel mode only when flash is on, the stored category is 1, the stored sub-theme
            // matches the url's, and the stored source is exactly this downloaded file.
            if(PreferenceHelper.getBoolean("call_flash_on",false) && 1 == categoryType &&
                    UrlMediaTypeHelper.getSubTypeFromUrl(theme.url) == subTheme && (customPath.equals(path))) {
                isSetMode = false;
                findViewById(TextView.class,R.id.tv_bottom).setText(ResourceUtils.getString(R.string.call_theme_button_text_cancel));
            }else {
                isSetMode = true;
                findViewById(TextView.class,R.id.tv_bottom).setText(ResourceUtils.getString(R.string.call_theme_button_text_set));
            }

            // Restarts the preview with the downloaded file in place of the placeholder.
            flashView.startFlashAnim(themeType, UrlMediaTypeHelper.getSubTypeFromUrl(theme.url), file.getAbsolutePath());
        }

        /**
         * Only shows a toast. The progress bar stays, the bottom text stays hidden, and customPath
         * stays null, so bottom taps keep doing nothing.
         */
        @Override
        public void onDownloadFailed(String url) {
            Toast.makeText(ThemeDetailActivity.this, getString(R.string.theme_download_fail), Toast.LENGTH_SHORT).show();
        }

        /**
         * Passes the reported progress straight to the progress bar.
         */
        @Override
        public void onDownloading(String url, int progress) {
            ((ProgressBar) findViewById(R.id.progress_download)).setProgress(progress);
        }
    }
}
