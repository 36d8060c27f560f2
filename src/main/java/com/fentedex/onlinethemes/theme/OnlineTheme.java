/*
 * A theme record that Gson fills from the server's "data" array and stores in SharedPreferences,
 * matching JSON keys to field names. Two themes are equal when their ids are equal, which is what
 * list merging and duplicate checks rely on. The download state is worked out once, on first use,
 * from the theme file's presence.
 */
package com.fentedex.onlinethemes.theme;

import android.content.Context;
import android.text.TextUtils;

import com.fentedex.onlinethemes.api.ThemeFileApi;

import java.io.Serializable;

public class OnlineTheme implements Serializable{


    public static final int DOWNLOADED = 101;
    public static final int UNDOWNLOADED = 102;
    public static final int DOWNLOADED_FAILED = 103;

    public String img_v;

    public String img_h;

    public String url;

    public String id;

    public String intro;

    public String name;

    public String logo;

    public String comment;

    public String title;

    public String logo_pressed;

    public int download;

    public int collection;

    public String score;

    /**
     * -1 means the state has not been computed yet. Gson also writes private fields, so a stored
     * theme keeps any state it had when it was saved.
     */
    private int state = -1;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof OnlineTheme) {
            OnlineTheme theme = (OnlineTheme) obj;
            // Equality depends only on id; hashCode follows it.
            return TextUtils.equals(theme.id, id);
        }
        // Any object that is not an OnlineTheme falls back to identity comparison, so the result
        // is false.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public int getOnlineThemeState(Context context){
        if(state == -1){
            // The file check runs only once; after that, the cached value is returned until
            // setOnlineThemeState replaces it.
            state = ThemeFileApi.themeFileExists(context, url)?DOWNLOADED:UNDOWNLOADED;
        }
        return state;
    }

    public void setOnlineThemeState(int state){
        this.state = state;

    }

    /**
     * These values are the keys of the loading map and the suffix of each tag's preferences file
     * name.
     */
    public static class ThemeTag{
        public static final int HOT = 2;
        public static final int NEW = 1;
        public static final int RECOMMEND = 3;
    }
}
