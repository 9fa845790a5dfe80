/*
 * Drives the copying screens under Robolectric in the zh-rCN locale and checks the results in the
 * Realm store. Each test reaches a screen either through the main screen's menus or by starting
 * the activity with extras. It then types into the edit boxes and reads back the boxes, the
 * progress label, the Copy row and the day tally. The sutra tests first write a text file into the
 * app's files directory and register it in Realm, so ownSutra has to run before CopyFoJingActivity
 * is opened.
 */
package com.allalia.amituofo.reading

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.allalia.amituofo.AppDriver.app
import com.allalia.amituofo.AppDriver.day
import com.allalia.amituofo.AppDriver.menu
import com.allalia.amituofo.AppDriver.next
import com.allalia.amituofo.AppDriver.open
import com.allalia.amituofo.AppDriver.start
import com.allalia.amituofo.AppDriver.startMain
import com.allalia.amituofo.AppDriver.toolbarMenu
import com.allalia.amituofo.AppDriver.waitFor
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.CopyActivity
import com.allalia.amituofo.activity.CopyFoHaoActivity
import com.allalia.amituofo.activity.CopyFoJingActivity
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.model.Copy
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class CopyTest {

    /**
     * Fourteen characters make one full line of the copy grid: six characters, a full-width comma,
     * six more, then a full-width full stop.
     */
    private val line = "南无阿弥陀佛，南无阿弥陀佛。"

    /**
     * Reads the Copy row by name and detaches it with copyFromRealm, so its fields stay readable
     * after the instance is closed; the result is null when no row has that name.
     */
    private fun copy(name: String) = Realm.getDefaultInstance().use { realm ->
        realm.where(Copy::class.java).equalTo("name", name).findFirst()?.let { realm.copyFromRealm(it) }
    }

    /**
     * Box numbers start at 1, so n = 1 gives copy_edit_text_1; any n outside 1 to 5 throws.
     */
    private fun edit(activity: Activity, n: Int) = activity.findViewById<EditText>(
        intArrayOf(R.id.copy_edit_text_1, R.id.copy_edit_text_2, R.id.copy_edit_text_3, R.id.copy_edit_text_4, R.id.copy_edit_text_5)[n - 1])

    private fun shown(activity: Activity, n: Int) = activity.findViewById<TextView>(
        intArrayOf(R.id.copy_text_view_1, R.id.copy_text_view_2, R.id.copy_text_view_3, R.id.copy_text_view_4, R.id.copy_text_view_5)[n - 1]).text.toString()

    private fun progress(activity: Activity) = activity.findViewById<TextView>(R.id.copy_text_view_progress).text.toString()

    /** An own sutra of [lines] copies of [line] (11 lines: 154 characters, three pages). */
    private fun ownSutra(name: String, lines: Int) {
        // Lines are joined with newlines and no trailing one, so lines = 11 gives exactly 11
        // lines.
        val file = File(app.filesDir, "$name.txt").apply { writeText((1..lines).joinToString("\n") { line }) }
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { realm.copyToRealm(FoJingDataManager.createResource(1, name, file.path)) }
        }
    }

    /** Tab 念佛 menu 抄经 → a fo hao typed five times counts five copies. */
    @Test
    fun copiesFoHaoFiveTimes() {
        val main = startMain()
        toolbarMenu(main, R.id.action_copy)
        val chooser = next(main, CopyActivity::class.java)
        val list = chooser.findViewById<ListView>(R.id.copy_list_view)
        // The position is looked up by the item's text, so a change in list order does not break
        // the test.
        list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it) == "南无阿弥陀佛" }, 0)
        val copy = next(chooser, CopyFoHaoActivity::class.java)
        for (id in listOf(R.id.copy_fo_hao_edit_text_1, R.id.copy_fo_hao_edit_text_2, R.id.copy_fo_hao_edit_text_3,
                R.id.copy_fo_hao_edit_text_4, R.id.copy_fo_hao_edit_text_5)) {
            copy.findViewById<EditText>(id).setText("南无阿弥陀佛")
        }
        // The condition passes only when both the stored Copy count and the day's tally under the
        // 抄写： label reach 5.
        waitFor { copy("南无阿弥陀佛")?.count == 5 && day("抄写：南无阿弥陀佛") == 5 }
        // Once all five boxes are filled, the first box is empty again.
        assertEquals("", copy.findViewById<EditText>(R.id.copy_fo_hao_edit_text_1).text.toString())
    }

    /** Pages of 5 lines of 14 characters; ASCII punctuation turns full-width; typing past a line or page carries on; the last page counts a copy. */
    @Test
    fun sutraPagesPunctuationAndCarry() {
        ownSutra("抄经文", 11)
        val copy = open(CopyFoJingActivity::class.java, "foJingTitle" to "抄经文")
        assertEquals("当前页数：1/3", progress(copy))
        assertEquals((1..5).map { line }, (1..5).map { shown(copy, it) })

        edit(copy, 1).setText("南无阿弥陀佛,南无阿弥陀佛.")
        assertEquals(line, edit(copy, 1).text.toString())
        // 30 characters go into box 2: 14 stay there, 14 carry to box 3 and the last 2 to box 4.
        edit(copy, 2).setText(line + line + "南无")
        assertEquals(listOf(line, line, "南无"), (2..4).map { edit(copy, it).text.toString() })
        // 16 characters in the last box of page 1 fill it and push the remaining 2 into box 1 of
        // page 2, which turns the page.
        edit(copy, 5).setText(line + "南无")
        assertEquals("当前页数：2/3", progress(copy))
        assertEquals("南无", edit(copy, 1).text.toString())

        menu(copy, R.id.menu_fo_jing_next_page)
        assertEquals("当前页数：3/3", progress(copy))
        assertEquals(line, shown(copy, 1))
        edit(copy, 1).setText("南无阿弥陀佛,南无阿弥陀佛.")
        // Finishing page 3 counts one copy, sends the screen back to page 1 and leaves the first
        // shown line black.
        waitFor { copy("抄经文")?.count == 1 }
        assertEquals("当前页数：1/3", progress(copy))
        assertEquals(Color.BLACK, copy.findViewById<TextView>(R.id.copy_text_view_1).currentTextColor)
        assertEquals(1, day("抄写：抄经文"))
    }

    /** Leaving the screen keeps the page and what was typed; coming back restores them. */
    @Test
    fun copyProgressKept() {
        ownSutra("抄经文", 11)
        val intent = Intent(app, CopyFoJingActivity::class.java).putExtra("foJingTitle", "抄经文")
        val first = Robolectric.buildActivity(CopyFoJingActivity::class.java, intent).setup()
        menu(first.get(), R.id.menu_fo_jing_next_page)
        edit(first.get(), 1).setText("南无阿")
        // The first screen is torn down fully before the store is read, so the saved page 2 must
        // already be written by then.
        first.pause().stop().destroy()
        assertEquals(2, copy("抄经文")!!.pageNo)

        // The same intent as the first start, so the screen reloads the same sutra and restores
        // page 2 and the partly typed text.
        val again = start(intent)
        assertEquals("当前页数：2/3", progress(again))
        assertEquals("南无阿", edit(again, 1).text.toString())
    }
}
