/*
 * Maps fake-call presets, keyed 2 to 5, to a name string resource and a photo drawable resource.
 * Selecting a preset writes its index and resolved name into FakeCallPrefs and clears the stored
 * photo URI and number, so the preset replaces any custom caller.
 */
package com.altetec.dialer.callsplash.colorphone.manager.alarm;

import android.util.SparseArray;

import com.altetec.dialer.callsplash.colorphone.R;
import com.altetec.dialer.callsplash.colorphone.util.ResourceUtils;

public class FakeCallCatalog {
    private static FakeCallCatalog instance;

    SparseArray<Integer> nameResIds = new SparseArray<Integer>() {{
        put(2, R.string.fake_call_name_mom);
        put(3, R.string.fake_call_name_private_number);
        put(4, R.string.fake_call_name_my_heroine);
        put(5, R.string.fake_call_name_my_hero);
    }};

    SparseArray<Integer> photoResIds = new SparseArray<Integer>(){{
        put(2, R.drawable.ico_fake_call_default_photo);
        put(3, R.drawable.ic_photo_triumph);
        put(4, R.drawable.ic_photo_wonder_women);
        put(5, R.drawable.ic_photo_spiderman);
    }};

    public static FakeCallCatalog getInstance() {
        synchronized (FakeCallCatalog.class) {
            if (instance == null) instance = new FakeCallCatalog();
            return instance;
        }
    }

    private FakeCallCatalog() {

    }

    /**
     * Returns -1 for any index outside 2 to 5, such as 0 or 6, instead of a resource id.
     */
    public int getSuggestPhotoResId(int index) {
        return photoResIds.get(index, -1);
    }

    public void selectFakeCall(int index) {
        int nameResId = nameResIds.get(index, -1);
        // An unknown index leaves every stored preference untouched.
        if (nameResId == -1) return;

        FakeCallPrefs.getInstance().saveCurrentSuggestPhotoIndex(index);
        FakeCallPrefs.getInstance().saveCurrentPhotoUriString("");
        FakeCallPrefs.getInstance().saveCurrentName(ResourceUtils.getString(nameResId));
        FakeCallPrefs.getInstance().saveCurrentNumber("");
    }
}
