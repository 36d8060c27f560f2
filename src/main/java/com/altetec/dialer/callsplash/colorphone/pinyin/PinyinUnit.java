/*
 * One candidate reading of a segment, or for a run of other characters the run's own lowercased
 * text, along with the source string it came from.
 */
package com.altetec.dialer.callsplash.colorphone.pinyin;

public class PinyinUnit implements Cloneable {
    private String pinyin = null;
    private String originalString = null;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setOriginalString(String originalString) {
        this.originalString = originalString;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
