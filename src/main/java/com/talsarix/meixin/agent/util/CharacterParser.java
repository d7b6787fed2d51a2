package com.talsarix.meixin.agent.util;

import java.util.Locale;

/**
 * Spells Chinese characters as pinyin for the contact search and the A–Z index.
 */
public class CharacterParser {
    private static final CharacterParser INSTANCE = new CharacterParser();

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    /**
     * Each Chinese character becomes its reading in lower case without tone, every other character
     * stays: "张三a" gives "zhangsana".
     */
    public String toPinyin(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String reading = PinyinHelper.getInstance().readingOf(text.charAt(i));
            sb.append(reading != null ? reading.toLowerCase(Locale.ENGLISH) : String.valueOf(text.charAt(i)));
        }
        return sb.toString();
    }
}
