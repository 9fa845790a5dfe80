/*
 * Provides one shared comparator that sorts ranking entries by their pattern value, largest first.
 */
package com.allalia.amituofo.activity;

import com.allalia.amituofo.entity.ChantSettings;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

// Orders ranking entries by their count, highest first.
final class ScoreComparator<T> implements Comparator<ChantSettings> {
    public static final ScoreComparator instance = new ScoreComparator<>();

    @Override
    public final int compare(ChantSettings chantSettings, ChantSettings chantSettings2) {
        // Swapping the arguments reverses natural order, so patterns 9 and 5 sort as 9 then 5.
        return Intrinsics.compare(chantSettings2.getPattern(), chantSettings.getPattern());
    }
}
