/*
 * Shows the daily practice dashboard: a header with the current year and day number, morning and
 * evening check-in buttons, a list of timed sessions with totals, today's per-name counts, and the
 * lessons list with a completion mark. A default Realm instance is opened in prepareData and
 * closed in onDestroy, and every query and write goes through it. On each resume,
 * refreshStatistics re-runs the queries and rebuilds the list adapters, and a Realm change
 * listener rebuilds the day-count list between onResume and onPause. A background read of the
 * day's ranking file decides whether the scrolling banner is shown.
 */
package com.allalia.amituofo.fragment

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.allalia.amituofo.R
import com.allalia.amituofo.activity.AddByHandActivity
import com.allalia.amituofo.activity.AddFoZhouByHandActivity
import com.allalia.amituofo.activity.AddTimeActivity
import com.allalia.amituofo.activity.CalendarActivity
import com.allalia.amituofo.activity.ChartActivity
import com.allalia.amituofo.activity.CountDownAlarmActivity
import com.allalia.amituofo.activity.DisplayFoJingActivity
import com.allalia.amituofo.activity.DisplayMyLessonActivity
import com.allalia.amituofo.activity.MainActivity
import com.allalia.amituofo.activity.ReadSettingsActivity
import com.allalia.amituofo.activity.ShowCodeActivity
import com.allalia.amituofo.activity.ShowRankingListActivity
import com.allalia.amituofo.cloud.GetObjectHelper
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppPreferences
import com.allalia.amituofo.entity.DayStatisticAdapter
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.entity.LessonAdapter
import com.allalia.amituofo.entity.MyApplication
import com.allalia.amituofo.entity.StudyRecordRepository
import com.allalia.amituofo.entity.TimeAdapter
import com.allalia.amituofo.model.DayStatistic
import com.allalia.amituofo.model.Punch
import com.allalia.amituofo.model.Record
import com.allalia.amituofo.model.Resource
import com.allalia.amituofo.model.TimeStatistic
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.ChineseConverter as ChineseConvertUtils
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.DateHelper
import com.allalia.amituofo.util.NetworkHelper
import com.allalia.amituofo.view.LinearLayoutForListView
import com.allalia.amituofo.view.MarqueeClickListener
import com.allalia.amituofo.view.MarqueeTextView
import com.umeng.analytics.MobclickAgent

import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults
import io.realm.Sort

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

import java.math.BigDecimal
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class JingJinFragment : BaseFragment() {
    /**
     * Read once when the fragment is created; onResume compares year and dayOfYear with the clock
     * so the header follows a change of day.
     */
    private val calendar = Calendar.getInstance()
    private val year = calendar.get(Calendar.YEAR)
    private val dayOfYear = calendar.get(Calendar.DAY_OF_YEAR)

    private lateinit var realm: Realm
    private lateinit var lessonList: List<Record>
    private lateinit var timeList: List<TimeStatistic>
    private lateinit var dayStatisticsList: RealmResults<DayStatistic>
    private lateinit var dayStatisticAdapter: DayStatisticAdapter
    /**
     * Registered only between onResume and onPause. On any write to this Realm it builds a new
     * adapter over the same dayStatisticsList query result and swaps it in, so today's counts
     * refresh without a full refreshStatistics.
     */
    private val realmListener = object : RealmChangeListener<Realm> {
        override fun onChange(element: Realm) {
            dayStatisticAdapter = DayStatisticAdapter(MyApplication.appContext, R.layout.day_statistic_item, dayStatisticsList)
            view!!.findViewById<LinearLayoutForListView>(R.id.name_list_view).removeAllViews()
            view!!.findViewById<LinearLayoutForListView>(R.id.name_list_view).adapter = dayStatisticAdapter
        }
    }
    /**
     * Filled by loadFoJingTitles during prepareData; the lesson click handler uses it to decide
     * whether a lesson name opens a text screen.
     */
    private lateinit var foJingTitleList: MutableList<String>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.jing_jin_layout, container, false)
    }

    override fun setupToolbar() {
        view!!.findViewById<Toolbar>(R.id.jing_jin_toolbar).apply {
            setTitle(R.string.daily_recitation)
            setLogo(R.mipmap.ic_logo)
            inflateMenu(R.menu.more_menu)
            // The handler returns true for the three known menu items and false for any other, so
            // unhandled items are passed on.
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.to_do_lists -> activity?.startActivity<DisplayFoJingActivity>("foJingTitle" to getString(R.string.to_do_lists))
                    R.id.ranking_list -> activity?.startActivity<DisplayFoJingActivity>("foJingTitle" to getString(R.string.ranking_list))
                    R.id.bar_chart -> activity?.startActivity<ChartActivity>()
                    else -> return@setOnMenuItemClickListener false
                }
                true
            }

        }
    }

    override fun setupListeners(savedInstanceState: Bundle?) {
        // The span covers only the day-number digits: start is taken after the year and its label
        // are appended, and the span ends at the length after the digits, so only that number is
        // drawn in red.
        view!!.findViewById<TextView>(R.id.jing_jin_tips_text_view).text = SpannableStringBuilder().apply {
            append(year.toString())
            append(getString(R.string.year))
            val start = length
            append(dayOfYear.toString())
            setSpan(ForegroundColorSpan(Color.RED), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            append(getString(R.string.day))
        }

        view!!.findViewById<TextView>(R.id.jing_jin_tips_text_view).setOnClickListener {
            activity?.startActivity<ShowCodeActivity>("param" to "yinGuangFaShi")
        }

        // Position indexes lessonList directly, which holds because refreshStatistics builds the
        // lesson adapter from that same list.
        view!!.findViewById<LinearLayoutForListView>(R.id.lesson_list_view).setOnItemClickListener { parent, view, position, id ->
            val mode = lessonList[position].type
            val name = lessonList[position].name ?: getString(R.string.amituofo)
            // A name that contains the local-script form of either time word opens the countdown
            // screen, and this check comes before the type check.
            if (name.contains(ChineseConverter.toLocalChinese("小时")) || name.contains(ChineseConverter.toLocalChinese("分钟"))) {
                activity?.startActivity<CountDownAlarmActivity>()
            } else if (mode == 0 || mode == 2) {
                AppConfig.appName = name
                val settingsRecord = StudyRecordRepository.findRecord(realm, AppConfig.appName)
                AppConfig.mode = settingsRecord?.type ?: 0
                if (mode == 0) {
                    activity?.startActivity<AddByHandActivity>()
                } else {
                    activity?.startActivity<AddFoZhouByHandActivity>()
                }
            } else if (foJingTitleList.contains(name)) {
                activity?.startActivity<DisplayFoJingActivity>("foJingTitle" to name)
            } else if (!foJingTitleList.contains(name)) {
                activity?.finish()
                activity?.startActivity<MainActivity>("message" to 3)
            }
        }

        view!!.findViewById<LinearLayoutForListView>(R.id.time_list_view).setOnItemClickListener { adapterView, view, i, l ->
            val statistic = timeList[i]
            AlertDialog.Builder(activity!!).apply {
                setTitle(R.string.define_delete)
                setMessage(R.string.determine_delete)
                setPositiveButton(R.string.ok) { dialog, which ->
                    realm.executeTransaction { statistic.deleteFromRealm() }
                    refreshStatistics()
                }
                setNegativeButton(R.string.cancel, null)
                show()
            }
        }

        view!!.findViewById<Button>(R.id.morning_punch_button).setOnClickListener {
            punch(0)
        }
        view!!.findViewById<Button>(R.id.evening_punch_button).setOnClickListener {
            punch(1)
        }
        view!!.findViewById<ImageView>(R.id.edit_lessons).setOnClickListener {
            activity?.startActivity<DisplayMyLessonActivity>()
        }
        view!!.findViewById<ImageView>(R.id.go_to_calendar).setOnClickListener {
            openCalendar()
        }

        view!!.findViewById<ImageView>(R.id.add_lesson_time).setOnClickListener {
            activity?.startActivity<AddTimeActivity>()
        }
    }

    /**
     * The Realm must be opened before loadFoJingTitles, because that method queries it.
     */
    override fun prepareData() {
        realm = Realm.getDefaultInstance()
        loadFoJingTitles()
    }

    override fun onSetupComplete() {
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("JingJinFragment")
        val nowCalendar = Calendar.getInstance()
        val nowYear = nowCalendar.get(Calendar.YEAR)
        val nowDayOfYear = nowCalendar.get(Calendar.DAY_OF_YEAR)
        // The stored year and dayOfYear never change, so after a change of day this test stays
        // true and the header is rebuilt on every later resume.
        if (year != nowYear || dayOfYear != nowDayOfYear) {
            view!!.findViewById<TextView>(R.id.jing_jin_tips_text_view).text = SpannableStringBuilder().apply {
                append(nowYear.toString())
                append(getString(R.string.year))
                val start = length
                append(nowDayOfYear.toString())
                setSpan(ForegroundColorSpan(Color.RED), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                append(getString(R.string.day))
            }
        }
        // The listener is paired with the removal in onPause so it only fires while the fragment
        // is in the foreground.
        realm.addChangeListener(realmListener)
        applyTheme(view!!.findViewById(R.id.jing_jin_layout))
        // Runs on every resume, so changes made in other screens, such as new lessons, counts or
        // punches, show up on return.
        refreshStatistics()

        try {
            // 在后台发送一个检测是否有排行榜的请求
            if (NetworkHelper.instance.isNetworkAvailable(activity)) {
                try {
                    // The file read runs off the main thread. uiThread posts the result back, and
                    // the view is reached with safe calls because the fragment's view may be gone
                    // by then.
                    doAsync {
                        val day = DateHelper.instance.today()
                        // A blank date, or one no longer than ten characters, is used as it is.
                        // Anything longer goes through fixDate, and the result names the file
                        // "rankingList/<date>.txt".
                        val year = if (day.isBlank() || day.length <= "0000-00-00".length) {
                            day
                        } else {
                            DateHelper.instance.fixDate(day)
                        }
                        val fileName = "rankingList/$year.txt"
                        val content = GetObjectHelper.readObjectLines(fileName)

                        uiThread {
                            // The lines are reversed before display, so the last line of the file
                            // scrolls first. An empty result hides the banner instead.
                            val lines = content.reverseArray()
                            if (lines.isNotEmpty()) {
                                view?.findViewById<LinearLayout>(R.id.marqueeTv_linear_layout)?.visibility = View.VISIBLE
                                view?.findViewById<MarqueeTextView>(R.id.marqueeTv)?.setData(
                                        lines,
                                        object : MarqueeClickListener {
                                            override fun onClick(v: View?) {
                                                // 跳转至排行榜详情
                                                if (!NetworkHelper.instance.isNetworkAvailable(activity)) {
                                                    activity?.toast(R.string.network_is_not_connected)
                                                    return
                                                }
                                                activity?.startActivity<ShowRankingListActivity>()
                                            }
                                        }
                                )
                            } else {
                                view?.findViewById<LinearLayout>(R.id.marqueeTv_linear_layout)?.visibility = View.GONE
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("JingJinFragment")
        // Removing the listener here means writes made while paused are picked up by
        // refreshStatistics in the next onResume.
        realm.removeChangeListener(realmListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun clearViews() {}

    override fun onDestroy() {
        super.onDestroy()
        // Closes the instance opened in prepareData. No Realm query in this class may run after
        // this point.
        realm.close()
    }

    /**
     * 反转数组
     */
    private fun Array<String>.reverseArray(): Array<String> {
        // Arrays of size 0 or 1 are returned as the same instance; longer arrays are copied into a
        // new array in reverse order.
        if (size < 2) return this
        val list = ArrayList<String>(size)
        for (i in size - 1 downTo 0) {
            list.add(this[i])
        }
        return list.toTypedArray()
    }

    /**
     * 打卡
     */
    private fun punch(type: Int) {
        // Type 0 is the morning check-in and type 1 the evening one. If the matching reminder time
        // is empty, the user is sent to the settings screen and nothing is recorded.
        if (type == 0) {
            if (TextUtils.isEmpty(AppPreferences.morningRemindTime)) {
                activity?.startActivity<ReadSettingsActivity>()
                activity?.toast(R.string.set_morning_alarm_time_please)
                return
            }
        } else if (type == 1) {
            if (TextUtils.isEmpty(AppPreferences.eveningRemindTime)) {
                activity?.startActivity<ReadSettingsActivity>()
                activity?.toast(R.string.set_evening_alarm_time_please)
                return
            }
        }

        // Sorted newest first, so index 0 is the previous punch of this type that the new counts
        // build on.
        var punchList = realm.where(Punch::class.java)
                .equalTo("type", type)
                .findAll().sort("punchTime", Sort.DESCENDING)

        // The transaction is opened before the counts are computed and is committed after
        // copyToRealm stores a managed copy. The local punch object keeps its values for the
        // message below.
        realm.beginTransaction()
        val punch = Punch().apply {
            this.type = type
            this.punchTime = Date()
        }
        if (punchList.size == 0) {
            punch.days = 1
            punch.continueDays = 1
        }

        // For example, if the last punch had days 10 and continueDays 4 and daysBetween returns 1,
        // the new punch gets 11 and 5. A gap of 0 or 2 days or more resets continueDays to 1.
        if (punchList.size > 0) {
            punch.days = (punchList[0]?.days ?: 0) + 1
            val punchDate = punchList[0]!!.punchTime!!
            val betweenDays = DateHelper.instance.daysBetween(punchDate, Date())
            punch.continueDays = if (betweenDays == 1) {
                (punchList[0]?.continueDays ?: 0) + 1
            } else {
                1
            }
        }

        realm.copyToRealm(punch)
        realm.commitTransaction()

        // Disables the button just used, because the newest punch of this type is now dated today.
        updatePunchButtons(type)

        activity?.toast(R.string.punch_successful)
        var description = "连续 " + punch.continueDays + " 天，总共 " + punch.days + " 天"
        if (type == 0) {
            description = "早课打卡" + description
            // Saves today's date for the punched type in preferences, next to the toast text built
            // from the two counters.
            AppPreferences.morningPunchDate = DateHelper.instance.today()
        } else {
            description = "晚课打卡" + description
            AppPreferences.eveningPunchDate = DateHelper.instance.today()
        }

        if (ChineseConvertUtils.isTaiwanHkMacauLocale()) {
            description = ChineseConvertUtils.toTraditional(description)
        }
        activity?.toast(description)

        try {
            val manager = MyApplication.appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // FLAG_NO_CREATE returns null unless a broadcast with this action and request code
            // already exists. The request code is the punch type, so only that type's pending
            // reminder is cancelled.
            val intent = Intent("com.allalia.reminder")
            intent.putExtra("type", type)
            val pendingIntent = PendingIntent.getBroadcast(activity, type, intent, PendingIntent.FLAG_NO_CREATE)
            if (pendingIntent != null)
                manager.cancel(pendingIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 更新打卡button
     */
    private fun updatePunchButtons(type: Int?) {
        // A null type finds no punches here and falls through to the evening branch below.
        var punchList = realm.where(Punch::class.java)
                .equalTo("type", type)
                .findAll().sort("punchTime", Sort.DESCENDING)
        if (punchList.size > 0) {
            val today = DateHelper.instance.today()
            val punchTime = DateHelper.instance.getDateFormat().format(punchList[0]?.punchTime)
            // Compares date strings. If the newest punch of this type is formatted as today's
            // date, its button is disabled; otherwise it is enabled again, which re-enables it
            // after a change of day.
            if (today == punchTime) {
                if (type != null && type == 0) {
                    view!!.findViewById<Button>(R.id.morning_punch_button).isEnabled = false
                } else {
                    view!!.findViewById<Button>(R.id.evening_punch_button).isEnabled = false
                }
                return
            }
        }

        if (type != null && type == 0) {
            view!!.findViewById<Button>(R.id.morning_punch_button).isEnabled = true
        } else {
            view!!.findViewById<Button>(R.id.evening_punch_button).isEnabled = true
        }
    }

    /**
     * 打开日历
     */
    private fun openCalendar() {
        activity?.startActivity<CalendarActivity>()
    }

    /**
     * 加载佛经标题
     */
    private fun loadFoJingTitles() {
        // Resources of type 1 are the downloaded texts, and their names are added after the
        // built-in titles.
        val resources = realm.where(Resource::class.java)
                .equalTo("type", 1)
                .findAll()
        foJingTitleList = ArrayList<String>().apply {
            add(getString(R.string.jing_21))
            add(getString(R.string.jing_2))
            add(getString(R.string.jing_20))
            add(getString(R.string.jing_22))
            add(getString(R.string.jing_23))
            add(getString(R.string.jing_24))
            add(getString(R.string.jing_25))
            add(getString(R.string.jing_5))
            add(getString(R.string.jing_6))
            add(getString(R.string.jing_26))
            add(getString(R.string.jing_27))
            add(getString(R.string.jing_19))
            add(getString(R.string.jing_28))
            add(getString(R.string.jing_29))
            add(getString(R.string.yin_guang_fa_shi))
            add(getString(R.string.nian_fo_gan_ying))
            add(getString(R.string.yin_guo_gu_shi))
            add(getString(R.string.wan_e_yin_wei_shou))
            add(getString(R.string.shan_5))
            add(getString(R.string.shan_4))
            add(getString(R.string.shan_1))
            add(getString(R.string.shan_2))
            add(getString(R.string.shan_3_1))
            add(getString(R.string.shan_3_2))
            add(getString(R.string.shan_3_3))
            add(getString(R.string.shan_3_4))
            add(getString(R.string.jing_30))
            add(getString(R.string.jing_31))
            add(getString(R.string.jing_32))
            add(getString(R.string.jing_33))
            add(getString(R.string.jing_34))
            add(getString(R.string.jing_35))
            // 已下载的佛经
            for (i in 0 until resources.size) {
                // A downloaded entry with a null name adds an empty string. The list is built
                // once, so texts downloaded later are only added when prepareData runs again.
                val name = resources[i]?.name ?: ""
                add(name)
            }
        }
    }

    /**
     * 刷新统计
     */
    private fun refreshStatistics() {
        // 更新打卡
        updatePunchButtons(0)
        updatePunchButtons(1)

        // 更新时间统计
        timeList = realm.where(TimeStatistic::class.java)
                .findAll()
                .sort("startDate", Sort.DESCENDING)
        var sumTime = 0L
        var sumToDayTime = 0L
        // Each entry adds endDate minus startDate in milliseconds to the total. Entries whose
        // start date formats to today also add to the daily sum. Both dates must be set, or the !!
        // throws.
        for (statistic in timeList) {
            sumTime = sumTime + statistic.endDate!!.time - statistic.startDate!!.time
            if (DateHelper.instance.today() == DateHelper.instance.formatDate(statistic.startDate!!)) {
                sumToDayTime = sumToDayTime + statistic.endDate!!.time - statistic.startDate!!.time
            }
        }
        // Milliseconds are turned into hours rounded half up to two places. For example, 5,400,000
        // ms is 1.5 and shows as "1.50", and the text reads "today / total h".
        val bigDecimal = BigDecimal(sumTime.toDouble() / (1000 * 60 * 60)).setScale(2, BigDecimal.ROUND_HALF_UP)
        val todayTime = BigDecimal(sumToDayTime.toDouble() / (1000 * 60 * 60)).setScale(2, BigDecimal.ROUND_HALF_UP)
        view!!.findViewById<TextView>(R.id.sum_time_text_view).text = todayTime.toString() + " / " + bigDecimal.toString() + " h"
        val adapter = TimeAdapter(MyApplication.appContext, R.layout.time_statistic_item, timeList)
        view!!.findViewById<LinearLayoutForListView>(R.id.time_list_view).removeAllViews()
        view!!.findViewById<LinearLayoutForListView>(R.id.time_list_view).adapter = adapter

        // 更新日统计
        dayStatisticsList = realm.where(DayStatistic::class.java)
                .equalTo("statisticDate", DateHelper.instance.today())
                .greaterThan("count", 0)
                .findAll()
                .sort("count", Sort.DESCENDING)
        dayStatisticAdapter = DayStatisticAdapter(MyApplication.appContext, R.layout.day_statistic_item, dayStatisticsList)
        view!!.findViewById<LinearLayoutForListView>(R.id.name_list_view).removeAllViews()
        view!!.findViewById<LinearLayoutForListView>(R.id.name_list_view).adapter = dayStatisticAdapter

        // 更新早晚课
        lessonList = realm.where(Record::class.java)
                .greaterThan("goalNumber", 0)
                .findAll().sort("createTime")
        if (lessonList.isEmpty()) {
            // 没有课程就把预设课程设置上
            if (!AppPreferences.isSetLesson) {
                // 设置预设课程
                FoJingDataManager.initLessons()
                AppPreferences.isSetLesson = true
                lessonList = realm.where(Record::class.java)
                        .greaterThan("goalNumber", 0)
                        .findAll().sort("createTime")
            }
        }
        // The lesson adapter also receives today's statistics, so each row can be drawn next to
        // the count made for it today.
        val lessonAdapter = LessonAdapter(MyApplication.appContext, R.layout.lesson_item, lessonList, dayStatisticsList)
        view!!.findViewById<LinearLayoutForListView>(R.id.lesson_list_view).removeAllViews()
        view!!.findViewById<LinearLayoutForListView>(R.id.lesson_list_view).adapter = lessonAdapter

        var name = "早晚课"
        var finishCount = 0
        // Each lesson is matched to the first statistic with the same name and counts as done when
        // that count reaches its goal. A lesson with no statistic today counts as not done.
        for (i in 0 until lessonList.size) {

            for (j in 0 until dayStatisticsList.size) {
                if (dayStatisticsList[j]?.name == lessonList[i].name) {
                    if (dayStatisticsList[j]!!.count >= lessonList[i].goalNumber) {
                        ++finishCount
                    }
                    break
                }
            }
        }
        // The check mark needs at least one lesson and every lesson done. For example, three
        // lessons with two goals reached leaves the title without a mark.
        if (lessonList.isNotEmpty() && lessonList.size == finishCount) {
            name = "$name √"
        }
        view!!.findViewById<TextView>(R.id.zao_wan_ke_desc).text = name
    }
}
