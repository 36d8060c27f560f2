/*
 * LiteOrm row in fake_call_task keyed by a caller-assigned taskId stored in column id; fields
 * without @Column take their column names from the library's default mapping.
 */
package com.altetec.dialer.callsplash.colorphone.entity;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("fake_call_task")
public class FakeCallTask {

    @PrimaryKey(AssignType.BY_MYSELF)
    @Column(value = "id")
    public long taskId;

    public String title;
    public String subtitle;
    public String avatarPath;
    public int callType;
    @Column(value = "create_time")
    public long createTime;
    public int duration;
}
