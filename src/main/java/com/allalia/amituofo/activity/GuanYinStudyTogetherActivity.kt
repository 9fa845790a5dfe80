/*
 * Counts taps of a shared Guan Yin recitation, keeping a pending tap count and a reported running
 * total in a Realm-backed StudyTogether record. Taps add counts through StudyRecordRepository, and
 * a Realm change listener, attached in onResume and removed in onPause, copies the pending count
 * to the screen. reportCount moves the pending count into countOffNum and the day statistic in one
 * transaction, then uploads one JSON line to a per-day remote file. refreshCounts reloads the
 * record and sums that remote file against a target of 1,000,000. startDate marks the day the
 * counts were loaded, and a tap on a later day first triggers an automatic report.
 */
package com.allalia.amituofo.activity

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Vibrator
import android.support.v7.app.AlertDialog
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.DataSyncHelper
import com.allalia.amituofo.cloud.GetObjectHelper
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppPreferences
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.entity.StudyRecordRepository
import com.allalia.amituofo.model.StudyTogether
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.DateHelper
import com.allalia.amituofo.util.NetworkHelper
import com.allalia.amituofo.util.PreferenceDelegate
import com.allalia.amituofo.util.SoundPlayer
import io.realm.Realm
import io.realm.RealmChangeListener
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread
import java.util.Calendar

class GuanYinStudyTogetherActivity : BaseActivity() {
    /**
     * Replaced each time showAddDialog builds a dialog; the focus listener reads whichever dialog
     * was built last.
     */
    private lateinit var alertDialog: AlertDialog

    private lateinit var realm: Realm
    private lateinit var vibrator: Vibrator
    /**
     * Set only by loadStudyTogether, which onResume reaches through refreshCounts before any tap
     * can call reportIfDayChanged.
     */
    private lateinit var startDate: String
    /**
     * Null until loadStudyTogether runs; refreshCounts and reportCount dereference it with !!.
     */
    private var studyTogether: StudyTogether? = null

    /**
     * Captured once when the activity is constructed, so the date picker keeps opening on that day
     * even after midnight.
     */
    private val calendar = Calendar.getInstance()
    private val year = calendar.get(Calendar.YEAR)
    private val month = calendar.get(Calendar.MONTH)
    private val day = calendar.get(Calendar.DAY_OF_MONTH)
    /**
     * Fires after every commit on this Realm, including the report transaction that zeroes the
     * pending count.
     */
    private val realmChangeListener = RealmChangeListener<Realm> {
        findViewById<TextView>(R.id.guan_yin_power_plus_one).text = "${studyTogether?.count}"
    }

    /**
     * Used for Cancel, where the dialog's own dismissal is the only effect.
     */
    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            // Do nothing
        }
    }

    // Counts of 10,000 and more are shown as "<ten-thousands>,<four-digit remainder>"
    private fun formatCount(str: String): String {
        // toInt throws on text that is not an Int; callers pass Int.toString, and values under
        // 10,000, including negatives, come back unchanged.
        val num = str.toInt()
        if (num < 10_000) return str
        // Pads the remainder to four digits: 10,005 gives "0005", 10,050 gives "0050", 10,500
        // gives "0500".
        val left = (if (num % 10_000 < 10) {
            "000${num % 10_000}"
        } else if (num % 10_000 >= 100) {
            if (num % 10_000 < 1000) {
                "0${num % 10_000}"
            } else {
                "${num % 10_000}"
            }
        } else {
            "00${num % 10_000}"
        })
        // For example, 123,456 becomes "12,3456".
        return "${num / 10_000},$left"
    }

    companion object

    /**
     * Awards at most one score per milestone per day by storing the last award date under a key
     * built from mantraKey and the milestone; for example, a total of 5,200 passes 500 and 5,000
     * but not 50,000.
     */
    private fun awardMilestone(amount: Int, milestone: Int) {
        try {
            // Normalised so it can be compared with the date string stored on an earlier award.
            val dateStr = DateHelper.instance.padDateParts(DateHelper.instance.fixDate(DateHelper.instance.today()), "-")
            val key = "${mantraKey.toUpperCase()}_$milestone"
            // Reads and assignments of this delegated local go through PreferenceDelegate under
            // the key, with "" as the default.
            var finishStudyTogetherDate by PreferenceDelegate(key, "")
            if (amount >= milestone && dateStr != finishStudyTogetherDate) {
                finishStudyTogetherDate = dateStr
                // Maps 50,000 to type 6, 5,000 to type 5 and 500 to type 4.
                val type = when {
                    milestone >= 50_000 -> 6
                    milestone >= 5_000 -> 5
                    else -> 4
                }
                StudyRecordRepository.recordScore(type)
            }
        } catch (e: Exception) {
            // Any failure is printed and swallowed, so the report itself is not interrupted.
            e.printStackTrace()
        }
    }

    /**
     * Upper-cased for milestone keys and used as-is in remote file names; it is initialised at
     * construction, before any method reads it.
     */
    private val mantraKey = "nanwuguanshiyinpusa"

    /**
     * Opens only on ACTION_UP; the listener adds 1 because the picker's month is zero-based, so 5
     * March is "year-3-5" before padding.
     */
    private fun showDatePicker(event: MotionEvent, dayEt: EditText?) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            val fragment = DatePickerDialog(
                    this,
                    DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                        dayEt?.setText(DateHelper.instance.padDateParts("$year-${monthOfYear + 1}-$dayOfMonth", "-"))
                    }, year, month, day
            )
            fragment.show()
        }
    }

    /**
     * Called only from the add dialog, and only for dates other than today.
     */
    private fun recordStudy(date: String, totalAmount: Int) {
        // This local shadows the field; the countOffNum!! below throws if the stored total is
        // null.
        val studyTogether = StudyRecordRepository.getOrCreateStudyTogether(realm, ChineseConverter.toLocalChinese("南无观世音菩萨"))
        val teamLabel = ChineseConverter.toLocalChinese("共修：南无观世音菩萨")
        val dayStat = StudyRecordRepository.getOrCreateDayStatistic(realm, teamLabel, 4, date)
        realm.executeTransaction {
            // A backfilled amount is added to the running reported total; unreported taps stay
            // pending. It is also credited to the day statistic for the chosen date, not today.
            if (studyTogether != null) studyTogether.countOffNum = studyTogether.countOffNum!! + totalAmount
            // The 4 passed above is the same type used when reportCount credits its day statistic.
            dayStat.count = dayStat.count + totalAmount
        }
    }

    // Reports automatically once the day has changed since the counts were loaded
    private fun reportIfDayChanged() {
        // Both sides come from DateHelper.today(), so any change of day string triggers the
        // branch.
        if (startDate == DateHelper.instance.today()) return
        // Online, the pending count is reported under the old day. Offline, only a reload happens,
        // which moves startDate to today and leaves the pending taps to be reported under the new
        // day.
        if (NetworkHelper.instance.isNetworkAvailable(this)) {
            reportCount(true)
        } else {
            refreshCounts(false)
        }
    }

    /**
     * isTost true marks an automatic call: it skips the empty-count toast and the 100 minimum, and
     * reloads on early returns. false is the menu action.
     */
    private fun reportCount(isTost: Boolean) {
        val countOff = studyTogether?.count ?: 0
        val studyTogetherId = studyTogether?.userId ?: ""
        if (countOff == 0) {
            if (!isTost) {
                Toast.makeText(this, ChineseConverter.toLocalChinese("请先手动计数，然后报数"), Toast.LENGTH_SHORT).show()
            } else {
                refreshCounts(false)
            }
            return
        }
        // For type 0, a manual report needs at least 100 pending taps; automatic reports skip this
        // check.
        if (!isTost && studyTogether?.type == 0 && countOff < 100) {
            Toast.makeText(this, ChineseConverter.toLocalChinese("圣号报数数量需要大于等于100"), Toast.LENGTH_SHORT).show()
            return
        }
        // For example, 199,950 already reported plus 100 pending gives 200,050, which is refused
        // and leaves the pending taps untouched.
        val totalAmount = studyTogether!!.countOffNum!! + countOff
        if (totalAmount > 200000) {
            Toast.makeText(this, ChineseConverter.toLocalChinese("您今日报数不能大于20万"), Toast.LENGTH_LONG).show()
            if (isTost) {
                refreshCounts(false)
            }
            return
        }
        val teamLabel = ChineseConverter.toLocalChinese("共修：南无观世音菩萨")
        // The day statistic is credited to the day the counts were loaded, so an automatic report
        // after midnight lands on the previous day.
        val reportDate = startDate
        val dayStat = StudyRecordRepository.getOrCreateDayStatistic(realm, teamLabel, 4, reportDate)
        // Moves pending into the total and zeroes pending atomically, which also fires the change
        // listener.
        realm.executeTransaction {
            studyTogether?.countOffNum = totalAmount
            studyTogether?.count = 0
            dayStat.count = dayStat.count + countOff
        }
        if (NetworkHelper.instance.isNetworkAvailable(this)) {
            try {
                // The upload runs off the main thread; exceptions thrown inside this lambda occur
                // on another thread and are not caught by the surrounding try.
                doAsync {
                    val fileName = "${mantraKey}_$startDate.txt"
                    val remoteFile = "guanYinStudyTogether/$fileName"
                    val nickname = ChineseConverter.toSimplified(FoJingDataManager.getPhoneNumber())
                    // One line per report; refreshCounts parses each line back into a
                    // StudyTogether, summing countOffNum and collecting userId.
                    val ossData = "{\"userId\":\"$studyTogetherId\",\"userName\":\"$nickname\",\"countOffNum\":\"$countOff\"}\n"
                    DataSyncHelper.writeFojingFile(fileName, ossData, remoteFile, false)
                    uiThread {
                        // Waits 700 ms on the UI thread before refreshCounts re-reads the remote
                        // file.
                        Thread.sleep(700)
                        refreshCounts(false)
                        Toast.makeText(this@GuanYinStudyTogetherActivity, ChineseConverter.toLocalChinese("本次报数数量：$countOff"), Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Offline reports commit locally and update the screen but write nothing remote.
            refreshCounts(false)
            Toast.makeText(this, ChineseConverter.toLocalChinese("无网络报数，不计入排行榜\n本次报数数量：$countOff"), Toast.LENGTH_LONG).show()
        }

        // Milestones are checked against the new running total after the local commit, with or
        // without a network. A count reported for an earlier day earns none today.
        if (reportDate != DateHelper.instance.today()) {
            // Only a report for today's loaded day reaches the milestone checks.
            return
        }
        awardMilestone(totalAmount, 500)
        awardMilestone(totalAmount, 5000)
        awardMilestone(totalAmount, 50000)
    }

    /**
     * Reloads the local record and shows its reported total first, then, when online, sums today's
     * remote file in the background.
     */
    private fun refreshCounts(isTost: Boolean) {
        updateTipsText()

        loadStudyTogether()

        // Safe to dereference only because loadStudyTogether has just assigned the field.
        if (studyTogether!!.countOffNum!! > 0) {
            findViewById<TextView>(R.id.count_off_num_text_view).text = formatCount(studyTogether!!.countOffNum.toString())
            findViewById<TextView>(R.id.count_off_num_text_view).setTextColor(Color.rgb(63, 81, 181))
        } else {
            findViewById<TextView>(R.id.count_off_num_text_view).setText(getString(R.string.count_off_num_zero))
            // A zero total shows the zero string in the same colour as the description text.
            findViewById<TextView>(R.id.count_off_num_text_view).setTextColor(findViewById<TextView>(R.id.count_off_desc_text_view).getCurrentTextColor())
        }

        if (NetworkHelper.instance.isNetworkAvailable(this)) {
            try {
                doAsync {
                    // Always reads today's file, not startDate's.
                    val mantraGroup = GetObjectHelper.readObjectLines("guanYinStudyTogether/${mantraKey}_${DateHelper.instance.today()}.txt")

                    // People are counted by distinct userId, while the total sums every line, so
                    // two reports by one user count twice in the total but once in people.
                    val distinctCountOffNames = ArrayList<String>()
                    var totalAmount = 0
                    mantraGroup.forEach { userObj ->
                        val studyTogether = AppConfig.gson.fromJson(userObj, StudyTogether::class.java)
                        totalAmount = totalAmount + studyTogether.countOffNum
                        if (!distinctCountOffNames.contains(studyTogether.userId)) {
                            distinctCountOffNames.add(studyTogether.userId)
                        }
                    }

                    uiThread {
                        // For example, a total of 250,000 leaves 750,000, shown as "75,0000"; at
                        // zero or below, the message replaces the number.
                        findViewById<TextView>(R.id.remainder_num_text_view).text = formatCount((1_000_000 - totalAmount).toString())
                        if (1_000_000 - totalAmount <= 0) {
                            findViewById<TextView>(R.id.remainder_num_text_view).text = ChineseConverter.toLocalChinese("恭喜大家，百万圣号共修结束！")
                        }
                        findViewById<TextView>(R.id.people_num_text_view).text = "${distinctCountOffNames.size}"

                        if (isTost) {
                            val msg = getString(R.string.refresh_success)
                            Toast.makeText(this@GuanYinStudyTogetherActivity, msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds the backfill dialog; each validation failure opens a fresh dialog with an empty count
     * and today's date.
     */
    private fun showAddDialog() {
        val builder = LayoutInflater.from(this).inflate(R.layout.dialog_two_et, null)
        val groupNumberEt = builder.findViewById(R.id.group_number_et) as EditText
        val dayEt = builder.findViewById(R.id.day_et) as EditText
        dayEt.setText(DateHelper.instance.today())
        // TYPE_NULL keeps the keyboard away, so the date is set through the picker.
        dayEt.inputType = InputType.TYPE_NULL
        // Returning false lets the EditText handle the touch as well.
        dayEt.setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            if (event.action == MotionEvent.ACTION_UP) {
                showDatePicker(event, dayEt)
            }
            false
        }
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(ChineseConverter.toLocalChinese("添加观音报数"))
        alertDialogBuilder.setView(builder)
        alertDialogBuilder.setPositiveButton(R.string.save, object : DialogInterface.OnClickListener {
            override fun onClick(arg0: DialogInterface, arg1: Int) {
                if (TextUtils.isEmpty(groupNumberEt.getText().toString())) {
                    Toast.makeText(this@GuanYinStudyTogetherActivity, R.string.count_num_empty, Toast.LENGTH_SHORT).show()
                    showAddDialog()
                    return
                }
                if (TextUtils.isEmpty(dayEt.getText().toString())) {
                    Toast.makeText(this@GuanYinStudyTogetherActivity, ChineseConverter.toLocalChinese("请选择报数日期"), Toast.LENGTH_SHORT).show()
                    showAddDialog()
                    return
                }
                val selectedDate = DateHelper.instance.parseDate(dayEt.getText().toString())
                if (selectedDate.after(DateHelper.instance.now())) {
                    Toast.makeText(this@GuanYinStudyTogetherActivity, ChineseConverter.toLocalChinese("报数日期不能大于今天"), Toast.LENGTH_SHORT).show()
                    showAddDialog()
                    return
                }
                // toInt throws for text that is not a valid Int.
                val amount = groupNumberEt.getText().toString().toInt()
                // Amounts over 100,000 are refused without reopening the dialog, and 0 closes it
                // silently.
                if (amount > 100000) {
                    Toast.makeText(this@GuanYinStudyTogetherActivity, ChineseConverter.toLocalChinese("添加报数数量不能大于10万"), Toast.LENGTH_LONG).show()
                    return
                }
                if (amount == 0) {
                    return
                }
                // Every backfill goes through the repository; only past dates are also credited to
                // the reported total and the day statistic by recordStudy.
                StudyRecordRepository.addStudyTogether(ChineseConverter.toLocalChinese("南无观世音菩萨"), amount, dayEt.getText().toString())
                if (dayEt.getText().toString() == DateHelper.instance.today()) return
                recordStudy(dayEt.getText().toString(), amount)
                Toast.makeText(this@GuanYinStudyTogetherActivity, ChineseConverter.toLocalChinese("补录功课成功"), Toast.LENGTH_SHORT).show()
            }
        })

        alertDialogBuilder.setNegativeButton(R.string.cancel, NoOpClickListener)
        alertDialog = alertDialogBuilder.create()
        // Skips showing the dialog once the activity is finishing.
        if (!isFinishing) {
            alertDialog.show()
        }

        // Set after show; focusing the count field forces the soft keyboard to stay visible.
        groupNumberEt.onFocusChangeListener =
                View.OnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                    }
                }
    }

    /**
     * Each call also resets startDate to today, marking the counts as loaded today.
     */
    private fun loadStudyTogether() {
        studyTogether = StudyRecordRepository.getOrCreateStudyTogether(realm, ChineseConverter.toLocalChinese("南无观世音菩萨"))
        findViewById<TextView>(R.id.guan_yin_power_plus_one).text = "${studyTogether?.count}"
        startDate = DateHelper.instance.today()
    }

    private fun updateTipsText() {
        // The holiday text is shown when non-blank; otherwise the current Chinese calendar date is
        // shown.
        val chinaDay = FoJingDataManager.getHolidayText()
        if (chinaDay.isNotBlank()) {
            findViewById<TextView>(R.id.guan_yin_study_together_tips_text_view).text = ChineseConverter.toLocalChinese("今天是: $chinaDay")
        } else {
            findViewById<TextView>(R.id.guan_yin_study_together_tips_text_view).text = ChineseConverter.toLocalChinese("今天是: ${DateHelper.instance.currentChineseDate()}")
        }
    }

    override fun afterInit() {

    }

    override fun loadData() {
        // Opened here and closed in onDestroy; every Realm use in this class falls between the
        // two.
        realm = Realm.getDefaultInstance()
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_guan_yin_study_together)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        initTintManager()

        val scrollView = findViewById<ScrollView>(R.id.guan_yin_study_together_layout)
        changeBackgroundColor(scrollView)
        setWindowBrightness()
        findViewById<ImageButton>(R.id.guan_yin_study_together_add).setImageResource(StudyRecordRepository.getTypeLabelRes(AppPreferences.myLotusColor))
        // Each press plays a sound and vibrates when enabled, may report the previous day, then
        // adds countSize taps.
        findViewById<ImageButton>(R.id.guan_yin_study_together_add).setOnClickListener { v ->
            if (AppPreferences.isPlayMuYuOneTime) SoundPlayer.playSound(3)
            if (AppPreferences.isCountVibrate) vibrator.vibrate(300)
            // Runs before the add, so any earlier day's pending taps are reported before today's
            // tap is counted.
            reportIfDayChanged()
            StudyRecordRepository.addStudyTogether(ChineseConverter.toLocalChinese("南无观世音菩萨"), AppPreferences.countSize)
        }
        // A release anywhere on the scroll view counts like the button, and returning false leaves
        // the touch unconsumed.
        findViewById<ScrollView>(R.id.guan_yin_study_together_layout).setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            if (event.action == MotionEvent.ACTION_UP) {
                if (AppPreferences.isPlayMuYuOneTime) SoundPlayer.playSound(3)
                if (AppPreferences.isCountVibrate) vibrator.vibrate(300)
                reportIfDayChanged()
                StudyRecordRepository.addStudyTogether(ChineseConverter.toLocalChinese("南无观世音菩萨"), AppPreferences.countSize)
            }
            false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.activity_guan_yin_study_together, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Don't forget to close your Realm when it is no longer needed!
        super.onDestroy()
        // Closed after super.onDestroy, so nothing below the Realm may run afterwards.
        realm.close()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.action_settings -> {
                showQuickSettingsDialog()
                return true
            }
            R.id.action_refresh -> {
                // true shows a success toast once the remote sum is displayed.
                refreshCounts(true)
                return true
            }
            R.id.action_report -> {
                // false applies the manual checks and toasts.
                reportCount(false)
                return true
            }
            R.id.action_xiu_bu -> {
                showAddDialog()
                return true
            }
            R.id.action_rank -> {
                startActivity<ShowGuanYinRankingListActivity>()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()

        // Paired with the add in onResume, so the listener updates views only while the activity
        // is resumed.
        realm.removeChangeListener(realmChangeListener)
    }

    override fun onResume() {
        super.onResume()

        realm.addChangeListener(realmChangeListener)

        // Each resume reloads studyTogether and startDate and refreshes the remote totals.
        refreshCounts(false)
    }
}
