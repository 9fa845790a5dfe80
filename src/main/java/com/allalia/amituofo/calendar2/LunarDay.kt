package com.allalia.amituofo.calendar2

/**
 * One calendar cell: the solar date, the lunar date it falls on and the short name shown under it
 * (a holiday, festival or solar term, the month name on the first day of a lunar month, or else the
 * lunar day such as 初五). Filled by LunarCalendar.getSubDate.
 */
class LunarDay {
    var lunarYear = 0
    var lunarMonth = 0
    var lunarDay = 0
    var solarYear = 0
    var solarMonth = 0
    var solarDay = 0
    var dayName = ""
}
