/*
 * Checks that toPinyin yields trimmed, toneless lowercase keys that keep digits, and that
 * toPinyinChar gives a tone-marked reading, or an empty string for non-Chinese characters.
 */
package com.allalia.amituofo.cloud

import org.junit.Assert.assertEquals
import org.junit.Test

/** The per-name keys (`<PINYIN>_ONE_RECORD_TIMES`, `foxiang/<pinyin>.jpg`) are built from these. */
class PinyinUtilsTest {

    @Test
    fun nameKeyIsToneless() {
        assertEquals("nanwuamituofo", PinyinUtils.toPinyin(" 南无阿弥陀佛 "))
        assertEquals("lv3", PinyinUtils.toPinyin("绿3"))
    }

    @Test
    fun readingShowsToneMarks() {
        assertEquals("fó", PinyinUtils.toPinyinChar('佛'))
        assertEquals("", PinyinUtils.toPinyinChar('a'))
    }
}
