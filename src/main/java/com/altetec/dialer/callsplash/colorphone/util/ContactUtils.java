package com.altetec.dialer.callsplash.colorphone.util;

import android.text.TextUtils;

import com.altetec.dialer.callsplash.colorphone.R;

/**
 * Fixed tables of the sample contacts (name and photo) shown on theme previews and the call
 * screen, and of the built-in theme ids: 0-4 LED patterns (0 streamer, 1 bloom, 3 neon,
 * 4 festival), 5 heart, 6 flower (rose), 7 kiss, 5001 grim reaper (companion app).
 */
public class ContactUtils {

    /** Sample contact names; index i goes with HEADER_RES_IDS[i]. */
    public static final int[] CONTACT_NAME_IDS = {
            R.string.contact_name_1, R.string.contact_name_2, R.string.contact_name_3,
            R.string.contact_name_4, R.string.contact_name_5, R.string.contact_name_6};

    /** Sample contact photos; index i goes with CONTACT_NAME_IDS[i]. */
    public static final int[] HEADER_RES_IDS = {
            R.drawable.ico_head_1, R.drawable.ico_head_2, R.drawable.ico_head_3,
            R.drawable.ico_head_4, R.drawable.ico_head_5, R.drawable.ico_head_6};

    /** Caller names given in turn to the built-in themes. */
    public static final int[] titleKeys = {
            R.string.local_theme_title_1, R.string.local_theme_title_2, R.string.local_theme_title_3};

    public static boolean isHeartType(int theme) {
        // The floating-picture themes. getAnimViewId maps them to heart, flower and kiss.
        return theme == 5 || theme == 6 || theme == 7;
    }

    public static boolean isLedType(int theme) {
        // The range 0..4 includes 2, which getLocalThemeId reports only by its number.
        return theme >= 0 && theme <= 4;
    }

    public static boolean isReaperType(int theme) {
        return theme == 5001;
    }

    /**
     * The drawable the floating-picture themes replicate (as CallThemeSelectActivity picks it).
     */
    public static int getAnimViewId(int theme) {
        switch (theme) {
            case 6:
                return R.drawable.ic_anim_flower;
            case 7:
                return R.drawable.ic_anim_kiss;
            default:
                // Every id other than 6 and 7 gets the heart, including ids that are not
                // floating-picture themes.
                return R.drawable.ic_anim_heart;
        }
    }

    /**
     * The contact photo of a built-in theme. Heart, rose and kiss use the photos the new-user
     * guide shows for them; the original mapping of the other themes is not known, so they take
     * the remaining photos in turn by theme id.
     */
    public static int getHeadId(int themeId) {
        switch (themeId) {
            case 5:
                return HEADER_RES_IDS[0];
            case 6:
                return HEADER_RES_IDS[1];
            case 7:
                return HEADER_RES_IDS[2];
            default:
                // Other ids use photos 3 to 5, e.g. theme 0 gives index 3, 4 gives 4, and 5001
                // gives 5001 % 3 = 0, so index 3. Math.abs keeps negative ids in range: -1 % 3 =
                // -1, so index 4.
                return HEADER_RES_IDS[3 + Math.abs(themeId % 3)];
        }
    }

    /**
     * The contact photo of a downloaded theme, chosen by its file name so the same theme always
     * gets the same photo; -1 when there is no source.
     */
    public static int getOnlineHeadId(String source) {
        if (TextUtils.isEmpty(source)) {
            return -1;
        }
        // With no '/' in the source, lastIndexOf gives -1 and the whole source is used. So the
        // same file name gets the same photo in any folder.
        String name = source.substring(source.lastIndexOf('/') + 1);
        // Math.abs after % keeps the index in 0..5 even for a negative hash code, e.g. -7 % 6 = -1
        // gives index 1.
        return HEADER_RES_IDS[Math.abs(name.hashCode() % HEADER_RES_IDS.length)];
    }

    /**
     * The photo of sample contact index (cycling through the table); -1 for a negative index.
     */
    public static int getHeaderResId(int index) {
        if (index < 0) {
            return -1;
        }
        // e.g. index 7 gives 7 % 6 = 1, the second photo.
        return HEADER_RES_IDS[index % HEADER_RES_IDS.length];
    }

    /**
     * The name of sample contact index (cycling through the table); a negative index gives the
     * first name.
     */
    public static String getName(int index) {
        // Clamping to 0 first keeps a negative index from giving a negative remainder.
        return ResourceUtils.getString(CONTACT_NAME_IDS[Math.max(index, 0) % CONTACT_NAME_IDS.length]);
    }

    /**
     * The stats key of a built-in theme.
     */
    public static String getLocalThemeId(int subType) {
        switch (subType) {
            case 0:
                return "streamer";
            case 1:
                return "bloom";
            case 3:
                return "neon";
            case 4:
                return "festival";
            case 5:
                return "love";
            case 6:
                return "flower";
            case 7:
                return "kiss";
            case 5001:
                return "reaper";
            default:
                // Unknown ids, including 2, are reported as their number as text.
                return String.valueOf(subType);
        }
    }
}
