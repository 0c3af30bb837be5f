/*
 * Converts a string to uppercase, toneless Hanyu Pinyin by concatenating one reading per
 * character. Whitespace is skipped. Only characters above 128 are looked up, so ASCII letters and
 * digits are dropped. Characters with no reading add nothing, so "中 a" yields "ZHONG".
 */
package com.soltetor.camera.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtils {
    public static String getPinyin(String str) {
        char[] chars = str.toCharArray();

        StringBuilder stringBuilder = new StringBuilder();

        HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
        outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        outputFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        for (char cha : chars) {
            if (Character.isWhitespace(cha)) {
                continue;
            }
            if (cha > 128 || cha < -127) {
                // 判断是否为中文
                try {
                    String[] strChar = PinyinHelper.toHanyuPinyinStringArray(
                            cha, outputFormat);
                    if (strChar != null && strChar.length > 0) {
                        // For characters with several readings, only the first is kept.
                        stringBuilder.append(strChar[0]);
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // A format error is only logged, and that character is skipped.
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }
}
