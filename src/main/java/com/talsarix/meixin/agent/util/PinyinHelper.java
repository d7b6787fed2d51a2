package com.talsarix.meixin.agent.util;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits a name into the tokens that the contact sort keys are built from: runs of Latin
 * characters, single Chinese characters read as pinyin (by pinyin4j), and runs of anything else.
 * Whitespace only separates tokens.
 */
public class PinyinHelper {
    public static final int LATIN = 1;
    public static final int PINYIN = 2;
    public static final int UNKNOWN = 3;

    private static final PinyinHelper INSTANCE = new PinyinHelper();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public static class PinyinToken {
        /** LATIN, PINYIN or UNKNOWN. */
        public int type;
        /** What the token sorts by: a PINYIN token's reading in capitals, else the run itself. */
        public String text;
        /** The characters of the name that the token was read from. */
        public String source;

        PinyinToken(int type, String text, String source) {
            this.type = type;
            this.text = text;
            this.source = source;
        }
    }

    private PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static PinyinHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The first reading of a Chinese character, in capitals without tone ("张" gives "ZHANG"), or
     * null for any other character.
     */
    public String readingOf(char c) {
        if (c < 256) {
            return null;
        }
        try {
            String[] readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            return readings != null && readings.length > 0 ? readings[0] : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    /**
     * "张三 Tom" gives (PINYIN "ZHANG" "张"), (PINYIN "SAN" "三"), (LATIN "Tom" "Tom"); a null or
     * blank source gives no tokens.
     */
    public ArrayList<PinyinToken> toTokens(String source) {
        ArrayList<PinyinToken> tokens = new ArrayList<PinyinToken>();
        if (source == null) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        int runType = LATIN;
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            String reading = readingOf(c);
            int type = reading != null ? PINYIN : c < 256 ? LATIN : UNKNOWN;
            if (Character.isWhitespace(c) || type == PINYIN || type != runType) {
                addRun(tokens, run, runType);
            }
            if (Character.isWhitespace(c)) {
                continue;
            }
            if (type == PINYIN) {
                tokens.add(new PinyinToken(PINYIN, reading, String.valueOf(c)));
            } else {
                runType = type;
                run.append(c);
            }
        }
        addRun(tokens, run, runType);
        return tokens;
    }

    private void addRun(ArrayList<PinyinToken> tokens, StringBuilder run, int type) {
        if (run.length() > 0) {
            tokens.add(new PinyinToken(type, run.toString(), run.toString()));
            run.setLength(0);
        }
    }
}
