/*
 * Static calendar helpers for a month view: the weekday the first of a month falls on (Monday 1
 * through Sunday 7), how many days a month has, and whether a year is a leap year. Months are
 * 1-based throughout, and the leap-year result is what getDaysInMonth expects for February.
 */
package com.allalia.amituofo.calendar2;

import java.util.Calendar;

public class CalendarUtils {
    // 当月首日为星期几
    public static int getFirstWeekdayOfMonth(int year, int month) {
        int result = 0;
        Calendar cal = Calendar.getInstance();
        //cal.get(Calendar.MONTH) 返回的月倒是从0开始的
        cal.set(year, month-1, 1);
        // DAY_OF_WEEK is Sunday=1 through Saturday=7, so this gives Sunday=0 through Saturday=6.
        // The return then turns Sunday into 7, giving Monday=1 through Sunday=7.
        result = cal.get(Calendar.DAY_OF_WEEK) - 1; //星期从0开始
	    return (result == 0 ? 7 : result);
    }
    
    // 当月天数
    public static int getDaysInMonth(boolean isLeapyear, int month) {
        int DaysOfMonth = 0; // 某年某月的天数
        // A month outside 1 to 12 matches no case, so the result stays 0.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12: {
                DaysOfMonth = 31;
                break;
            }
            case 4:
            case 6:
            case 9:
            case 11:
                DaysOfMonth = 30;
                break;
            case 2:
                DaysOfMonth = isLeapyear ? 29 : 28;
                break;
        }
        return DaysOfMonth;

    }
    
    public static boolean isLeapYear(int year) {
        // Century years are leap only when divisible by 400 (400 is, 100 is not); other years are
        // leap when divisible by 4 (4 is, 6 is not).
        return (year % 100 == 0 && year % 400 == 0) || (year % 100 != 0 && year % 4 == 0);
    }

}
