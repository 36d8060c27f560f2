/*
 * Base for the app's screens. On creation it applies the language stored in preferences to the
 * activity's resources and reports retention. Across the lifecycle it opens an analytics session
 * on start, ends it on stop, and logs a page event on each resume. It also offers helpers that
 * bind one click listener to one or more view ids, look up views cast to a requested type, and
 * change the visibility of views that may be absent. Subclasses must call through to these
 * lifecycle methods for the language, session and page logging to happen.
 */
package com.altetec.dialer.callsplash.colorphone.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;
import com.altetec.dialer.callsplash.colorphone.util.StringUtils;
import com.altetec.dialer.callsplash.colorphone.stats.Analytics;
import com.altetec.dialer.callsplash.colorphone.stats.RetentionReporter;
import com.altetec.dialer.callsplash.colorphone.log.Logger;

import java.util.Locale;

public abstract class BaseActivity extends Activity {
    /**
     * Reads the "string_language" preference, with "DEFAULT" when unset. "DEFAULT" maps to the
     * system's language code without its country, and each of the six listed codes maps to a
     * Locale of that code. Any other stored value leaves the configuration unchanged. Exceptions
     * are logged and swallowed so a bad preference does not stop onCreate.
     */
    private void applySavedLanguage() {
        try {
            String language = PreferenceHelper.getString("string_language", "DEFAULT");
            if (language.equals("DEFAULT")) {
                setLocale(new Locale(Locale.getDefault().getLanguage()));
            } else if (language.equals("en")) {
                setLocale(new Locale("en"));

            } else if (language.equals("zh")) {
                setLocale(new Locale("zh"));

            } else if (language.equals("de")) {
                setLocale(new Locale("de"));

            } else if (language.equals("fr")) {
                setLocale(new Locale("fr"));

            } else if (language.equals("es")) {
                setLocale(new Locale("es"));

            } else if (language.equals("it")) {
                setLocale(new Locale("it"));

            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Writes the locale into the activity's Resources configuration and pushes it back with the
     * current display metrics. Strings and layouts loaded after this call then resolve in that
     * language.
     */
    private void setLocale(Locale locale) {
        Configuration config = getResources().getConfiguration();
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        config.locale = locale;
        res.updateConfiguration(config, dm);
    }

    /**
     * Final, so subclasses cannot change it. bindClickListener does the same work but can be
     * overridden, and its array form routes each id through the overridable version. The result of
     * findViewById is not checked, so an id with no view throws NullPointerException.
     */
    public final void bindClick(int id, View.OnClickListener onClickListener) {
        findViewById(id).setOnClickListener(onClickListener);
    }

    public void bindClickListener(int id, View.OnClickListener onClickListener) {
        findViewById(id).setOnClickListener(onClickListener);
    }

    public void bindClickListener(int[] ids, View.OnClickListener onClickListener) {
        for (int id : ids) {
            bindClickListener(id, onClickListener);
        }
    }

    public final void bindClicks(int[] ids, View.OnClickListener onClickListener) {
        for (int id : ids) {
            bindClick(id, onClickListener);
        }
    }

    /**
     * Any exception while reading the "KEY_CALL_FROM" extra is swallowed and leaves key null
     * before the comparison.
     */
    public boolean callFrom(String value) {
        String key = null;
        try {
            key = getIntent().getStringExtra("KEY_CALL_FROM");
        } catch (Exception e) {
        }
        return StringUtils.equalsWithoutNull(key, value);
    }

    /**
     * The default is value + 1 so a missing extra can never match. For value 5, a missing key
     * yields 6 and the method returns false. For Integer.MAX_VALUE the sum wraps to
     * Integer.MIN_VALUE, which still differs.
     */
    public boolean containsIntentValue(String key, int value) {
        Intent i = getIntent();
        return i != null && getIntent().getIntExtra(key, value + 1) == value;
    }

    public void doBack(View view) {
        onBackPressed();
    }

    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Returns null when no view has that id. The cast is unchecked, so a wrong class only fails
     * where the caller uses the result; clazz serves only to infer T. getView(Class, int) below
     * behaves the same way.
     */
    protected <T extends View> T findViewById(Class<T> clazz, int id) {
        View v = findViewById(id);
        return v == null ? null : (T) v;
    }

    protected View getView(int id) {
        return findViewById(id);
    }

    protected <T extends View> T getView(Class<T> clazz, int id) {
        View v = findViewById(id);
        return v == null ? null : (T) v;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs super first, then sets the locale before any subclass content is inflated, and reports
     * retention on every activity creation.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applySavedLanguage();
        try {
            getApplicationContext();
        } catch (Exception e) {
        }
        RetentionReporter.reportRetention();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void onLowMemory() {
        super.onLowMemory();
        // Asks the runtime for a garbage collection whenever the system reports low memory;
        // onPause below does the same each time the screen is left.
        System.gc();
    }

    protected void onPause() {
        super.onPause();
        Runtime.getRuntime().gc();
    }

    /**
     * Resolves this activity's manifest label to name the logged page. Any failure, such as the
     * component not being found, skips the event silently.
     */
    protected void onResume() {
        super.onResume();
        try {
            PackageManager packageManager = getPackageManager();
            ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(), 0);
            String label = activityInfo.loadLabel(packageManager).toString();
            String appName = getResources().getString(R.string.app_name);
            // Without an own label, the page is logged under its simple class name
            if (label == null || "".equals(label) || appName.equals(label)) {
                String name = activityInfo.name;
                // Keeps the text after the last dot, so "a.b.MainActivity" becomes "MainActivity".
                // With no dot, lastIndexOf gives -1, +1 gives 0, and the whole name is kept.
                name = name.substring(name.lastIndexOf(".") + 1);
                Analytics.logEvent(name);
                Logger.d("flurry", "FlurryAgent name: " + name);
            } else {
                Analytics.logEvent(label);
                Logger.d("flurry", "FlurryAgent label: " + label);
            }
        } catch (Exception e) {
        }
    }

    protected void onStart() {
        super.onStart();
        Analytics.onStartSession(this);
    }

    protected void onStop() {
        super.onStop();
        // Pairs with onStartSession in onStart, so each start and stop opens and ends one session.
        Analytics.onEndSession(this);
    }

    /**
     * Null-safe: an id with no view is ignored. setViewGone does the same, and the invisible and
     * visible pairs below mirror each other in the same way.
     */
    protected void setGone(int id) {
        View v = findViewById(id);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    protected void setInvisible(int id) {
        View v = findViewById(id);
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    protected void setPageTitle(int titleStringId) {
        try {
            // A layout without tv_title makes the lookup return null; the resulting exception is
            // caught, so any page can call this.
            findViewById(TextView.class, R.id.tv_title).setText(titleStringId);
        } catch (Exception e) {
        }
    }

    protected void setText(int viewId, int intValue) {
        TextView tv = findViewById(TextView.class, viewId);
        if (tv != null) {
            // intValue is treated as a string resource id and resolved through ResourceUtils
            // before being set.
            tv.setText(ResourceUtils.getString(intValue));
        }
    }

    protected void setViewGone(int resourceId) {
        View view = findViewById(resourceId);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    protected void setViewInvisible(int resourceId) {
        View view = findViewById(resourceId);
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    protected void setViewVisible(int resourceId) {
        View view = findViewById(resourceId);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void setVisible(int id) {
        View v = findViewById(id);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }
}
