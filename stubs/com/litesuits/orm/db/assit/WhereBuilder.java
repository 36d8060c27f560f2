// Small replacement for the LiteOrm library (com.litesuits.orm, not served on Maven Central), written from the tree's calls.
package com.litesuits.orm.db.assit;

/** A WHERE clause with ? placeholders and its values, over one entity table. */
public class WhereBuilder {
    private final Class<?> tableClass;
    private String where;
    private Object[] whereArgs;

    public WhereBuilder(Class<?> tableClass) {
        this.tableClass = tableClass;
    }

    public WhereBuilder where(String where, Object... whereArgs) {
        this.where = where;
        this.whereArgs = whereArgs;
        return this;
    }

    public Class<?> getTableClass() {
        return tableClass;
    }

    public String getWhere() {
        return where;
    }

    /** The values bound to the placeholders, as strings. */
    public String[] getWhereArgs() {
        if (whereArgs == null) return null;
        String[] args = new String[whereArgs.length];
        for (int i = 0; i < whereArgs.length; i++) {
            args[i] = whereArgs[i] == null ? null : String.valueOf(whereArgs[i]);
        }
        return args;
    }
}
