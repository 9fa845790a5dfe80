/*
 * Exercises three serial readers. DisplayPortfoliosActivity starts from a bundled page and fetches
 * later pages from the data host into filesDir. DisplayNetArticleActivity loads one article and
 * keeps a copy. DisplayLocalPortfoliosActivity pages through bundled articles. Each test opens a
 * reader through AppDriver, presses toolbar menu items and reads the text view back with text().
 * welcome() runs first where the data host must already be chosen. offline() cuts the network, so
 * later opens have to rely on what was cached.
 */
package com.allalia.amituofo.reading

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.allalia.amituofo.AppDriver.app
import com.allalia.amituofo.AppDriver.idle
import com.allalia.amituofo.AppDriver.menu
import com.allalia.amituofo.AppDriver.offline
import com.allalia.amituofo.AppDriver.open
import com.allalia.amituofo.AppDriver.startMain
import com.allalia.amituofo.AppDriver.toast
import com.allalia.amituofo.AppDriver.waitFor
import com.allalia.amituofo.AppDriver.welcome
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.DisplayLocalPortfoliosActivity
import com.allalia.amituofo.activity.DisplayNetArticleActivity
import com.allalia.amituofo.activity.DisplayPortfoliosActivity
import com.allalia.amituofo.cloud.ObjectLister
import com.allalia.amituofo.entity.AppPreferences
import com.allalia.amituofo.model.Resource
import com.allalia.amituofo.reading.ReadingApp.openTitle
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class SerialArticleTest {

    /**
     * Defaults to the portfolio reader's text view. The other readers pass their own id.
     */
    private fun text(activity: Activity, id: Int = R.id.dispaly_portfolios_text_view) =
        activity.findViewById<TextView>(id).text.toString()

    /** 印光大师文钞 from the tab: bundled first page, next page from the data host (cached), saved as own sutra. */
    @Test
    fun readsSeriesPagesFromDataHost() {
        val main = startMain(2)
        val reader = openTitle(main, "印光大师文钞")
        assertTrue(reader is DisplayPortfoliosActivity)
        // Opening the series from the tab clears its unread flag.
        assertFalse(AppPreferences.INSTANCE.isWenChaoUnread())
        assertEquals("印光大师文钞（第1篇）\n\n南无阿弥陀佛。", text(reader))

        menu(reader, R.id.action_stripe_step_forward)
        // The next page comes from a network fetch, so waitFor polls until the text matches
        // instead of asserting at once.
        waitFor { text(reader) == "印光法师 第1篇\n南无阿弥陀佛。\n" }
        // The fetched page is kept in filesDir as yinGuangFaShi/1.txt, numbered from 1 after the
        // bundled page.
        assertTrue(File(app.filesDir, "yinGuangFaShi/1.txt").exists())

        // Saving stores the page as a Resource named by its first line.
        menu(reader, R.id.action_save)
        Realm.getDefaultInstance().use { realm ->
            assertTrue(realm.where(Resource::class.java).equalTo("name", "印光法师 第1篇").findFirst() != null)
        }
    }

    /** Online paging stops at the first and last page (the data host's listing count); the jump dialog takes 1..last; the page is kept. */
    @Test
    fun pagingAndJumpBounds() {
        welcome()
        // last comes from the same listing the reader counts, so the bounds hold whatever number
        // of objects the server has.
        val last = ObjectLister.INSTANCE.countObjects("fojing/YinGuangFaShi/")
        val reader = open(DisplayPortfoliosActivity::class.java, "foJingTitle" to "印光大师文钞")
        // On the first page, step back only toasts.
        menu(reader, R.id.action_stripe_step_back)
        assertEquals("这是第一篇文章，请往后看", toast())
        menu(reader, R.id.action_stripe_last)
        waitFor { text(reader).startsWith("印光法师 第${last}篇") }
        menu(reader, R.id.action_stripe_step_forward)
        assertEquals("这是最后一篇文章，请往前看", toast())

        menu(reader, R.id.action_stripe_first)
        assertTrue(text(reader).startsWith("印光大师文钞（第1篇）"))
        menu(reader, R.id.action_search)
        var dialog = ShadowDialog.getLatestDialog()
        // last + 1 is one past the range: with 5 pages, entering 6 is refused with a toast naming
        // 5, and the dialog stays open for another entry.
        dialog.findViewById<EditText>(R.id.search_text).setText("${last + 1}")
        dialog.findViewById<android.view.View>(android.R.id.button1).performClick()
        idle()
        assertEquals("最小篇数为1，最大篇数为：$last", toast())
        dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.search_text).setText("1")
        dialog.findViewById<android.view.View>(android.R.id.button1).performClick()
        waitFor { text(reader).startsWith("印光法师 第1篇") }

        // A new reader opens on fetched page 1 rather than the bundled page, so the index was
        // kept.
        val again = open(DisplayPortfoliosActivity::class.java, "foJingTitle" to "印光大师文钞")
        assertTrue(text(again).startsWith("印光法师 第1篇"))
    }

    /** Offline the reader pages through what was cached online, from the bundled page on. */
    @Test
    fun cacheUsedOffline() {
        welcome()
        val online = open(DisplayPortfoliosActivity::class.java, "foJingTitle" to "因果故事")
        // One step forward online caches page 1 for the offline part below.
        menu(online, R.id.action_stripe_step_forward)
        waitFor { text(online).startsWith("因果故事 第1篇") }

        offline()
        val reader = open(DisplayPortfoliosActivity::class.java, "foJingTitle" to "因果故事")
        // Offline the reader still starts from the bundled page.
        assertTrue(text(reader), text(reader).startsWith("因果故事（第1篇）"))
        menu(reader, R.id.action_stripe_step_forward)
        assertTrue(text(reader).startsWith("因果故事 第1篇"))
        // Only one page was cached, so a second step forward meets the last-page toast.
        menu(reader, R.id.action_stripe_step_forward)
        assertEquals("这是最后一篇文章，请往前看", toast())

        // 每日见闻 was never opened online. With no cached copy, the reader toasts and leaves its text
        // empty.
        val article = open(DisplayNetArticleActivity::class.java, "foJingTitle" to "每日见闻")
        assertEquals(app.getString(R.string.toast_offline_cache_no_data), toast())
        assertEquals("", text(article, R.id.display_net_article_text_view))
    }

    /** 知因识果 loads the data host's article and shows the cached copy offline; pinyin annotates it. */
    @Test
    fun netArticleCachedForOffline() {
        welcome()
        val online = open(DisplayNetArticleActivity::class.java, "foJingTitle" to "知因识果")
        waitFor { text(online, R.id.display_net_article_text_view) == "知因识果 第1篇\n南无阿弥陀佛。\n" }
        menu(online, R.id.menu_show_pinyin)
        // Pinyin turns each character into char(syllable). The regex checks the first two pairs,
        // and \p{L} accepts tone-marked letters.
        waitFor { text(online, R.id.display_net_article_text_view).contains(Regex("^知\\(\\p{L}+\\)因\\(\\p{L}+\\)")) }

        offline()
        val reader = open(DisplayNetArticleActivity::class.java, "foJingTitle" to "知因识果")
        // Offline the cached plain text comes back, without the pinyin added earlier.
        assertEquals("知因识果 第1篇\n南无阿弥陀佛。\n", text(reader, R.id.display_net_article_text_view))
    }

    /** Bundled series: paging within 10 (or 71 for 大经解演义) articles, first/last, and the kept index. */
    @Test
    fun localSeriesPaging() {
        val id = R.id.dispaly_local_portfolios_text_view
        val reader = open(DisplayLocalPortfoliosActivity::class.java, "foJingTitle" to "万恶淫为首")
        assertTrue(text(reader, id).startsWith("万恶淫为首（第1篇）"))
        menu(reader, R.id.action_previous)
        assertEquals("这是第一篇文章，请往后看", toast())
        menu(reader, R.id.action_next)
        assertTrue(text(reader, id).startsWith("万恶淫为首（第3篇）"))
        menu(reader, R.id.action_stop_reading_max)
        assertTrue(text(reader, id).startsWith("万恶淫为首（第2篇）"))
        menu(reader, R.id.action_next)
        assertEquals("这是最后一篇文章，请往前看", toast())
        // A new reader of the same title opens on 第2篇, where the last move left the index.
        assertTrue(text(open(DisplayLocalPortfoliosActivity::class.java, "foJingTitle" to "万恶淫为首"), id).startsWith("万恶淫为首（第2篇）"))

        // This series counts in 集 rather than 篇. Its first and max items land on 第1集 and 第70集.
        val xm = open(DisplayLocalPortfoliosActivity::class.java, "foJingTitle" to "大经解演义")
        assertTrue(text(xm, id).startsWith("大经解演义（第1集）"))
        menu(xm, R.id.action_stop_reading_max)
        assertTrue(text(xm, id).startsWith("大经解演义（第70集）"))
        menu(xm, R.id.action_stop_reading)
        assertTrue(text(xm, id).startsWith("大经解演义（第1集）"))
    }
}
