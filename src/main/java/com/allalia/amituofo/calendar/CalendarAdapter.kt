/*
 * Builds a 49-cell month grid for a GridView. The constructor turns a base year and month plus a
 * month offset into a target month, setMonth loads that month's length and starting weekday from
 * CalendarUtils, and buildCells fills cells with "day.lunarName" strings and days with one
 * LunarDay per cell. getView splits each string back into solar and lunar parts and colours the
 * cell. Clicks on date cells go through onDayClicked, which may show a study summary toast and
 * then, through showDayDetail, writes the day's notice into the activity's tv view.
 */
package com.allalia.amituofo.calendar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import android.widget.Toast
import com.allalia.amituofo.R
import com.allalia.amituofo.calendar2.CalendarUtils
import com.allalia.amituofo.calendar2.LunarCalendar
import com.allalia.amituofo.calendar2.LunarDay
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.entity.LunarFestivals
import com.allalia.amituofo.entity.StudyRecordRepository
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.DateHelper
import com.allalia.amituofo.util.StringUtils

/**
 * 日历控件的适配器实现
 */
@SuppressLint("SimpleDateFormat", "InflateParams", "DefaultLocale")
class CalendarAdapter(private val mContext: Context, monthSpan: Int, selectedDay: Int, baseYear: Int, baseMonth: Int, week: Int) : BaseAdapter() {

    /**
     * 是否是闰年
     */
    private var leapYear = false

    /**
     * 当月天数
     */
    private var daysInMonth = 0

    /**
     * 当月第一天是星期几
     */
    private var firstWeekday = 0

    /**
     * 前一个月的天数
     */
    private var daysInPrevMonth = 0

    /**
     * 每个格子的内容, 7*7(星期标题行+6周)
     */
    private val cells = arrayOfNulls<String>(49)

    /**
     * 每一天数据
     */
    private val days = ArrayList<LunarDay>()

    /**
     * 年
     */
    private var yearText = ""

    /**
     * 月
     */
    private var monthText = ""

    /**
     * 今天所在的格子
     */
    private var selectedCell = -1

    /**
     * 当前日期
     */
    private val todayDate = DateHelper.instance.currentTimeFormatted("yyyy-M-d")

    /**
     * 当前日期年
     */
    private val todayYear = todayDate.split("-".toRegex()).dropLastWhile { it.isEmpty() }[0]

    /**
     * 当前日期月
     */
    private val todayMonth = todayDate.split("-".toRegex()).dropLastWhile { it.isEmpty() }[1]

    /**
     * 当前日期日
     */
    private val todayDay = todayDate.split("-".toRegex()).dropLastWhile { it.isEmpty() }[2]

    /**
     * One LunarCalendar converts every grid cell's solar date into a LunarDay inside buildCells.
     */
    private val lunarCalendar = LunarCalendar()

    init {

        val realMonth = baseMonth + monthSpan // 翻到的实际月份

        var year: Int // 这小段用于计算当前日历的年份和月份
        var month: Int
        // Kotlin's / and % truncate toward zero, so positive and non-positive totals are split
        // separately: 14 gives base+1 and month 2, 12 gives the base year and month 12, 0 gives
        // base−1 and month 12, and −3 gives base−1 and month 9.
        if (realMonth > 0) {
            val m = realMonth % 12 // 得到这个月份应该是几月

            if (m == 0) { // 如果是12月
                year = baseYear + realMonth / 12 - 1
                month = 12
            } else {
                year = baseYear + realMonth / 12
                month = m
            }
        } else {
            year = baseYear - 1 + realMonth / 12
            month = 12 + realMonth % 12
        }
        yearText = year.toString()
        monthText = month.toString()
        week.toString()

        setMonth(yearText.toInt(), monthText.toInt())
    }

    // 显示日历底部的 节日 说明
    private fun showDayDetail(position: Int) {
        // mContext must be a FragmentActivity, and the notice goes to a tv view in that activity's
        // layout, not into the grid item.
        val tv = (mContext as FragmentActivity).findViewById<TextView>(R.id.tv)

        // The notice takes the cell's lunar year, month and day plus its solar month and day.
        val festival = LunarFestivals.companion.buildDayNotice(
                days[position].lunarYear,
                days[position].lunarMonth,
                days[position].lunarDay,
                days[position].solarMonth,
                days[position].solarDay)

        tv.text = festival
    }

    // 这个位置的日历被点击时发生的事件
    private fun onDayClicked(position: Int, tv: TextView, convertView: View?) {
        // The solar parts are joined without padding, and padDateParts is applied before the
        // study-record lookup.
        val selectedDate = "${days[position].solarYear}-${days[position].solarMonth}-${days[position].solarDay}"
        val stat = StudyRecordRepository.buildDayStatisticSummary(DateHelper.instance.padDateParts(selectedDate, "-"))
        // A toast appears only for a non-empty summary, but the footer notice is updated in both
        // cases.
        if (StringUtils.isNotEmpty(stat)) {
            Toast.makeText(mContext, ChineseConverter.toLocalChinese(stat), Toast.LENGTH_LONG).show()
        }

        showDayDetail(position)
    }

    /**
     * 获取日历数据
     */
    private fun buildCells(year: Int, month: Int) {

        val len = cells.size
        // Counts the following month's days that fill the trailing cells, starting at 1.
        var eachMonRestDay = 1
        for (i in 0 until len) {

            // For grid cells (i ≥ 7) this is the column plus one, 1 to 7 in the Monday-first
            // header order; for example, i = 13 gives 7. Header cells get other values but never
            // use them.
            val weekDay = (i - 1 - 6) % 7 + 1

            // 处理第一行的星期标题
            var lunarDay = LunarDay()
            if (i < 7) {
                // The trailing space leaves a second, non-empty piece after getView splits on ".",
                // so words[1] also exists for headers.
                cells[i] = weekdayNames[i] + ". "
            } else if (i < firstWeekday + 7 - 1) {// 如果 < 这个月的第一天，显示上一个月份的日期
                // Cells from 7 up to firstWeekday + 5 hold the previous month's tail. With
                // firstWeekday 3 and a 30-day previous month, cells 7 and 8 get 29 and 30, and day
                // 1 lands in cell 9.
                val day = daysInPrevMonth - firstWeekday + 1 - 7 + 1 + i
                lunarDay = lunarCalendar.getSubDate(
                        lunarDay, year, month - 1, day, weekDay, false)
                cells[i] = day.toString() + "." + lunarDay.dayName
            } else if (i < firstWeekday + daysInMonth + 7 - 1) {
                // This is the inverse of the placement above: cell firstWeekday + 6 maps to day 1.
                val day = i - firstWeekday + 1 - 7 + 1
                // Plain toString adds no leading zero, which matches todayDay taken from the
                // unpadded yyyy-M-d pattern.
                val idx = day.toString()
                lunarDay = lunarCalendar.getSubDate(lunarDay, year, month, day, weekDay, false)
                cells[i] = "$day.${lunarDay.dayName}"

                // 如果是今天，当前格子的位置便是今天所在的日期，记录下该日期的格子位置即可
                if (todayYear == year.toString() && todayMonth == month.toString() && todayDay == idx) {
                    // If today is outside the shown month, selectedCell stays −1 and no cell is
                    // highlighted.
                    selectedCell = i // 记录下当前天的格子位置
                }

            } else {

                // Trailing cells belong to the following month, and December rolls over to January
                // of the next year.
                var newYear = year
                var newMonth = month + 1
                val newDay = eachMonRestDay
                if (newMonth >= 13) {
                    newYear = year + 1
                    newMonth = 1
                }

                lunarDay = lunarCalendar.getSubDate(lunarDay, newYear, newMonth, newDay, weekDay,
                        false)
                cells[i] = "$eachMonRestDay.${lunarDay.dayName}"
                eachMonRestDay++
            }
            // Header cells add an empty LunarDay, so days keeps the same indexes as cells.
            days.add(lunarDay)
        }

        var str = ""
        for (i in cells.indices) {
            str += cells[i] + ":"
        }
    }

    /**
     * Loads the month metrics that buildCells relies on, so these assignments must run before
     * buildCells.
     */
    fun setMonth(year: Int, month: Int) {
        leapYear = CalendarUtils.isLeapYear(year)
        daysInMonth = CalendarUtils.getDaysInMonth(leapYear, month)
        firstWeekday = CalendarUtils.getFirstWeekdayOfMonth(year, month)
        // For January, the previous month is December. The current year's leap flag is used, and
        // only February's length depends on it.
        daysInPrevMonth = CalendarUtils.getDaysInMonth(leapYear, if (month == 1) 12 else month - 1)
        buildCells(year, month)
    }

    /**
     * 判断给定的农历文字是否不是普通的农历日期或月份(即节日或节气名称)
     *
     * @param text 农历文字
     */
    fun isDayName(text: String): Boolean {
        // Returns false for ordinary lunar labels and true otherwise. Two-character text with 月
        // after the first character or containing 初, 十, 廿 or 卅 (such as 初五) counts as ordinary,
        // and so does three-character text with 月 after the first character (such as 十一月). A name
        // like 清明 returns true.
        return !(text.length == 2 && (text.indexOf("月") > 0
                || text.indexOf("初") >= 0
                || text.indexOf("十") >= 0
                || text.indexOf("廿") >= 0
                || text.indexOf("卅") >= 0)
                || text.length == 3 && text.indexOf("月") > 0)

    }

    /**
     * This is always 49: one title row plus six weeks.
     */
    override fun getCount(): Int {
        return cells.size
    }

    override fun getItem(position: Int): Any {

        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView

        if (convertView == null) {

            val inflater = LayoutInflater.from(mContext)
            convertView = inflater.inflate(R.layout.item_calendar_gridview, null)
        }

        val tv = convertView?.findViewById<View>(R.id.tvText) as TextView
        // The listener is replaced on every bind and captures the current position, so a recycled
        // view clicks through to its new day. Title cells 0–6 ignore clicks.
        tv.setOnClickListener {
            if (position >= 7) {// 不是日期格子，点击操作无效果
                onDayClicked(position, tv, convertView)
            }
        }

        val text = cells[position]
        // Splits "day.lunar" back into its two parts. Header cells yield the weekday name and a
        // space.
        val words = text!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
        val monDay = words[0]// 获取公历日或星期标题
        val lunar = words[1]// 获取农历
        val day = if (position >= 7) monDay + "\n" + lunar else monDay
        tv.text = ChineseConverter.toLocalChinese(day)
        // Gray stays only on days from neighbouring months. Header and in-month cells overwrite it
        // below.
        tv.setTextColor(Color.GRAY)

        // 判断是否是标题
        var color = if (position < 7) {// 是标题
            tv.setTextColor(Color.BLACK)
            FoJingDataManager.getTextColor()
        } else {// 不是标题
            FoJingDataManager.getThemeColor()
        }

        tv.setBackgroundColor(color) // 设置日历背景颜色

        // 这个格子在这个月内
        if (position < firstWeekday + daysInMonth + 7 - 1 && position >= firstWeekday + 7 - 1) {

            // Only cells from firstWeekday + 6 up to firstWeekday + daysInMonth + 5 belong to this
            // month. Festival or solar-term names take priority over weekend colouring.
            if (isDayName(lunar)) {
                tv.setTextColor(Color.BLUE) // 节日或节气设为蓝色
            } else {

                // Rows start at multiples of 7, so (position + 1) % 7 is 6 in the Saturday column
                // and 0 in the Sunday column; for example, position 13 gives 0.
                when ((position + 1) % 7) {
                    0, 6 -> tv.setTextColor(Color.RED)// 周六周日数字红色
                    else -> tv.setTextColor(Color.BLACK)// 其他工作日数字黑色
                }
            }
        }

        // Today's cell gets a light gray background and refills the footer notice each time it is
        // bound.
        if (selectedCell == position) {// 当前天数日历变色
            tv.setBackgroundColor(Color.LTGRAY)
            showDayDetail(position)
        }

        return convertView
    }

    /**
     * The Monday-first order of weekdayNames fixes the column meaning used by weekDay and by the
     * weekend check in getView.
     */
    companion object {

        /**
         * 星期title
         */
        private val weekdayNames = arrayOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")
    }
}
