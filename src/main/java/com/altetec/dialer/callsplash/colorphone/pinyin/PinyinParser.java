/*
 * Splits a search unit's text into segments for PinyinMatcher. Each character that pinyin4j can
 * read as Chinese becomes its own segment, holding one unit per distinct toneless reading. Each
 * run of other characters becomes one segment whose single unit holds the lowercased run itself.
 * Segments are appended in text order with their start index, and the list is not cleared first,
 * so parsing the same unit twice duplicates them.
 */
package com.altetec.dialer.callsplash.colorphone.pinyin;

import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinParser {
    /**
     * Shared formatter; parse sets it to drop tones before any conversion.
     */
    private static HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    /**
     * Copies both strings into new String objects; a null argument leaves the unit untouched.
     */
    private static void fillUnit(PinyinUnit unit, String originalString, String pinyin) {
        if (null == unit || null == originalString || null == pinyin) {
            return;
        }

        unit.setOriginalString(new String(originalString));
        unit.setPinyin(new String(pinyin));
    }

    /**
     * A Chinese character with several readings keeps only the distinct ones. Tones are already
     * stripped, so two tones of one syllable collapse into a single unit. Any other segment gets
     * one unit per array entry, and the parser passes runs a one-entry array.
     */
    private static void fillSegment(PinyinSegment segment, boolean isPinyin, String originalString, String[] pinyin, int startPosition) {
        if (null == segment || null == originalString || null == pinyin) {
            return;
        }

        int length = pinyin.length;

        segment.setPinyin(isPinyin);
        segment.setStartPosition(startPosition);

        if (isPinyin && length > 1) {
            // polyphone
            PinyinUnit polyphoneUnit = new PinyinUnit();
            fillUnit(polyphoneUnit, originalString, pinyin[0]);
            segment.getBaseUnits().add(polyphoneUnit);

            for (int i = 1; i < length; i++) {
                int unitCount = segment.getBaseUnits().size();
                int j = 0;

                // Linear scan for an equal reading; j reaching unitCount means none was found.
                for (j = 0; j < unitCount; j++) {
                    PinyinUnit unit = segment.getBaseUnits().get(j);
                    if (unit.getPinyin().equals(pinyin[i]) == true) {
                        break;
                    }
                }

                if (j == unitCount) {
                    polyphoneUnit = new PinyinUnit();
                    fillUnit(polyphoneUnit, originalString, pinyin[i]);
                    segment.getBaseUnits().add(polyphoneUnit);
                }
            }
        } else {
            for (int i = 0; i < length; i++) {
                PinyinUnit unit = new PinyinUnit();
                fillUnit(unit, originalString, pinyin[i]);
                segment.getBaseUnits().add(unit);
            }
        }
    }

    private static void addSegment(List<PinyinSegment> segments, PinyinSegment segment, boolean isPinyin, String originalString, String[] pinyin,
                                   int startPosition) {
        if (null == segments || null == segment || null == originalString || null == pinyin) {
            return;
        }

        fillSegment(segment, isPinyin, originalString, pinyin, startPosition);
        segments.add(segment);
    }

    public static void parse(PinyinSearchUnit searchUnit) {
        // Null or empty text, or a null segment list, adds nothing.
        if (null == searchUnit || StringUtils.isEmpty(searchUnit.getBaseData()) == true || null == searchUnit.getSegments()) {
            return;
        }

        String baseData = searchUnit.getBaseData().toLowerCase();

        if (null == format) {
            format = new HanyuPinyinOutputFormat();
        }

        // Readings come back without tone digits, so the matcher compares plain letters.
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        String[] pinyin = null;
        int length = baseData.length();
        StringBuffer originalString = new StringBuffer();
        PinyinSegment segment = null;
        // isFirstLetter is true while no run of non-Chinese characters is open; startPosition
        // marks where the open run began.
        boolean isFirstLetter = true;
        int startPosition = -1;

        for (int i = 0; i < length; i++) {
            char item = baseData.charAt(i);

            try {
                // pinyin4j returns null for a character it cannot read as Chinese, which routes
                // that character into the current run.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(item, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }

            if (pinyin == null) {
                // First character of a new run: start a fresh segment and remember its index.
                if (true == isFirstLetter) {
                    segment = new PinyinSegment();
                    isFirstLetter = false;
                    originalString.delete(0, originalString.length());
                    startPosition = i;
                }

                originalString.append(item);
            } else {
                // A Chinese character closes any open run, which is stored as a non-pinyin segment
                // whose reading is its own text.
                if (false == isFirstLetter) {
                    String temp = originalString.toString();
                    String[] tempPinyin = new String[1];
                    tempPinyin[0] = originalString.toString();
                    addSegment(searchUnit.getSegments(), segment, false, temp, tempPinyin, startPosition);
                    originalString.delete(0, originalString.length());
                }

                isFirstLetter = true;
                // Example: "ab张c" gives a run "ab" at 0, then 张 at 2 with reading zhang, and after
                // the loop a run "c" at 3.
                segment = new PinyinSegment();
                String temp = String.valueOf(item);
                addSegment(searchUnit.getSegments(), segment, true, temp, pinyin, i);
                startPosition = i;
            }
        }

        // Store a run that reaches the end of the text.
        if (false == isFirstLetter) {
            String temp = originalString.toString();
            String[] tempPinyin = new String[1];
            tempPinyin[0] = originalString.toString();
            addSegment(searchUnit.getSegments(), segment, false, temp, tempPinyin, startPosition);
            originalString.delete(0, originalString.length());
        }
    }
}
