/*
 * Converts Chinese characters to Hanyu Pinyin with pinyin4j through one shared output format that
 * each method reconfigures before its lookups. toPinyinChar gives the lowercase, tone-marked
 * reading of a single character, and toPinyin turns a whole string into toneless lowercase pinyin,
 * keeping other characters unchanged.
 */
package com.allalia.amituofo.cloud;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
    private static HanyuPinyinOutputFormat formatter = new HanyuPinyinOutputFormat();

    public static String toPinyinChar(char ch) {
        String[] result = null;
        try {
            formatter.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            formatter.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);//结果包含音标
            formatter.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);

            // Characters outside 0x4E00 to 0x9FA5 return an empty string before any lookup.
            if ((ch < 0x4E00) || (ch > 0x9FA5)) {
                return "";
            }
            result = PinyinHelper.toHanyuPinyinStringArray(ch, formatter);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        // For a character with several readings, only the first in pinyin4j's array is returned.
        return result[0];
    }


    /**
     * 能转中文
     */
    public static String toPinyin(String str) {
        // Leading and trailing whitespace is dropped before conversion.
        char[] t1 = str.trim().toCharArray();

        formatter.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        formatter.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v in the toneless output.
        formatter.setVCharType(HanyuPinyinVCharType.WITH_V);

        String t4 = "";
        int t0 = t1.length;
        try {
            for (int i = 0; i < t0; i++) {
                //判断是否为汉字字符
                if (String.valueOf(t1[i]).matches("[\\u4E00-\\u9FA5]+")) {
                    // Only the first reading is used, and syllables are joined without spaces, so
                    // two Chinese characters become two syllables run together.
                    t4 += PinyinHelper.toHanyuPinyinStringArray(t1[i], formatter)[0];
                } else {//如果不是汉字字符，间接取出字符并连接到字符串t4后
                    t4 += t1[i];
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e1) {
            System.out.println("字符不能转成汉语拼音");
        }
        return t4;
    }
}
