/*
 * Lazily opens a single LiteOrm database file and hands it out; liteOrm returns null until init
 * has run.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import com.litesuits.orm.LiteOrm;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;

public class DatabaseManager {
	private static DatabaseManager instance;
	private static LiteOrm database;

	private DatabaseManager() {
	}

	public static DatabaseManager getInstance() {
		synchronized (DatabaseManager.class) {
			if (instance == null) {
				instance = new DatabaseManager();
			}
		}
		return instance;
	}

	/**
	 * Repeated calls are harmless, because the static database field is only assigned while it is
	 * null.
	 */
	public void init() {
		if (database == null) {
			database = LiteOrm.newSingleInstance(ApplicationEx.getInstance(), "caller_id_data.db");
		}
	}

	public LiteOrm liteOrm() {
		return database;
	}
}
