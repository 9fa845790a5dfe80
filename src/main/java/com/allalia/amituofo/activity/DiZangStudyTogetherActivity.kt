/*
 * Runs a shared recitation counter screen. Taps add to a pending count kept in Realm, and
 * reportCount moves that pending count into the reported total and a per-day statistic row; when
 * online it also appends a JSON line to a remote per-day file. refreshCounts redraws the reported
 * total, then in the background reads today's remote file to sum every user's reports against a
 * target of 1000000 and to count distinct user ids. realm and vibrator are lateinit and set only
 * in loadData, so it has to have run before any Realm or vibration call. onResume registers the
 * change listener that mirrors the pending count, onPause removes it, and onDestroy closes realm.
 */
package com.allalia.amituofo.activity

import android.app.DatePickerDialog
import android.content.Context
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
import com.allalia.amituofo.util.SoundPlayer

import io.realm.Realm
import io.realm.RealmChangeListener

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

import java.util.ArrayList
import java.util.Calendar

class DiZangStudyTogetherActivity : BaseActivity() {
    /**
     * Reloaded by loadCurrentStudyTogether. count is the pending tally not yet reported, and
     * countOffNum is the total already reported.
     */
    private var currentStudyTogether: StudyTogether? = null
    /**
     * Assigned in showAddCountDialog and read later by the edit text's focus listener, after the
     * dialog has been created.
     */
    private lateinit var alertDialog: AlertDialog
    private lateinit var realm: Realm
    private lateinit var vibrator: Vibrator
    /**
     * The day loadCurrentStudyTogether last ran. reportCount uses it for the statistic row and the
     * remote file name, so a report made after midnight is filed under the day counting began.
     */
    private lateinit var startDate: String
    private val calendar: Calendar = Calendar.getInstance()
    /**
     * These three are read once when the activity is constructed, so the date picker opens on that
     * day rather than on the current one. month is zero-based, as Calendar gives it.
     */
    private val year = calendar.get(Calendar.YEAR)
    private val month = calendar.get(Calendar.MONTH)
    private val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
    /**
     * Runs on every change to this Realm instance and rewrites the pending count shown on screen.
     */
    private val realmChangeListener = RealmChangeListener<Realm> {
        val myLotusPowerPlusOneText = findViewById<TextView>(R.id.di_zang_power_plus_one)
        myLotusPowerPlusOneText.text = currentStudyTogether?.count.toString()
    }
    /**
     * Prefix of the remote file names, followed by an underscore and a date.
     */
    private val studyCode = "nanwudizangwangpusa"

    /**
     * Inserts a comma before the last four digits, with leading zeros kept. For example, 123456
     * splits into 12 and 3456, giving "12,3456", and 100007 gives "10,0007". Values below 10000,
     * negatives included, come back unchanged. Text that is not a valid Int makes toInt throw.
     */
    private fun formatCount(num: String): String{
        val numInt = num.toInt()
        if (numInt < 10000){
            return num
        }
        val development = numInt % 10000
        var a: String = "$development"
        if (development < 10){
            a = "000$development"
        }else if (development < 100){
            a = "00$development"
        }else if (development < 1000){
            a = "0$development"
        }
        return "${numInt / 10000},$a"
    }

    /**
     * Opens the picker only on ACTION_UP. The picker's month is zero-based, so one is added before
     * the parts are joined with dashes and passed to DateHelper.padDateParts.
     */
    private fun onDateFieldTouched(motionEvent: MotionEvent, publishDate: EditText) {
        if (motionEvent.action == MotionEvent.ACTION_UP) {
            val datePickerDialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener
            { _, year, month, dayOfMonth ->
                val year = DateHelper.padDateParts("$year-${month + 1}-$dayOfMonth", separator = "-")
                publishDate.setText(year)
            }, year, month, dayOfMonth)
            datePickerDialog.show()
        }
    }

    /**
     * Used only for manual entries dated before today. It loads the same Realm object and the type
     * 4 statistic row for recordDate, then updates both in one transaction. The !! throws if
     * getOrCreateStudyTogether yields null.
     */
    private fun saveSupplementRecord(recordDate: String, count: Int) {
        val studyTogetherInfo = StudyRecordRepository.getOrCreateStudyTogether(realm, ChineseConverter.tran("南无地藏王菩萨"))
        val studyTogetherTypeName = ChineseConverter.tran("共修：南无地藏王菩萨")
        val recordCountInfo = StudyRecordRepository.getOrCreateDayStatistic(realm, studyTogetherTypeName, 4, recordDate)

        // Folds the back-dated count straight into countOffNum; the pending count stays.
        // The record row for recordDate grows by count.
        realm.executeTransaction {
            studyTogetherInfo?.countOffNum = studyTogetherInfo?.countOffNum!! + count
            recordCountInfo.count = recordCountInfo.count + count
        }
    }

    /**
     * isFinish is true only when called from refreshOnNewDay. In that case the count-is-zero and
     * fewer-than-100 prompts are skipped, and rejected cases still refresh, which resets startDate
     * to today so the pending count carries into the new day.
     */
    private fun reportCount(isFinish: Boolean) {
        val count = currentStudyTogether?.count ?: 0
        val userId = currentStudyTogether?.userId ?: ""

        if (count == 0) {
            if (!isFinish) {
                val toast = Toast.makeText(this, ChineseConverter.tran("请先手动计数，然后报数"), Toast.LENGTH_SHORT)
                toast.show()
            } else {
                refreshCounts(false)
            }
        } else {
            // The minimum of 100 applies only to type 0 and only to reports the user asks for.
            if (!isFinish && currentStudyTogether?.type == 0 && count < 100) {
                val toast = Toast.makeText(this, ChineseConverter.tran("圣号报数数量需要大于等于100"), Toast.LENGTH_SHORT)
                toast.show()
            } else {
                val countOFFNum = currentStudyTogether?.countOffNum!! + count
                // The cap is checked on the sum. For example, 199950 already reported plus 100
                // pending gives 200050, which is rejected, and the pending count is kept.
                if (countOFFNum > 200000) {
                    val toast = Toast.makeText(this, ChineseConverter.tran("您今日报数不能大于20万"), Toast.LENGTH_LONG)
                    toast.show()
                    if (isFinish) {
                        refreshCounts(false)
                    }
                } else {
                    val studyTogetherTypeName = ChineseConverter.tran("共修：南无地藏王菩萨")
                    val recordCountInfo = StudyRecordRepository.getOrCreateDayStatistic(realm, studyTogetherTypeName, 4, startDate)
                    // Moving count into countOffNum, zeroing count and growing the day row happen
                    // in one transaction, so none of them is applied without the others.
                    realm.executeTransaction {
                        currentStudyTogether?.countOffNum = countOFFNum
                        currentStudyTogether?.count = 0
                        recordCountInfo.count = recordCountInfo.count + count
                    }

                    //是否连接到网络
                    if (NetworkHelper.isNetworkAvailable(this)) {
                        try {
                            doAsync {
                                val fileName = "${studyCode}_$startDate.txt"
                                val filePath = "diZangStudyTogether/$fileName"
                                // The JSON line carries the count of this report only, not the
                                // running total; refreshCounts sums these lines across all users.
                                val dataSyncLogHelper = "{\"userId\":\"$userId\",\"userName\":\"${ChineseConverter.s2t(FoJingDataManager.getPhoneNumber())}\",\"countOffNum\":\"$count\"}\n"
                                DataSyncHelper.writeFojingFile(fileName, dataSyncLogHelper, filePath, false)

                                uiThread {
                                    Thread.sleep(700)
                                    refreshCounts(false)

                                    val toast = Toast.makeText(this@DiZangStudyTogetherActivity, ChineseConverter.tran("本次报数数量：${count}"), Toast.LENGTH_SHORT)
                                    toast.show()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // Offline reports stay local: Realm is already updated, and nothing is
                        // written to the remote file.
                        refreshCounts(false)

                        val toast = Toast.makeText(this, ChineseConverter.tran("无网络报数，不计入排行榜\n本次报数数量：${count}"), Toast.LENGTH_LONG)
                        toast.show()
                    }
                }
            }
        }
    }

    /**
     * loadCurrentStudyTogether runs before the total is read, so the display uses the freshly
     * loaded object. The remote file read is always today's, not the one named by startDate.
     * autoRefresh is true only for the menu refresh action, which adds a success toast.
     */
    private fun refreshCounts(autoRefresh: Boolean) {
        updateTipsText()
        loadCurrentStudyTogether()
        // A positive total is drawn in a fixed blue; zero takes the colour of the description
        // text.
        if (currentStudyTogether?.countOffNum!! > 0) {
            findViewById<TextView>(R.id.count_off_num_text_view).text = formatCount(currentStudyTogether?.countOffNum.toString())
            findViewById<TextView>(R.id.count_off_num_text_view).setTextColor(Color.rgb(63, 81, 181))
        } else {
            findViewById<TextView>(R.id.count_off_num_text_view).text = getString(R.string.zero)
            findViewById<TextView>(R.id.count_off_num_text_view).setTextColor(findViewById<TextView>(R.id.count_off_desc_text_view).currentTextColor)
        }

        if (NetworkHelper.isNetworkAvailable(this)) {
            try {
                doAsync {
                    val latestDataList = GetObjectHelper.readObjectLines("diZangStudyTogether/${studyCode}_${DateHelper.today()}.txt")
                    val userIds = ArrayList<String?>()
                    var remainderNum = 0
                    // Each line is parsed as a StudyTogether. Its countOffNum is added to the sum,
                    // and the !! throws if a line lacks that field.
                    for (i in latestDataList) {
                        val studyTogether = AppConfig.gson.fromJson(i, StudyTogether::class.java)
                        remainderNum += studyTogether.countOffNum!!
                        // The contains check keeps ids distinct, so people_num counts users and
                        // not reports.
                        if (!userIds.contains(studyTogether.userId)) {
                            userIds.add(studyTogether.userId)
                        }
                    }

                    uiThread {
                        // For example, a sum of 250000 leaves 750000, shown as "75,0000". At zero
                        // or below, the number is replaced by the completion message.
                        findViewById<TextView>(R.id.remainder_num_text_view).text = formatCount((1000000 - remainderNum).toString())
                        if (1000000 - remainderNum <= 0) {
                            findViewById<TextView>(R.id.remainder_num_text_view).text = ChineseConverter.tran("恭喜大家，百万圣号共修结束！")
                        }
                        findViewById<TextView>(R.id.people_num_text_view).text = userIds.size.toString()
                        if (autoRefresh) {
                            val toast = Toast.makeText(this@DiZangStudyTogetherActivity, getString(R.string.refresh_success), Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Each validation failure shows a toast and opens a fresh dialog, which resets the date field
     * to today and discards the typed count. The 100000 limit instead just closes the dialog.
     */
    private fun showAddCountDialog() {
        val layoutInflaterDialog = LayoutInflater.from(this)
        val countSizeView = layoutInflaterDialog.inflate(R.layout.activity_dialog_countsize_input, null)
        val countSizeEditText = countSizeView.findViewById<View>(R.id.count_size_edit_text) as EditText
        val publishDate = countSizeView.findViewById<View>(R.id.publish_date) as EditText
        publishDate.setText(DateHelper.today())
        // TYPE_NULL keeps the keyboard from opening on the date field, so the picker is the only
        // way to change it.
        publishDate.inputType = InputType.TYPE_NULL
        // Returns false so the EditText still handles the touch itself.
        publishDate.setOnTouchListener { v: View, motionEvent: MotionEvent ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                onDateFieldTouched(motionEvent, publishDate)
            }

            false
        }

        val builder = AlertDialog.Builder(this)
        builder.setTitle(ChineseConverter.tran("添加地藏报数"))
        builder.setView(countSizeView)
        builder.setPositiveButton(R.string.true_name) { _, _ ->
            if (TextUtils.isEmpty(countSizeEditText.text.toString())) {
                val toast = Toast.makeText(this, R.string.write_countsize, Toast.LENGTH_SHORT)
                toast.show()
                showAddCountDialog()
            } else {
                if (TextUtils.isEmpty(publishDate.text.toString())) {
                    val toast = Toast.makeText(this, ChineseConverter.tran("请选择报数日期"), Toast.LENGTH_SHORT)
                    toast.show()
                    showAddCountDialog()
                    return@setPositiveButton
                }

                // Dates after now are rejected; today and earlier pass.
                if (DateHelper.parseDate(publishDate.text.toString()).after(DateHelper.now())) {
                    val toast = Toast.makeText(this, ChineseConverter.tran("报数日期不能大于今天"), Toast.LENGTH_SHORT)
                    toast.show()
                    showAddCountDialog()
                    return@setPositiveButton
                }

                // Text outside the Int range is treated as over the limit. A count of 0 is ignored
                // without a message.
                val countSize = countSizeEditText.text.toString().toIntOrNull() ?: Int.MAX_VALUE
                if (countSize > 100_000) {
                    val toast = Toast.makeText(this, ChineseConverter.tran("添加报数数量不能大于10万"), Toast.LENGTH_LONG)
                    toast.show()
                } else {
                    // Only an entry dated other than today also goes through saveSupplementRecord,
                    // which adds the count to countOffNum and to that day's row.
                    if (countSize != 0) {
                        StudyRecordRepository.addStudyTogether(ChineseConverter.tran("南无地藏王菩萨"), countSize, publishDate.text.toString())
                        if (publishDate.text.toString() != DateHelper.today()) {
                            saveSupplementRecord(publishDate.text.toString(), countSize)
                            val toast = Toast.makeText(this, ChineseConverter.tran("补录功课成功"), Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    }
                }
            }
        }
        builder.setNegativeButton(R.string.cancel) { _, _ -> }
        alertDialog = builder.create()
        // Showing a dialog while the activity is finishing can fail, so it is skipped then.
        if (!isFinishing) {
            alertDialog.show()
        }
        //输入框获得焦点时显示软键盘
        countSizeEditText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                alertDialog.window?.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }

        }
    }

    /**
     * Called before every tap's add. When the day has changed since startDate, the earlier day's
     * pending count is reported first when online; offline, a refresh moves startDate to today and
     * the pending count is kept.
     */
    private fun refreshOnNewDay() {
        if (startDate != DateHelper.today()) {
            if (!NetworkHelper.isNetworkAvailable(this)) {
                refreshCounts(false)
                return
            }

            reportCount(true)
        }
    }

    /**
     * Every call resets startDate to today, including the one made by each refreshCounts.
     */
    private fun loadCurrentStudyTogether() {
        currentStudyTogether = StudyRecordRepository.getOrCreateStudyTogether(realm, ChineseConverter.tran("南无地藏王菩萨"))

        val myLotusPowerPlusOneText = findViewById<TextView>(R.id.di_zang_power_plus_one)
        myLotusPowerPlusOneText.text = currentStudyTogether?.count.toString()

        startDate = DateHelper.today()
    }

    /**
     * Shows the holiday text when it is not blank, otherwise the Chinese calendar date.
     */
    private fun updateTipsText() {
        val holidayText = FoJingDataManager.getHolidayText()

        if (!holidayText.isBlank()) {
            findViewById<TextView>(R.id.di_zang_study_together_tips_text_view).text = ChineseConverter.tran("今天是: ${holidayText}")
        } else {
            findViewById<TextView>(R.id.di_zang_study_together_tips_text_view).text = ChineseConverter.tran("今天是: ${DateHelper.currentChineseDate()}")
        }
    }

    /**
     * Sets the layout, background, brightness and the add button image chosen from the lotus
     * colour. The button and the scroll area then share one tap action.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_di_zang_study_together)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        super.initTintManager()

        //修改背景颜色
        val rrlStudyTogetherBackground = findViewById<ScrollView>(R.id.di_zang_study_together_layout)
        changeBackgroundColor(rrlStudyTogetherBackground)

        //调整屏幕亮度
        setWindowBrightness()

        //修改付增加按钮图片颜色
        findViewById<ImageButton>(R.id.di_zang_study_together_add).setImageResource(StudyRecordRepository.getTypeLabelRes(AppPreferences.myLotusColor))

        findViewById<ImageButton>(R.id.di_zang_study_together_add).setOnClickListener {
            if (AppPreferences.isPlayMuYuOneTime) {
                SoundPlayer.play(3)
            }
            if (AppPreferences.isCountVibrate) {
                vibrator.vibrate(300)
            }
            // The new-day check comes before the add, so a tap on a new day cannot mix counts from
            // two days before reporting.
            refreshOnNewDay()
            StudyRecordRepository.addStudyTogether(ChineseConverter.tran("南无地藏王菩萨"), AppPreferences.countSize)
        }
        // Counts on ACTION_UP only. It returns false so the ScrollView still scrolls.
        findViewById<ScrollView>(R.id.di_zang_study_together_layout).setOnTouchListener { v: View, event: MotionEvent ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    if (AppPreferences.isPlayMuYuOneTime) {
                        SoundPlayer.play(3)
                    }
                    if (AppPreferences.isCountVibrate) {
                        vibrator.vibrate(300)
                    }

                    refreshOnNewDay()
                    StudyRecordRepository.addStudyTogether(ChineseConverter.tran("南无地藏王菩萨"), AppPreferences.countSize)
                }
            }
            false
        }
    }

    override fun loadData() {
        // Must run before initViews' listeners fire and before onResume, since both use realm or
        // vibrator.
        realm = Realm.getDefaultInstance()
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    override fun afterInit() {
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.activity_di_zang_study_together, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Closed after super.onDestroy, releasing the instance opened by getDefaultInstance in
        // loadData.
        realm.close()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.action_refresh -> {
                // Passes true so a success toast is shown once the remote totals arrive.
                refreshCounts(true)

                return true
            }
            R.id.action_global_search -> {
                this.startActivity<ShowDiZangRankingListActivity>()
                return true
            }
            R.id.action_study_together_settings -> {
                showQuickSettingsDialog()
                return true
            }
            R.id.action_study_together_add_count -> {
                showAddCountDialog()
                return true
            }
            R.id.action_study_together_isfinish -> {
                // Passes false, so the count-is-zero and minimum-count prompts apply.
                reportCount(false)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so the listener is registered only while the screen is in the
        // foreground.
        realm.removeChangeListener(realmChangeListener)
    }

    override fun onResume() {
        super.onResume()
        realm.addChangeListener(realmChangeListener)
        // Reloads the object and totals each time the screen returns, including on first start.
        refreshCounts(false)
    }
}
