/*
 * Process-wide singleton that turns changes in the system contacts into ContactsChangedEvent posts
 * on the EventBus, and loads a contact's photo as a Bitmap. registerContentObserver and
 * unregisterContentObserver share the contactObserver field. A non-null value means an observer is
 * registered, so a repeated register adds nothing and unregister does nothing when none is set.
 */
package com.altetec.dialer.callsplash.colorphone.manager.call;

import android.content.ContentUris;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.contact.model.ContactsChangedEvent;
import com.altetec.dialer.callsplash.colorphone.log.Logger;

import de.greenrobot.event.EventBus;

import java.io.InputStream;

/**
 * Watches the system contacts and posts ContactsChangedEvent on every change; also reads contact
 * photos.
 */
public class ContactWatcher {

    private static ContactWatcher instance;
    private ContentObserver contactObserver;

    private ContactWatcher() {
    }

    /**
     * Lazily creates the one instance while holding the class lock.
     */
    public static ContactWatcher getInstance() {
        synchronized (ContactWatcher.class) {
            if (instance == null) {
                instance = new ContactWatcher();
            }
        }
        return instance;
    }

    public void registerContentObserver() {
        if (contactObserver != null) {
            return;
        }
        // The observer's Handler runs on the main looper, so onChange, and with it the event post,
        // runs on the main thread.
        contactObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                EventBus.getDefault().post(new ContactsChangedEvent());
            }
        };
        try {
            // With notifyForDescendants set to true, changes to URIs below CONTENT_URI are
            // reported too.
            ApplicationEx.getInstance().getContentResolver().registerContentObserver(
                    ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
        } catch (Exception e) {
            Logger.error(e);
            // Clearing the field on failure lets a later call try to register again.
            contactObserver = null;
        }
    }

    public void unregisterContentObserver() {
        if (contactObserver != null) {
            ApplicationEx.getInstance().getContentResolver().unregisterContentObserver(contactObserver);
            // Nulling the field lets registerContentObserver create a fresh observer later.
            contactObserver = null;
        }
    }

    /**
     * Returns null when the contact has no photo or it cannot be read.
     */
    public Bitmap getContactPhoto(long contactId) {
        InputStream input = null;
        try {
            // The two-argument form opens the contact's thumbnail photo and gives null when the
            // contact has none.
            input = ContactsContract.Contacts.openContactPhotoInputStream(
                    ApplicationEx.getInstance().getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
            if (input == null) {
                return null;
            }
            // decodeStream itself returns null for data it cannot decode, so the caller sees null
            // then as well.
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        } finally {
            // The stream is closed on every path and close errors are ignored, because by then the
            // bitmap is decoded or the call has already failed.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
