/*
 * Serializable data holder for one grid entry, so it can travel in an Intent extra or Bundle. The
 * one-argument constructor sets only the category and leaves the other fields at zero or null.
 */
package com.altetec.dialer.callsplash.colorphone.bean;

import java.io.Serializable;

/**
 * A built-in theme of the local grid. Category 2017 marks the feed-ad placeholder.
 */
public class ThemeItem implements Serializable {

    public int category;
    public int subType;
    public int coverRes;
    public String label;
    public String name;
    public int photoRes;

    public ThemeItem(int category) {
        this.category = category;
    }

    public ThemeItem(int category, int subType, int coverRes, String label, String name, int photoRes) {
        this.category = category;
        this.subType = subType;
        this.coverRes = coverRes;
        this.label = label;
        this.name = name;
        this.photoRes = photoRes;
    }
}
