/*
 * get walks the input one char at a time and asks toPinyin for each. A Chinese char first flushes
 * the pending run of other chars through addRun and then becomes its own token. Other chars
 * collect in one StringBuilder run until their type switches or the input ends. The singleton
 * shares one output format, set up once in the constructor.
 */
package com.altetec.dialer.callsplash.colorphone.util;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;

/**
 * Splits a text into tokens: each Chinese character becomes a PINYIN token whose target is its
 * pinyin (upper case, no tone); runs of other characters become one LATIN (ASCII) or UNKNOWN
 * token each, with target equal to source. Built on pinyin4j.
 */
public class PinyinConverter {

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token() {
        }

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private static PinyinConverter instance;

    /**
     * Shared by every lookup; its settings are fixed in the constructor and not changed
     * afterwards.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinConverter() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // The letter ü is written as v.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized PinyinConverter getInstance() {
        if (instance == null) {
            instance = new PinyinConverter();
        }
        return instance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (input == null || input.length() == 0) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        // Only a starting value: the run is empty, so the first non-Chinese char sets runType
        // before anything is flushed.
        int runType = Token.LATIN;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            String pinyin = toPinyin(c);
            if (pinyin != null) {
                addRun(tokens, run, runType);
                tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin));
            } else {
                // Chars below 128 are ASCII and become LATIN; any other char pinyin4j cannot read,
                // such as full-width punctuation, becomes UNKNOWN.
                int type = c < 128 ? Token.LATIN : Token.UNKNOWN;
                // A run splits only when the type really changes. For example, "ab中c" gives LATIN
                // "ab", PINYIN "中" with target "ZHONG", and LATIN "c".
                if (run.length() > 0 && type != runType) {
                    addRun(tokens, run, runType);
                }
                runType = type;
                run.append(c);
            }
        }
        // Flushes the trailing run; addRun does nothing if the input ended on a Chinese char.
        addRun(tokens, run, runType);
        return tokens;
    }

    private String toPinyin(char c) {
        try {
            // Returns null for chars outside its table, and its checked format exception is caught
            // below, so both cases give null.
            String[] all = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (all != null && all.length > 0) {
                // A char with several readings keeps only the first one in the array.
                return all[0];
            }
        } catch (Exception e) {
            // not a character pinyin4j knows
        }
        return null;
    }

    private static void addRun(ArrayList<Token> tokens, StringBuilder run, int type) {
        if (run.length() > 0) {
            String text = run.toString();
            tokens.add(new Token(type, text, text));
            // Empties the builder so the same instance starts the next run.
            run.setLength(0);
        }
    }
}
