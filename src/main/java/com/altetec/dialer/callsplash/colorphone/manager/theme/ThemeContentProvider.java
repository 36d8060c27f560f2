/*
 * Exposes the theme_settings table of the database opened by ThemeDbHelper as a content provider.
 * Every operation except insert matches the URI against the theme path first and throws
 * IllegalArgumentException for anything else. Each successful write notifies observers on the
 * affected URI, so ContentObservers can re-read changed settings.
 */
package com.altetec.dialer.callsplash.colorphone.manager.theme;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.altetec.dialer.callsplash.colorphone.manager.ThemeDbHelper;

import java.util.HashMap;

public class ThemeContentProvider extends ContentProvider {
    private static HashMap<String, String> projectionMap;
    public static final Uri contentUri = Uri
            .parse("content://com.altetec.dialer.callsplash.colorphone.theme_content_provider/theme");
    private SQLiteDatabase database;
    static final String PROVIDER_NAME = "com.altetec.dialer.callsplash.colorphone.theme_content_provider";

    static final int THEME = 1;

    /**
     * The bare theme path and theme/<anything> map to the same code, so a row URI returned by
     * insert acts like the whole table; no method reads its last segment as a filter.
     */
    static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, "theme", THEME);
        uriMatcher.addURI(PROVIDER_NAME, "theme/*", THEME);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int count = 0;
        switch (uriMatcher.match(uri)) {
            case THEME:
                count = database.delete("theme_settings", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers are notified on the request URI even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case THEME:
                return "vnd.android.cursor.dir/theme";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.i("content", "insert : " + values.toString());
        // SQLite insert returns -1 on failure, so only a positive row id builds a theme/<id> URI
        // and notifies on it; otherwise SQLException is thrown.
        long rowID = database.insert("theme_settings", "", values);
        if (rowID > 0) {
            Uri rowUri = ContentUris.withAppendedId(contentUri, rowID);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }
        throw new SQLException("Failed to add a record into " + uri);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        ThemeDbHelper dbHelper = new ThemeDbHelper(context);
        database = dbHelper.getWritableDatabase();
        return (database == null) ? false : true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("theme_settings");
        qb.setStrict(true);

        switch (uriMatcher.match(uri)) {
            case THEME:

                qb.setProjectionMap(projectionMap);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Without a sort order, rows come back ordered by the SETTING column.
        if (sortOrder == null || sortOrder.isEmpty()) {
            sortOrder = "SETTING";
        }

        Cursor c = qb.query(database, projection, selection, selectionArgs,
                null, null, sortOrder);

        // Ties the cursor to the query URI so the notifyChange calls in the write methods reach
        // it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.i("content", "update : " + values.toString());
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case THEME:
                // count is the number of rows changed; notifyChange fires even when it is 0.
                count = database.update("theme_settings", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
