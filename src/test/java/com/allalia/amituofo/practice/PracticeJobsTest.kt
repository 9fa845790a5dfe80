/*
 * Robolectric tests, one per practice-tracking job, each beginning with startMain on a given tab
 * of the main screen. A test acts through views, menus, dialogs and the PracticeApp gestures, then
 * checks stored records and day counts, rows rendered in lists and grids, toasts and the next
 * started activity. Several tests switch tabs or call resumeMain before reading a list, and the
 * later checks read the screen as it is after that call. The rows helper turns a list or grid into
 * text lines such as "阿弥陀经 2/2", and these are what most assertions compare.
 */
package com.allalia.amituofo.practice

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.widget.EditText
import android.widget.GridView
import android.widget.Spinner
import android.widget.TextView
import com.allalia.amituofo.AppDriver.all
import com.allalia.amituofo.AppDriver.cloudLines
import com.allalia.amituofo.AppDriver.day
import com.allalia.amituofo.AppDriver.menu
import com.allalia.amituofo.AppDriver.next
import com.allalia.amituofo.AppDriver.press
import com.allalia.amituofo.AppDriver.record
import com.allalia.amituofo.AppDriver.resumeMain
import com.allalia.amituofo.AppDriver.rows
import com.allalia.amituofo.AppDriver.select
import com.allalia.amituofo.AppDriver.startMain
import com.allalia.amituofo.AppDriver.tab
import com.allalia.amituofo.AppDriver.texts
import com.allalia.amituofo.AppDriver.toast
import com.allalia.amituofo.AppDriver.toolbarMenu
import com.allalia.amituofo.AppDriver.waitFor
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.AddTimeActivity
import com.allalia.amituofo.activity.CalendarActivity
import com.allalia.amituofo.activity.ChartActivity
import com.allalia.amituofo.activity.DisplayMyLessonActivity
import com.allalia.amituofo.activity.ReadSettingsActivity
import com.allalia.amituofo.activity.ShowRankingListActivity
import com.allalia.amituofo.entity.AppPreferences
import com.allalia.amituofo.entity.StudyRecordRepository
import com.allalia.amituofo.model.Punch
import com.allalia.amituofo.model.TimeStatistic
import com.allalia.amituofo.practice.PracticeApp.addLesson
import com.allalia.amituofo.practice.PracticeApp.monthGrid
import com.allalia.amituofo.practice.PracticeApp.tap
import com.allalia.amituofo.practice.PracticeApp.touch
import com.allalia.amituofo.util.DateHelper
import com.allalia.amituofo.view.LinearLayoutForListView
import com.allalia.amituofo.view.MarqueeTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** One test per practice-tracking job, each run from the main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
class PracticeJobsTest {

    @Test
    fun sutraGridCountsTapsAndAddsSutras() {
        // Tab 3 holds the sutra grid.
        val main = startMain(3)
        val grid = main.findViewById<GridView>(R.id.classic_list)
        // Two taps raise both the stored record count and today's day count to 2.
        repeat(2) { tap(grid, "阿弥陀经") }
        assertEquals(2, record("阿弥陀经")!!.count)
        assertEquals(2, day("阿弥陀经"))
        assertTrue(rows(grid).toString(), "阿弥陀经 2/2" in rows(grid))

        // A sutra added from the toolbar dialog is stored with type 1 and appears in the grid with
        // a count of 0.
        toolbarMenu(main, R.id.action_add_fojing)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.new_classic_name).setText("金刚经")
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(1, record("金刚经")!!.type)
        assertTrue(rows(grid).toString(), "金刚经 0" in rows(grid))
    }

    @Test
    fun lessonGoalIsSetAndTicked() {
        val main = startMain(1)
        val lessons = main.findViewById<LinearLayoutForListView>(R.id.lesson_list_view)
        // 阿弥陀经 is listed as a lesson with a goal of 1 from the start.
        assertTrue(rows(lessons).toString(), "阿弥陀经 1" in rows(lessons))
        main.findViewById<android.view.View>(R.id.edit_lessons).performClick()
        val display = next(main, DisplayMyLessonActivity::class.java)
        // Adding 大悲咒 with goal 3 closes the add screen and stores goalNumber 3 on its record.
        val add = addLesson(display, "大悲咒", "3")
        assertTrue(add.isFinishing)
        assertEquals(3, record("大悲咒")!!.goalNumber)

        // three taps on tab 念经 reach the goal: the lesson gets its tick
        tab(main, 3)
        val grid = main.findViewById<GridView>(R.id.classic_list)
        repeat(3) { tap(grid, "大悲咒") }
        // After going back to tab 1 and calling resumeMain the lesson row shows its count of 3
        // with a tick.
        tab(main, 1)
        resumeMain()
        assertTrue(rows(lessons).toString(), "大悲咒 3 √" in rows(lessons))
    }

    @Test
    fun morningCheckInCountsDays() {
        val main = startMain(1)
        // In this test, before a morning reminder time is set, the tap opens the reading settings
        // screen and stores no punch.
        main.findViewById<android.view.View>(R.id.morning_punch_button).performClick()
        next(main, ReadSettingsActivity::class.java)
        assertEquals(0, all(Punch::class.java).size)

        // With a time set, the same tap records a punch: streak 1, total 1, the morning button is
        // disabled, the evening one stays enabled and today is saved as the punch date.
        AppPreferences.INSTANCE.morningRemindTime = "06:30"
        main.findViewById<android.view.View>(R.id.morning_punch_button).performClick()
        assertEquals("早课打卡连续 1 天，总共 1 天", toast())
        assertFalse(main.findViewById<android.view.View>(R.id.morning_punch_button).isEnabled)
        assertTrue(main.findViewById<android.view.View>(R.id.evening_punch_button).isEnabled)
        assertEquals(DateHelper.today(), AppPreferences.INSTANCE.morningPunchDate)
    }

    @Test
    fun practiceTimeIsLoggedSummedAndDeleted() {
        val main = startMain(1)
        main.findViewById<android.view.View>(R.id.add_lesson_time).performClick()
        val add = next(main, AddTimeActivity::class.java)
        // The touch gesture opens the time picker; 00:00 is chosen for the start, then 00:45 for
        // the end.
        touch(add.findViewById(R.id.add_time_start_time_edit_text))
        (ShadowDialog.getLatestDialog() as TimePickerDialog).updateTime(0, 0)
        press(DialogInterface.BUTTON_POSITIVE)
        touch(add.findViewById(R.id.add_time_end_time_edit_text))
        (ShadowDialog.getLatestDialog() as TimePickerDialog).updateTime(0, 45)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("00:45", add.findViewById<EditText>(R.id.add_time_end_time_edit_text).text.toString())
        // Spinner position 3 is the type whose row reads 读经 below.
        add.findViewById<Spinner>(R.id.add_time_type_spinner).setSelection(3)
        add.findViewById<android.view.View>(R.id.add_time_ok_button).performClick()
        assertTrue(add.isFinishing)
        resumeMain()
        // 45 min = 0.75 h; the first figure is today's hours, the second all hours.
        assertEquals("0.75 / 0.75 h", main.findViewById<TextView>(R.id.sum_time_text_view).text.toString())
        val times = main.findViewById<LinearLayoutForListView>(R.id.time_list_view)
        assertTrue(rows(times)[0], rows(times)[0].startsWith("0.75 h 读经"))

        // Tapping the row asks for confirmation; the positive button deletes it, so the list, both
        // sums and the stored time entries all go to zero.
        times.getChildAt(0).performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(0, times.childCount)
        assertEquals("0.00 / 0.00 h", main.findViewById<TextView>(R.id.sum_time_text_view).text.toString())
        assertEquals(0, all(TimeStatistic::class.java).size)
    }

    @Test
    fun todaysPanelListsCountsAndRankingLines() {
        val main = startMain(1)
        val marqueeBar = main.findViewById<android.view.View>(R.id.marqueeTv_linear_layout)
        // The marquee bar is hidden while today has no ranking line.
        assertEquals(android.view.View.GONE, marqueeBar.visibility)
        // a thousand recitations today put a line on today's ranking list
        StudyRecordRepository.addRecordCount("阿弥陀佛", "amituofo", 1000)
        // 1000 counts today write a ranking line; the test waits for it before refreshing the
        // screen.
        waitFor { cloudLines("rankingList/${DateHelper.today()}.txt").isNotEmpty() }
        resumeMain()
        assertTrue(rows(main.findViewById(R.id.name_list_view)).toString(), "阿弥陀佛 1000" in rows(main.findViewById(R.id.name_list_view)))
        val marquee = main.findViewById<MarqueeTextView>(R.id.marqueeTv)
        // Once filled, the marquee text names the milestone and the name, and its bar is shown.
        waitFor { marquee.text.isNotEmpty() }
        assertEquals(android.view.View.VISIBLE, marqueeBar.visibility)
        assertTrue(marquee.text.toString(), marquee.text.contains("千") && marquee.text.contains("阿弥陀佛"))
        marquee.performClick()
        val ranking = next(main, ShowRankingListActivity::class.java)
        // Tapping the marquee opens the ranking list, which gets one entry.
        waitFor { ranking.findViewById<android.widget.ListView>(R.id.ranking_list_view).adapter?.count == 1 }
    }

    @Test
    fun chartsShowTotalsPerPeriod() {
        val main = startMain(3)
        val grid = main.findViewById<GridView>(R.id.classic_list)
        // One tap today puts 往生咒 1 into the chart's default period.
        tap(grid, "往生咒")
        tab(main, 1)
        toolbarMenu(main, R.id.bar_chart)
        val chart = next(main, ChartActivity::class.java)
        assertEquals(listOf("往生咒 1"), rows(chart.findViewById(R.id.fo_jing_statistic_list_view)))
        chart.findViewById<android.view.View>(R.id.yesterday_chart_button).performClick()
        // Yesterday has nothing, so its list is empty.
        assertEquals(emptyList<String>(), rows(chart.findViewById(R.id.fo_jing_statistic_list_view)))
        chart.findViewById<android.view.View>(R.id.month_chart_button).performClick()
        assertEquals(listOf("往生咒 1"), rows(chart.findViewById(R.id.fo_jing_statistic_list_view)))
        // The month list shows today's count again, and the month button stays disabled while its
        // period is shown.
        assertFalse(chart.findViewById<android.view.View>(R.id.month_chart_button).isEnabled)
    }

    @Test
    fun calendarShowsLunarDaysAndTheDaysPractice() {
        val main = startMain(3)
        val grid = main.findViewById<GridView>(R.id.classic_list)
        tap(grid, "往生咒")
        tab(main, 1)
        main.findViewById<android.view.View>(R.id.go_to_calendar).performClick()
        val calendar = next(main, CalendarActivity::class.java)
        assertTrue(calendar.supportActionBar!!.title.toString().startsWith("修行日历 "))
        // Calendar pages start at 0 for January, so this month's page is month − 1.
        val days = monthGrid(calendar, DateHelper.getCurrentMonth() - 1)
        val today = DateHelper.getDayOfMonth().toString()
        // Child 7 is the first day cell. The same day number can show twice (spill-over days of a
        // neighbouring month), so the light-gray background is used to pick a single cell.
        val cell = (7 until days.childCount).map { days.getChildAt(it) }
            .first { texts(it)[0].startsWith("$today\n") && it.findViewById<TextView>(R.id.tvText).background != null &&
                    (it.findViewById<TextView>(R.id.tvText).background as android.graphics.drawable.ColorDrawable).color == android.graphics.Color.LTGRAY }
        cell.findViewById<TextView>(R.id.tvText).performClick()
        // Tapping the day shows that day's practice in a toast, and the notice under the grid
        // includes the true-noon time.
        assertEquals("功课：\n\n往生咒 1", toast())
        assertTrue(calendar.findViewById<TextView>(R.id.tv).text.contains("真午时："))
    }
}
