package com.quavidex.cgenie.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * Pinyin of Chinese text, lower case and without tones ("ü" as "v"). A character pinyin4j can't
 * read is kept as it is.
 */
public class PinyinUtils {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * The first reading of each character, e.g. 张三 gives "zhangsan".
     */
    public static String changePinYin(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            sb.append(readings(c)[0]);
        }
        return sb.toString();
    }

    /**
     * One string per combination of the characters' readings, e.g. 单田 gives "dantian",
     * "chantian" and "shantian".
     */
    public static ArrayList<String> changeMulPinYin(String text) {
        ArrayList<String> result = new ArrayList<>();
        result.add("");
        for (char c : text.toCharArray()) {
            ArrayList<String> next = new ArrayList<>();
            for (String head : result) {
                for (String reading : readings(c)) {
                    next.add(head + reading);
                }
            }
            result = next;
        }
        return result;
    }

    /**
     * The distinct readings of one character (tones dropped), or the character itself.
     */
    private static String[] readings(char c) {
        String[] all = null;
        try {
            all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // the format above is a valid combination
        }
        if (all == null || all.length == 0) {
            return new String[]{String.valueOf(c)};
        }
        return new LinkedHashSet<>(Arrays.asList(all)).toArray(new String[0]);
    }
}
