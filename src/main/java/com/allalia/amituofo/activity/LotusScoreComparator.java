/*
 * Orders LotusModel items by score from highest to lowest; it compares the right-hand item against
 * the left, so a sort yields a descending ranking.
 */
package com.allalia.amituofo.activity;

import com.allalia.amituofo.model.LotusModel;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

final class LotusScoreComparator<T> implements Comparator<LotusModel> {

    public static final LotusScoreComparator INSTANCE = new LotusScoreComparator<>();

    @Override
    public final int compare(LotusModel lhs, LotusModel rhs) {
        return Intrinsics.compare(rhs.getScore(), lhs.getScore());
    }

}
