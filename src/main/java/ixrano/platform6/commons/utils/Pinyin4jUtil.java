/*
 * Converts Chinese text to pinyin one character at a time with pinyin4j, using one output format
 * that a static block sets up once. Both public methods delegate to convert, which only differs in
 * whether it keeps a whole reading or just its first letter. Characters that have no reading are
 * copied through unchanged.
 */
package ixrano.platform6.commons.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音(小写, 不带声调, 多音字取第一个读音); 非汉字原样保留
 */
public final class Pinyin4jUtil {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 绿 comes out as lv.
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private Pinyin4jUtil() {
    }

    /** 全拼, 如 技术部 为 jishubu */
    public static String getPinYin(String chinese) {
        return convert(chinese, false);
    }

    /** 首字母, 如 技术部 为 jsb */
    public static String getPinYinHeadChar(String chinese) {
        return convert(chinese, true);
    }

    private static String convert(String chinese, boolean headChar) {
        StringBuilder result = new StringBuilder();
        // Null input throws NullPointerException here, and empty input returns an empty string.
        for (char c : chinese.toCharArray()) {
            String[] pinyins;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // This exception depends only on FORMAT, not on the input, so it is wrapped as an
                // unchecked state error instead of being passed on to callers.
                throw new IllegalStateException(e);
            }
            // Characters without readings, such as digits, Latin letters and punctuation, are
            // appended as they are, so 技术部2 becomes jishubu2.
            if (pinyins == null || pinyins.length == 0) {
                result.append(c);
            } else {
                // A polyphone uses only its first reading, and headChar keeps only that reading's
                // first letter, so 技 (ji) adds j.
                result.append(headChar ? pinyins[0].substring(0, 1) : pinyins[0]);
            }
        }
        return result.toString();
    }
}
