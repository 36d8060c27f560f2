/*
 * Holds one searchable text with its parsed segments and the buffer that receives the latest
 * match, shared by PinyinParser and PinyinMatcher.
 */
package com.altetec.dialer.callsplash.colorphone.pinyin;

import java.util.ArrayList;
import java.util.List;

public class PinyinSearchUnit implements Cloneable {
    private List<PinyinSegment> segments = null;
    private StringBuffer matchKeyword = null;
    private String baseData = null;

    /**
     * Leaves baseData null, so parse adds no segments and match returns false.
     */
    public PinyinSearchUnit() {
        init();
    }

    /**
     * baseData is the text being searched. parse() fills segments from it, and match() writes
     * the matched part of it into matchKeyword.
     */
    public PinyinSearchUnit(String baseData) {
        this.baseData = baseData;
        init();
    }

    /**
     * Both constructors need these non-null, since parse and match return early on null.
     */
    private void init() {
        segments = new ArrayList<PinyinSegment>();
        matchKeyword = new StringBuffer();
    }

    /**
     * Segments are copied one by one through PinyinSegment.clone, so the copy's segment list can
     * change without touching this one's.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        PinyinSearchUnit unit = (PinyinSearchUnit) super.clone();

        unit.segments = new ArrayList<PinyinSegment>();
        for (PinyinSegment item : segments) {
            PinyinSegment temp = (PinyinSegment) item.clone();
            unit.segments.add(temp);
        }

        return unit;
    }

    public String getBaseData() {
        return baseData;
    }

    public StringBuffer getMatchKeyword() {
        return matchKeyword;
    }

    public List<PinyinSegment> getSegments() {
        return segments;
    }
}
