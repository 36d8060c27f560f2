package com.altetec.dialer.callsplash.colorphone.contact.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.Serializable;

public class ContactInfo implements Serializable {

    public long contactId;
    public String name;
    public String number;
    public boolean isVip;
    public Bitmap avatar;
    public String shortName;
    public String pinyin;
    public String groupKey;
    public String sortLetter;
    public String photoId;
    public boolean hasPhoto;

    /**
     * Contacts are equal when their names match after removing spaces, e.g. "Ann Lee" and
     * "AnnLee"; two nameless contacts are equal. Id, number and avatar are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ContactInfo)) {
            return false;
        }
        ContactInfo otherContact = (ContactInfo) o;
        return TextUtils.equals(this.name == null ? null : this.name.replace(" ", ""),
                otherContact.name == null ? null : otherContact.name.replace(" ", ""));
    }

    @Override
    public int hashCode() {
        return this.name == null ? 0 : this.name.replace(" ", "").hashCode();
    }
}
