/*
 * Immutable pair of a language's display name and short code, set once in the constructor and read
 * through getters.
 */
package com.altetec.dialer.callsplash.colorphone.bean;

public class LanguageInfo{
    private String languageName;
    private String shortName;

    public LanguageInfo(String languageName, String shortName){
        this.languageName = languageName;
        this.shortName = shortName;
    }

    public String getLanguageName() {
        return languageName;
    }
    public String getShortName() {
        return shortName;
    }


}
