/*
 * Receives the result of loading a theme list: the themes, or a failure.
 */
package com.fentedex.onlinethemes.callback;

import com.fentedex.onlinethemes.theme.OnlineTheme;

import java.util.List;

public interface ThemeSyncCallback {

    void onLoadThemes(List<OnlineTheme> themes);

    void onLoadThemesFail();
}
