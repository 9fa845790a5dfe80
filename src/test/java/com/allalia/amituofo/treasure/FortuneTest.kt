package com.allalia.amituofo.treasure

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.allalia.amituofo.AppDriver.cloudLines
import com.allalia.amituofo.AppDriver.dialog
import com.allalia.amituofo.AppDriver.idle
import com.allalia.amituofo.AppDriver.menu
import com.allalia.amituofo.AppDriver.next
import com.allalia.amituofo.AppDriver.press
import com.allalia.amituofo.AppDriver.startMain
import com.allalia.amituofo.AppDriver.toolbarMenu
import com.allalia.amituofo.AppDriver.waitFor
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.DisplayQianHistoryActivity
import com.allalia.amituofo.activity.GuanYinLingQianActivity
import com.allalia.amituofo.activity.ZhanChaActivity
import com.allalia.amituofo.entity.AppPreferences
import com.allalia.amituofo.entity.Fortune
import com.allalia.amituofo.model.Qian
import com.allalia.amituofo.util.AppConfig
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The 观音灵签 lot draw, its history and interpretation, and the 占察 divination. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class FortuneTest {

    /** A user of this test alone: the cloud stand-in keeps its files for the whole run. */
    private val user = "139" + System.nanoTime() % 100000000

    @After
    fun logOut() {
        AppConfig.userId = ""
    }

    private fun logIn() {
        AppPreferences.INSTANCE.setLoginUser(true)
        AppPreferences.INSTANCE.setLoginName(user)
    }

    /** Tab 百宝箱 → 求签 screen. */
    private fun openLotScreen(): GuanYinLingQianActivity {
        val main = startMain(4)
        toolbarMenu(main, R.id.action_qian)
        return next(main, GuanYinLingQianActivity::class.java)
    }

    /** Draws a lot and saves it with [purpose]; returns the lot's title line. */
    private fun drawAndSave(screen: GuanYinLingQianActivity, purpose: String): String {
        screen.findViewById<View>(R.id.guan_yin_divination_button).performClick()
        val title = screen.findViewById<TextView>(R.id.wu_xiang_textView).text.lines()[0]
        menu(screen, R.id.action_save_qian)
        (dialog() as AlertDialog).findViewById<EditText>(R.id.purpose_edittext)!!.setText(purpose)
        press(DialogInterface.BUTTON_POSITIVE)
        return title
    }

    private fun saved(): List<Qian> = Realm.getDefaultInstance().use { realm ->
        realm.copyFromRealm(realm.where(Qian::class.java).findAll())
    }

    private fun savedInCloud(): List<String> = cloudLines("guanyinlingqian/$user/qian.txt")

    @Test
    fun drawSavesLotLocallyAndInCloud() {
        logIn()
        val screen = openLotScreen()
        val title = drawAndSave(screen, "求学")

        assertTrue(title, title.matches(Regex("第.+《.+卦●.+》")))
        assertEquals(listOf(title to "求学"), saved().map { it.title to it.purpose })
        assertTrue(savedInCloud().single().contains("\"title\":\"$title\",\"purpose\":\"求学\""))
        // The screen is back to its start: the same draw cannot be saved twice.
        assertEquals("无相", screen.findViewById<TextView>(R.id.wu_xiang_textView).text.toString())
    }

    @Test
    fun historyListsLotsAndInterpretsThem() {
        val screen = openLotScreen()
        val title = drawAndSave(screen, "工作")
        menu(screen, R.id.action_view_shake_qian_history)
        val history = next(screen, DisplayQianHistoryActivity::class.java)

        val list = history.findViewById<ListView>(R.id.qian_list_view)
        val name = title.substringAfter("《").substringBefore("》")
        val row = list.adapter.getView(0, null, list)
        assertEquals(name, row.findViewById<TextView>(R.id.display_qian_title).text.toString())
        assertEquals("工作", row.findViewById<TextView>(R.id.display_qian_purpose).text.toString())
        list.performItemClick(row, 0, 0)
        idle()
        val message = dialog().findViewById<TextView>(android.R.id.message)
        assertTrue(message.text.startsWith(title))
    }

    @Test
    fun divinationShowsAnEntry() {
        val screen = openLotScreen()
        menu(screen, R.id.action_explanation)
        val zhanCha = next(screen, ZhanChaActivity::class.java)
        zhanCha.findViewById<View>(R.id.divination_button).performClick()
        val text = zhanCha.findViewById<TextView>(R.id.zhan_cha_textView).text.toString()
        assertTrue(text, text.contains("\n\n解释："))
    }

    /**
     * Every one of the 32 coin patterns (each of 金木水火土 shown or ○) draws the lot listed under
     * that pattern, and the history's title (the part between 《》) finds that same lot again.
     */
    @Test
    fun everyCoinPatternDrawsItsLot() {
        val fortune = Fortune()
        val lots = HashMap<String, String>()
        repeat(3000) {
            val lot = fortune.drawLot()
            val pattern = lot.lines()[1]
            assertTrue(pattern, pattern.length == 5 && pattern.indices.all { pattern[it] == "金木水火土"[it] || pattern[it] == '○' })
            lots[pattern] = lot
        }
        assertEquals(32, lots.size)
        assertEquals(32, lots.values.toSet().size)
        for (lot in lots.values) {
            val title = lot.lines()[0]
            assertEquals(lot, fortune.getInterpretation(title.substringAfter("《").substringBefore("》")))
        }
    }

    /**
     * Logged in and online, the history merges the cloud's lines when the cloud file is newer than
     * the last merge: a lot deleted here comes back once, lots kept here are not doubled, and after
     * the merge the same file is not merged again.
     */
    @Test
    fun historyMergesNewerCloudLinesById() {
        logIn()
        val screen = openLotScreen()
        drawAndSave(screen, "一")
        drawAndSave(screen, "二")
        assertEquals(2, savedInCloud().size)

        menu(screen, R.id.action_view_shake_qian_history)
        var history = next(screen, DisplayQianHistoryActivity::class.java)
        waitFor { AppPreferences.INSTANCE.getNetQianUpdateTime() > 0 }
        assertEquals(listOf("一", "二"), saved().map { it.purpose }.sorted())

        deleteFirstRow(history)
        assertEquals(1, saved().size)
        history.finish()
        menu(screen, R.id.action_view_shake_qian_history)
        history = next(screen, DisplayQianHistoryActivity::class.java)
        Thread.sleep(1000)
        idle()
        // The cloud file is not newer than the last merge: the deleted lot stays deleted.
        assertEquals(1, saved().size)

        AppPreferences.INSTANCE.setNetQianUpdateTime(0)
        history.finish()
        menu(screen, R.id.action_view_shake_qian_history)
        history = next(screen, DisplayQianHistoryActivity::class.java)
        waitFor { AppPreferences.INSTANCE.getNetQianUpdateTime() > 0 }
        assertEquals(listOf("一", "二"), saved().map { it.purpose }.sorted())
        assertEquals(2, history.findViewById<ListView>(R.id.qian_list_view).adapter.count)
    }

    private fun deleteFirstRow(history: DisplayQianHistoryActivity) {
        val list = history.findViewById<ListView>(R.id.qian_list_view)
        list.onItemLongClickListener.onItemLongClick(list, list.adapter.getView(0, null, list), 0, 0)
        press(DialogInterface.BUTTON_POSITIVE)
    }
}
