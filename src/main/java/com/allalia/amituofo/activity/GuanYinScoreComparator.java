/*
 * Orders ChantSettings by their pattern value from highest to lowest; it compares the right-hand
 * item against the left, so sorting with it gives a descending list.
 */
package com.allalia.amituofo.activity;

import com.allalia.amituofo.entity.ChantSettings;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

final class GuanYinScoreComparator<T> implements Comparator<ChantSettings> {

    public static final GuanYinScoreComparator INSTANCE = new GuanYinScoreComparator<>();

    @Override
    public final int compare(ChantSettings lhs, ChantSettings rhs) {
        return Intrinsics.compare(rhs.getPattern(), lhs.getPattern());
    }

}
