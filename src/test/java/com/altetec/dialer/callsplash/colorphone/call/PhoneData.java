/*
 * Serves the contacts and call-log authorities to app code under Robolectric, from an in-memory
 * SQLite database per provider instance, so screens reading through ContentResolver see the rows a
 * test adds. install() closes the databases of earlier instances and registers one new instance
 * per authority. Each instance creates both tables, but table() gives it only the one its
 * authority maps to. addContact and addCall insert through the application's resolver, so they
 * only reach this test's tables after install(). Reads on the contacts side require READ_CONTACTS,
 * and phone_lookup URIs become a number match that ignores spaces and dashes.
 */
package com.altetec.dialer.callsplash.colorphone.call;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the system contacts and call-log providers (Robolectric has neither): one
 * in-memory table each, with the columns the app reads; contacts are read only with READ_CONTACTS. Phone rows answer data/phones and
 * phone_lookup/NUMBER; call rows answer calls.
 */
public class PhoneData extends ContentProvider {
    /**
     * Every database an onCreate made, held statically so the next install() can close them; it
     * lives as long as the class loader, across tests.
     */
    private static final List<SQLiteDatabase> OPEN = new ArrayList<>();
    private SQLiteDatabase db;

    /** Registers fresh, empty providers for this test (closing the last test's tables). */
    public static void install() {
        for (SQLiteDatabase old : OPEN) {
            old.close();
        }
        OPEN.clear();
        // The same class under two authorities gives two separate instances, each with its own
        // database.
        Robolectric.setupContentProvider(PhoneData.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneData.class, CallLog.AUTHORITY);
    }

    public static void addContact(String name, String number, String photoUri) {
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        v.put("data1", number);
        v.put("photo_uri", photoUri);
        v.put("photo_thumb_uri", photoUri);
        // The sort key copies the name, so a contact added with a null or empty name gets the same
        // null or empty sort key.
        v.put("sort_key", name);
        // Inserts skip the permission check in query, so a test can add contacts even after
        // READ_CONTACTS is denied.
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
    }

    public static void addCall(String number, long date, int type, long duration) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("date", date);
        v.put("type", type);
        v.put("duration", duration);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    @Override
    public boolean onCreate() {
        // With a null path the database lives in memory and is gone once closed.
        db = SQLiteDatabase.create(null);
        OPEN.add(db);
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT,"
                + " data1 TEXT, photo_uri TEXT, photo_thumb_uri TEXT, photo_id TEXT, lookup TEXT, sort_key TEXT)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER,"
                + " type INTEGER, name TEXT, photo_id TEXT, numbertype INTEGER, numberlabel TEXT,"
                + " lookup_uri TEXT, countryiso TEXT, new INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        // Any authority other than the call log's maps to phones, including the phone_lookup path
        // under the contacts authority.
        return CallLog.AUTHORITY.equals(uri.getAuthority()) ? "calls" : "phones";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // enforceCallingOrSelfPermission throws SecurityException when READ_CONTACTS is not held;
        // call-log reads are not checked.
        if ("phones".equals(table(uri))) {
            // as the system's contacts provider does
            getContext().enforceCallingOrSelfPermission(Manifest.permission.READ_CONTACTS, null);
        }
        // The caller's selection and args are replaced. For .../phone_lookup/555-0202 the argument
        // becomes "5550202", and a stored "555-0202" strips to the same value, so it matches.
        if ("phone_lookup".equals(uri.getPathSegments().get(0))) {
            selection = "REPLACE(REPLACE(data1,' ',''),'-','') = ?";
            args = new String[]{uri.getLastPathSegment().replaceAll("[ -]", "")};
        }
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        if ("phones".equals(table(uri))) {
            // Each phone row becomes its own contact: row 3 gets contact_id 3 and lookup "l3".
            db.execSQL("UPDATE phones SET contact_id = _id, lookup = 'l' || _id WHERE _id = " + id);
        }
        // The returned URI ends in the new row id, as the system providers' inserts do.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
