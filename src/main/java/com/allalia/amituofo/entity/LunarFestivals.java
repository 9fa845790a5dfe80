/*
 * Builds the one-line notice shown for a calendar day. The lunar month and day look up an
 * observance text in one raw resource, and the solar month and day look up a noon time in another.
 * The result is a styled CharSequence with a bold prefix and the lunar date in parentheses.
 * buildDayNotice is the only public entry point, and every call re-reads both resources through
 * the private loaders, with no caching.
 */
package com.allalia.amituofo.entity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.allalia.amituofo.R;
import com.allalia.amituofo.calendar2.LunarCalendar;
import com.allalia.amituofo.calendar2.LunarNames;
import com.allalia.amituofo.util.ChineseConverter;
import com.allalia.amituofo.util.DateHelper;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;
import org.jetbrains.anko.BuildSpannedKt;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LunarFestivals {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Arguments come day first, and both index LunarNames.numerals directly, so each must lie
         * within that array. Days up to 10 put 月初 before the day numeral, while later days append
         * a single character given by code. For example, day 3 of month 5 gives
         * （农历：numerals[5]月初numerals[3]）.
         */
        private final String formatLunarDate(int day, int month) {
            StringBuilder sb;
            String dayName;
            if (day <= 10) {
                sb = new StringBuilder();
                sb.append("（农历：");
                sb.append(LunarNames.numerals[month]);
                sb.append("月初");
                dayName = LunarNames.numerals[day];
            } else {
                sb = new StringBuilder();
                sb.append("（农历：");
                sb.append(LunarNames.numerals[month]);
                sb.append((char) 26376);
                dayName = LunarNames.numerals[day];
            }
            sb.append(dayName).append('）');
            return sb.toString();
        }

        /**
         * Parses each line as key:value, splitting on every colon and keeping only the first two
         * parts, so any text after a second colon is lost. A line with no colon throws
         * IndexOutOfBoundsException, and a later duplicate key overwrites the earlier one.
         */
        private final Map<String, String> loadLunarFestivals() {
            try {
                Map<String, String> map = new LinkedHashMap<>();
                InputStream stream = MyApplication.Companion.getAppContext().getResources().openRawResource(R.raw.lunarfestival);
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        if (stream != null) {
                            stream.close();
                        }
                        return map;
                    }
                    map.put(StringsKt.split(line, new String[]{":"}, false, 0).get(0), StringsKt.split(line, new String[]{":"}, false, 0).get(1));
                }
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        /**
         * Parses the same way as loadLunarFestivals, but splits on a single space, so each line
         * must hold the key, one space and the noon time.
         */
        private final Map<String, String> loadNoonTimes() {
            try {
                Map<String, String> map = new LinkedHashMap<>();
                InputStream stream = MyApplication.Companion.getAppContext().getResources().openRawResource(R.raw.noontimes);
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        if (stream != null) {
                            stream.close();
                        }
                        return map;
                    }
                    map.put(StringsKt.split(line, new String[]{" "}, false, 0).get(0), StringsKt.split(line, new String[]{" "}, false, 0).get(1));
                }
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        public final CharSequence buildDayNotice(int lunarYear, int lunarMonth, int lunarDay, int solarMonth, int solarDay) {
            // Each key is the month followed by the day, both passed through
            // DateHelper.padLeadingZero, and must match the key format of the raw resource files.
            String lunarKey = DateHelper.padLeadingZero(String.valueOf(lunarMonth)) + DateHelper.padLeadingZero(String.valueOf(lunarDay));
            String solarKey = DateHelper.padLeadingZero(String.valueOf(solarMonth)) + DateHelper.padLeadingZero(String.valueOf(solarDay));
            String festival = loadLunarFestivals().get(lunarKey);
            // in a 29-day month, day 29 also shows the entries of day 30
            if (new LunarCalendar().daysInMonth(lunarYear, lunarMonth) == 29 && lunarDay == 29) {
                String nextDayKey = DateHelper.padLeadingZero(String.valueOf(lunarMonth)) + DateHelper.padLeadingZero(String.valueOf(lunarDay + 1));
                // The day-30 entry replaces day 29's own entry. Months 7 and 12 put fixed text in
                // front of it; in any other month a missing day-30 entry leaves festival null, so
                // the plain notice follows.
                if (lunarMonth == 7) {
                    festival = "杨公忌，" + loadLunarFestivals().get(nextDayKey);
                } else if (lunarMonth != 12) {
                    festival = loadLunarFestivals().get(nextDayKey);
                } else {
                    festival = "华严菩萨圣诞，又四天王巡行，" + loadLunarFestivals().get(nextDayKey);
                }
            }
            // A fifth-month day with no entry gets a fixed reminder instead, so it takes the
            // highlighted branch.
            if (TextUtils.isEmpty(festival) && lunarMonth == 5) {
                festival = "农历五月俗称五毒月，按此月宜全戒为是";
            }
            // Plain branch: a bold prefix, then the noon time and lunar date without styling. The
            // middle text skips toLocalChinese, unlike the prefix and the date.
            if (TextUtils.isEmpty(festival)) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                BuildSpannedKt.append(builder, ChineseConverter.INSTANCE.toLocalChinese("提示："), new StyleSpan(Typeface.BOLD));
                builder.append("点击日期显示当日功课，真午时：" + loadNoonTimes().get(solarKey) + "(武汉)");
                builder.append(ChineseConverter.INSTANCE.toLocalChinese(formatLunarDate(lunarDay, lunarMonth)));
                return builder;
            }
            // Highlighted branch: a bold prefix, then the festival text with the noon time, and
            // the lunar date, both colored red.
            SpannableStringBuilder builder2 = new SpannableStringBuilder();
            BuildSpannedKt.append(builder2, ChineseConverter.INSTANCE.toLocalChinese("戒淫保命："), new StyleSpan(Typeface.BOLD));
            BuildSpannedKt.append(builder2, ChineseConverter.INSTANCE.toLocalChinese(festival + "，真午时：" + loadNoonTimes().get(solarKey) + "(武汉)"), new ForegroundColorSpan(Color.RED));
            BuildSpannedKt.append(builder2, ChineseConverter.INSTANCE.toLocalChinese(formatLunarDate(lunarDay, lunarMonth)), new ForegroundColorSpan(Color.RED));
            return builder2;
        }

        // rethrows checked exceptions without declaring them
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            // The cast to T is erased at runtime, so the original throwable propagates unchanged,
            // while callers write throw sneakyThrow(...) to satisfy flow analysis.
            throw (T) throwable;
        }
    }
}
