/*
 * Holds one contact or call-log row: contact fields such as name, number, label and photo, call
 * fields such as type, time and duration, and flags for selection and marking in a list. Identity
 * rests only on normalizedNumber and sortKey, compared with StringUtils.equalsWithoutNull; every
 * other field is ignored by equals and hashCode.
 */
package com.altetec.dialer.callsplash.colorphone.contact.model;

import android.net.Uri;

import com.altetec.dialer.callsplash.colorphone.util.StringUtils;

import java.io.Serializable;

public class ContactCallLogItem implements Serializable {

    public String lookupKey;
    public String displayName;
    public String normalizedNumber;
    public String phoneLabel;
    public String address;
    public String email;
    public int sortOrder = 0;
    public Uri photoUri;
    public long contactId;

    public int type;
    public long callTime;
    public long duration;

    public boolean isSelected;
    public boolean isMarked;

    public boolean isInContactsDB;

    public String sortKey;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (this == obj) {
            return true;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else {
            ContactCallLogItem bean = (ContactCallLogItem) obj;
            // Only these two fields count, so two rows with the same number and sort key but
            // different names or call times are equal.
            return StringUtils.equalsWithoutNull(normalizedNumber, bean.normalizedNumber)
                    && StringUtils.equalsWithoutNull(sortKey, bean.sortKey);
        }
    }

    @Override
    public int hashCode() {
        int x = normalizedNumber == null ? 1 : normalizedNumber.hashCode();
        int y = sortKey == null ? 1 : sortKey.hashCode();
        // A null field counts as 1, so when both are null the product is 1 and the class's own
        // hash is returned instead; otherwise the product of the two string hashes is returned,
        // wrapping on int overflow.
        return (x * y) == 1 ? ContactCallLogItem.class.hashCode() : (x * y);
    }
}
