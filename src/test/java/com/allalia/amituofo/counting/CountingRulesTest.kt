/*
 * Robolectric tests that drive the counting screens and then read back stored totals, per-day
 * counts, toasts, played sounds, vibration and lines of today's ranking file. Each test calls
 * startMain, acts on views, menus and dialogs through the AppDriver and CountingApp helpers or
 * writes counts straight through StudyRecordRepository, then checks the results. Where a stored
 * value may land after the action returns, the test polls with waitFor, or sleeps and idles the
 * main looper. State read across steps includes AppPreferences.INSTANCE, the Realm default
 * instance and the counts kept per name and per day. Within a test, later numbers depend on the
 * settings and taps that came before them.
 */
package com.allalia.amituofo.counting

import android.content.DialogInterface
import android.os.Looper
import android.os.Vibrator
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import com.allalia.amituofo.AppDriver.click
import com.allalia.amituofo.AppDriver.cloudLines
import com.allalia.amituofo.AppDriver.day
import com.allalia.amituofo.AppDriver.dialog
import com.allalia.amituofo.AppDriver.idle
import com.allalia.amituofo.AppDriver.menu
import com.allalia.amituofo.AppDriver.next
import com.allalia.amituofo.AppDriver.press
import com.allalia.amituofo.AppDriver.scoreTypes
import com.allalia.amituofo.AppDriver.select
import com.allalia.amituofo.AppDriver.startMain
import com.allalia.amituofo.AppDriver.text
import com.allalia.amituofo.AppDriver.toast
import com.allalia.amituofo.AppDriver.toolbarMenu
import com.allalia.amituofo.AppDriver.total
import com.allalia.amituofo.AppDriver.waitFor
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.AddFoHaoActivity
import com.allalia.amituofo.activity.AddFoZhouActivity
import com.allalia.amituofo.activity.ContinueRecordActivity
import com.allalia.amituofo.activity.CountDownAlarmActivity
import com.allalia.amituofo.activity.ListenRecordActivity
import com.allalia.amituofo.activity.SettingContinueRecordActivity
import com.allalia.amituofo.counting.CountingApp.alarmMinutes
import com.allalia.amituofo.counting.CountingApp.byHand
import com.allalia.amituofo.counting.CountingApp.metronome
import com.allalia.amituofo.counting.CountingApp.selectName
import com.allalia.amituofo.counting.CountingApp.sounds
import com.allalia.amituofo.entity.AppPreferences
import com.allalia.amituofo.entity.StudyRecordRepository
import com.allalia.amituofo.entity.VolumeCountService
import com.allalia.amituofo.model.Record
import com.allalia.amituofo.util.DateHelper
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

/** The rules under the counting jobs: steps, milestones, clearing, limits, per-name keys. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
class CountingRulesTest {
    /**
     * A getter, so each use reads AppPreferences.INSTANCE afresh rather than keeping the instance
     * from construction time.
     */
    private val prefs get() = AppPreferences.INSTANCE

    /**
     * Shifts today by whole days with Calendar.add, which rolls over month and year ends (−1 on
     * the 1st gives the last day of the month before), and formats the result as the date key
     * passed to addRecordCount, day() and the add-record form.
     */
    private fun dateOffset(days: Int): String =
        DateHelper.formatDate(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }.time)

    /**
     * Empty lines are dropped, so the size checks below count only written ranking entries.
     */
    private fun rankingLines(): List<String> = cloudLines("rankingList/${DateHelper.today()}.txt").filter { it.isNotEmpty() }

    @Test
    fun stepSizesWoodenFishAndVibration() {
        val main = startMain()
        // The name currently selected for counting; total() and day() are read under this key
        // because the by-hand counter writes its counts there.
        val name = com.allalia.amituofo.util.AppConfig.appName
        val screen = byHand(main)
        menu(screen, R.id.action_quick_setting)
        val quick = dialog() as AlertDialog
        quick.findViewById<CheckBox>(R.id.vibrate_check)!!.performClick()
        quick.findViewById<CheckBox>(R.id.play_sound_check)!!.performClick()
        // Spinner position 4 is the step that makes the next single tap add 108; idle lets the
        // selection listener run before the dialog closes.
        quick.findViewById<Spinner>(R.id.count_size_spinner)!!.setSelection(4)
        idle()
        // Closing with the negative button still keeps the ticked boxes and the step, as the
        // vibration, sound and 108 checks below show.
        press(DialogInterface.BUTTON_NEGATIVE, quick)
        // The ×10 box starts unticked, so the first tap adds the spinner step alone: 0 → 108.
        assertFalse(screen.findViewById<CheckBox>(R.id.power_plus_ten).isChecked)
        click(screen, R.id.lotus_add)
        waitFor { total(name) == 108 }
        // The vibrator shadow reports the length of the last vibration, here 300 ms.
        assertEquals(300L, shadowOf(screen.getSystemService(Vibrator::class.java)).milliseconds)
        assertTrue(sounds().wasResourcePlayed(R.raw.mu_yu))

        // With ×10 ticked the tap adds 10, not 108 × 10: 108 → 118.
        click(screen, R.id.power_plus_ten)
        click(screen, R.id.lotus_add)
        waitFor { total(name) == 118 }
        // A key of the volume service steps by ten while the box is ticked, by one otherwise
        val service = Robolectric.buildService(VolumeCountService::class.java).create().get()
        // onKeyEvent is not public, so it is reached by reflection and called with a bare
        // volume-down key-up event.
        val onKey = VolumeCountService::class.java.getDeclaredMethod("onKeyEvent", KeyEvent::class.java).apply { isAccessible = true }
        onKey.invoke(service, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN))
        waitFor { total(name) == 128 }
        // After unticking, the tap and the key each add 1 rather than the spinner's 108: 128 → 129
        // → 130.
        click(screen, R.id.power_plus_ten)
        click(screen, R.id.lotus_add)
        onKey.invoke(service, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN))
        waitFor { total(name) == 130 }
        // Every count in this test was made today, so the day count equals the total of 130.
        assertEquals(130, day(name))
    }

    @Test
    fun milestonesOnceADayWithRankingLinesScoresAndTheGoalChime() {
        startMain()
        val name = "南无阿弥陀佛"
        // Writes straight through the repository, then sleeps and idles so background work and
        // main-looper posts settle before the next check.
        fun add(n: Int) {
            StudyRecordRepository.addRecordCount(name, "NANWUAMITUOFO", n)
            Thread.sleep(300)
            idle()
        }
        // 999 is one short of a thousand, so no ranking line is written yet.
        add(999)
        assertEquals(emptyList<String>(), rankingLines())
        add(1)
        waitFor { rankingLines().size == 1 }
        // 1000 → 1005 stays past the same milestone; the line count stays at 1, so a milestone is
        // written only once a day.
        add(5)
        assertEquals(1, rankingLines().size)
        assertTrue(rankingLines()[0], rankingLines()[0].contains("一千声【南无阿弥陀佛】"))
        // At 1005 the goal toast has not yet been shown.
        assertFalse(ShadowToast.showedToast("恭喜，今日功课已完成"))
        // Clears the played list so the bell check below sees only what the next add plays.
        sounds().clearPlayed()
        // 1005 + 9000 = 10005 crosses ten thousand: a second ranking line, the goal toast and the
        // bell sound.
        add(9000)
        waitFor { rankingLines().size == 2 }
        assertTrue(rankingLines()[1], rankingLines()[1].contains("一万声【南无阿弥陀佛】"))
        assertTrue(ShadowToast.showedToast("恭喜，今日功课已完成"))
        assertTrue(sounds().wasResourcePlayed(R.raw.bell))
        // The toast count is taken here so the next add can be shown to raise no further toast.
        val chimes = ShadowToast.shownToastCount()
        // 10005 → 10015 crosses no new milestone: no third line and no new toast.
        add(10)
        assertEquals(2, rankingLines().size)
        assertEquals(chimes, ShadowToast.shownToastCount())
        // Exactly two scores exist after both milestones, of types 1 and 2.
        assertEquals(listOf(1, 2), scoreTypes())
        // 999 + 1 + 5 + 9000 + 10 = 10015, all counted today.
        assertEquals(10015, day(name))
    }

    @Test
    fun clearTodayTakesTodayOffTheTotalOnly() {
        val main = startMain()
        val name = com.allalia.amituofo.util.AppConfig.appName
        // 500 stored for yesterday under the selected name, so the total starts at 500 while today
        // stays 0.
        StudyRecordRepository.addRecordCount(name, "X", 500, dateOffset(-1))
        waitFor { total(name) == 500 }
        val screen = byHand(main)
        // Three taps today: 500 + 3 = 503.
        repeat(3) { click(screen, R.id.lotus_add) }
        waitFor { total(name) == 503 }
        menu(screen, R.id.action_clear)
        press(DialogInterface.BUTTON_POSITIVE)
        // Clearing is confirmed by the on-screen count going back to "0".
        waitFor { text(screen, R.id.power_plus_one) == "0" }
        // Only today's 3 come off the total (503 → 500); yesterday's 500 is left untouched.
        assertEquals(500, total(name))
        assertEquals(500, day(name, dateOffset(-1)))
        assertEquals(0, day(name))
        // Keeps the latest dialog so the identity check below proves the second clear opened no
        // new one.
        val shown = dialog()
        menu(screen, R.id.action_clear)
        // With today already at 0, clearing is refused with a toast instead of a confirm dialog.
        assertEquals("请先计数，然后再清零计数", toast())
        assertTrue(shown === dialog())
    }

    @Test
    fun backDatingLimits() {
        val main = startMain()
        val name = com.allalia.amituofo.util.AppConfig.appName
        // Opens the add-record form, fills count and date, and clears earlier toasts so the result
        // is only this entry's message, or null when it shows none.
        fun enter(count: String, date: String): String? {
            toolbarMenu(main, R.id.action_add_record)
            val form = dialog() as AlertDialog
            form.findViewById<EditText>(R.id.fo_number)!!.setText(count)
            form.findViewById<EditText>(R.id.report_date)!!.setText(date)
            ShadowToast.reset()
            press(DialogInterface.BUTTON_POSITIVE, form)
            // A refused entry shows the form again
            val again = dialog()
            // Dismissing the refused form's replacement keeps it from staying open under the next
            // call's form.
            if (again !== form && again.isShowing) again.dismiss()
            return toast()
        }
        assertEquals(main.getString(R.string.tips_input_add_record_count), enter("", DateHelper.today()))
        // 100001 is one over the limit of 100000 and is refused.
        assertEquals("添加报数数量不能大于10万", enter("100001", DateHelper.today()))
        // A value past the Int range (99999999999 > 2147483647) gets the same message rather than
        // an error.
        assertEquals("添加报数数量不能大于10万", enter("99999999999", DateHelper.today()))
        assertEquals("报数日期不能大于今天", enter("5", dateOffset(1)))
        // A count of 0 shows no toast at all, so the result is null.
        assertEquals(null, enter("0", DateHelper.today()))
        // Exactly 100000 two days back is accepted, so the upper bound is inclusive and past dates
        // are allowed.
        assertEquals("补录功课成功", enter("100000", dateOffset(-2)))
        waitFor { day(name, dateOffset(-2)) == 100000 }
        // The back-dated count goes into the total but not into today's count.
        assertEquals(100000, total(name))
        assertEquals(0, day(name))
    }

    @Test
    fun calibrationAndIntervalsArePerName() {
        val main = startMain()
        // Opens the continuous-count screen from the by-hand screen's menu.
        val continuous = byHand(main).let { menu(it, R.id.action_by_continue); next(it, ContinueRecordActivity::class.java) }
        // The first start opens the calibration screen, checked by next() below.
        click(continuous, R.id.read_continue)
        next(continuous, SettingContinueRecordActivity::class.java).apply {
            // 350 ms over 10 recitations is under the 300 ms floor: not saved, the screen stays
            findViewById<EditText>(R.id.qty_continue_setting).setText("10")
            click(this, R.id.time_start)
            Thread.sleep(350)
            click(this, R.id.time_end)
            assertFalse(isFinishing)
            assertEquals(main.getString(R.string.min_average_fiveminutes), toast())
            // One recitation over the same 350 ms averages 350 ms, at or above the floor, so the
            // interval is saved and the screen finishes.
            findViewById<EditText>(R.id.qty_continue_setting).setText("1")
            click(this, R.id.time_start)
            Thread.sleep(350)
            click(this, R.id.time_end)
            assertTrue(isFinishing)
        }
        // Another name has no interval yet: starting asks for calibration instead of counting
        selectName(continuous, "南无观世音菩萨", R.id.name_continue)
        click(continuous, R.id.read_continue)
        // The next activity started is the calibration screen and not the counter.
        assertEquals(SettingContinueRecordActivity::class.java.name, shadowOf(continuous).nextStartedActivity.component?.className)

        // Opens the listening screen through the by-hand screen's menu.
        val listen = byHand(main).let { menu(it, R.id.action_by_listen); next(it, ListenRecordActivity::class.java) }
        selectName(listen, "南无阿弥陀佛", R.id.name_listen)
        menu(listen, R.id.action_timing_setting)
        (dialog() as AlertDialog).apply {
            findViewById<EditText>(R.id.verses_num_settings)!!.setText("61")
            // The 61 is overwritten before closing, so only 0.5 is kept, and under the first name
            // only.
            findViewById<EditText>(R.id.verses_num_settings)!!.setText("0.5")
            press(DialogInterface.BUTTON_NEGATIVE, this)
        }
        selectName(listen, "南无观世音菩萨", R.id.name_listen)
        menu(listen, R.id.action_timing_setting)
        // The second name still shows 3.0, untouched by the edit made under the first name.
        assertEquals("3.0", (dialog() as AlertDialog).findViewById<EditText>(R.id.verses_num_settings)!!.text.toString())
        press(DialogInterface.BUTTON_NEGATIVE)
        selectName(listen, "南无阿弥陀佛", R.id.name_listen)
        menu(listen, R.id.action_timing_setting)
        // Switching back brings the first name's 0.5 again, so the value is kept per name.
        assertEquals("0.5", (dialog() as AlertDialog).findViewById<EditText>(R.id.verses_num_settings)!!.text.toString())
    }

    /** With the ×10 step the metronome stops once the count passes the target (5 → 10). */
    @Test
    fun metronomeStopsPastTargetWithTenStep() {
        val main = startMain()
        // Interval 0.5 and target 5, with the ×10 box ticked in the settings dialog.
        val listen = metronome(main, "0.5", "5") { findViewById<CheckBox>(R.id.ten_checkbox_settings)!!.performClick() }
        click(listen, R.id.read_listen)
        waitFor { listen.findViewById<View>(R.id.over_listen).visibility == View.GONE }
        // The count still reads 10 after this wait, so no beat runs once the count has passed the
        // target of 5.
        Thread.sleep(700)
        assertEquals("10", text(listen, R.id.power_listen))
        assertEquals(10, day(com.allalia.amituofo.util.AppConfig.appName))
    }

    @Test
    fun voiceAndTypedTextCountByNameFragments() {
        val main = startMain()
        val action = main.findViewById<EditText>(R.id.action)
        // With this setting off, unrelated text counts nothing: four edits leave each name at
        // exactly 1.
        prefs.setApproveDiscrimination(false)
        selectName(main, "南无观世音菩萨")
        action.setText("今天天气好")
        action.setText("观音")
        selectName(main, "南无阿弥陀佛")
        action.setText("阿弥")
        action.setText("南无")
        waitFor { day("南无观世音菩萨") == 1 && day("南无阿弥陀佛") == 1 }
        // The field keeps the last text typed.
        assertEquals("南无", action.text.toString())
        prefs.setApproveDiscrimination(true)
        action.setText("今天天气好")
        // With the setting on, even unrelated text adds one to the selected name (1 → 2).
        waitFor { day("南无阿弥陀佛") == 2 }
        // Waits so a late count under the other name would show; it stays at 1.
        Thread.sleep(300)
        assertEquals(1, day("南无观世音菩萨"))
    }

    @Test
    fun alarmMinutesRangeAndRestoreAfterRotation() {
        val main = startMain()
        // The started intent is rebuilt with a controller so the activity can be recreated later
        // in this test.
        val controller = byHand(main).let { menu(it, R.id.action_count_down_alarm); shadowOf(it).nextStartedActivity }
            .let { Robolectric.buildActivity(CountDownAlarmActivity::class.java, it).setup() }
        val alarm = controller.get()
        // Both 0 and 1440 are refused with the range error, while 1439 below is accepted.
        for (minutes in listOf("0", "1440")) {
            alarmMinutes(alarm, minutes)
            assertEquals(alarm.getString(R.string.settings_count_down_alarm_range_error), toast())
        }
        // Refused entries leave the stored minutes at 60.
        assertEquals(60, prefs.countDownAlarmMinutes)
        alarmMinutes(alarm, "1439")
        // 1439 minutes = 23 h 59 min, shown as 23:59:00.
        assertEquals("23:59:00", text(alarm, R.id.id_timer))
        click(alarm, R.id.count_down_alarm_start)
        // Advances the main looper 10 s of clock time while the countdown runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // After recreation a new instance restores the running countdown: 23:59:00 − 10 s =
        // 23:58:50.
        controller.recreate()
        val again = controller.get()
        assertNotSame(alarm, again)
        assertEquals("23:58:50", text(again, R.id.id_timer))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals("23:58:45", text(again, R.id.id_timer))
        // Ending the countdown stops it: five more seconds leave 23:58:45.
        click(again, R.id.count_down_alarm_end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals("23:58:45", text(again, R.id.id_timer))
    }

    @Test
    fun nameListRefusals() {
        val main = startMain()
        toolbarMenu(main, R.id.action_add_fo_hao)
        val addName = next(main, AddFoHaoActivity::class.java)
        // Adding with an empty name is refused with a toast and the screen stays open.
        click(addName, R.id.add_fo_hao_button)
        assertEquals(main.getString(R.string.sound_name_null), toast())
        assertFalse(addName.isFinishing)
        menu(addName, R.id.clear_fo_hao_menu)
        (dialog() as AlertDialog).apply {
            // Deleting 南无阿弥陀佛 is refused with a toast.
            select(findViewById<Spinner>(R.id.sound_delete_spinner)!!, "南无阿弥陀佛")
            press(DialogInterface.BUTTON_POSITIVE, this)
        }
        assertEquals(main.getString(R.string.fo_zhou_cant_delete), toast())
        assertEquals(0, total("南无阿弥陀佛"))

        menu(addName, R.id.show_add_fo_zhou_menu)
        val addMantra = next(addName, AddFoZhouActivity::class.java)
        // Switches to typed input, after which the pinyin menu item is refused.
        click(addMantra, R.id.add_fo_zhou_input_button)
        menu(addMantra, R.id.action_pinyin)
        assertEquals("手动输入不支持添加拼音", toast())
        val nameField = addMantra.findViewById<EditText>(R.id.add_fo_zhou_edit_text)
        nameField.setText("")
        click(addMantra, R.id.add_fo_zhou_button)
        assertEquals("请选择或输入佛咒名称", toast())
        nameField.setText("往生咒")
        // 往生咒 already exists, so the name is refused and the screen stays open.
        click(addMantra, R.id.add_fo_zhou_button)
        assertEquals("添加佛号、佛咒或佛经已存在，请先删除", toast())
        assertFalse(addMantra.isFinishing)
        nameField.setText("自定义咒")
        addMantra.findViewById<EditText>(R.id.content_edit_text).setText("嗡")
        // A new name with content is accepted and the screen finishes.
        click(addMantra, R.id.add_fo_zhou_button)
        assertTrue(addMantra.isFinishing)
        // use closes the Realm instance after the checks; the new entry is stored with type 2 and
        // its content.
        Realm.getDefaultInstance().use {
            val mantra = it.where(Record::class.java).equalTo("name", "自定义咒").findFirst()!!
            assertEquals(2, mantra.type)
            assertEquals("嗡", mantra.content)
        }
    }
}
