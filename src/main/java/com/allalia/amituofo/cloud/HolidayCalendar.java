/*
 * Looks up a fixed, built-in list of named days by date. getHolidayName rebuilds the list through
 * createHolidays on every call and compares each entry's date with the three given parts joined
 * end to end, while getYear reports the single year the list was written for.
 */
package com.allalia.amituofo.cloud;

import com.allalia.amituofo.entity.Holiday;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class HolidayCalendar {
    private static List<Holiday> holidays;
    public static final HolidayCalendar INSTANCE;
    private static int year;

    public static final int getYear() {
        return HolidayCalendar.year;
    }

    /**
     * The parts are joined with no separator, so month and day must already be two-digit,
     * zero-padded strings to match an eight-character entry date; returns an empty string when
     * nothing matches.
     */
    public static final String getHolidayName(String year, String month, String day) {
        List<Holiday> holidays = HolidayCalendar.INSTANCE.createHolidays();

        for (Holiday holiday : holidays) {
            if (Intrinsics.areEqual(holiday.getDate(), (Object) (year + month + day))) {
                return holiday.getHoliday();
            }
        }
        return "";
    }

    private final List<Holiday> createHolidays() {
        // Replaces the static list on each call, so every lookup sees exactly these entries and
        // nothing added earlier.
        holidays = new ArrayList<>();
        holidays.add(new Holiday("20190928", "孔子诞辰"));
        holidays.add(new Holiday("20191017", "观音出家"));
        holidays.add(new Holiday("20191027", "药师圣诞"));
        holidays.add(new Holiday("20191101", "达摩圣诞"));
        holidays.add(new Holiday("20191128", "感恩节"));
        holidays.add(new Holiday("20191212", "弥陀圣诞"));
        return holidays;
    }

    private HolidayCalendar() {
    }

    static {
        year = 2019;
        INSTANCE = new HolidayCalendar();
        HolidayCalendar.year = 2019;
    }
}
