/*
 * Loads phone rows from the contacts provider into ContactItem objects, and serves a sorted list,
 * an index of initials and a name-or-number search over it. getContactDataList rebuilds the shared
 * contacts list under its lock, deduplicates rows through a HashSet, records each initial in
 * sortKeys and parses each name's pinyin unit. It then sorts by initial with a locale Collator and
 * resets searchResults to the full list. qwertySearch filters that same list, so it finds nothing
 * until a load has run. getAll puts common-use contacts, keyed by a star, ahead of the full list.
 * isContact and getCallLogContactData run their own query each call and leave the shared state
 * alone.
 */
package com.altetec.dialer.callsplash.colorphone.manager.call;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.altetec.dialer.callsplash.colorphone.app.ApplicationEx;
import com.altetec.dialer.callsplash.colorphone.entity.CommonUseContact;
import com.altetec.dialer.callsplash.colorphone.bean.ContactItem;
import com.altetec.dialer.callsplash.colorphone.manager.CommUseManager;
import com.altetec.dialer.callsplash.colorphone.util.LocaleUtils;
import com.altetec.dialer.callsplash.colorphone.util.PinyinHelper;
import com.altetec.dialer.callsplash.colorphone.util.StringUtils;
import com.altetec.dialer.callsplash.colorphone.log.Logger;
import com.altetec.dialer.callsplash.colorphone.util.phone.PhoneNumberUtils;
import com.altetec.dialer.callsplash.colorphone.pinyin.PinyinMatcher;
import com.altetec.dialer.callsplash.colorphone.pinyin.PinyinParser;
import com.altetec.dialer.callsplash.colorphone.pinyin.PinyinSearchUnit;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactManager {

    /**
     * Created lazily inside getInstance under the class lock.
     */
    private static ContactManager instance = null;

    /**
     * Rebuilt by each qwertySearch; getContactSearchResult returns this same list object, so a
     * later search changes what earlier callers hold.
     */
    private List<ContactItem> searchResults = new ArrayList<ContactItem>();
    private List<ContactItem> contacts = new ArrayList<ContactItem>();
    /**
     * Holds a keyword that matched nothing; it is cleared by a null search or by a keyword that
     * does not contain it.
     */
    private StringBuffer searchKeyword = new StringBuffer();
    /**
     * Initials gathered across loads: getContactDataList adds to it and loadStarredContacts adds
     * or removes the star, which is the only entry ever removed.
     */
    private Set<String> sortKeys = new HashSet<String>();

    private ContactManager() {
    }

    public static ContactManager getInstance() {
        synchronized (ContactManager.class) {
            if (instance == null) {
                instance = new ContactManager();
            }
        }

        return instance;
    }

    /**
     * The second call also re-sorts contacts and resets searchResults to the full list as a side
     * effect.
     */
    public List<ContactItem> getAll() {
        List<ContactItem> res = new ArrayList<ContactItem>();
        res.addAll(loadStarredContacts());
        res.addAll(getContactDataList());
        return res;
    }

    /**
     * Queries afresh on each call and returns a new list without initials, pinyin or sorting, so
     * its order follows the HashSet.
     */
    public List<ContactItem> getCallLogContactData() {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        Set<ContactItem> uniqueContacts = new HashSet<ContactItem>();
        List<ContactItem> contacts = new ArrayList<ContactItem>();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                ContactsContract.Data.CONTACT_ID
                };

        Cursor cursor = null;

        try {
            cursor = ApplicationEx.getInstance().getContentResolver()
                    .query(uri, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String number = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String num = null;
                    num = PhoneNumberUtils.getNumberByPattern(number);
                    // A row without a display name is skipped, so the scan goes on to the next.
                    if (name == null) {
                        continue;
                    }
                    ContactItem item = new ContactItem(name.replaceAll(" ", ""), num.replaceAll(" ", ""));
                    item.contactId = cursor
                            .getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    item.photoThumbUri = cursor
                            .getString(cursor.getColumnIndex(Phone.PHOTO_THUMBNAIL_URI));

                    item.lookupKey = cursor
                            .getString(cursor.getColumnIndex(Phone.LOOKUP_KEY));

                    // Rows fold together only as far as ContactItem's equals and hashCode treat
                    // them as equal.
                    uniqueContacts.add(item);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        contacts.clear();
        contacts.addAll(uniqueContacts);
        return contacts;
    }

    public List<ContactItem> getContactDataList() {
        // Locking on contacts keeps two reloads from interleaving while the list is cleared and
        // refilled.
        synchronized (contacts) {
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            Set<ContactItem> uniqueContacts = new HashSet<ContactItem>();

            String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                    ContactsContract.Data.CONTACT_ID
            };

            Cursor cursor = null;

            try {
                cursor = ApplicationEx.getInstance().getContentResolver()
                        .query(uri, projection, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String number = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // A row without a display name is skipped, so the scan goes on to the next.
                        if (name == null) {
                            continue;
                        }

                        // Spaces are removed before the initial is taken, and the same stripped
                        // name is stored in the item.
                        String sortKey = getInitial(name.replaceAll(" ", ""));
                        sortKeys.add(sortKey);
                        ContactItem item = new ContactItem(name.replaceAll(" ", ""), PhoneNumberUtils.getNumberByPattern(number).replaceAll(" ", ""), sortKey);
                        item.contactId = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.Data.CONTACT_ID));
                        item.photoThumbUri = cursor
                                .getString(cursor.getColumnIndex(Phone.PHOTO_THUMBNAIL_URI));

                        item.lookupKey = cursor
                                .getString(cursor.getColumnIndex(Phone.LOOKUP_KEY));

                        // Parsing the pinyin unit here is what lets PinyinMatcher match this name
                        // in qwertySearch.
                        PinyinParser.parse(item.getNamePinyinSearchUnit());

                        uniqueContacts.add(item);
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // The list object stays the same and only its contents are replaced, so references
            // handed out earlier see the new data.
            contacts.clear();
            contacts.addAll(uniqueContacts);
            sortContacts();
            // After this, searchResults equals the full sorted list and every item's match state
            // is cleared.
            qwertySearch(null);
            return contacts;
        }
    }

    public List<ContactItem> getContactSearchResult() {
        return searchResults;
    }

    public List<String> getSortKeyList() {
        List<String> res = new ArrayList<String>();
        res.addAll(sortKeys);
        return res;
    }

    /**
     * Compares exactly against numbers already normalised and stripped of spaces, so phoneNumber
     * must arrive in that form to match; every call rereads all phone rows.
     */
    public boolean isContact(String phoneNumber) {
        List<ContactItem> items = getCallLogContactData();
        for(ContactItem item : items) {
            if(item.number.replaceAll(" ", "").equals(phoneNumber)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null keyword resets every item's match state and shows all contacts. Otherwise each
     * contact is tried first by pinyin name and then by number substring, and the matches are
     * sorted by NAME_COMPARATOR.
     */
    public void qwertySearch(String keyword) {
        searchResults.clear();
        if (keyword == null) {
            for (ContactItem item : contacts) {
                item.setSearchByType(ContactItem.SearchType.SearchByNull);
                item.clearMatchKeywords();
            }
            searchResults.addAll(contacts);
            searchKeyword.delete(0, searchKeyword.length());
        } else {
            // If an earlier keyword matched nothing and this one contains it, the method returns
            // with searchResults empty: after "zq" finds nothing, "zqa" returns at once. A keyword
            // that does not contain it clears the stored one and searches.
            if (searchKeyword.length() > 0) {
                if (keyword.contains(searchKeyword.toString())) {
                    return;
                } else {
                    searchKeyword.delete(0, searchKeyword.length());
                }
            }

            int size = contacts.size();
            for (int index = 0; index < size; index++) {
                PinyinSearchUnit pinyinSearchUnit = contacts.get(index).getNamePinyinSearchUnit();
                // The start index is where the matched keyword occurs in the name, or -1 when that
                // text does not appear in the name itself.
                if (PinyinMatcher.match(pinyinSearchUnit, keyword)) {
                    contacts.get(index).setSearchByType(ContactItem.SearchType.SearchByName);
                    contacts.get(index)
                            .setMatchKeywords(pinyinSearchUnit.getMatchKeyword().toString());
                    contacts.get(index).setMatchStartIndex(
                            contacts.get(index)
                                    .name.indexOf(pinyinSearchUnit.getMatchKeyword().toString()));
                    contacts.get(index)
                            .setMatchLength(contacts.get(index).getMatchKeywords().length());
                    searchResults.add(contacts.get(index));
                } else if (contacts.get(index).number.contains(keyword)) {
                    contacts.get(index).setSearchByType(ContactItem.SearchType.SearchByPhoneNumber);
                    contacts.get(index).setMatchKeywords(keyword);
                    contacts.get(index)
                            .setMatchStartIndex(contacts.get(index).number.indexOf(keyword));
                    contacts.get(index).setMatchLength(keyword.length());
                    searchResults.add(contacts.get(index));
                }
            }
            // Only an empty result records the keyword, which lets the next longer keyword skip
            // the scan.
            if (searchResults.size() <= 0) {
                if (searchKeyword.length() <= 0) {
                    searchKeyword.append(keyword);
                }
            } else {
                Collections.sort(searchResults, ContactItem.NAME_COMPARATOR);
            }
        }
    }

    /**
     * Upper-cases the first character of the name's spelling, so a spelling starting with z gives
     * Z and one starting with a digit gives #. If anything throws, the initial stays empty.
     */
    private String getInitial(String displayName) {
        String initial = "";
        try {
            initial = PinyinHelper.getSpell(displayName).substring(0,1).toUpperCase();
            if (!initial.matches("[A-Z]")) {
                initial = "#";
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return initial;
    }

    private void sortContacts() {
        synchronized (contacts) {
            ContactComparator comparator = new ContactComparator();
            Collections.sort(contacts, comparator);
        }

        return;
    }

    /**
     * Builds star-keyed items from CommUseManager's contacts, and keeps the star in sortKeys only
     * while there is at least one.
     */
    private List<ContactItem> loadStarredContacts() {
        List<CommonUseContact> list = new ArrayList<CommonUseContact>();
        list.addAll(CommUseManager.getInstance().getAll());
        List<ContactItem> items = new ArrayList<>();
        if (list != null && list.size() > 0) {
            sortKeys.add("★");
            for (CommonUseContact commonUseContact : list) {
                String number = commonUseContact.number;
                String name = commonUseContact.name;
                items.add(new ContactItem(name, number, "★"));
            }
        } else if(sortKeys.contains("★")){
            sortKeys.remove("★");
        }
        return items;
    }

    /**
     * Orders items by sortKey with a Collator for the app locale. Collections.sort is stable, so
     * items sharing an initial keep the order they came in.
     */
    private class ContactComparator implements Comparator<ContactItem> {
        @Override
        public int compare(ContactItem item1, ContactItem item2) {
            String indexString1 = item1.sortKey;
            String indexString2 = item2.sortKey;

            Collator instance = Collator.getInstance(LocaleUtils.get().getLocale());
            // Keys that are equal by StringUtils.equals return 0 without consulting the Collator.
            if (StringUtils.equals(indexString1, indexString2)) {
                return 0;
            } else {
                return instance.compare(indexString1, indexString2);
            }
        }
    }

}
