/*
 * Checks two ways pinyin is shown. The first is the ptv_content view drawn onto a bitmap canvas.
 * The second is NetPinYinActivity loading a bundled asset HTML page chosen by title and locale.
 * Robolectric's legacy canvas shadow records each drawText call, so the drawing order can be
 * compared as a list. The WebView shadow keeps the last URL it was asked to load.
 */
package com.allalia.amituofo.reading

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.webkit.WebView
import com.allalia.amituofo.AppDriver.menu
import com.allalia.amituofo.AppDriver.open
import com.allalia.amituofo.AppDriver.startMain
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.DisplayFoJingActivity
import com.allalia.amituofo.activity.NetPinYinActivity
import com.allalia.amituofo.activity.ShowPinyinActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLegacyCanvas

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class PinyinPagesTest {

    /** Tab 读经's 净土法门入门 opens 拼音念诵, each character under its syllable from the alternating pinyin/text file. */
    @Test
    fun showsTextUnderItsPinyin() {
        val page = ReadingApp.openTitle(startMain(2), "净土法门入门") as ShowPinyinActivity
        val view = page.findViewById<View>(R.id.ptv_content)
        // The view must already be laid out, since its width and height size the bitmap. A zero
        // size would make createBitmap throw.
        val canvas = Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))
        view.draw(canvas)
        val shadow = Shadow.extract<ShadowLegacyCanvas>(canvas)
        // Each syllable is drawn before its character, so the first 14 events are seven
        // syllable/character pairs.
        val drawn = (0 until shadow.textHistoryCount).map { shadow.getDrawnTextEvent(it).text }
        assertEquals(listOf("nā", "南", "mó", "无", "ā", "阿", "mí", "弥", "tuó", "陀", "fó", "佛", "nā", "南"), drawn.take(14))
    }

    /** The reader's pinyin item opens the bundled page for its title (simplified here). */
    @Test
    fun readerOpensBundledPinyinPage() {
        val reader = open(DisplayFoJingActivity::class.java, "foJingTitle" to "大悲咒")
        // For 大悲咒 this item starts another activity. The started intent is replayed into a
        // controller so the page's WebView can be inspected.
        menu(reader, R.id.menu_item_pinyin_online)
        val intent = shadowOf(reader).nextStartedActivity
        val page = Robolectric.buildActivity(NetPinYinActivity::class.java, intent).setup()
        assertEquals("file:///android_asset/dabeizhou_simple_a.html",
            shadowOf(page.get().findViewById<WebView>(R.id.pin_yin_web_view)).lastLoadedUrl)
        page.pause().stop().destroy()
    }

    /** In Taiwan, Hong Kong and Macau the traditional page is shown. */
    @Test
    @Config(qualifiers = "zh-rTW")
    fun traditionalPageInTaiwan() {
        // The title comes through foJingName, the same extra the reader puts on the intent it
        // starts.
        val page = open(NetPinYinActivity::class.java, "foJingName" to "往生咒")
        assertEquals("file:///android_asset/wangshengzhou_traditional_a.html",
            shadowOf(page.findViewById<WebView>(R.id.pin_yin_web_view)).lastLoadedUrl)
    }
}
