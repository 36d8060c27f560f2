package com.altetec.dialer.callsplash.colorphone.bean;

import com.altetec.dialer.callsplash.colorphone.pinyin.PinyinSearchUnit;

import java.text.Collator;
import java.util.Comparator;

/**
 * A phone contact row: name, number and the letter group it is listed under, plus what the last
 * search matched in it.
 */
public class ContactItem {

    public enum SearchType {
        SearchByNull, SearchByName, SearchByPhoneNumber
    }

    /**
     * Orders by name with the default locale's collator; a missing name sorts first.
     */
    public static final Comparator<ContactItem> NAME_COMPARATOR = new Comparator<ContactItem>() {
        @Override
        public int compare(ContactItem lhs, ContactItem rhs) {
            String l = lhs.name == null ? "" : lhs.name;
            String r = rhs.name == null ? "" : rhs.name;
            // The collator is fetched on every comparison, so a change of default locale applies
            // from the next sort.
            return Collator.getInstance().compare(l, r);
        }
    };

    public String name;
    public String number;
    public String sortKey;
    public String photo;
    public String contactId;
    public String photoThumbUri;
    public String lookupKey;

    /**
     * This stays SearchByNull until a search sets it.
     */
    private SearchType searchByType = SearchType.SearchByNull;
    private PinyinSearchUnit namePinyinSearchUnit;
    /**
     * There is one buffer per item, cleared and refilled in place. Whoever holds the result of
     * getMatchKeywords sees each new match.
     */
    private StringBuffer matchKeywords = new StringBuffer();
    private int matchStartIndex;
    private int matchLength;

    public ContactItem(String name, String number) {
        this.name = name;
        this.number = number;
        // The unit is built from the name given here. Assigning the public name field later does
        // not rebuild it.
        this.namePinyinSearchUnit = new PinyinSearchUnit(name);
    }

    public ContactItem(String name, String number, String sortKey) {
        this(name, number);
        this.sortKey = sortKey;
    }

    public SearchType getSearchByType() {
        return searchByType;
    }

    public void setSearchByType(SearchType searchByType) {
        this.searchByType = searchByType;
    }

    /**
     * The same unit is returned every time, so it is parsed once and then matched many times.
     */
    public PinyinSearchUnit getNamePinyinSearchUnit() {
        return namePinyinSearchUnit;
    }

    public StringBuffer getMatchKeywords() {
        return matchKeywords;
    }

    public void setMatchKeywords(String keywords) {
        // The buffer is emptied in place rather than replaced, so held references stay current.
        matchKeywords.delete(0, matchKeywords.length());
        matchKeywords.append(keywords);
    }

    public void clearMatchKeywords() {
        matchKeywords.delete(0, matchKeywords.length());
    }

    public void setMatchStartIndex(int matchStartIndex) {
        this.matchStartIndex = matchStartIndex;
    }

    public void setMatchLength(int matchLength) {
        this.matchLength = matchLength;
    }

    /**
     * Rows with the same name and number are one contact, however many times the provider lists
     * them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ContactItem other = (ContactItem) o;
        return (name == null ? other.name == null : name.equals(other.name))
                && (number == null ? other.number == null : number.equals(other.number));
    }

    @Override
    public int hashCode() {
        // hashCode uses the same two fields as equals, so equal items hash alike. A null field
        // contributes 0, so name null and number "5" hash as 31*0 + "5".hashCode().
        int result = name == null ? 0 : name.hashCode();
        return 31 * result + (number == null ? 0 : number.hashCode());
    }
}
