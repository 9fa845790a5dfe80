/*
 * Orders ranking entries by pattern, the summed report count, highest first, by comparing the
 * second argument with the first; for example, 13 sorts before 5. A single shared instance serves
 * every sort.
 */
package com.allalia.amituofo.activity;

import com.allalia.amituofo.entity.ChantSettings;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

// 按报数总数从高到低排序
final class ShowStudyTogetherRankingListActivity$RankingLoader$RankingComparator<T> implements Comparator<ChantSettings> {
   public static final ShowStudyTogetherRankingListActivity$RankingLoader$RankingComparator instance = new ShowStudyTogetherRankingListActivity$RankingLoader$RankingComparator();

   @Override
   public final int compare(ChantSettings y1, ChantSettings y2) {
      return Intrinsics.compare(y2.getPattern(), y1.getPattern());
   }
}
