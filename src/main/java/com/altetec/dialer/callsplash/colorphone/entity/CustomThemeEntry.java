/*
 * LiteOrm row in custom_theme holding a data string, a type and an index; the data string is the
 * caller-assigned primary key, so equal strings share one row.
 */
package com.altetec.dialer.callsplash.colorphone.entity;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("custom_theme")
public class CustomThemeEntry {

    @PrimaryKey(AssignType.BY_MYSELF)
    @Column("custom_data")
    public String data;

    @Column("custom_type")
    public int type;

    @Column("custom_index")
    public int index;
}
