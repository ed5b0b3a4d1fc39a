/*
 * Maps each character above ASCII to a letter by encoding it in GB2312 and finding which
 * BOUNDARIES range its two-byte code falls in. INITIALS gives the letter for each range. ASCII
 * characters are copied unchanged, as is any character that is not a single two-byte code inside
 * those ranges.
 */
package com.pelrenia.originalitytreasure.widget.SortedLetterList;

import java.nio.charset.Charset;

/**
 * 汉字转换成拼音: gives the pinyin initial of each Chinese character of the GB2312 level-1 range
 * (the 3755 common characters, which GB2312 orders by pinyin), so a name sorts by its first letter.
 * Other characters are kept as they are.
 */
public class CharacterParser {
    private static final Charset GB2312 = Charset.forName("GB2312");
    /** GB2312 code of the first character of each initial, in the order of INITIALS; the last is the end of level 1. */
    private static final int[] BOUNDARIES = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC,
            0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
            0xD4D1, 0xD7FA};
    /**
     * 23 letters for 24 boundaries: range i runs from BOUNDARIES[i] up to, but not including,
     * BOUNDARIES[i + 1].
     */
    private static final char[] INITIALS = "abcdefghjklmnopqrstwxyz".toCharArray();

    private static CharacterParser characterParser = new CharacterParser();

    public static CharacterParser getInstance() {
        return characterParser;
    }

    /**
     * @return the text with each common Chinese character replaced by its lower-case pinyin initial,
     * e.g. "张三" gives "zs"; null gives ""
     */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        if (chs == null) {
            return "";
        }
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            // Characters up to 0x7F are ASCII and kept; a 0 from getInitial means no letter was
            // found, so the character is kept.
            char initial = c > 0x7F ? getInitial(c) : 0;
            buffer.append(initial != 0 ? initial : c);
        }
        return buffer.toString();
    }

    private char getInitial(char c) {
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        if (bytes.length != 2) {
            return 0;
        }
        // The two bytes are joined with the first byte high, each masked to stay unsigned.
        int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        // Scans the ranges from the last one down; a code outside every range falls through and
        // returns 0.
        for (int i = INITIALS.length - 1; i >= 0; i--) {
            if (code >= BOUNDARIES[i] && code < BOUNDARIES[i + 1]) {
                return INITIALS[i];
            }
        }
        return 0;
    }
}
