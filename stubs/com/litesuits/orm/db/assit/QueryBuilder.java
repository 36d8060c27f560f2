// Small replacement for the LiteOrm library (com.litesuits.orm, not served on Maven Central), written from the tree's calls.
package com.litesuits.orm.db.assit;

/** Describes a SELECT over one entity table: optional DISTINCT and ORDER BY. */
public class QueryBuilder<T> {
    private final Class<T> queryClass;
    private boolean distinct;
    private final StringBuilder orderBy = new StringBuilder();

    public QueryBuilder(Class<T> queryClass) {
        this.queryClass = queryClass;
    }

    public QueryBuilder<T> appendOrderDescBy(String column) {
        if (orderBy.length() > 0) orderBy.append(", ");
        orderBy.append(column).append(" DESC");
        return this;
    }

    public QueryBuilder<T> distinct(boolean distinct) {
        this.distinct = distinct;
        return this;
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    public boolean isDistinct() {
        return distinct;
    }

    /** The ORDER BY clause without the keywords, or null when none was given. */
    public String getOrderBy() {
        return orderBy.length() > 0 ? orderBy.toString() : null;
    }
}
