/*
 * Manages the custom theme folder, which is the app's external Movies files directory, and creates
 * it when the first instance is built. It reports the path of the last-listed file in that folder.
 * It also turns each file into an ItemInfo marked current when its path equals the saved setting.
 * For .mp4 files it reads the duration with one reused MediaPlayer.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import android.media.MediaPlayer;
import android.os.Environment;

import com.altetec.dialer.callsplash.colorphone.bean.ItemInfo;
import com.altetec.dialer.callsplash.colorphone.log.Logger;
import com.altetec.dialer.callsplash.colorphone.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ThemeFileManager {

	private static ThemeFileManager instance;

	private ThemeFileManager() {

		ensureCustomThemeFolder();
	}

	private void ensureCustomThemeFolder() {
		File file = new File(customThemeFolderPath());
		if (!file.exists()) {
			file.mkdir();
		}
	}

	public static ThemeFileManager getInstance() {
		if (null == instance) {
			synchronized (ThemeFileManager.class) {
				instance = new ThemeFileManager();
			}
		}
		return instance;
	}

	/**
	 * Takes the last entry of listFiles, whose order File does not guarantee. It returns "" when
	 * the folder is empty, and also when listing fails, after the exception is logged.
	 */
	public String getNearestCustomFolderPath() {
		String path = "";
		try {
			File customThemeFolder = new File(customThemeFolderPath());
			File[] tmpFile = customThemeFolder.listFiles();
			if (tmpFile.length > 0 && null != tmpFile) {
				path = tmpFile[(tmpFile.length - 1)].getPath();
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		return path;
	}

	/**
	 * get item info list from folder path.
	 */
	public List<ItemInfo> getThemePathData() {

		String currentSetting = PreferenceHelper.getString(
				"CUSTOM_THEME_CURRENT_SETTING_PATH", null);

		// Builds one item per file. An item is current when its path equals the saved current
		// setting.
		List<ItemInfo> list = new ArrayList<ItemInfo>();
		File customThemeFolder = new File(customThemeFolderPath());
		File[] tmpFile = customThemeFolder.listFiles();

		// One player serves every video: reset clears it before each file, and it is released once
		// after the loop.
		MediaPlayer mp = new MediaPlayer();
		for (File file : tmpFile) {
			ItemInfo item = new ItemInfo();
			item.path = file.getPath();
			if (item.path.equals(currentSetting)) {
				item.isCurrent = true;
			} else {
				item.isCurrent = false;
			}
			// Only a lower-case ".mp4" suffix counts as video; other files keep isVideo unset and
			// get no duration.
			if (file.getPath().endsWith(".mp4")) {
				item.isVideo = true;
				try {
					mp.reset();
					mp.setDataSource(file.getPath());
					mp.prepare();
				} catch (IOException e) {
					Logger.error(e);
				}

				try {
					// Milliseconds become whole seconds by integer division, so 12,345 ms gives
					// 12. If prepare failed, any exception here is logged and durationSeconds
					// keeps its prior value.
					item.durationSeconds = mp.getDuration() / 1000L;
				} catch (Exception e) {
					Logger.error(e);
				}
			}
			item.markedForDelete = false;
			list.add(item);
		}
		mp.release();
		return list;
	}

	/**
	 * The same path feeds folder creation, listing and getNearestCustomFolderPath.
	 */
	public String customThemeFolderPath() {
		return FileUtils.getExternalFilesDirectoryPath(Environment.DIRECTORY_MOVIES);
	}
}
