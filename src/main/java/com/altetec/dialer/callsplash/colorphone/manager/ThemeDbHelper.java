/*
 * Creates a SQLite database holding a single two-column theme_settings table. The KEY_ constants
 * hold full column definitions rather than bare column names. On a version change the table is
 * dropped and rebuilt, discarding its rows.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ThemeDbHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "theme_db";
	public static final String THEME_SETTING_TABLE = "theme_settings";
	public static final String KEY_THEME_SETTING = "SETTING TEXT PRIMARY KEY";
	public static final String KEY_THEME_VALUE = "VALUE INTEGER";
	public static final int DATABASE_VERSION = 1;

	public ThemeDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The statement built here is: CREATE TABLE theme_settings (SETTING TEXT PRIMARY KEY,
		// VALUE INTEGER);
		String CREATE_THEME_SETTING_TABLE = " CREATE TABLE " + THEME_SETTING_TABLE + " ("
				+ KEY_THEME_SETTING + ", "
				+ KEY_THEME_VALUE + ");";

		db.execSQL(CREATE_THEME_SETTING_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any stored settings are lost here; the table is rebuilt empty by onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + THEME_SETTING_TABLE);
		onCreate(db);
	}
}
