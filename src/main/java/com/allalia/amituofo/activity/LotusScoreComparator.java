package com.allalia.amituofo.activity;

import com.allalia.amituofo.model.LotusModel;

import d.y.d.g_2;

import java.util.Comparator;

final class LotusScoreComparator<T> implements Comparator<LotusModel> {

    public static final LotusScoreComparator INSTANCE = new LotusScoreComparator<>();

    @Override
    public final int compare(LotusModel lhs, LotusModel rhs) {
        // rhs is passed before lhs, the reverse of the parameter order. This reverses the
        // resulting order.
        return g_2.a(rhs.getScore(), lhs.getScore());
    }

}
