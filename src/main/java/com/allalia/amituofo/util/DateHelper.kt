/*
 * Provides date helpers built on three shared SimpleDateFormat objects and on Calendar instances
 * in the device's default time zone. The helpers produce and parse "yyyy-MM-dd" text, give the
 * current year, month and day, and count days between dates. today() and todayChina() format the
 * current moment, then pass the text through fixDate and then padDateParts to normalize it.
 * parseDate feeds getYear and getMonth, which read fields from a Calendar built by toCalendar. The
 * format fields belong to the object, so every caller uses the same instances.
 */
package com.allalia.amituofo.util

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object DateHelper {
    /**
     * Both fields refer to the object itself, so Java code can reach it as DateHelper.instance or
     * DateHelper.Companion.
     */
    @JvmField val instance = this
    @JvmField val Companion = this

    private var dateFormat = SimpleDateFormat("yyyy-MM-dd")
    private var dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private val chineseDateFormat = SimpleDateFormat("yyyy年MM月dd日")

    private fun yearStart(year: Int): Date {

        var calendar = Calendar.getInstance()
        // clear() resets every field, so only YEAR is set and the result is 1 January 00:00:00.000
        // in the default zone; without it the current month, day and time would remain.
        calendar.clear()
        calendar.set(Calendar.YEAR, year)

        return calendar.time
    }

    private fun toCalendar(date: Date): Calendar {


        val calendar = Calendar.getInstance()
        calendar.time = date
        return calendar
    }

    /**
     * Calendar days in the local time zone, across years too: 31 December to 2 January gives 2,
     * and an earlier second date gives a negative result.
     */
    fun daysBetween(firstDate: Date, secondDate: Date): Int {
        val calendar = Calendar.getInstance()
        calendar.time = firstDate
        // Adding the zone and DST offsets turns UTC millis into local wall-clock millis before
        // dividing by 86,400,000 ms per day. For example, at UTC+8 an instant at 20:00 UTC gains
        // 28,800,000 ms and lands in the next local day. floorDiv keeps instants before 1970 on
        // the correct day.
        val firstDay = Math.floorDiv(calendar.timeInMillis + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET), 86400000L)
        // Setting the time again makes the calendar recompute both offsets for the second instant,
        // so a DST change between the dates is handled.
        calendar.time = secondDate
        val secondDay = Math.floorDiv(calendar.timeInMillis + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET), 86400000L)
        return (secondDay - firstDay).toInt()
    }

    /**
     * Returns the shared instance, so any change a caller makes to it, such as its time zone, also
     * affects formatDate, parseDate and today().
     */
    fun getDateFormat() = dateFormat

    fun getTimeFormat() = dateTimeFormat

    fun formatDate(date: Date): String {
        return dateFormat.format(date)
    }

    /**
     * Throws ParseException when the text does not begin with a parseable date; getYear and
     * getMonth pass that exception on.
     */
    fun parseDate(date: String): Date {
        return dateFormat.parse(date)
    }

    fun now(): Date {
        return Date()
    }

    /**
     * Recomputed on each read.
     */
    val today: String get() = today()

    fun today(): String {

        val s = dateFormat.format(Date())

        // For four-digit years the formatted text is already 10 characters long, so fixDate
        // returns it as is before padding.
        val padDateParts = padDateParts(fixDate(s), "-")

        return padDateParts
    }

    fun todayChina(): String {
        // A separate formatter fixed at UTC+8 gives that zone's calendar date whatever the device
        // zone is, and leaves the shared formatter's zone unchanged.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        dateFormat.timeZone = TimeZone.getTimeZone("GMT+08:00")

        val s = dateFormat.format(Date())

        val padDateParts = padDateParts(fixDate(s), "-")

        return padDateParts
    }

    @SuppressLint("SimpleDateFormat")
    fun currentTimeFormatted(formatStr: String): String {
        // An empty pattern falls back to 14 digits such as year, month, day, hour, minute and
        // second run together; an invalid pattern makes the SimpleDateFormat constructor throw.
        val f = if (formatStr.isNullOrEmpty()) {
            "yyyyMMddHHmmss"
        } else {
            formatStr
        }
        val dtFormat = SimpleDateFormat(f)
        val dtString = dtFormat.format(Date())

        return dtString
    }

    fun currentTimeString(): String {
        return dateTimeFormat.format(Date())
    }

    fun currentChineseDate(): String {

        return chineseDateFormat.format(Date())
    }

    fun currentYearString(): String {

        return SimpleDateFormat("yyyy").format(Date())
    }

    @JvmStatic
    fun currentYear(): Int {

        val cale = Calendar.getInstance()

        return cale.get(Calendar.YEAR)
    }

    fun currentYearStart(): Date {

        val cale = Calendar.getInstance()
        val year = cale.get(Calendar.YEAR)

        // Returns midnight on 1 January of the current year.
        return yearStart(year)
    }

    fun yesterday(): String {
        val c = Calendar.getInstance()
        // add() carries into month and year, so on the first of a month the result is the last day
        // of the previous month.
        c.add(Calendar.DATE, -1)     //日期减一

        return dateFormat.format(c.time)
    }

    // Replaces a "0001" year with the configured year and shortens four-character parts after the first to their last two characters
    fun fixDate(wrongDate: String): String {

        // Blank input yields today's date instead.
        if(wrongDate.isNullOrBlank()) return today()

        // Any 10-character string is returned unchecked.
        if(wrongDate.length == 10)return wrongDate

        val dateParts = wrongDate.split(*arrayOf("-"))

        var rightDate = ""

        for (i in 0..dateParts.size - 1) {
            val dt = dateParts.get(i)
            if (i == 0) {
                rightDate = dt
                // Example: "0001-0003-0015" is 14 characters long; it becomes the year from
                // AppConfig.getYear(), then "-03" and "-15". Parts of any other length are
                // appended unchanged, so "0001-3-5" becomes that year followed by "-3-5".
                if (rightDate == "0001") {
                    rightDate = AppConfig.getYear()
                }

            } else {
                if (dt.length == 4) {
                    rightDate += "-" + dt.substring(2)
                } else {
                    rightDate += "-" + dt
                }
            }
        }


        return rightDate
    }

    // Left-pads single-character parts with "0", ignoring trailing empty parts
    fun padDateParts(str: String, separator: String): String {

        // The separator is read as a regular expression, so regex metacharacters in it change the
        // split.
        val dateParts = str.split(separator.toRegex())

        // Dropping trailing empty parts keeps "3-5-" from producing an extra separator. Empty
        // parts in the middle stay, so "3--5" becomes "03--05".
        val allPart = dateParts.dropLastWhile { it.isEmpty() }.toTypedArray()

        // Input with no separator comes back as is.
        if(allPart.size <= 1)return str

        var rightDate = ""

        for (dt in allPart) {
            var parr = ""
            if (dt.length == 1) {
                parr = "0"
            }

            rightDate += parr + dt + separator
        }

        // Removes the separator appended after the last part; this removes only one character.
        rightDate = rightDate.substring(0, rightDate.length - 1)

        return rightDate
    }

    fun firstDayOfMonth(): Date? {
        var date: Date? = null
        try {
            val cale = Calendar.getInstance()
            cale.set(Calendar.DAY_OF_MONTH, 1)
            // Formatting and then parsing strips the time of day, giving midnight on the first of
            // the current month. Any exception is printed and null is returned.
            date = dateFormat.parse(dateFormat.format(cale.time))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return date
    }

    fun getYear(date: String): Int {
        val d = parseDate(date)
        val calendar = toCalendar(d)
        return calendar.get(Calendar.YEAR)
    }

    fun getMonth(date: String): Int {
        val d = parseDate(date)
        val calendar = toCalendar(d)
        // Zero-based (January is 0), unlike getCurrentMonth, which adds 1.
        return calendar.get(Calendar.MONTH)
    }

    //获取当前日期
    fun getDayOfMonth(): Int {
        val today = Calendar.getInstance()
        return today.get(Calendar.DAY_OF_MONTH)
    }

    fun getCurrentMonth() = Calendar.getInstance().get(Calendar.MONTH) + 1


    fun getDayOfWeek(): Int {
        val today = Calendar.getInstance()
        // Calendar numbers Sunday as 1 through Saturday as 7.
        return today.get(Calendar.DAY_OF_WEEK)
    }

    @JvmStatic
    fun padLeadingZero(str: String): String {
        var s = str
        // Strings of length 0 or 1 gain a "0", so "" becomes "0" and "7" becomes "07"; longer
        // strings are unchanged.
        if (s.length <= 1) {
            s = "0" + str
        }
        return s
    }
}
