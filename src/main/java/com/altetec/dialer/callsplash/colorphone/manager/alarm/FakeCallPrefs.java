/*
 * Persists the chosen fake caller through PreferenceHelper under four fixed keys: preset photo
 * index, custom photo URI string, name and number. Each save writes one key on its own, so callers
 * such as FakeCallCatalog.selectFakeCall set several keys in sequence. When nothing was saved, the
 * getters fall back to 0 for the index and an empty string for the others.
 */
package com.altetec.dialer.callsplash.colorphone.manager.alarm;

import com.altetec.dialer.callsplash.colorphone.manager.PreferenceHelper;

public class FakeCallPrefs {

    private static final String KEY_CURRENT_SUGGEST_PHOTO_INDEX = "FAKE_CALL_CURRENT_PHOTO_INDEX";
    private static final String KEY_CURRENT_PHOTO_URI_STR = "FAKE_CALL_CURRENT_PHOTO_URI_STR";
    private static final String KEY_CURRENT_NAME = "FAKE_CALL_CURRENT_NAME";
    private static final String KEY_CURRENT_NUMBER = "FAKE_CALL_CURRENT_NUMBER";

    private static FakeCallPrefs instance;

    public static FakeCallPrefs getInstance() {
        synchronized (FakeCallPrefs.class) {
            if (instance == null) instance = new FakeCallPrefs();
            return instance;
        }
    }

    private FakeCallPrefs() {

    }

    public void saveCurrentSuggestPhotoIndex(int index) {
        PreferenceHelper.setInt(KEY_CURRENT_SUGGEST_PHOTO_INDEX, index);
    }

    public void saveCurrentPhotoUriString(String uriStr) {
        PreferenceHelper.setString(KEY_CURRENT_PHOTO_URI_STR, uriStr);
    }

    public void saveCurrentName(String name) {
        PreferenceHelper.setString(KEY_CURRENT_NAME, name);
    }

    public void saveCurrentNumber(String number) {
        PreferenceHelper.setString(KEY_CURRENT_NUMBER, number);
    }

    public int getCurrentSuggestPhotoIndex() {
        // The default 0 matches none of the catalog's preset keys 2 to 5, so an unsaved index
        // resolves to no photo there.
        return PreferenceHelper.getInt(KEY_CURRENT_SUGGEST_PHOTO_INDEX, 0);
    }

    public String getCurrentPhotoUriString() {
        return PreferenceHelper.getString(KEY_CURRENT_PHOTO_URI_STR, "");
    }

    public String getCurrentName() {
        return PreferenceHelper.getString(KEY_CURRENT_NAME, "");
    }

    public String getCurrentNumber() {
        return PreferenceHelper.getString(KEY_CURRENT_NUMBER, "");
    }
}
