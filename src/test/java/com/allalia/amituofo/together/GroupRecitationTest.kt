/*
 * Drives the group-recitation screens under Robolectric in a Chinese locale, using AppDriver
 * helpers that open activities, press menu items, fill dialogs and wait for asynchronous updates.
 * Most tests clear the day's shared group file with TogetherApp.clear before the screen loads, so
 * the participant count starts at zero. They then tap or add counts and report them. Each test
 * checks some of the pending count, the reported total, the remainder toward the goal, the local
 * DayStatistic row that a report writes, and the score types recorded.
 */
package com.allalia.amituofo.together

import android.app.Activity
import android.content.DialogInterface
import android.media.MediaPlayer
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import com.allalia.amituofo.AppDriver.all
import com.allalia.amituofo.AppDriver.cloudLines
import com.allalia.amituofo.AppDriver.dialog
import com.allalia.amituofo.AppDriver.menu
import com.allalia.amituofo.AppDriver.next
import com.allalia.amituofo.AppDriver.open
import com.allalia.amituofo.AppDriver.optionsMenu
import com.allalia.amituofo.AppDriver.press
import com.allalia.amituofo.AppDriver.scoreTypes
import com.allalia.amituofo.AppDriver.settle
import com.allalia.amituofo.AppDriver.startMain
import com.allalia.amituofo.AppDriver.text
import com.allalia.amituofo.AppDriver.toasted
import com.allalia.amituofo.AppDriver.toolbarMenu
import com.allalia.amituofo.AppDriver.waitFor
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.DiZangStudyTogetherActivity
import com.allalia.amituofo.activity.GuanYinStudyTogetherActivity
import com.allalia.amituofo.activity.ReadSettingsActivity
import com.allalia.amituofo.activity.StudyTogetherActivity
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.model.DayStatistic
import com.allalia.amituofo.util.DateHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import java.text.SimpleDateFormat
import java.util.Date

/** Group recitation (共修) of 阿弥陀佛, 观音 and 地藏. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class GroupRecitationTest {
    private val today = DateHelper.today()
    /**
     * The Amitabha group file for today, which the tests clear before opening the screen and read
     * back with cloudLines.
     */
    private val file = "studyTogether/nanwuamituofu_$today.txt"

    /**
     * Shifts the current time by whole days of 86400000 ms and formats the result as yyyy-MM-dd,
     * so -1 gives yesterday and 1 gives tomorrow. The Long literal keeps the multiplication from
     * overflowing Int.
     */
    private fun day(offset: Int) = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() + offset * 86400000L))

    /** The 阿弥陀佛 screen from the 念佛 tab's menu, with today's group file empty. */
    private fun studyTogether(): StudyTogetherActivity {
        val main = startMain()
        // The file is cleared after the app starts but before the screen opens, so the screen's
        // first load sees no participants.
        TogetherApp.clear(file)
        toolbarMenu(main, R.id.action_study_together)
        // Waiting for "0" makes sure the screen has finished loading the empty file before the
        // test acts on it.
        return next(main, StudyTogetherActivity::class.java).also { st -> waitFor { text(st, R.id.people_num_text_view) == "0" } }
    }

    /** Fills the add-count dialog that [item] opens and saves it. */
    private fun addCount(activity: Activity, item: Int, countId: Int, dateId: Int, count: Int, date: String = today) {
        menu(activity, item)
        // The dialog opened by the menu item is taken as an AlertDialog so that its fields can be
        // found by id.
        val dialog = dialog() as AlertDialog
        dialog.findViewById<EditText>(countId)!!.setText("$count")
        dialog.findViewById<EditText>(dateId)!!.setText(date)
        // The positive button submits the entry, and any validation toast asserted later comes
        // from this press.
        press(DialogInterface.BUTTON_POSITIVE, dialog)
    }

    /**
     * Fills in the dialog ids of the Amitabha screen. The Guan Yin and Di Zang screens pass their
     * own ids to the general overload.
     */
    private fun addCount(st: StudyTogetherActivity, count: Int, date: String = today) =
        addCount(st, R.id.write_study_together, R.id.study_together_count, R.id.study_together_date, count, date)

    /**
     * Returns "type:count" for the first DayStatistic row with this name and date, for example
     * "4:152", or null when no such row exists.
     */
    private fun dayCount(name: String, date: String = today) =
        all(DayStatistic::class.java).firstOrNull { it.name == name && it.statisticDate == date }?.let { "${it.type}:${it.count}" }

    @Test
    fun amitabhaTapsReportAndTheGroupGoal() {
        val st = studyTogether()
        // The 5,000,000 goal is displayed with its digits grouped in fours, as "500,0000".
        assertEquals("500,0000", text(st, R.id.remainder_num_text_view))
        repeat(2) { st.findViewById<View>(R.id.study_together_add).performClick() }
        waitFor { text(st, R.id.power_plus_one) == "2" }
        addCount(st, 150)
        // Two taps plus the 150 added in the dialog give the pending count 152.
        waitFor { text(st, R.id.power_plus_one) == "152" }
        menu(st, R.id.upload_together)
        waitFor { text(st, R.id.people_num_text_view) == "1" }
        assertTrue(toasted("本次报数数量：152"))
        // After the report, the pending count resets to 0 and the reported total takes it. The
        // remainder becomes 5000000 − 152 = 4999848, shown as "499,9848".
        assertEquals("0", text(st, R.id.power_plus_one))
        assertEquals("152", text(st, R.id.count_off_num_text_view))
        assertEquals("499,9848", text(st, R.id.remainder_num_text_view))
        assertEquals("4:152", dayCount("共修：南无阿弥陀佛"))
    }

    @Test
    fun guanYinAndDiZangReportTowardsAMillion() {
        val st = studyTogether()
        // Both files are cleared so that the Guan Yin and Di Zang screens also start from zero
        // participants.
        TogetherApp.clear("guanYinStudyTogether/nanwuguanshiyinpusa_$today.txt", "diZangStudyTogether/nanwudizangwangpusa_$today.txt")
        menu(st, R.id.study_together_guanyin)
        val guanYin = next(st, GuanYinStudyTogetherActivity::class.java)
        waitFor { text(guanYin, R.id.people_num_text_view) == "0" }
        addCount(guanYin, R.id.action_xiu_bu, R.id.group_number_et, R.id.day_et, 500)
        waitFor { text(guanYin, R.id.guan_yin_power_plus_one) == "500" }
        menu(guanYin, R.id.action_report)
        waitFor { text(guanYin, R.id.people_num_text_view) == "1" }
        // Guan Yin counts toward one million: 1000000 − 500 = 999500, shown as "99,9500".
        assertEquals("99,9500", text(guanYin, R.id.remainder_num_text_view))
        assertEquals("4:500", dayCount("共修：南无观世音菩萨"))
        waitFor { scoreTypes() == listOf(4) }
        // a back-dated entry leaves the taps not yet reported
        guanYin.findViewById<View>(R.id.guan_yin_study_together_add).performClick()
        waitFor { text(guanYin, R.id.guan_yin_power_plus_one) == "1" }
        // The back-dated entry is written straight to yesterday's statistic, and the one pending
        // tap is left in place.
        addCount(guanYin, R.id.action_xiu_bu, R.id.group_number_et, R.id.day_et, 100, day(-1))
        assertEquals("4:100", dayCount("共修：南无观世音菩萨", day(-1)))
        assertEquals("1", text(guanYin, R.id.guan_yin_power_plus_one))

        // The Di Zang screen is reached from the Amitabha screen's menu, as Guan Yin was.
        menu(st, R.id.study_together_digang)
        val diZang = next(st, DiZangStudyTogetherActivity::class.java)
        addCount(diZang, R.id.action_study_together_add_count, R.id.count_size_edit_text, R.id.publish_date, 600)
        waitFor { text(diZang, R.id.di_zang_power_plus_one) == "600" }
        menu(diZang, R.id.action_study_together_isfinish)
        waitFor { text(diZang, R.id.people_num_text_view) == "1" }
        // 1000000 − 600 = 999400.
        assertEquals("99,9400", text(diZang, R.id.remainder_num_text_view))
        assertEquals("4:600", dayCount("共修：南无地藏王菩萨"))
        diZang.findViewById<View>(R.id.di_zang_study_together_add).performClick()
        waitFor { text(diZang, R.id.di_zang_power_plus_one) == "1" }
        addCount(diZang, R.id.action_study_together_add_count, R.id.count_size_edit_text, R.id.publish_date, 100, day(-1))
        assertEquals("4:100", dayCount("共修：南无地藏王菩萨", day(-1)))
        assertEquals("1", text(diZang, R.id.di_zang_power_plus_one))
        settle()
        // After reports from the Guan Yin and Di Zang screens, type 4 is still recorded only once.
        assertEquals(listOf(4), scoreTypes())

        // each screen's menu lists each entry once, and every entry acts
        for ((screen, entries) in listOf(st to "刷新 报数 上传 观音共修 地藏共修 排行 设置", guanYin to "刷新 设置 报数 修补 排行",
                diZang to "刷新 排行 设置 报数 完成")) {
            // Reads the options menu items in display order so that the titles can be compared as
            // one space-joined string.
            val items = optionsMenu(screen).let { menu -> (0 until menu.size()).map { menu.getItem(it) } }
            assertEquals(entries, items.joinToString(" ") { it.title })
            // onOptionsItemSelected must return true for every item, so the check covers every
            // entry of every screen.
            assertTrue(items.all { screen.onOptionsItemSelected(it) })
        }
        // Lets whatever the menu actions started finish before the test ends.
        settle()
    }

    @Test
    fun reportLimitsAndBackDating() {
        val st = studyTogether()
        repeat(3) { st.findViewById<View>(R.id.study_together_add).performClick() }
        waitFor { text(st, R.id.power_plus_one) == "3" }
        menu(st, R.id.upload_together)
        // A pending count of 3 is below the minimum of 100, so the report is refused.
        assertTrue(toasted("佛号报数数量需要大于等于100"))
        addCount(st, 100001)
        // 100001 is above the per-entry cap of 100000.
        assertTrue(toasted("添加报数数量不能大于10万"))
        addCount(st, 100, day(1))
        // A date after today is rejected.
        assertTrue(toasted("报数日期不能大于今天"))
        addCount(st, 100000)
        addCount(st, 100000)
        // Two entries at the cap plus the 3 taps give 200003.
        waitFor { text(st, R.id.power_plus_one) == "200003" }
        menu(st, R.id.upload_together)
        // The total is over the daily limit of 200000, so nothing is reported: the pending count
        // stays, no statistic is written and the cloud file stays empty.
        assertTrue(toasted("您今日报数不能大于20万"))
        assertEquals("200003", text(st, R.id.power_plus_one))
        assertEquals(null, dayCount("共修：南无阿弥陀佛"))
        assertTrue(cloudLines(file).isEmpty())

        // A back-dated entry is accepted even after the daily refusal. It goes to yesterday's
        // statistic and leaves the pending count unchanged.
        addCount(st, 120, day(-1))
        assertTrue(toasted("补录功课成功"))
        assertEquals("4:120", dayCount("共修：南无阿弥陀佛", day(-1)))
        assertEquals("200003", text(st, R.id.power_plus_one))
    }

    @Test
    fun remainderAndParticipantsCountEveryUsersReports() {
        val main = startMain()
        TogetherApp.clear(file)
        // u1 uploads twice and u2 once. Participants count distinct user ids, giving 2, while the
        // remainder subtracts every line: 5000000 − 1000 − 500 − 2000 = 4996500.
        TogetherApp.upload(file, """{"userId":"u1","userName":"甲","countOffNum":"1000"}""")
        TogetherApp.upload(file, """{"userId":"u1","userName":"甲","countOffNum":"500"}""")
        TogetherApp.upload(file, """{"userId":"u2","userName":"乙","countOffNum":"2000"}""")
        toolbarMenu(main, R.id.action_study_together)
        val st = next(main, StudyTogetherActivity::class.java)
        waitFor { text(st, R.id.people_num_text_view) == "2" }
        assertEquals("499,6500", text(st, R.id.remainder_num_text_view))
        addCount(st, 100)
        waitFor { text(st, R.id.power_plus_one) == "100" }
        menu(st, R.id.upload_together)
        // The own report adds a third user and 100 more, giving 4996400.
        waitFor { text(st, R.id.people_num_text_view) == "3" }
        assertEquals("499,6400", text(st, R.id.remainder_num_text_view))
        // Uploading exactly the 4996400 that remain brings the total to 5000000, and after a
        // refresh the remainder text becomes the completion message.
        TogetherApp.upload(file, """{"userId":"u2","userName":"乙","countOffNum":"4996400"}""")
        menu(st, R.id.action_refresh)
        waitFor { text(st, R.id.remainder_num_text_view) == "恭喜大家，五百万佛号共修结束！" }
    }

    @Test
    fun scoresAtTheReportedTiersOnceADay() {
        val st = studyTogether()
        addCount(st, 5000)
        waitFor { text(st, R.id.power_plus_one) == "5000" }
        menu(st, R.id.upload_together)
        // Reporting 5000 records score types 4 and 5.
        waitFor { scoreTypes() == listOf(4, 5) }
        addCount(st, 45000)
        waitFor { text(st, R.id.power_plus_one) == "45000" }
        menu(st, R.id.upload_together)
        waitFor { text(st, R.id.count_off_num_text_view) == "5,0000" }
        // A second report that brings the reported total to 50000 adds type 6.
        waitFor { scoreTypes() == listOf(4, 5, 6) }
    }

    @Test
    fun newDayReportsThePendingCountAutomatically() {
        val st = studyTogether()
        // Yesterday's Amitabha file, which is cleared so that the automatic report is the only
        // line in it.
        val yesterday = "studyTogether/nanwuamituofu_${day(-1)}.txt"
        TogetherApp.clear(yesterday)
        repeat(3) { st.findViewById<View>(R.id.study_together_add).performClick() }
        waitFor { text(st, R.id.power_plus_one) == "3" }
        // the screen was opened yesterday; the first tap after midnight reports what it holds
        StudyTogetherActivity::class.java.getDeclaredField("startDate").apply { isAccessible = true }.set(st, day(-1))
        st.findViewById<View>(R.id.study_together_add).performClick()
        waitFor { cloudLines(yesterday).isNotEmpty() }
        // The line carries the device's unique id, the user name and the 3 taps pending before the
        // new day.
        assertEquals(listOf("""{"userId":"${FoJingDataManager.getUniqueId()}","userName":"妙音 ","countOffNum":"3"}"""), cloudLines(yesterday))
        // The tap that triggered the report counts for the new day, so the pending count shows 1.
        waitFor { text(st, R.id.power_plus_one) == "1" }
    }

    @Test
    fun chantPlaysWhenTheSettingIsOn() {
        // Gives every media source a 10000 ms duration so that the shadow player can prepare and
        // play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10000, 0) }
        val main = startMain()
        val settings = open(ReadSettingsActivity::class.java)
        // The click switches on the chant setting before the screen opens.
        settings.findViewById<View>(R.id.study_together_fo_hao_voice_text_view).performClick()
        toolbarMenu(main, R.id.action_study_together)
        val st = next(main, StudyTogetherActivity::class.java)
        // Reads the private mediaPlayer field, which must be playing and looping.
        val player = StudyTogetherActivity::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(st) as MediaPlayer
        assertTrue(player.isPlaying && player.isLooping)
    }
}
