/*
 * Orders fo jing statistics by count, highest first, by comparing the right count to the left;
 * Integer.compare cannot overflow the way subtraction can.
 */
package com.allalia.amituofo.activity;

import com.allalia.amituofo.model.DayStatistic;

import java.util.Comparator;

final class FoJingCountComparator<T> implements Comparator<DayStatistic> {
	public static final FoJingCountComparator INSTANCE = new FoJingCountComparator<Object>();

	FoJingCountComparator() {
	}

	@Override
	public final int compare(DayStatistic left, DayStatistic rigHt) {
		return Integer.compare(rigHt.getCount(), left.getCount());
	}
}
