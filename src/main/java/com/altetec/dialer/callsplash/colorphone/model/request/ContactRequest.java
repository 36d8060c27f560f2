/*
 * Bundles a call log item with from-cache and pinned flags, all package-private and assigned in
 * the constructor.
 */
package com.altetec.dialer.callsplash.colorphone.model.request;

import com.altetec.dialer.callsplash.colorphone.model.calllog.bean.CallLogItem;

public class ContactRequest {

    CallLogItem contact;
    boolean fromCache;
    boolean pinned;

    public ContactRequest(CallLogItem contact, boolean fromCache, boolean pinned) {
        this.contact = contact;
        this.fromCache = fromCache;
        this.pinned = pinned;
    }

}
