package com.allalia.amituofo.calendar2;

/**
 * Chinese numerals used to name months and days.
 */
public final class LunarNames {
    /** Month numerals; index 1..12, index 0 unused. */
    public static final String[] months = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};

    /** Numerals for lunar months and days; index 1..30, index 0 unused. */
    public static final String[] numerals = {"",
            "一", "二", "三", "四", "五", "六", "七", "八", "九", "十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};

    private LunarNames() {
    }
}
