package com.allalia.amituofo.activity;

import com.allalia.amituofo.entity.ChantSettings;

import d.y.d.g_2;

import java.util.Comparator;

final class GuanYinScoreComparator<T> implements Comparator<ChantSettings> {

    public static final GuanYinScoreComparator INSTANCE = new GuanYinScoreComparator<>();

    @Override
    public final int compare(ChantSettings lhs, ChantSettings rhs) {
        // rhs is passed before lhs, the reverse of the parameter order. This reverses the
        // resulting order.
        return g_2.a(rhs.getPattern(), lhs.getPattern());
    }

}
