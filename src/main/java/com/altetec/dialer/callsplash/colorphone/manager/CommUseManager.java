/*
 * Keeps a table of commonly used contacts (number and name) through LiteOrm and prunes it when the
 * phone's contacts change. When the single instance is created it registers on the default
 * EventBus. It receives ContactsChangedEvent on the main thread and deletes every saved number
 * that ContactManager no longer reports as a contact, and it unregisters when the app closes.
 */
package com.altetec.dialer.callsplash.colorphone.manager;

import com.litesuits.orm.db.assit.WhereBuilder;
import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.contact.model.ContactsChangedEvent;
import com.altetec.dialer.callsplash.colorphone.entity.CommonUseContact;
import com.altetec.dialer.callsplash.colorphone.manager.call.ContactManager;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CommUseManager implements ApplicationEx.AppCloseListener {
    private static CommUseManager instance;
    /**
     * Keeps the prune from running again while one is already in progress; it is only touched on
     * the main thread.
     */
    private boolean isSyncing;

    private CommUseManager() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void removeStaleEntries() {
        List<CommonUseContact> savedContacts = getAll();
        for (CommonUseContact contact : savedContacts) {
            String number = contact.number;
            if (!ContactManager.getInstance().isContact(number)) {
                remove(number);
            }
        }
    }

    public static CommUseManager getInstance() {
        synchronized (CommUseManager.class) {
            if (instance == null) {
                instance = new CommUseManager();
            }
        }
        return instance;
    }

    public List<CommonUseContact> getAll() {
        return DatabaseManager.getInstance().liteOrm().query(CommonUseContact.class);
    }

    public boolean isCommUse(String number) {
        // Loads every row and compares numbers exactly, so the same number written differently,
        // for example with spaces, counts as a different number.
        List<CommonUseContact> savedContacts = getAll();
        for (CommonUseContact contact : savedContacts) {
            if (contact.number.equals(number)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAppClose() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(ContactsChangedEvent event) {
        if (!this.isSyncing) {
            this.isSyncing = true;
            removeStaleEntries();
            this.isSyncing = false;
        }
    }

    public void remove(String phoneNumber) {
        // Deletes every row whose contact_number equals phoneNumber.
        DatabaseManager.getInstance().liteOrm().delete(new WhereBuilder(CommonUseContact.class).where("contact_number = ?", new String[]{phoneNumber}));
    }

    public void save(String number, String name) {
        // Builds and saves a new row without checking whether the number is already stored.
        CommonUseContact contact = new CommonUseContact();
        contact.name = name;
        contact.number = number;
        DatabaseManager.getInstance().liteOrm().save(contact);
    }
}
