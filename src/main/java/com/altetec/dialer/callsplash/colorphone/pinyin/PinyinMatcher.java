/*
 * Decides whether a typed keyword matches text that PinyinParser has split into segments, and
 * records the matching slice of that text. match first tries a plain case-insensitive substring
 * search. If that fails, it runs matchFrom from each segment in turn. matchFrom is a recursive
 * backtracking search that consumes the keyword from the front and appends the covered source
 * characters to a result buffer. Whenever a branch fails it undoes both buffers, so the two stay
 * in step.
 */
package com.altetec.dialer.callsplash.colorphone.pinyin;

import java.util.List;

public class PinyinMatcher {

    /**
     * Returns true once input is empty. input holds the part of the keyword still to match, and
     * result holds the source text covered so far; a failing branch puts back what it took from
     * both. For a Chinese-character segment, keyword letters may stand for the current reading's
     * initial, a prefix of the reading at the end of the keyword, or the full reading. Other
     * segments match by literal prefix. Example: segments 张(zhang) and 三(san) with keyword "zs"
     * take 'z' and 's' as initials and give 张三.
     */
    private static boolean matchFrom(List<PinyinSegment> segments, int startIndex, int startPinyin, String baseData, StringBuffer input,
            StringBuffer result) {

        if (null == segments || null == baseData || null == input || null == result) {
            return false;
        }

        boolean ret = false;
        String curInput = input.toString();
        String curPinyin = null;

        // Success case: the whole keyword has been consumed.
        if (curInput.length() <= 0) {
            return true;
        }

        // Keyword is left over but no segments remain, so this branch fails.
        if (startIndex >= segments.size()) {
            return false;
        }

        PinyinSegment pinyinSegment = segments.get(startIndex);

        // Every reading of this character has been tried without success.
        if (startPinyin >= pinyinSegment.getBaseUnits().size()) {
            return false;
        }

        PinyinUnit pinyinUnit = pinyinSegment.getBaseUnits().get(startPinyin);

        if (true == pinyinSegment.isPinyin()) {
            // Treat the first keyword letter as this reading's initial. On failure the letter and
            // the appended character are put back before the other options are tried.
            if (true == curInput.startsWith(String.valueOf(pinyinUnit.getPinyin().charAt(0)))) {
                input.delete(0, 1);
                result.append(baseData.charAt(pinyinSegment.getStartPosition()));

                if (true == matchFrom(segments, startIndex + 1, 0, baseData, input, result)) {
                    ret = true;
                } else {
                    input.insert(0, pinyinUnit.getPinyin().charAt(0));
                    result.deleteCharAt(result.length() - 1);
                }
            }

            if (false == ret) {
                // The rest of the keyword is a prefix of this reading, e.g. "zh" against "zhang",
                // so this character ends the match.
                if (true == pinyinUnit.getPinyin().startsWith(curInput)) {
                    result.append(baseData.charAt(pinyinSegment.getStartPosition()));
                    input.delete(0, input.length());
                    ret = true;
                } else if (true == curInput.startsWith(pinyinUnit.getPinyin())) {
                    // The keyword spells the full reading, e.g. "zhangs" against "zhang": consume
                    // "zhang" and continue at the next segment with "s".
                    input.delete(0, pinyinUnit.getPinyin().length());
                    result.append(baseData.charAt(pinyinSegment.getStartPosition()));

                    if (true == matchFrom(segments, startIndex + 1, 0, baseData, input, result)) {
                        ret = true;
                    } else {
                        input.insert(0, pinyinUnit.getPinyin());
                        result.deleteCharAt(result.length() - 1);
                        // A longer reading of the same character may still fit, e.g. "dai" after "da".
                        ret = matchFrom(segments, startIndex, startPinyin + 1, baseData, input, result);
                    }
                } else {
                    // Neither prefix relation holds, so try this character's next reading.
                    ret = matchFrom(segments, startIndex, startPinyin + 1, baseData, input, result);
                }
            }
        } else {
            // A run's unit holds the lowercased run itself. The appended slice comes from the
            // original baseData, so its case is preserved.
            if (true == pinyinUnit.getPinyin().startsWith(curInput)) {
                result.append(baseData.substring(pinyinSegment.getStartPosition(), pinyinSegment.getStartPosition() + curInput.length()));
                input.delete(0, input.length());
                ret = true;
            } else if (true == curInput.startsWith(pinyinUnit.getPinyin())) {
                // The keyword covers the whole run and goes on. On failure the run is put back and
                // false is returned without trying another unit.
                input.delete(0, pinyinUnit.getPinyin().length());
                result.append(baseData.substring(pinyinSegment.getStartPosition(), pinyinSegment.getStartPosition() + pinyinUnit.getPinyin().length()));

                if (true == matchFrom(segments, startIndex + 1, 0, baseData, input, result)) {
                    ret = true;
                } else {
                    input.insert(0, pinyinUnit.getPinyin());
                    result.delete(result.length() - pinyinUnit.getPinyin().length(), result.length());
                }
            } else {
                // Only when nothing has matched yet may the match begin inside a run; later
                // segments must match from their first character.
                if (result.length() <= 0) {
                    // The keyword lies wholly inside the run, e.g. "bc" within "abcd", so that
                    // slice is the result.
                    if (true == pinyinUnit.getPinyin().contains(curInput)) {
                        int index = pinyinUnit.getPinyin().indexOf(curInput);
                        result.append(baseData.substring(pinyinSegment.getStartPosition() + index, pinyinSegment.getStartPosition() + index + curInput.length()));
                        input.delete(0, input.length());
                        ret = true;
                    } else {
                        int length = pinyinUnit.getPinyin().length();
                        // Try each suffix of the run as the start of the match. Example: run "abc"
                        // followed by 张, keyword "bcz": suffix "abc" fails, suffix "bc" is
                        // consumed, and 'z' matches the initial of zhang, giving "bc张".
                        for (int i = 0; i < length; i++) {
                            curPinyin = pinyinUnit.getPinyin().substring(i);

                            if (true == curInput.startsWith(curPinyin)) {
                                input.delete(0, curPinyin.length());
                                result.append(baseData.substring(pinyinSegment.getStartPosition() + i, pinyinSegment.getStartPosition() + i + curPinyin.length()));

                                if (true == matchFrom(segments, startIndex + 1, 0, baseData, input, result)) {
                                    ret = true;
                                    break;
                                } else {
                                    input.insert(0, pinyinUnit.getPinyin().substring(i));
                                    result.delete(result.length() - curPinyin.length(), result.length());
                                }
                            }
                        }

                        if (!ret) {
                            ret = matchFrom(segments, startIndex, startPinyin + 1, baseData, input, result);
                        }
                    }
                } else {
                    // A later run that neither starts nor completes the keyword ends this branch,
                    // since the parser gives a run a single unit.
                    ret = matchFrom(segments, startIndex, startPinyin + 1, baseData, input, result);
                }
            }
        }

        return ret;
    }

    /**
     * Needs parse to have filled the segments; with none, only the substring test can succeed.
     * matchKeyword is cleared first, so it is empty after false. An empty keyword matches at index
     * 0 and leaves matchKeyword empty.
     */
    public static boolean match(PinyinSearchUnit searchUnit, String inputKeyword) {
        if (null == searchUnit || null == inputKeyword || null == searchUnit.getBaseData() || null == searchUnit.getMatchKeyword()) {
            return false;
        }

        boolean ret = false;
        searchUnit.getMatchKeyword().delete(0, searchUnit.getMatchKeyword().length());
        inputKeyword = inputKeyword.toLowerCase();

        String baseData = searchUnit.getBaseData();
        baseData = baseData.toLowerCase();

        int index = baseData.indexOf(inputKeyword);
        if (index > -1) {
            // The slice is taken from the original baseData at the lowercased index, so the
            // source's case is kept.
            searchUnit.getMatchKeyword().append(searchUnit.getBaseData().substring(index, index + inputKeyword.length()));
            ret = true;
        } else {
            int length = searchUnit.getSegments().size();
            int startPinyin = 0;
            StringBuffer tempKeyword = new StringBuffer();

            // Each start segment gets a fresh copy of the keyword, and the first start that
            // matches wins.
            for (int i = 0; i < length; i++) {
                searchUnit.getMatchKeyword().delete(0, searchUnit.getMatchKeyword().length());
                tempKeyword.delete(0, tempKeyword.length());
                tempKeyword.append(inputKeyword);

                if (true == matchFrom(searchUnit.getSegments(), i, startPinyin, searchUnit.getBaseData(), tempKeyword, searchUnit.getMatchKeyword())) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }
}
