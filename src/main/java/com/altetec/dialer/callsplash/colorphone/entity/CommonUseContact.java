/*
 * LiteOrm row pairing a contact name with a number; the number is the caller-assigned primary key,
 * so each number maps to one row.
 */
package com.altetec.dialer.callsplash.colorphone.entity;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("common_use_contact")
public class CommonUseContact {

    //联系人姓名
    @Column("contact_name")
    public String name;

    @PrimaryKey(AssignType.BY_MYSELF)
    @Column("contact_number")
    public String number;
}
