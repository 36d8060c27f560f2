// Small replacement for the LiteOrm library (com.litesuits.orm, not served on Maven Central), written from the tree's calls:
// an object store over Android SQLite that maps entity fields to columns by reflection.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One SQLite database holding entity tables. A table is named by the class's @Table, a column by a
 * field's @Column or else the field's name; the @PrimaryKey field is the key. Tables are created on
 * first use. All methods are synchronized, as the app calls them from the UI and from background threads.
 */
public class LiteOrm {

    private static LiteOrm singleInstance;

    private final SQLiteOpenHelper helper;
    private final Map<Class<?>, TableInfo> tables = new HashMap<>();
    private final Set<String> createdTables = new HashSet<>();

    private LiteOrm(Context context, String dbName) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        helper = new SQLiteOpenHelper(appContext, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized LiteOrm newSingleInstance(Context context, String dbName) {
        if (singleInstance == null) {
            singleInstance = new LiteOrm(context, dbName);
        }
        return singleInstance;
    }

    /** Inserts the entity, replacing any row with the same primary key. Returns the row id, or -1. */
    public synchronized long save(Object entity) {
        TableInfo table = table(entity.getClass());
        return db(table).insertWithOnConflict(table.name, null, table.toValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Deletes the row with the entity's primary key. */
    public synchronized int delete(Object entity) {
        TableInfo table = table(entity.getClass());
        return db(table).delete(table.name, table.primaryKey.column + " = ?", new String[]{table.keyOf(entity)});
    }

    /** Deletes the rows of all the given entities by primary key, in one transaction. */
    public synchronized <T> int delete(Collection<T> entities) {
        int count = 0;
        if (entities == null || entities.isEmpty()) return count;
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (T entity : entities) {
                count += delete((Object) entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    public synchronized int delete(WhereBuilder where) {
        TableInfo table = table(where.getTableClass());
        return db(table).delete(table.name, where.getWhere(), where.getWhereArgs());
    }

    public synchronized int deleteAll(Class<?> claxx) {
        TableInfo table = table(claxx);
        return db(table).delete(table.name, null, null);
    }

    /** All rows of the class's table, in primary-key order. */
    public synchronized <T> ArrayList<T> query(Class<T> claxx) {
        TableInfo table = table(claxx);
        Cursor cursor = db(table).query(table.name, null, null, null, null, null, table.primaryKey.column + " ASC");
        return read(table, claxx, cursor);
    }

    public synchronized <T> ArrayList<T> query(QueryBuilder<T> builder) {
        TableInfo table = table(builder.getQueryClass());
        Cursor cursor = db(table).query(builder.isDistinct(), table.name, null, null, null, null, null,
                builder.getOrderBy(), null);
        return read(table, builder.getQueryClass(), cursor);
    }

    /** The row whose primary key is id, or null. */
    public synchronized <T> T queryById(long id, Class<T> claxx) {
        TableInfo table = table(claxx);
        Cursor cursor = db(table).query(table.name, null, table.primaryKey.column + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        ArrayList<T> list = read(table, claxx, cursor);
        return list.isEmpty() ? null : list.get(0);
    }

    private TableInfo table(Class<?> claxx) {
        TableInfo table = tables.get(claxx);
        if (table == null) {
            table = new TableInfo(claxx);
            tables.put(claxx, table);
        }
        return table;
    }

    /** The writable database, with the table created if it is not there yet. */
    private SQLiteDatabase db(TableInfo table) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!createdTables.contains(table.name)) {
            db.execSQL(table.createSql());
            createdTables.add(table.name);
        }
        return db;
    }

    private <T> ArrayList<T> read(TableInfo table, Class<T> claxx, Cursor cursor) {
        ArrayList<T> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                list.add(claxx.cast(table.fromCursor(cursor)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static class ColumnInfo {
        final Field field;
        final String column;

        ColumnInfo(Field field, String column) {
            this.field = field;
            this.column = column;
        }

        String sqlType() {
            Class<?> type = field.getType();
            if (type == String.class) return "TEXT";
            if (type == int.class || type == long.class || type == boolean.class) return "INTEGER";
            // This stub maps only String, int, long and boolean fields. A field of any other type
            // throws here, the first time its class is used. LiteOrm also stores other field
            // types, such as double, float and Date.
            throw new IllegalArgumentException("Unsupported field type " + type + " of " + field);
        }
    }

    private static class TableInfo {
        final Class<?> claxx;
        final String name;
        final List<ColumnInfo> columns = new ArrayList<>();
        ColumnInfo primaryKey;

        TableInfo(Class<?> claxx) {
            this.claxx = claxx;
            Table tableAnnotation = claxx.getAnnotation(Table.class);
            name = tableAnnotation != null ? tableAnnotation.value() : claxx.getSimpleName();
            for (Field field : claxx.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic()) continue;
                field.setAccessible(true);
                Column column = field.getAnnotation(Column.class);
                ColumnInfo info = new ColumnInfo(field, column != null ? column.value() : field.getName());
                columns.add(info);
                // The AssignType given to @PrimaryKey is never read in this stub, so the key
                // column is created like any other column. The entity's own key value is always
                // written, even 0. LiteOrm instead lets the database assign an AUTO_INCREMENT key.
                if (field.getAnnotation(PrimaryKey.class) != null) primaryKey = info;
            }
            if (primaryKey == null) {
                throw new IllegalArgumentException("No @PrimaryKey field in " + claxx);
            }
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            for (int i = 0; i < columns.size(); i++) {
                ColumnInfo info = columns.get(i);
                if (i > 0) sql.append(", ");
                sql.append(info.column).append(' ').append(info.sqlType());
                if (info == primaryKey) sql.append(" PRIMARY KEY");
            }
            return sql.append(')').toString();
        }

        ContentValues toValues(Object entity) {
            ContentValues values = new ContentValues();
            try {
                for (ColumnInfo info : columns) {
                    Class<?> type = info.field.getType();
                    if (type == String.class) values.put(info.column, (String) info.field.get(entity));
                    else if (type == int.class) values.put(info.column, info.field.getInt(entity));
                    else if (type == long.class) values.put(info.column, info.field.getLong(entity));
                    else if (type == boolean.class) values.put(info.column, info.field.getBoolean(entity) ? 1 : 0);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return values;
        }

        String keyOf(Object entity) {
            try {
                return String.valueOf(primaryKey.field.get(entity));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        Object fromCursor(Cursor cursor) {
            try {
                Constructor<?> constructor = claxx.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object entity = constructor.newInstance();
                for (ColumnInfo info : columns) {
                    int index = cursor.getColumnIndex(info.column);
                    if (index < 0 || cursor.isNull(index)) continue;
                    Class<?> type = info.field.getType();
                    if (type == String.class) info.field.set(entity, cursor.getString(index));
                    else if (type == int.class) info.field.setInt(entity, cursor.getInt(index));
                    else if (type == long.class) info.field.setLong(entity, cursor.getLong(index));
                    else if (type == boolean.class) info.field.setBoolean(entity, cursor.getInt(index) != 0);
                }
                return entity;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
