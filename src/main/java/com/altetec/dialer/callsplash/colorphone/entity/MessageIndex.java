/*
 * LiteOrm row in message_index holding a number, a read flag and a timestamp; indexId is assigned
 * by the caller rather than generated, so callers must choose unique values.
 */
package com.altetec.dialer.callsplash.colorphone.entity;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("message_index")
public class MessageIndex {
    @Column(value = "index_id")
    @PrimaryKey(AssignType.BY_MYSELF)
    public int indexId;

    @Column(value = "number")
    public String number;


    @Column(value = "isread")
    public boolean read;

    @Column(value = "timestamp")
    public long timestamp;
}
