/*
 * Stores custom-theme records, each with a data string, a type and an index, through LiteOrm and
 * looks them up by the data string. CallFlashWindow uses getPersonIndex to pick a head image for a
 * file-based theme, and remove to drop a record whose file is missing.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import com.litesuits.orm.db.assit.WhereBuilder;
import com.altetec.dialer.callsplash.colorphone.entity.CustomThemeEntry;
import com.altetec.dialer.callsplash.colorphone.util.StringUtils;

import java.util.List;

public class PersonHeadManager {
    private static PersonHeadManager instance;

    private PersonHeadManager() {
    }

    public static PersonHeadManager getInstance() {
        synchronized (PersonHeadManager.class) {
            if (instance == null) {
                instance = new PersonHeadManager();
            }
        }
        return instance;
    }

    public List<CustomThemeEntry> getAll() {
        return DatabaseManager.getInstance().liteOrm().query(CustomThemeEntry.class);
    }

    public int getPersonIndex(String data) {
        // Scans the whole table; the first entry whose data matches wins, and -1 means none
        // matched.
        List<CustomThemeEntry> themeList = getAll();
        for (CustomThemeEntry theme : themeList) {
            if (StringUtils.equalsWithoutNull(theme.data, data)) {
                return theme.index;
            }
        }
        return -1;
    }

    public boolean isAlreadySetting(String data) {
        List<CustomThemeEntry> themeList = getAll();
        for (CustomThemeEntry theme : themeList) {
            if (StringUtils.equalsWithoutNull(theme.data, data)) {
                return true;
            }
        }
        return false;
    }

    public void remove(String data) {
        // Deletes every row whose custom_data equals data.
        DatabaseManager.getInstance().liteOrm().delete(new WhereBuilder(CustomThemeEntry.class).where("custom_data = ?", new String[]{data}));
    }

    public void save(String data, int type, int index) {
        // Adds a new row without checking for an existing one with the same data.
        CustomThemeEntry theme = new CustomThemeEntry();
        theme.data = data;
        theme.type = type;
        theme.index = index;
        DatabaseManager.getInstance().liteOrm().save(theme);
    }
}
