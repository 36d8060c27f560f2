/*
 * Builds a lowercase spelling of a name from PinyinConverter tokens: PINYIN tokens contribute
 * their target text and all other tokens their source text. A null or empty token list gives "".
 */
package com.altetec.dialer.callsplash.colorphone.util;

import java.util.ArrayList;

public class PinyinHelper {
    public static String getSpell(String name) {
        ArrayList<PinyinConverter.Token> listName = PinyinConverter
                .getInstance()
                .get(name);
        StringBuilder spell = new StringBuilder();
        if (listName != null && listName.size() > 0) {
            for (PinyinConverter.Token token : listName) {
                if (PinyinConverter.Token.PINYIN == token.type) {
                    spell.append(token.target);
                } else {
                    spell.append(token.source);
                }
            }
        }
        return spell.toString().toLowerCase();
    }
}
