/*
 * Works out the app's display language from the saved setting and writes it into a Context's
 * resource configuration. getLanguage falls back to the system locale's language, and getLocale
 * wraps the result in a Locale. refreshLanguage and updateLocaleIfNeed both end in applyLocale,
 * which changes the Resources configuration in place.
 */
package com.altetec.dialer.callsplash.colorphone.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;

import java.util.Locale;

/**
 * The app language chosen in settings: stored as "string_language" in "local_preference_file"
 * (read there by BaseActivity and SettingActivity); "DEFAULT" or none follows the system.
 */
public class LocaleUtils {

    private static LocaleUtils instance;

    /**
     * Lazily created singleton; synchronized so that concurrent first calls still build one
     * instance. The instance itself holds no state.
     */
    public static synchronized LocaleUtils get() {
        if (instance == null) {
            instance = new LocaleUtils();
        }
        return instance;
    }

    public String getLanguage() {
        String language = PreferenceHelper.getString("string_language", "DEFAULT");
        // An empty saved value falls back too, e.g. "" on an English system gives "en".
        if (TextUtils.isEmpty(language) || language.equals("DEFAULT")) {
            return Locale.getDefault().getLanguage();
        }
        return language;
    }

    public Locale getLocale() {
        // Only a language code is kept, so the Locale has no country part.
        return new Locale(getLanguage());
    }

    public void saveLanguage(String shortName) {
        PreferenceHelper.setString("string_language", shortName);
    }

    /**
     * Applies the saved language to the application's resources.
     */
    public void refreshLanguage() {
        applyLocale(ApplicationEx.getInstance(), getLocale());
    }

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    public static void updateLocaleIfNeed(Context context) {
        Locale locale = get().getLocale();
        // Compares language codes only, so a differing country alone does not trigger an update,
        // and a matching language skips updateConfiguration.
        if (!locale.getLanguage().equals(getLocale(context).getLanguage())) {
            applyLocale(context, locale);
        }
    }

    private static void applyLocale(Context context, Locale locale) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // Changes the Configuration object held by these Resources, then commits it so later
        // resource lookups in this Context use the new language.
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
