/*
 * Pages through twelve months. Each page builds a CalendarFragment for its month and is titled
 * with that month's lunar name plus 月. Page positions are zero-based, and both methods add 1 to
 * get the month.
 */
package com.allalia.amituofo.calendar;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.allalia.amituofo.calendar2.LunarNames;
import com.allalia.amituofo.fragment.CalendarFragment;

import kotlin.jvm.internal.Intrinsics;

public final class MonthPagerAdapter extends FragmentPagerAdapter {
    public MonthPagerAdapter(FragmentManager fm) {
        super(fm);
        Intrinsics.checkParameterIsNotNull(fm, "fm");
    }

    @Override
    public int getCount() {
        return 12;
    }

    // Pages are zero-based, months start at 1.
    @Override
    public CharSequence getPageTitle(int position) {
        // Page 0 takes its title from LunarNames.months[1], and page 11 from months[12].
        return LunarNames.months[position+1] + "月";
    }

    @Override
    public Fragment getItem(int position) {
        // The same one-based month goes to newInstance, so page 0 builds the fragment for month 1.
        return CalendarFragment.Companion.newInstance(position+1);
    }
}
