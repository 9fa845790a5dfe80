/*
 * Runs a shared recitation counter on one screen. Each tap on the add button, or each touch on the
 * scroll view that ends in ACTION_UP, adds to a pending count through StudyRecordRepository.
 * reportCount moves that pending count into the day's reported total (countOffNum) and the day
 * statistic. When the network is up, it also appends one JSON line to a per-day shared object
 * under "studyTogether/". refreshView reloads the local record, then reads every line of today's
 * shared object on a background thread to show the amount still left out of 5000000 and the number
 * of distinct user ids. Realm is opened in loadData and closed in onDestroy, and a change listener
 * registered from onResume to onPause keeps the pending count on screen. Ranking scores are
 * recorded at most once per day per threshold, using dates stored in preferences.
 */
package com.allalia.amituofo.activity

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.Color
import android.media.MediaPlayer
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
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.DataSyncHelper
import com.allalia.amituofo.cloud.GetObjectHelper
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppPreferences
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.entity.MyApplication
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

class StudyTogetherActivity : BaseActivity() {
    /**
     * Opened in loadData and closed in onDestroy; every query and transaction in this class goes
     * through this instance.
     */
    private lateinit var realm: Realm
    /**
     * Holds the most recently built add-count dialog so that the focus listener on its count field
     * can reach the dialog window.
     */
    private lateinit var alertDialog: AlertDialog
    /**
     * Set to today each time loadStudyTogether runs. refreshOnResume compares it with today to
     * detect a day change, and reportCount uses it as the report date. Being lateinit, reading it
     * before the first refreshView throws.
     */
    private lateinit var startDate: String
    private lateinit var vibrator: Vibrator
    /**
     * Today's record as reloaded by loadStudyTogether; count holds the pending, unreported amount
     * and countOffNum holds what has already been reported today.
     */
    private var studyTogether: StudyTogether? = null
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null

    private lateinit var mediaPlayer: MediaPlayer

    /**
     * Used as is in the shared object names and, upper-cased, in the preference keys that
     * uploadRanking uses.
     */
    private val prefix = "nanwuamituofu"
    /**
     * Captured once when the activity is constructed, so the date picker opens on that day even if
     * the screen stays open past midnight.
     */
    private val calendar = Calendar.getInstance()
    private val year = calendar.get(Calendar.YEAR)
    private val month = calendar.get(Calendar.MONTH)
    private val day = calendar.get(Calendar.DAY_OF_MONTH)

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_study_together)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initTintManager()

        val llStudyTagethr = findViewById<ScrollView>(R.id.study_together_layout)
        changeBackgroundColor(llStudyTagethr)

        setWindowBrightness()

        findViewById<ImageButton>(R.id.study_together_add)
            .setImageResource(StudyRecordRepository.getTypeLabelRes(AppPreferences.myLotusColor))

        // refreshOnResume runs before the new count is added, so a day change first reports or
        // reloads the previous day's pending count.
        findViewById<ImageButton>(R.id.study_together_add).setOnClickListener {
            if (AppPreferences.isPlayMuYuOneTime) {
                SoundPlayer.playSound(3)
            }
            if (AppPreferences.isCountVibrate) {
                // Vibrates for 300 milliseconds when the vibration setting is on.
                vibrator.vibrate(300)
            }
            refreshOnResume()
            StudyRecordRepository.addStudyTogether(
                getString(R.string.amituofo),
                AppPreferences.countSize
            )
        }

        // Any gesture that ends in ACTION_UP adds exactly one count. Returning false leaves the
        // event to the ScrollView's own handling, and the parent is asked not to intercept it.
        findViewById<ScrollView>(R.id.study_together_layout).setOnTouchListener { view, motionEvent ->
            view.parent.requestDisallowInterceptTouchEvent(true)
            when (motionEvent.action) {
                MotionEvent.ACTION_UP -> {
                    if (AppPreferences.isPlayMuYuOneTime) {
                        SoundPlayer.playSound(3)
                    }
                    if (AppPreferences.isCountVibrate) {
                        vibrator.vibrate(300)
                    }
                    refreshOnResume()
                    StudyRecordRepository.addStudyTogether(
                        getString(R.string.amituofo),
                        AppPreferences.countSize
                    )
                }
                else -> {

                }
            }
            false
        }
        // Reports by toast whether the ten-recitation counting mode is on.
        if (AppPreferences.isTenChecked) {
            val text = "十念计数已打开，关闭请到手动计数页面"
            Toast.makeText(this, ChineseConverter.toLocalChinese(text), Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this, ChineseConverter.toLocalChinese("打开十念计数，请到手动计数页面"), Toast.LENGTH_LONG)
                .show()
        }

        // The chanting audio loops, and only starts when this setting is on.
        if (AppPreferences.isStudyTogetherFoHaoVoice) {
            playMusic()
        }

    }

    /**
     * Creates the Realm, vibrator, location client and an idle MediaPlayer. playMusic releases
     * that player, so playMusic relies on this having run first.
     */
    override fun loadData() {
        realm = Realm.getDefaultInstance()
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        locationClient = AMapLocationClient(applicationContext)
        locationOption = AMapLocationClientOption()
        mediaPlayer = MediaPlayer()
    }

    /**
     * Starts a one-shot location request once initialisation is done.
     */
    override fun afterInit() {
        startLocation()
    }

    /**
     * An errorCode of 0 marks a successful fix: the coordinates are copied into AppConfig and the
     * address goes into AppConfig.token. On any other code the earlier values stay untouched.
     */
    private object LocationUpdateListener : AMapLocationListener {
        override fun onLocationChanged(amapLocation: AMapLocation) {
            if (amapLocation.errorCode == 0) {
                AppConfig.longitude = amapLocation.longitude
                AppConfig.latitude = amapLocation.latitude
                AppConfig.token = amapLocation.address
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_study_together, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * stop can throw when the player is in a state that does not allow it; the exception is only
     * logged, and the finally block still releases the player.
     */
    override fun onDestroy() {
        super.onDestroy()
        realm.close()
        locationClient?.onDestroy()
        locationClient = null
        locationOption = null
        try {
            mediaPlayer.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mediaPlayer.release()
        }
    }

    /**
     * Each handled item returns true. Unknown ids fall through to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.write_study_together -> {
                showAddCountDialog()
                true
            }
            R.id.action_refresh -> {
                refreshView(true)
                true
            }
            R.id.upload_together -> {
                reportCount(false)
                true
            }
            R.id.study_together_guanyin -> {
                startActivity<GuanYinStudyTogetherActivity>()
                true
            }
            R.id.study_together_digang -> {
                startActivity<DiZangStudyTogetherActivity>()
                true
            }
            R.id.study_together_rangking -> {
                startActivity<ShowStudyTogetherRankingListActivity>()
                true
            }
            R.id.settings_study_together -> {
                showQuickSettingsDialog()
                true
            }
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume so that no listener stays attached to the Realm
        // while the screen is in the background.
        realm.removeChangeListener(realmChangeListener)
    }

    override fun onResume() {
        super.onResume()
        realm.addChangeListener(realmChangeListener)
        // Reloads the record every time the screen returns, which also resets startDate to today.
        refreshView(false)
    }

    /**
     * Runs after every Realm commit and shows the current pending count of the loaded record.
     */
    private val realmChangeListener = RealmChangeListener<Realm> {
        // Realm 的数据发生变化
        findViewById<TextView>(R.id.power_plus_one).text = "${studyTogether?.count}"
    }

    /**
     * Fetches or creates today's record for this practice type, shows its pending count and stamps
     * startDate.
     */
    private fun loadStudyTogether() {
        studyTogether = StudyRecordRepository.getOrCreateStudyTogether(realm, getString(R.string.amituofo))
        findViewById<TextView>(R.id.power_plus_one).text = "${studyTogether?.count}"
        startDate = DateHelper.today()
    }


    /**
     * Used only for back-filled dates. It adds count to that date's reported total and day
     * statistic and clears that record's pending count, without any upload. Example: countOffNum
     * 300 plus count 100 gives 400, with pending set to 0 and the statistic raised by 100.
     */
    private fun saveRecord(date: String, count: Int) {
        val studyTogether = StudyRecordRepository.getOrCreateStudyTogether(
            realm, getString(R.string.amituofo), date
        )
        val type = ChineseConverter.toLocalChinese("共修") + "：" + getString(R.string.amituofo)
        val dayStatistic = StudyRecordRepository.getOrCreateDayStatistic(realm, type, 4, date)
        realm.executeTransaction {
            // The !! throws inside the transaction if the repository returned no record.
            studyTogether?.countOffNum= studyTogether?.countOffNum!! + count
            studyTogether?.count = 0
            dayStatistic.count = dayStatistic.count + count
        }
    }

    /**
     * Each validation failure (empty count, empty date or a future date) shows a toast and opens a
     * fresh dialog. A count above 100000 only shows a toast. A count of 0 is ignored.
     */
    private fun showAddCountDialog() {
        val dialogContentView = LayoutInflater.from(this).inflate(
            R.layout.dialog_ls_study_together,
            null
        )
        val mTxtCount = dialogContentView.findViewById<View>(R.id.study_together_count) as EditText
        val mTxtDate = dialogContentView.findViewById<View>(R.id.study_together_date) as EditText
        mTxtDate.setText(DateHelper.today())
        // TYPE_NULL keeps the soft keyboard from opening, so the date can only be set through the
        // picker.
        mTxtDate.inputType = InputType.TYPE_NULL
        mTxtDate.setOnTouchListener { view, motionEvent ->
            view.parent.requestDisallowInterceptTouchEvent(true)
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                showDatePicker(motionEvent, mTxtDate)
            }
            false
        }
        val mAlertDialogBuilder = AlertDialog.Builder(this)
        mAlertDialogBuilder.setTitle(ChineseConverter.toLocalChinese("添加弥陀报数"))
        mAlertDialogBuilder.setView(dialogContentView)
        mAlertDialogBuilder.setPositiveButton(R.string.yes,
            DialogInterface.OnClickListener { dialogInterface, i ->
                if (TextUtils.isEmpty(mTxtCount.text.toString())) {
                    Toast.makeText(this, R.string.tips_nullcount, Toast.LENGTH_SHORT)
                        .show()
                    showAddCountDialog()
                } else {
                    if (TextUtils.isEmpty(mTxtDate.text.toString())) {
                        Toast.makeText(this, ChineseConverter.toLocalChinese("请选择报数日期"), Toast.LENGTH_SHORT)
                            .show()
                        showAddCountDialog()
                    } else {
                        // Rejects dates after the current moment. Today itself passes because its
                        // parsed value is not after now.
                        if (DateHelper.parseDate(mTxtDate.text.toString()).after(DateHelper.now())) {
                            Toast.makeText(this, ChineseConverter.toLocalChinese("报数日期不能大于今天"), Toast.LENGTH_SHORT)
                                .show()
                            showAddCountDialog()
                        } else {
                            val count = mTxtCount.text.toString().toInt()
                            if (count > 100000) {
                                Toast.makeText(
                                    this,
                                    ChineseConverter.toLocalChinese("添加报数数量不能大于10万"),
                                    Toast.LENGTH_LONG
                                ).show()
                            } else {
                                if (count != 0) {
                                    StudyRecordRepository.addStudyTogether(
                                        getString(R.string.amituofo),
                                        count,
                                        mTxtDate.text.toString()
                                    )
                                    // An entry for today stays as a pending count, to be reported
                                    // later. An entry for an earlier date is moved into that
                                    // date's reported total at once by saveRecord.
                                    if (mTxtDate.text.toString() != DateHelper.today()) {
                                        saveRecord(
                                            mTxtDate.text.toString(),
                                            count
                                        )
                                        Toast.makeText(
                                            this,
                                            ChineseConverter.toLocalChinese("补录功课成功"),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }

                            }
                        }
                    }
                }
            })
        // The listener does nothing; the dialog's default dismissal closes it.
        mAlertDialogBuilder.setNegativeButton(
            R.string.cancel,
            CancelClickListener
        )
        alertDialog = mAlertDialogBuilder.create()
        // A dialog is not shown for an activity that is already finishing.
        if (!isFinishing) {
            alertDialog.show()
        }
        // Forces the soft keyboard to stay visible while the count field has focus.
        mTxtCount.setOnFocusChangeListener { view, b ->
            if (b) {
                alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
        }
    }


    private fun refreshOnResume() {
        // Acts only after the date has changed since the last load. Online, the old pending count
        // is reported under the old startDate. Offline, refreshView reloads today's record and
        // resets startDate, leaving the old count unreported in the old day's record.
        if (startDate != DateHelper.today()) {
            if (NetworkHelper.isNetworkAvailable(this)) {
                reportCount(true)
            } else {
                refreshView(false)
            }
        }
    }

    /**
     * 上传报数数据
     */
    private fun reportCount(autoCount: Boolean) {
        // A missing record counts as zero pending and an empty user id.
        val countNum = studyTogether?.count ?: 0
        val userId = studyTogether?.userId ?: ""
        // With nothing pending there is nothing to upload; the automatic report on a day change
        // only reloads the view.
        if (countNum == 0) {
            if (!autoCount) {
                Toast.makeText(this, ChineseConverter.toLocalChinese("请先手动计数，然后报数"), Toast.LENGTH_SHORT)
                    .show()
            } else {
                refreshView(false)
            }
            return
        }
        // Only manual reports of a type-0 record need at least 100 pending; automatic reports on a
        // day change skip this check. Example: 80 pending reported by hand shows a toast and
        // changes nothing.
        if (!autoCount) {
            studyTogether?.let {
                if (it.type == 0) {
                    if (countNum < 100) {
                        Toast.makeText(this, ChineseConverter.toLocalChinese("佛号报数数量需要大于等于100"), Toast.LENGTH_SHORT)
                            .show()
                        return
                    }
                }
            }
        }

        // Example: countOffNum 199950 plus pending 100 gives 200050, which is over 200000. The
        // report is refused and the pending count is kept.
        val totalNum = studyTogether?.countOffNum!! + countNum
        if (totalNum > 200000) {
            Toast.makeText(this, ChineseConverter.toLocalChinese("您今日报数不能大于20万"), Toast.LENGTH_LONG)
                .show()
            if (autoCount) {
                refreshView(false)
            }
            return
        }

        val type = ChineseConverter.toLocalChinese("共修") + "：" + getString(R.string.amituofo)
        val reportDate = startDate
        val dayStatistic = StudyRecordRepository.getOrCreateDayStatistic(realm, type, 4, reportDate)
        // The local totals are committed before any upload, so they change even when there is no
        // network or the write fails. The Realm listener then shows 0 pending.
        realm.executeTransaction {
            studyTogether?.countOffNum = totalNum
            studyTogether?.count = 0
            dayStatistic.count = dayStatistic.count + countNum
        }
        if (NetworkHelper.isNetworkAvailable(this)) {
            try {
                // The try only covers scheduling the task; an exception thrown inside the
                // background block runs on another thread and is not caught here.
                doAsync {
                    // The object name uses startDate, while refreshView reads an object named with
                    // today's date; the two differ after a day change.
                    val fileName = prefix + "_" + startDate + ".txt"
                    val key = "studyTogether/$fileName"
                    val data =
                        "{\"userId\":\"$userId\",\"userName\":\"${ChineseConverter.toSimplified(
                            FoJingDataManager.getPhoneNumber()
                        )}\",\"countOffNum\":\"$countNum\"}\n"
                    DataSyncHelper.writeFojingFile(fileName, data, key, false)
                    uiThread {
                        // Blocks the UI thread for 700 milliseconds before refreshView re-reads
                        // the shared object.
                        Thread.sleep(700) // 延迟700毫秒
                        refreshView(false)
                        Toast.makeText(
                            this@StudyTogetherActivity,
                            ChineseConverter.toLocalChinese("本次报数数量：$countNum"),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            refreshView(false)
            Toast.makeText(
                this,
                ChineseConverter.toLocalChinese("无网络报数，不计入排行榜\n本次报数数量：$countNum"),
                Toast.LENGTH_LONG
            ).show()
        }
        // A count reported for an earlier day earns no ranking tier today.
        if (reportDate != DateHelper.today()) {
            return
        }
        // With today's stored score at 5 and a total of at least 50000, only the 500 and 5000
        // tiers are tried. With score 6 and at least 5000, only the 500 tier is tried. Otherwise
        // all three are tried, and each call checks its own threshold. Example: a total of 6000
        // records scores 4 and 5, and the 50000 tier does nothing.
        if (StudyRecordRepository.getTodayScore() == 5 && totalNum >= 50000) {
            uploadRanking(totalNum, 500)
            uploadRanking(totalNum, 5000)
            return
        }

        if (StudyRecordRepository.getTodayScore() == 6 && totalNum >= 5000) {
            uploadRanking(totalNum, 500)
            return
        }

        uploadRanking(totalNum, 500)
        uploadRanking(totalNum, 5000)
        uploadRanking(totalNum, 50000)
    }


    /**
     * Reloads the local record and shows the reported total synchronously, then fetches the shared
     * totals when the network is up. Offline, the shared figures keep their last values.
     */
    private fun refreshView(showTips : Boolean) {
        updateTips()
        loadStudyTogether()
        // A positive total is shown formatted in a fixed colour. Zero shows R.string.empty in the
        // colour of the description text.
        if (studyTogether?.countOffNum!! > 0) {
            findViewById<TextView>(R.id.count_off_num_text_view).text =
                formatCount("${studyTogether?.countOffNum}")
            findViewById<TextView>(R.id.count_off_num_text_view).setTextColor(
                Color.rgb(
                    63,
                    81,
                    181
                )
            )
        } else {
            findViewById<TextView>(R.id.count_off_num_text_view).text = getString(R.string.empty)
            findViewById<TextView>(R.id.count_off_num_text_view).setTextColor(
                findViewById<TextView>(R.id.count_off_desc_text_view).currentTextColor
            )
        }
        if (NetworkHelper.isNetworkAvailable(this)) {
            try {
                // Each line of today's shared object is parsed as a StudyTogether. Their
                // countOffNum values are summed, and the distinct userIds are counted, with a null
                // id counted once.
                doAsync {
                    val result =
                        GetObjectHelper.readObjectLines("studyTogether/" + prefix + "_" + DateHelper.today() + ".txt")
                    var countOffNumSUm = 0
                    val peopleArray: MutableList<String?> = java.util.ArrayList()
                    for (item in result) {
                        val model = AppConfig.gson.fromJson(item, StudyTogether::class.java)
                        // The !! throws on the background thread for a line that has no
                        // countOffNum.
                        countOffNumSUm += model.countOffNum!!
                        if (!peopleArray.contains(model.userId)) {
                            peopleArray.add(model.userId)
                        }
                    }

                    uiThread {
                        findViewById<TextView>(R.id.remainder_num_text_view).text =
                            formatCount("${5000000 - countOffNumSUm}")
                        // Example: a sum of 4999000 shows 1000 left. A sum of 5000100 replaces the
                        // negative remainder with the completion message.
                        if (5000000 - countOffNumSUm <= 0) {
                            val text = "恭喜大家，五百万佛号共修结束！"
                            findViewById<TextView>(R.id.remainder_num_text_view).text =
                                ChineseConverter.toLocalChinese(text)
                        }
                        findViewById<TextView>(R.id.people_num_text_view).text =
                            "${peopleArray.size}"
                        if (showTips) {
                            Toast.makeText(
                                this@StudyTogetherActivity,
                                getString(R.string.refresh_success),
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Shows today's holiday text when it is not blank, and otherwise the Chinese calendar date.
     */
    private fun updateTips() {
        val holidayText = FoJingDataManager.getHolidayText()
        if (!holidayText.isBlank()) {
            findViewById<TextView>(R.id.study_together_tips_text_view).text =
                ChineseConverter.toLocalChinese("今天是: $holidayText")
        } else {
            findViewById<TextView>(R.id.study_together_tips_text_view).text =
                ChineseConverter.toLocalChinese("今天是: ${DateHelper.currentChineseDate()}")
        }
    }

    /**
     * Sets up a single fix and starts it. Each null-safe call does nothing if loadData has not
     * created the client and option.
     */
    private fun startLocation() {
        val mLocationListener = LocationUpdateListener
        //设置定位参数
        locationOption?.run {
            this.isOnceLocation = true
        }
        locationClient?.run {
            this.setLocationOption(locationOption)
        }
        //设置定位监听
        locationClient?.run {
            this.setLocationListener(mLocationListener)
        }
        //启动定位
        locationClient?.run {
            this.startLocation()
        }
    }


    // 万以上的数字格式化为“万,四位余数”
    private fun formatCount(count: String): String {
        // Examples: "9999" is returned as is, "123456" becomes "12,3456" and "50007" becomes
        // "5,0007". Negative values are below 10000 and come back unchanged. Text that is not an
        // integer makes toInt throw.
        val countNumber = count.toInt()
        if (countNumber < 10000) {
            return count
        }
        var sNum = (countNumber % 10000).toString()
        sNum = when {
            countNumber % 10000 < 10 -> "000${countNumber % 10000}"
            countNumber % 10000 < 100 -> "00${countNumber % 10000}"
            countNumber % 10000 < 1000 -> "0${countNumber % 10000}"
            else -> sNum
        }
        return "${countNumber / 10000},${sNum}"
    }


    /**
     * Supplies the cancel button with a listener that does nothing.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {

        override fun onClick(dialogInterface: DialogInterface, i: Int) {

        }
    }

    /**
     * Any failure while creating or starting the player is only logged, so the screen works
     * without audio.
     */
    private fun playMusic() {
        try {
            // Releases the idle player made in loadData and replaces it with one prepared from the
            // raw resource.
            mediaPlayer.release()
            mediaPlayer = MediaPlayer.create(MyApplication.appContext, R.raw.fa_shi_shi_nian_chang_su)
            // Looping keeps the audio going until onDestroy stops and releases this player.
            mediaPlayer.isLooping = true
            mediaPlayer.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The preference named prefix upper-cased plus "_" plus the threshold stores the last date
     * this tier was awarded, so each tier scores at most once a day. A threshold of 50000 or more
     * scores 6, 5000 or more scores 5, and anything else scores 4. The date is saved before
     * recordScore runs.
     */
    private fun uploadRanking(totalNumber: Int, rankingTotal: Int) {
        try {

            val toDayStr = DateHelper.padDateParts(DateHelper.fixDate(DateHelper.today()), "-")
            var finishStudyTogetherDate by PreferenceDelegate(
                prefix.toUpperCase() + "_" + rankingTotal,
                ""
            )
            if (totalNumber >= rankingTotal && toDayStr != finishStudyTogetherDate) {
                finishStudyTogetherDate = toDayStr
                val score = when {
                    rankingTotal >= 50000 -> {
                        6
                    }

                    rankingTotal >= 5000 -> {
                        5
                    }

                    else -> {
                        4
                    }
                }
                StudyRecordRepository.recordScore(score)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The month from DatePickerDialog is zero-based, hence month + 1. padDateParts joins the parts
     * with "-".
     */
    private fun showDatePicker(
        motionEvent: MotionEvent,
        mTxtDate: EditText
    ) {
        if (motionEvent.action == MotionEvent.ACTION_UP) {
            val datePickerDialog = DatePickerDialog(
                this,
                DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    mTxtDate.setText(
                        DateHelper.padDateParts("$year-${month + 1}-$dayOfMonth", "-")
                    )
                },
                year,
                month,
                day
            )
            datePickerDialog.show()
        }
    }


}
