/*
 * One piece of parsed text: either a single Chinese character with its candidate readings, or a
 * run of other characters, together with the index where it starts.
 */
package com.altetec.dialer.callsplash.colorphone.pinyin;

import java.util.ArrayList;
import java.util.List;

public class PinyinSegment implements Cloneable {
    /**
     * True for a Chinese-character segment, whose units the matcher treats as readings with
     * initials.
     */
    private boolean pinyin = false;
    /**
     * Index of the segment's first character in baseData; -1 until the parser sets it.
     */
    private int startPosition = -1;
    private List<PinyinUnit> baseUnits = new ArrayList<PinyinUnit>();

    /**
     * Units are cloned into a new list, so the copy's readings change independently.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        PinyinSegment segment = (PinyinSegment) super.clone();
        segment.baseUnits = new ArrayList<PinyinUnit>();
        for (PinyinUnit unit : baseUnits) {
            PinyinUnit temp = (PinyinUnit) unit.clone();
            segment.baseUnits.add(temp);
        }

        return segment;
    }

    public List<PinyinUnit> getBaseUnits() {
        return baseUnits;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public boolean isPinyin() {
        return pinyin;
    }

    public void setPinyin(boolean pinyin) {
        this.pinyin = pinyin;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }
}
