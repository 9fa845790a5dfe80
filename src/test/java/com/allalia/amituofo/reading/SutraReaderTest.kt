/*
 * Covers DisplayFoJingActivity on bundled sutras: opening from the 读经 tab, counting one reading,
 * and the simplified/traditional and pinyin toggles. It also covers the speech-start toast, the
 * quick-settings screen-off box and the list's new badge. reader() opens the activity directly by
 * the foJingTitle extra, while openTitle goes through the tab's list so the flags the list clears
 * are exercised. Counts are read through AppDriver's total, day and scoreTypes. Each is polled
 * with waitFor because the write is not done when the menu call returns.
 */
package com.allalia.amituofo.reading

import android.text.Spanned
import android.text.style.ImageSpan
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.allalia.amituofo.AppDriver.day
import com.allalia.amituofo.AppDriver.menu
import com.allalia.amituofo.AppDriver.open
import com.allalia.amituofo.AppDriver.scoreTypes
import com.allalia.amituofo.AppDriver.startMain
import com.allalia.amituofo.AppDriver.toast
import com.allalia.amituofo.AppDriver.total
import com.allalia.amituofo.AppDriver.waitFor
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.DisplayFoJingActivity
import com.allalia.amituofo.activity.NetPinYinActivity
import com.allalia.amituofo.entity.AppPreferences
import com.allalia.amituofo.reading.ReadingApp.openTitle
import com.allalia.amituofo.util.ChineseConverter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class SutraReaderTest {

    private fun reader(title: String) = open(DisplayFoJingActivity::class.java, "foJingTitle" to title)

    private fun text(activity: android.app.Activity) =
        activity.findViewById<TextView>(R.id.dispaly_fo_jing_text_view).text.toString()

    /** Tab 读经 → a bundled sutra opens in the reader; "read once" counts it (and scores a 心经 reading). */
    @Test
    fun readsBundledSutraAndCountsOneReading() {
        val main = startMain(2)
        val reader = openTitle(main, "般若波罗蜜多心经")
        assertTrue(reader is DisplayFoJingActivity)
        assertTrue(text(reader), text(reader).startsWith("般若波罗蜜多心经"))

        // total may be null before any reading is stored, so 0 is the base. The item must add
        // exactly one.
        val before = total("般若波罗蜜多心经") ?: 0
        menu(reader, R.id.menu_item_speech_settings)
        waitFor { total("般若波罗蜜多心经") == before + 1 }
        // day() reads 1 only when no reading of this title was stored for today before the test.
        assertEquals(1, day("般若波罗蜜多心经"))
        waitFor { 8 in scoreTypes() }
    }

    /** Simplified/traditional toggle, local pinyin annotation, the pinyin page for the five titles, speech start. */
    @Test
    fun readerMenusConvertAnnotateAndSpeak() {
        val reader = reader("般若波罗蜜多心经")
        val plain = text(reader)
        // Converts the text to traditional with ChineseConverter. Pressing the item again restores
        // the exact original string.
        menu(reader, R.id.menu_item_toggle_pinyin_display)
        assertEquals(ChineseConverter.toTraditionalChinese(plain), text(reader))
        // Guards against text with no character that differs between the scripts, which would make
        // the equality above hold trivially.
        assertFalse(plain == text(reader))
        menu(reader, R.id.menu_item_toggle_pinyin_display)
        assertEquals(plain, text(reader))

        // For this title the item annotates in place with char(syllable) pairs. A second press
        // drops them.
        menu(reader, R.id.menu_item_pinyin_online)
        waitFor { text(reader).contains(Regex("^般\\(\\p{L}+\\)若\\(\\p{L}+\\)")) }
        menu(reader, R.id.menu_item_pinyin_online)
        assertEquals(plain, text(reader))

        menu(reader, R.id.menu_start_speech)
        assertEquals("开始朗读经文", toast())

        // 佛说阿弥陀经 has a bundled pinyin page, so the same item starts NetPinYinActivity with the
        // title in foJingName.
        val amituo = reader("佛说阿弥陀经")
        menu(amituo, R.id.menu_item_pinyin_online)
        val next = shadowOf(amituo).nextStartedActivity
        assertEquals(NetPinYinActivity::class.java.name, next.component!!.className)
        assertEquals("佛说阿弥陀经", next.getStringExtra("foJingName"))
    }

    /** Quick settings: the screen-off box dims the window and is kept. */
    @Test
    fun screenOffSetting() {
        val reader = reader("地藏菩萨本愿经")
        menu(reader, R.id.menu_item_fast_preferences)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<CheckBox>(R.id.checkbox_light_off).performClick()
        assertTrue(AppPreferences.INSTANCE.isLightOff())
        // The window brightness must be 20/255, compared within 0.001 since it is a float.
        assertEquals(20 / 255f, reader.window.attributes.screenBrightness, 0.001f)
        assertEquals("再次点击恢复屏幕亮度", toast())
    }

    /** The "new" badge shows on a title while its unread flag is set and goes once the title is opened. */
    @Test
    fun newBadgeClearsWhenTitleIsOpened() {
        val main = startMain(2)
        val list = main.findViewById<ListView>(R.id.fo_jing_list_view)
        fun badged(title: String): Boolean {
            val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == title }
            // getView with a null convertView builds a fresh row, so the check reflects the
            // adapter's current flags.
            val row = list.adapter.getView(position, null, list).findViewById<TextView>(R.id.fo_jing_title_item)
            // The badge is an ImageSpan in the title text. A plain String title has no spans and
            // counts as unbadged.
            return (row.text as? Spanned)?.getSpans(0, row.text.length, ImageSpan::class.java)?.isNotEmpty() == true
        }
        assertTrue(badged("大经解演义"))
        assertFalse(badged("般若波罗蜜多心经"))
        assertNotNull(openTitle(main, "大经解演义"))
        // Opening clears isDaJingJieUnread, so the rebuilt row loses its badge.
        assertFalse(AppPreferences.INSTANCE.isDaJingJieUnread())
        assertFalse(badged("大经解演义"))
    }
}
