package com.allalia.amituofo.calendar2

import kotlin.math.floor
import kotlin.math.sin

/**
 * Solar (Gregorian) to Chinese lunar calendar for 1900-01-31 .. 2100-12-31, from the published
 * table of lunar year data. The 24 solar terms are computed from the sun's apparent longitude
 * (low-precision solar coordinates) in China Standard Time.
 */
class LunarCalendar {

    /**
     * Fills d with the date year-month-day and returns it. month and day may run over (month 0 is
     * December of the year before, 13 January of the next, day 0 the last day of the month before).
     * weekDay is Monday=1 .. Sunday=7. With flag set, dayName is always the plain lunar day or
     * month name; otherwise a holiday, festival or solar term on that day takes its place.
     */
    fun getSubDate(d: LunarDay, year: Int, month: Int, day: Int, weekDay: Int, flag: Boolean): LunarDay {
        val epochDay = toEpochDay(year, month, day)
        val solar = fromEpochDay(epochDay)
        d.solarYear = solar[0]
        d.solarMonth = solar[1]
        d.solarDay = solar[2]
        val lunar = toLunar(epochDay)
        if (lunar == null) {
            d.dayName = ""
            return d
        }
        d.lunarYear = lunar.year
        d.lunarMonth = lunar.month
        d.lunarDay = lunar.day
        d.dayName = when {
            flag -> plainName(lunar)
            else -> lunarFestival(lunar)
                    ?: holiday(lunar, solar[1], solar[2], weekDay).ifEmpty { null }
                    ?: solarFestival(solar[1], solar[2])
                    ?: solarTerm(solar[0], solar[1], solar[2])
                    ?: plainName(lunar)
        }
        return d
    }

    /**
     * The holiday on a solar date, "" for none: Buddhist holy days by the lunar calendar, plus 孔子诞辰
     * and 感恩节. dayOfWeek is Monday=1 .. Sunday=7.
     */
    fun getHoliday(year: Int, month: Int, day: Int, dayOfWeek: Int): String {
        val lunar = toLunar(toEpochDay(year, month, day)) ?: return ""
        return holiday(lunar, month, day, dayOfWeek)
    }

    /** Days (29 or 30) of the ordinary lunar month lunarMonth (1..12) of lunarYear; 0 outside 1900..2100. */
    fun daysInMonth(lunarYear: Int, lunarMonth: Int): Int {
        if (lunarYear < FIRST_YEAR || lunarYear > LAST_YEAR || lunarMonth !in 1..12) return 0
        return monthDays(lunarYear, lunarMonth)
    }

    private class Lunar(val year: Int, val month: Int, val day: Int, val leap: Boolean, val monthLength: Int)

    private fun holiday(lunar: Lunar, solarMonth: Int, solarDay: Int, dayOfWeek: Int): String {
        if (!lunar.leap) {
            val name = BUDDHIST_DAYS[lunar.month * 100 + lunar.day]
            if (name != null) return name
            // Days kept on the 30th fall on the 29th when the month has only 29 days.
            if (lunar.day == 29 && lunar.monthLength == 29) {
                BUDDHIST_DAYS[lunar.month * 100 + 30]?.let { return it }
            }
        }
        if (solarMonth == 9 && solarDay == 28) return "孔子诞辰"
        // Fourth Thursday of November
        if (solarMonth == 11 && dayOfWeek == 4 && solarDay in 22..28) return "感恩节"
        return ""
    }

    private fun lunarFestival(lunar: Lunar): String? {
        if (lunar.leap) return null
        if (lunar.month == 12 && lunar.day == lunar.monthLength) return "除夕"
        return LUNAR_FESTIVALS[lunar.month * 100 + lunar.day]
    }

    private fun solarFestival(month: Int, day: Int): String? = SOLAR_FESTIVALS[month * 100 + day]

    private fun plainName(lunar: Lunar): String {
        if (lunar.day == 1) return (if (lunar.leap) "闰" else "") + MONTH_NAMES[lunar.month] + "月"
        return when {
            lunar.day <= 10 -> "初" + LunarNames.numerals[lunar.day]
            else -> LunarNames.numerals[lunar.day]
        }
    }

    private fun solarTerm(year: Int, month: Int, day: Int): String? {
        for (n in (month - 1) * 2..(month - 1) * 2 + 1) {
            if (solarTermDay(year, n) == day) return TERM_NAMES[n]
        }
        return null
    }

    companion object {
        private const val FIRST_YEAR = 1900
        private const val LAST_YEAR = 2100

        /**
         * One entry per lunar year from 1900 to 2100. Bits 0-3: the leap month (0 = none); bits
         * 4-15: months 12..1, set = 30 days, clear = 29; bit 16: the leap month has 30 days.
         */
        private val LUNAR_INFO = intArrayOf(
                0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
                0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
                0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
                0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
                0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
                0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
                0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
                0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
                0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
                0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
                0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
                0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
                0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
                0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
                0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
                0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
                0x0a2e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
                0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
                0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
                0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
                0x0d520) // 2100

        /** 1900-01-31, the first day of lunar year 1900, in days since 1970-01-01. */
        private val BASE_DAY = toEpochDay(1900, 1, 31)

        private val MONTH_NAMES = arrayOf("", "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊")

        /** From 小寒 (sun at 285°), 15° apart: two per solar month, January first. */
        private val TERM_NAMES = arrayOf("小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨",
                "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降",
                "立冬", "小雪", "大雪", "冬至")

        /** Keyed by lunar month * 100 + day. A day-30 entry falls on the 29th in a 29-day month. */
        private val BUDDHIST_DAYS = mapOf(
                101 to "弥勒圣诞", 208 to "释迦出家", 215 to "释迦涅槃", 219 to "观音圣诞", 221 to "普贤圣诞",
                316 to "准提圣诞", 404 to "文殊圣诞", 408 to "佛诞", 513 to "伽蓝圣诞", 603 to "韦驮圣诞",
                619 to "观音成道", 713 to "大势至圣诞", 715 to "盂兰盆节", 730 to "地藏圣诞", 822 to "燃灯圣诞",
                919 to "观音出家", 930 to "药师圣诞", 1005 to "达摩圣诞", 1117 to "弥陀圣诞", 1208 to "释迦成道",
                1230 to "华严圣诞")

        private val LUNAR_FESTIVALS = mapOf(101 to "春节", 115 to "元宵", 505 to "端午", 707 to "七夕",
                815 to "中秋", 909 to "重阳")

        private val SOLAR_FESTIVALS = mapOf(101 to "元旦", 501 to "劳动节", 1001 to "国庆")

        private val termCache = HashMap<Int, IntArray>()

        private fun info(year: Int) = LUNAR_INFO[year - FIRST_YEAR]

        private fun leapMonth(year: Int) = info(year) and 0xf

        private fun leapDays(year: Int) =
                if (leapMonth(year) == 0) 0 else if (info(year) and 0x10000 != 0) 30 else 29

        private fun monthDays(year: Int, month: Int) = if (info(year) and (0x10000 shr month) != 0) 30 else 29

        private fun yearDays(year: Int): Int {
            var sum = 0
            for (m in 1..12) sum += monthDays(year, m)
            return sum + leapDays(year)
        }

        private fun toLunar(epochDay: Long): Lunar? {
            var offset = epochDay - BASE_DAY
            if (offset < 0) return null
            var year = FIRST_YEAR
            while (true) {
                if (year > LAST_YEAR) return null
                val days = yearDays(year)
                if (offset < days) break
                offset -= days
                year++
            }
            val leap = leapMonth(year)
            for (month in 1..12) {
                val days = monthDays(year, month)
                if (offset < days) return Lunar(year, month, offset.toInt() + 1, false, days)
                offset -= days
                if (month == leap) {
                    val ld = leapDays(year)
                    if (offset < ld) return Lunar(year, month, offset.toInt() + 1, true, ld)
                    offset -= ld
                }
            }
            return null
        }

        /** Days since 1970-01-01; month and day may run over into the neighbouring months. */
        private fun toEpochDay(year: Int, month: Int, day: Int): Long {
            val y = year + Math.floorDiv(month - 1, 12)
            val m = Math.floorMod(month - 1, 12) + 1
            // days from civil (proleptic Gregorian), year starting in March
            val yy = (if (m <= 2) y - 1 else y).toLong()
            val era = Math.floorDiv(yy, 400L)
            val yoe = yy - era * 400
            val doy = (153 * (if (m > 2) m - 3 else m + 9) + 2) / 5
            val doe = yoe * 365 + yoe / 4 - yoe / 100 + doy
            return era * 146097 + doe - 719468 + (day - 1)
        }

        /** {year, month, day} of a day count since 1970-01-01. */
        private fun fromEpochDay(epochDay: Long): IntArray {
            val z = epochDay + 719468
            val era = Math.floorDiv(z, 146097L)
            val doe = z - era * 146097
            val yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365
            val doy = doe - (365 * yoe + yoe / 4 - yoe / 100)
            val mp = (5 * doy + 2) / 153
            val d = (doy - (153 * mp + 2) / 5 + 1).toInt()
            val m = (if (mp < 10) mp + 3 else mp - 9).toInt()
            val y = (yoe + era * 400).toInt() + if (m <= 2) 1 else 0
            return intArrayOf(y, m, d)
        }

        /** Day of the month (China Standard Time) of solar term n (0 = 小寒 .. 23 = 冬至) in year. */
        private fun solarTermDay(year: Int, n: Int): Int {
            val days = synchronized(termCache) { termCache.getOrPut(year) { IntArray(24) } }
            if (days[n] == 0) days[n] = computeTermDay(year, n)
            return days[n]
        }

        private fun computeTermDay(year: Int, n: Int): Int {
            val target = (285.0 + 15 * n) % 360
            // Julian day (UT) of the usual date of the term, then Newton steps on the longitude
            var jd = toEpochDay(year, n / 2 + 1, if (n % 2 == 0) 6 else 21) + 2440587.5
            val u = (year - 1820) / 100.0
            val deltaT = (-20 + 32 * u * u) / 86400.0
            repeat(5) {
                var diff = (target - sunLongitude(jd + deltaT)) % 360
                if (diff > 180) diff -= 360
                if (diff < -180) diff += 360
                jd += diff * 365.2422 / 360
            }
            val localDay = floor(jd + 0.5 + 8.0 / 24).toLong() - 2440588
            return fromEpochDay(localDay)[2]
        }

        /** Apparent geocentric longitude of the sun in degrees at Julian ephemeris day jde. */
        private fun sunLongitude(jde: Double): Double {
            val t = (jde - 2451545.0) / 36525
            val l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t
            val m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t)
            val c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * sin(m) +
                    (0.019993 - 0.000101 * t) * sin(2 * m) + 0.000289 * sin(3 * m)
            val omega = Math.toRadians(125.04 - 1934.136 * t)
            return l0 + c - 0.00569 - 0.00478 * sin(omega)
        }
    }
}
