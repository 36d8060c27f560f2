// Small replacement for the LiteOrm library (com.litesuits.orm, not served on Maven Central), written from the tree's calls.
package com.litesuits.orm.db.enums;

/** Who assigns a primary key: the caller (BY_MYSELF) or the database (AUTO_INCREMENT). */
public enum AssignType {
    BY_MYSELF,
    AUTO_INCREMENT
}
