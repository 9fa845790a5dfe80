/*
 * Robolectric tests of the rules under the practice-tracking jobs: editing sutra counts by date,
 * scoring, goal colours and ticks, lesson rows, punch streaks, the reminder alarm, the calendar,
 * hour sums, chart periods and lunar dates. Most tests store Realm objects or preferences first,
 * then start the main screen on a tab and act through its views, dialogs and gestures. Stored
 * state is checked through record(), day(), all() and rendered rows; calendar and notice text is
 * checked against fixed dates. The lunar and festival tests call LunarCalendar and LunarFestivals
 * directly without any screen.
 */
package com.allalia.amituofo.practice

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.Color
import android.support.v4.view.ViewPager
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import com.allalia.amituofo.AppDriver.all
import com.allalia.amituofo.AppDriver.day
import com.allalia.amituofo.AppDriver.idle
import com.allalia.amituofo.AppDriver.menu
import com.allalia.amituofo.AppDriver.next
import com.allalia.amituofo.AppDriver.press
import com.allalia.amituofo.AppDriver.record
import com.allalia.amituofo.AppDriver.resumeMain
import com.allalia.amituofo.AppDriver.rows
import com.allalia.amituofo.AppDriver.select
import com.allalia.amituofo.AppDriver.startMain
import com.allalia.amituofo.AppDriver.store
import com.allalia.amituofo.AppDriver.tab
import com.allalia.amituofo.AppDriver.toast
import com.allalia.amituofo.AppDriver.toolbarMenu
import com.allalia.amituofo.AppDriver.waitFor
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.AddByHandActivity
import com.allalia.amituofo.activity.AddTimeActivity
import com.allalia.amituofo.activity.CalendarActivity
import com.allalia.amituofo.activity.ChartActivity
import com.allalia.amituofo.activity.CountDownAlarmActivity
import com.allalia.amituofo.activity.DisplayMyLessonActivity
import com.allalia.amituofo.activity.EditLessonActivity
import com.allalia.amituofo.activity.MainActivity
import com.allalia.amituofo.calendar2.LunarCalendar
import com.allalia.amituofo.calendar2.LunarDay
import com.allalia.amituofo.entity.AppPreferences
import com.allalia.amituofo.entity.LunarFestivals
import com.allalia.amituofo.model.DayStatistic
import com.allalia.amituofo.model.Punch
import com.allalia.amituofo.model.Record
import com.allalia.amituofo.model.Score
import com.allalia.amituofo.model.TimeStatistic
import com.allalia.amituofo.practice.PracticeApp.addLesson
import com.allalia.amituofo.practice.PracticeApp.monthGrid
import com.allalia.amituofo.practice.PracticeApp.position
import com.allalia.amituofo.practice.PracticeApp.tap
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.DateHelper
import com.allalia.amituofo.view.LinearLayoutForListView
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.Date

/** The rules and branches the practice-tracking jobs rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
class PracticeRulesTest {

    /**
     * Moves back by whole days, then sets the hour and minute 0; seconds come from now. A negative
     * count gives a future date, as date(-1) below gives tomorrow.
     */
    private fun daysAgo(days: Int, hour: Int = 12): Date = Calendar.getInstance().apply {
        add(Calendar.DATE, -days); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0)
    }.time

    private fun date(daysAgo: Int) = DateHelper.formatDate(daysAgo(daysAgo))

    /**
     * Calls the grid's long-click listener directly, with no item view, to open the edit dialog of
     * that sutra.
     */
    private fun longPress(grid: GridView, name: String) {
        grid.onItemLongClickListener.onItemLongClick(grid, null, position(grid, name), 0)
        idle()
    }

    /**
     * Fills the latest dialog; with no date given the amount is for today.
     */
    private fun editDialog(count: String, date: String = DateHelper.today()) {
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.classic_count).setText(count)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.classic_date).setText(date)
    }

    @Test
    fun sutraEditDialogAddsByDateSubtractsRenamesAndDeletes() {
        val main = startMain(3)
        val grid = main.findViewById<GridView>(R.id.classic_list)
        // an amount for yesterday: the total and yesterday's row grow, today's stays absent
        longPress(grid, "往生咒")
        editDialog("5", date(1))
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(5, record("往生咒")!!.count)
        assertEquals(5, day("往生咒", date(1)))
        // Today has no row at all, so day() returns null rather than 0.
        assertNull(day("往生咒"))
        // a future date and an amount over 100000 are refused
        longPress(grid, "往生咒")
        editDialog("5", date(-1))
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(ShadowToast.showedToast("报数日期不能大于今天"))
        // The refused dialog stays the latest dialog, so the second amount is typed into it
        // without a new long press.
        editDialog("100001")
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(ShadowToast.showedToast("添加报数数量不能大于10万"))
        // Both refusals leave the count at 5.
        assertEquals(5, record("往生咒")!!.count)
        // a negative amount never takes a stored count below zero
        longPress(grid, "往生咒")
        // −8 from 5 clamps both the total and yesterday's row to 0.
        editDialog("-8", date(1))
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(0, record("往生咒")!!.count)
        assertEquals(0, day("往生咒", date(1)))
        // −1 at zero is refused; after a tap it takes one off the total and today
        longPress(grid, "往生咒")
        // The negative button is the −1 action.
        press(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(ShadowToast.showedToast("往生咒数量为0，不能减1"))
        // Two taps make 2; −1 then leaves 1 on both the total and today.
        repeat(2) { tap(grid, "往生咒") }
        longPress(grid, "往生咒")
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(1, record("往生咒")!!.count)
        assertEquals(1, day("往生咒"))
        // rename keeps the count and the day statistics; delete removes the record and its sutra statistics
        longPress(grid, "往生咒")
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.classic_name).setText("往生神咒")
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(1, record("往生神咒")!!.count)
        assertEquals(1, day("往生神咒"))
        assertTrue(rows(grid).toString(), rows(grid).any { it.startsWith("往生神咒 ") })
        // A day row two days back under the new name shows the delete also removes older
        // statistics.
        store(DayStatistic().apply { name = "往生神咒"; type = 1; count = 4; statisticDate = date(2); createTime = Date() })
        longPress(grid, "往生神咒")
        // The neutral button deletes.
        press(DialogInterface.BUTTON_NEUTRAL)
        assertNull(record("往生神咒"))
        assertNull(day("往生神咒", date(2)))
        assertFalse(rows(grid).any { it.startsWith("往生神咒 ") })
    }

    @Test
    fun sutraTapsScoreOnlyForTheirTitlesAndOnlyToday() {
        val main = startMain(3)
        // Scoring is checked with this preference on.
        assertTrue(AppPreferences.INSTANCE.isLotusLive)
        val grid = main.findViewById<GridView>(R.id.classic_list)
        // a back-dated amount never scores
        longPress(grid, "佛说无量寿经")
        editDialog("1", date(1))
        press(DialogInterface.BUTTON_POSITIVE)
        tap(grid, "大悲咒")
        // The sleep gives a late score time to appear before the empty check.
        Thread.sleep(300)
        assertEquals(emptyList<Int>(), scores())
        tap(grid, "晨朝十念")
        // 晨朝十念 scores type 0 and 佛说无量寿经 type 8; the earlier back-dated amount added no score.
        waitFor { scores() == listOf(0) }
        tap(grid, "佛说无量寿经")
        waitFor { scores() == listOf(0, 8) }
    }

    /**
     * Sorted, so the order scores are written in does not matter.
     */
    private fun scores() = all(Score::class.java).map { it.type }.sorted()

    @Test
    fun goalColoursAndTicksFollowTodaysCounts() {
        val main = startMain(3)
        val grid = main.findViewById<GridView>(R.id.classic_list)
        // Reads only children already laid out, after idling so the grid has redrawn.
        fun colour(name: String): Int {
            idle()
            val cell = (0 until grid.childCount).map { grid.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.classic_name).text == name }
            return cell.findViewById<TextView>(R.id.notification_text).currentTextColor
        }
        // 佛说无量寿经 has a goal of 1, 大悲咒 none
        assertEquals(Color.RED, colour("佛说无量寿经"))
        assertEquals(Color.BLACK, colour("大悲咒"))
        // Tapping a sutra with goal 1 turns its text from red to blue; the one without a goal
        // stays black.
        tap(grid, "佛说无量寿经")
        tap(grid, "大悲咒")
        assertEquals(Color.BLUE, colour("佛说无量寿经"))
        assertEquals(Color.BLACK, colour("大悲咒"))

        // tab 早晚课: the lesson is ticked, the day is not until every lesson is reached
        tab(main, 1)
        resumeMain()
        val lessons = main.findViewById<LinearLayoutForListView>(R.id.lesson_list_view)
        assertTrue(rows(lessons).toString(), "佛说无量寿经 1 √" in rows(lessons))
        assertTrue(rows(lessons).toString(), "阿弥陀经 1" in rows(lessons))
        // Without a tick while 阿弥陀经 is still below its goal.
        assertEquals("早晚课", main.findViewById<TextView>(R.id.zao_wan_ke_desc).text.toString())
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                // Writes today's row at goal for every lesson not yet reached, inside one
                // transaction.
                realm.where(Record::class.java).greaterThan("goalNumber", 0).findAll().forEach { lesson ->
                    if (lesson.name != "佛说无量寿经") realm.copyToRealm(DayStatistic().apply {
                        name = lesson.name; type = lesson.type; count = lesson.goalNumber; statisticDate = DateHelper.today(); createTime = Date()
                    })
                }
            }
        }
        resumeMain()
        // With all lessons reached the header gains its tick.
        assertEquals("早晚课 √", main.findViewById<TextView>(R.id.zao_wan_ke_desc).text.toString())
    }

    @Test
    fun lessonRowOpensItsCounterCountdownReaderOrTab() {
        val main = startMain(1)
        // A type-0 record with goal 1 is added as a lesson.
        store(Record().apply { name = "念佛30分钟"; type = 0; goalNumber = 1; createTime = Date() })
        resumeMain()
        val lessons = main.findViewById<LinearLayoutForListView>(R.id.lesson_list_view)
        // Finds the row whose text starts with the name and a space; this local tap hides
        // PracticeApp.tap.
        fun tap(name: String) = lessons.getChildAt(rows(lessons).indexOfFirst { it.startsWith("$name ") }).performClick()
        // A name row opens the by-hand counter and makes that name the app name.
        tap("南无阿弥陀佛")
        next(main, AddByHandActivity::class.java)
        assertEquals("南无阿弥陀佛", AppConfig.appName)
        // This lesson opens the countdown alarm screen.
        tap("念佛30分钟")
        next(main, CountDownAlarmActivity::class.java)
        // A sutra lesson passes its title in the "foJingTitle" extra.
        tap("佛说无量寿经")
        assertEquals("佛说无量寿经", shadowOf(main).nextStartedActivity.getStringExtra("foJingTitle"))
        tap("晨朝十念")
        // 晨朝十念 restarts the main screen on tab 3 through the "message" extra and finishes the
        // current one.
        val tab = shadowOf(main).nextStartedActivity
        assertEquals(MainActivity::class.java.name, tab.component!!.className)
        assertEquals(3, tab.getIntExtra("message", 0))
        assertTrue(main.isFinishing)
    }

    @Test
    fun lessonGoalsAreEditedRefusedAndCleared() {
        val main = startMain(1)
        main.findViewById<android.view.View>(R.id.edit_lessons).performClick()
        val display = next(main, DisplayMyLessonActivity::class.java)
        val list = display.findViewById<ListView>(R.id.edit_lesson_list_view)
        fun row(name: String) = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.display_lesson_name).text == name }
        // Tapping a lesson name opens its editor with the current goal of 1; saving 7 stores it.
        row("阿弥陀经").findViewById<TextView>(R.id.display_lesson_name).performClick()
        val edit = next(display, EditLessonActivity::class.java)
        assertEquals("1", edit.findViewById<EditText>(R.id.lesson_num_edit_text).text.toString())
        edit.findViewById<EditText>(R.id.lesson_num_edit_text).setText("7")
        edit.findViewById<android.view.View>(R.id.modify_lesson_button).performClick()
        assertEquals(7, record("阿弥陀经")!!.goalNumber)

        // a name that already is a lesson, and an empty number, are refused
        val add = addLesson(display, "阿弥陀经", "2")
        assertFalse(add.isFinishing)
        assertEquals(RuntimeEnvironment.getApplication().getString(2131689517), toast())
        add.findViewById<android.view.View>(R.id.add_lesson_button).performClick()
        assertEquals(RuntimeEnvironment.getApplication().getString(2131689516), toast())
        assertEquals(7, record("阿弥陀经")!!.goalNumber)

        // long-press and confirm: the goal is cleared and the row leaves the list
        row("阿弥陀经").findViewById<TextView>(R.id.display_lesson_name).performLongClick()
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(0, record("阿弥陀经")!!.goalNumber)
        // Checks the adapter's items, so a row scrolled out of view would still count.
        assertFalse((0 until list.adapter.count).any { (list.adapter.getItem(it) as Record).name == "阿弥陀经" })
        // the swiped-open delete button does the same
        idle()
        row("晨朝十念").findViewById<android.view.View>(R.id.display_lesson_delete).performClick()
        assertEquals(0, record("晨朝十念")!!.goalNumber)
        assertFalse((0 until list.adapter.count).any { (list.adapter.getItem(it) as Record).name == "晨朝十念" })
    }

    @Test
    fun punchStreakGrowsOnConsecutiveDaysAndTotalAlways() {
        // Both reminder times are set, so the taps punch instead of opening settings.
        AppPreferences.INSTANCE.morningRemindTime = "06:30"
        AppPreferences.INSTANCE.eveningRemindTime = "20:30"
        // Morning last punched yesterday at 23:00 and evening two days ago; the counts below
        // follow from these.
        store(Punch().apply { type = 0; days = 8; continueDays = 3; punchTime = daysAgo(1, 23) },
                Punch().apply { type = 1; days = 8; continueDays = 3; punchTime = daysAgo(2, 0) })
        val main = startMain(1)
        main.findViewById<android.view.View>(R.id.morning_punch_button).performClick()
        // Yesterday's punch continues the streak: 3 → 4, and total 8 → 9.
        assertEquals("早课打卡连续 4 天，总共 9 天", toast())
        main.findViewById<android.view.View>(R.id.evening_punch_button).performClick()
        // Two days back breaks the evening streak, which restarts at 1; the total still grows 8 →
        // 9.
        assertEquals("晚课打卡连续 1 天，总共 9 天", toast())
        // a restart keeps today's buttons off
        resumeMain()
        assertFalse(main.findViewById<android.view.View>(R.id.morning_punch_button).isEnabled)
        assertFalse(main.findViewById<android.view.View>(R.id.evening_punch_button).isEnabled)
        // days are counted by calendar day, also over a new year
        val newYearsEve = Calendar.getInstance().apply { set(2024, Calendar.DECEMBER, 31, 23, 0) }.time
        val newYear = Calendar.getInstance().apply { set(2025, Calendar.JANUARY, 1, 1, 0) }.time
        // 23:00 to 01:00 is two hours but crosses one calendar day, so the result is 1.
        assertEquals(1, DateHelper.daysBetween(newYearsEve, newYear))
        // Both dates keep the same time of day; 2024 is a leap year, so the span is 366 days.
        assertEquals(366, DateHelper.daysBetween(Calendar.getInstance().apply { set(2024, Calendar.JANUARY, 1) }.time,
                Calendar.getInstance().apply { set(2025, Calendar.JANUARY, 1) }.time))
    }

    @Test
    fun reminderAlarmIsSetAtItsTimeNotifiesAndIsCancelledByThePunch() {
        AppPreferences.INSTANCE.morningRemindTime = "23:59"
        val main = startMain(1)
        val alarms = shadowOf(main.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Exactly one alarm is set, for today at 23:59:00.
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(DateHelper.getTimeFormat().parse(DateHelper.today() + " 23:59:00")!!.time, alarm.triggerAtTime)
        // Firing the alarm's PendingIntent directly, then idling, posts the reminder notification.
        alarm.operation!!.send()
        idle()
        val notifications = shadowOf(main.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(listOf("早课提醒:该做早课了，做完请记得打卡"),
                notifications.map { it.extras.getString("android.title") + ":" + it.extras.getCharSequence("android.text") })
        main.findViewById<android.view.View>(R.id.morning_punch_button).performClick()
        // The punch cancels the alarm.
        assertTrue(alarms.scheduledAlarms.isEmpty())
        // once punched, a new start sets no alarm for today
        startMain(1)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun calendarGoesToAChosenDateAndBackToToday() {
        // A stored count on 2025-01-29 is shown when that day is tapped below.
        store(DayStatistic().apply { name = "阿弥陀经"; type = 1; count = 2; statisticDate = "2025-01-29"; createTime = Date() })
        val main = startMain(1)
        main.findViewById<android.view.View>(R.id.go_to_calendar).performClick()
        val calendar = next(main, CalendarActivity::class.java)
        menu(calendar, R.id.action_select_date)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).updateDate(2025, 0, 29)
        press(DialogInterface.BUTTON_POSITIVE)
        // The chosen date finishes this calendar and starts a new one titled with that year on
        // page 0.
        assertTrue(calendar.isFinishing)
        val chosen = next(calendar, CalendarActivity::class.java)
        assertEquals("修行日历 2025", chosen.supportActionBar!!.title)
        assertEquals(0, chosen.findViewById<ViewPager>(R.id.vp_calendar).currentItem)
        val grid = monthGrid(chosen, 0)
        // 2025-01-01 is a Wednesday: the first row holds Monday 30 and Tuesday 31 December
        fun cell(position: Int) = grid.adapter.getView(position, null, grid).findViewById<TextView>(R.id.tvText)
        assertEquals("30\n三十", cell(7).text.toString())
        assertEquals("31\n腊月", cell(8).text.toString())
        // 7 for the first cell, plus 2 December days, plus 28 days before the 29th: position 37.
        val cell = cell(7 + 2 + 28)
        assertEquals("29\n春节", cell.text.toString())
        // This cell's text is blue; tapping it shows the stored 阿弥陀经 2.
        assertEquals(Color.BLUE, cell.currentTextColor)
        cell.performClick()
        assertEquals("功课：\n\n阿弥陀经 2", toast())
        assertEquals("戒淫保命：弥勒菩萨圣诞，定光佛斋日，真午时：12:36(武汉)（农历：一月初一）",
                chosen.findViewById<TextView>(R.id.tv).text.toString())

        menu(chosen, R.id.action_goto_today)
        val today = next(chosen, CalendarActivity::class.java)
        // Going to today starts a new calendar on the current year and this month's page.
        assertEquals("修行日历 " + DateHelper.currentYear(), today.supportActionBar!!.title)
        assertEquals(DateHelper.getCurrentMonth() - 1, today.findViewById<ViewPager>(R.id.vp_calendar).currentItem)
    }

    @Test
    fun hoursAreSummedForTodayByStartAndInTotal() {
        // 08:00–10:00 three days ago and 23:00 yesterday to 01:00 today: 2 h each, so 4.00 h in
        // total.
        store(TimeStatistic().apply { startDate = daysAgo(3, 8); endDate = daysAgo(3, 10); createTime = Date(); type = 0 },
                TimeStatistic().apply { startDate = daysAgo(1, 23); endDate = daysAgo(0, 1); createTime = Date(); type = 6 })
        val main = startMain(1)
        // Today shows 0.00 although the second entry ends today, because it started yesterday.
        assertEquals("0.00 / 4.00 h", main.findViewById<TextView>(R.id.sum_time_text_view).text.toString())
        main.findViewById<android.view.View>(R.id.add_lesson_time).performClick()
        val add = next(main, AddTimeActivity::class.java)
        // an end before the start is refused; start = end is taken as zero hours
        add.findViewById<EditText>(R.id.add_time_start_time_edit_text).setText("00:20")
        add.findViewById<EditText>(R.id.add_time_end_time_edit_text).setText("00:10")
        // An end before the start is refused and the screen stays open.
        add.findViewById<android.view.View>(R.id.add_time_ok_button).performClick()
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notify_start_time_is_greater_end_time), toast())
        assertFalse(add.isFinishing)
        add.findViewById<EditText>(R.id.add_time_start_time_edit_text).setText("00:00")
        add.findViewById<EditText>(R.id.add_time_end_time_edit_text).setText("00:20")
        add.findViewById<android.view.View>(R.id.add_time_ok_button).performClick()
        resumeMain()
        // 00:00–00:20 = 20 min ≈ 0.33 h, added to both today and the total (4.00 → 4.33).
        assertEquals("0.33 / 4.33 h", main.findViewById<TextView>(R.id.sum_time_text_view).text.toString())
    }

    @Test
    fun chartPeriodsFilterByDateAndMergeByName() {
        // lastYear is one millisecond before this year starts.
        val monthStart = DateHelper.firstDayOfMonth()!!
        val lastYear = Date(DateHelper.currentYearStart().time - 1)
        store(DayStatistic().apply { name = "往生咒"; type = 1; count = 2; statisticDate = date(1); createTime = monthStart },
                DayStatistic().apply { name = "往生咒"; type = 1; count = 3; statisticDate = date(0); createTime = Date() },
                DayStatistic().apply { name = "大悲咒"; type = 1; count = 4; statisticDate = date(0); createTime = Date() },
                DayStatistic().apply { name = "大悲咒"; type = 1; count = 9; statisticDate = "2000-01-01"; createTime = lastYear },
                DayStatistic().apply { name = "南无阿弥陀佛"; type = 0; count = 6; statisticDate = date(0); createTime = Date() },
                DayStatistic().apply { name = "抄写：阿弥陀经"; type = 3; count = 1; statisticDate = date(0); createTime = Date() })
        val main = startMain(1)
        toolbarMenu(main, R.id.bar_chart)
        val chart = next(main, ChartActivity::class.java)
        chart.findViewById<android.view.View>(R.id.yesterday_chart_button).performClick()
        // Yesterday holds only 往生咒 2; the type-0 list is empty.
        assertEquals(listOf("往生咒 2"), rows(chart.findViewById(R.id.fo_jing_statistic_list_view)))
        assertEquals(emptyList<String>(), rows(chart.findViewById(R.id.fo_hao_statistic_list_view)))
        chart.findViewById<android.view.View>(R.id.month_chart_button).performClick()
        // The month merges 往生咒 2 + 3 = 5; the row from 2000, made before this year, stays out.
        // Type 0 goes to its own list and the type-3 row drops its "抄写：" prefix.
        assertEquals(listOf("往生咒 5", "大悲咒 4"), rows(chart.findViewById(R.id.fo_jing_statistic_list_view)))
        assertEquals(listOf("南无阿弥陀佛 6"), rows(chart.findViewById(R.id.fo_hao_statistic_list_view)))
        assertEquals(listOf("阿弥陀经 1"), rows(chart.findViewById(R.id.copy_statistic_list_view)))
        chart.findViewById<android.view.View>(R.id.year_chart_button).performClick()
        // The year list is the same, since the only earlier row is from before this year.
        assertEquals(listOf("往生咒 5", "大悲咒 4"), rows(chart.findViewById(R.id.fo_jing_statistic_list_view)))
    }

    /**
     * Formats the converted date as lunar year-month-day and day name.
     */
    private fun lunar(year: Int, month: Int, day: Int, weekDay: Int = 1) = LunarCalendar().getSubDate(LunarDay(), year, month, day, weekDay, false)
        .let { "${it.lunarYear}-${it.lunarMonth}-${it.lunarDay} ${it.dayName}" }

    @Test
    fun lunarDatesOfKnownDays() {
        assertEquals("1900-1-1 春节", lunar(1900, 1, 31))
        assertEquals("2024-1-1 春节", lunar(2024, 2, 10))
        assertEquals("2023-12-30 除夕", lunar(2024, 2, 9))
        // The leap month's first day is named 闰二月, while lunarMonth still reads 2.
        assertEquals("2023-2-1 闰二月", lunar(2023, 3, 22))
        // 2023-04-19 is also lunar month 2, day 29, shown with its plain day name.
        assertEquals("2023-2-29 廿九", lunar(2023, 4, 19))
        assertEquals("2020-4-1 闰四月", lunar(2020, 5, 23))
        assertEquals("2024-4-8 佛诞", lunar(2024, 5, 15))
        assertEquals("2024-11-17 弥陀圣诞", lunar(2024, 12, 17))
        assertEquals("2024-3-10 初十", lunar(2024, 4, 18))
        assertEquals("2024-11-21 冬至", lunar(2024, 12, 21))
        assertEquals("2024-2-26 清明", lunar(2024, 4, 4))
        // month and day may run over into the next month or year
        assertEquals("2025-1-1 春节", lunar(2025, 1, 29))
        // Month 13 of 2024 is January 2025: the 28th is lunar 2024-12-29, the eve before
        // 2025-01-29.
        assertEquals("2024-12-29 除夕", lunar(2024, 13, 28))
        // A date before 1900-01-31 gives 0-0-0 and an empty name.
        assertEquals("0-0-0 ", lunar(1899, 12, 31))
    }

    @Test
    fun festivalNoticesOfTheDay() {
        val notices = LunarFestivals.companion
        // The lunar date 2024-4-8 falls on solar 15 May, as the lunar test above shows.
        assertEquals("戒淫保命：释迦牟尼佛圣诞，药师佛斋日，真午时：12:19(武汉)（农历：四月初八）",
                notices.buildDayNotice(2024, 4, 8, 5, 15).toString())
        // A day with no festival entries shows the tip text in place of the 戒淫保命 heading.
        assertEquals("提示：点击日期显示当日功课，真午时：12:26(武汉)（农历：一月初二）",
                notices.buildDayNotice(2024, 1, 2, 1, 1).toString())
        // in a 29-day month the 29th also stands for the 30th
        assertEquals("戒淫保命：杨公忌，地藏菩萨圣诞，释迦牟尼佛斋日，真午时：12:19(武汉)（农历：七月廿九）",
                notices.buildDayNotice(2022, 7, 29, 5, 15).toString())
        // The same lunar date in 2024 yields a single entry, so which entries apply depends on the
        // year passed.
        assertEquals("戒淫保命：药王菩萨斋日，真午时：12:19(武汉)（农历：七月廿九）",
                notices.buildDayNotice(2024, 7, 29, 5, 15).toString())
        // Every day of the fifth lunar month carries the 五毒月 line.
        assertEquals("戒淫保命：农历五月俗称五毒月，按此月宜全戒为是，真午时：12:22(武汉)（农历：五月初二）",
                notices.buildDayNotice(2024, 5, 2, 12, 21).toString())
    }
}
