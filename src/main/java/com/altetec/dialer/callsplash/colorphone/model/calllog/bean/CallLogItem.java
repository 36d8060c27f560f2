package com.altetec.dialer.callsplash.colorphone.model.calllog.bean;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * One row of the system call log. Serializable so a list of them can be passed between screens;
 * the cached photo Uri is not carried along.
 */
public class CallLogItem implements Serializable {

    public long id;
    public String photoId;
    public String name;
    public boolean hasName;
    public String number;
    public String localizedNumber;
    public String typeName;
    public long date;
    /**
     * Day of the call as text, e.g. from DateHelper.getYmdForTime.
     */
    public String ymd;
    public String timeText;
    public int type;
    public long duration;

    public transient Uri photoUri;
    public boolean nameLookupFailed;
    public boolean photoLookupFailed;

    /**
     * Two rows are equal when they have the same number, on the same day, with the same call type,
     * so the call log list shows them as one row with a count.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CallLogItem other = (CallLogItem) o;
        return type == other.type
                && TextUtils.equals(localizedNumber, other.localizedNumber)
                && TextUtils.equals(ymd, other.ymd);
    }

    @Override
    public int hashCode() {
        int result = localizedNumber == null ? 0 : localizedNumber.hashCode();
        result = 31 * result + (ymd == null ? 0 : ymd.hashCode());
        return 31 * result + type;
    }
}
