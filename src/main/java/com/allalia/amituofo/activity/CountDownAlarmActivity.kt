/*
 * Runs a minutes-based countdown alarm on an Anticlockwise timer and keeps the screen on while it
 * is shown. Start and end images are swapped to show whether the timer is running. On completion
 * it plays a sound. If the add-count box is checked, it also turns the configured minutes into a
 * number of records, using a stored time per record, and adds them through StudyRecordRepository.
 * Starting with the box checked but no time per record stored opens SettingContinueRecordActivity
 * instead of the timer. Remaining seconds are saved in onSaveInstanceState and used in initViews
 * to restart the timer after recreation.
 */
package com.allalia.amituofo.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.PinyinUtils
import com.allalia.amituofo.entity.Anticlockwise
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppSettings
import com.allalia.amituofo.entity.StudyRecordRepository
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.PreferenceDelegate
import com.allalia.amituofo.util.SoundPlayer
import java.util.Locale
import java.util.regex.Pattern

class CountDownAlarmActivity : BaseActivity() {
    /**
     * Alarm length in minutes, copied from settings in loadData and multiplied by 60 when handed
     * to the timer.
     */
    private var delayTime = 0

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_count_down_alarm)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        initTintManager()
        val layout = this@CountDownAlarmActivity.findViewById<LinearLayout>(R.id.count_down_alarm_layout)
        changeBackgroundColor(layout)
        setWindowBrightness()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val timer = findViewById<Anticlockwise>(R.id.id_timer)
        // Converts minutes to the timer's seconds, e.g. 25 minutes gives 1500.
        timer.setTime(delayTime * 60)
        timer.setOnTimeCompleteListener(object : Anticlockwise.OnTimeCompleteListener {
            override fun onComplete() {
                Toast.makeText(this@CountDownAlarmActivity, R.string.settings_count_down_alarm_complete, Toast.LENGTH_SHORT).show()
                SoundPlayer.playSound(2, 4)
                // Returns to the stopped state so the alarm can be started again.
                findViewById<ImageView>(R.id.count_down_alarm_start).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.count_down_alarm_end).visibility = View.GONE

                val addCountNum = findViewById<CheckBox>(R.id.add_count_num)
                if (addCountNum.isChecked) {
                    // The preference key is the app name's pinyin in upper case plus a suffix, the
                    // same key the start button reads below.
                    val countOneTime = PinyinUtils.toPinyin(AppConfig.appName).uppercase(Locale.getDefault()) + "_ONE_RECORD_TIMES"
                    // 20171218 is the stored default: no time per record has been set yet
                    val oneTime: Long by PreferenceDelegate(countOneTime, 20171218L)
                    if (oneTime != 20171218L) {
                        // Minutes are at most 1439 after validation, so minutes*60*1000 fits in an
                        // Int before the Long division. For example, 30 minutes with 6000 ms per
                        // record gives 1,800,000 / 6000 = 300 records.
                        val num = AppSettings.countDownAlarmMinutes * 60 * 1000 / oneTime
                        StudyRecordRepository.addRecordCount(AppConfig.appName, PinyinUtils.toPinyin(AppConfig.appName).uppercase(Locale.getDefault()), num.toInt())
                        Toast.makeText(this@CountDownAlarmActivity, ChineseConverter.toLocalChinese("添加" + AppConfig.appName + "数量：" + num), Toast.LENGTH_LONG).show()
                    }
                }
            }
        })

        findViewById<ImageView>(R.id.count_down_alarm_start).setOnClickListener {
            val autoAddRecordCount = findViewById<CheckBox>(R.id.add_count_num)
            // With auto-add on, the timer is not started until a time per record exists, so the
            // completion handler has a value to divide by.
            if (autoAddRecordCount.isChecked) {
                val countOneTime = PinyinUtils.toPinyin(AppConfig.appName).uppercase(Locale.getDefault()) + "_ONE_RECORD_TIMES"
                val oneTime: Long by PreferenceDelegate(countOneTime, 20171218L)
                if (oneTime == 20171218L) {
                    val intent = Intent(this@CountDownAlarmActivity, SettingContinueRecordActivity::class.java)
                    startActivity(intent)
                    return@setOnClickListener
                }
            }

            findViewById<ImageView>(R.id.count_down_alarm_start).visibility = View.GONE
            findViewById<ImageView>(R.id.count_down_alarm_end).visibility = View.VISIBLE
            findViewById<Anticlockwise>(R.id.id_timer).startTimer()
        }

        findViewById<ImageView>(R.id.count_down_alarm_end).setOnClickListener {
            findViewById<ImageView>(R.id.count_down_alarm_start).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.count_down_alarm_end).visibility = View.GONE
            findViewById<Anticlockwise>(R.id.id_timer).stopTimer()
        }

        // The checkbox state is written to settings on every click and read back just below when
        // the screen is built.
        findViewById<CheckBox>(R.id.add_count_num).setOnClickListener {
            saveAddCountSetting()
        }
        if (AppSettings.isAddCountNum) {
            findViewById<CheckBox>(R.id.add_count_num).isChecked = true
        }
        if (savedInstanceState != null) {
            // A zero remaining time returns early without switching to the end image or starting
            // the timer, leaving it at the length set above.
            val leftTime = savedInstanceState.getLong("leftSeconds").toInt()
            if (leftTime == 0) {
                return
            }

            // Otherwise the timer resumes from the saved seconds in the running state, e.g. 300
            // saved seconds restarts a five-minute countdown.
            timer.setTime(leftTime)
            findViewById<ImageView>(R.id.count_down_alarm_start).visibility = View.GONE
            findViewById<ImageView>(R.id.count_down_alarm_end).visibility = View.VISIBLE
            timer.startTimer()
        }
    }

    override fun loadData() {
        delayTime = AppSettings.countDownAlarmMinutes
    }

    override fun afterInit() {
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_count_down_alarm, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            android.R.id.home -> {
                finish()
                return true
            }

            R.id.action_count_down_alarm_set -> {
                showEditDialog()
                return true
            }
            R.id.action_count_down_alarm_reset -> {
                showStoppedState()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }


    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.apply {
            val timer = findViewById<Anticlockwise>(R.id.id_timer)
            // The remaining time is saved whether or not the timer is running; the restore path in
            // initViews restarts the timer for any nonzero value.
            putLong("leftSeconds", timer.leftTime)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Accepts only digit strings from 1 to 1439 minutes. Digit strings too large for an Int become
     * 0 through toIntOrNull and fail the range check, e.g. "99999999999". Empty input shows a
     * warning and reopens the dialog.
     */
    private fun validateInput(s: String): Boolean {
        return when {
            TextUtils.isEmpty(s) -> {
                Toast.makeText(this, R.string.text_input_empty_warning, Toast.LENGTH_SHORT).show()
                showEditDialog()
                false
            }
            Pattern.compile("^\\d+$").matcher(s).matches() -> {
                if ((s.toIntOrNull() ?: 0) in 1..1439) {
                    true
                } else {
                    Toast.makeText(this@CountDownAlarmActivity, R.string.settings_count_down_alarm_range_error, Toast.LENGTH_SHORT).show()
                    false
                }
            }
            else -> {
                Toast.makeText(this, R.string.text_input_validate_failed, Toast.LENGTH_SHORT).show()
                false
            }
        }
    }

    private fun saveAddCountSetting() {
        val autoAddRecordCount = findViewById<CheckBox>(R.id.add_count_num)
        AppSettings.isAddCountNum = autoAddRecordCount.isChecked
    }

    /**
     * Shows the start image and resets the timer; it is used by the reset menu item and after a
     * new length is saved.
     */
    private fun showStoppedState() {
        findViewById<ImageView>(R.id.count_down_alarm_start).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.count_down_alarm_end).visibility = View.GONE
        val timer = findViewById<Anticlockwise>(R.id.id_timer)
        timer.reset()
    }

    private lateinit var alertDialog: AlertDialog
    private fun showEditDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_input_count_down_alarm, null)
        val editDelayTime = view.findViewById<View>(R.id.delay_time) as EditText
        editDelayTime.setText(AppSettings.countDownAlarmMinutes.toString())
        editDelayTime.setSelection(editDelayTime.length())

        val builder = android.support.v7.app.AlertDialog.Builder(this)
        builder.setTitle(R.string.title_alarm_input_dialog)
        builder.setView(view)
        builder.setPositiveButton(R.string.action_ok) { _, _ ->
            if (validateInput(editDelayTime.text.toString())) {
                // Validation has already limited the text to 1..1439, so toInt() succeeds here.
                val delayTime = editDelayTime.text.toString().toInt()
                AppSettings.countDownAlarmMinutes = delayTime
                findViewById<Anticlockwise>(R.id.id_timer).setTime(delayTime * 60)
                showStoppedState()
            }
        }
        builder.setNegativeButton(R.string.action_cancel) { _, _ -> }

        alertDialog = builder.create()

        // When the activity is finishing, the dialog is created but never shown.
        if (!this.isFinishing)
            alertDialog.show()

        // Uses alertDialog, assigned above, to keep the soft keyboard visible while the minutes
        // field has focus.
        editDelayTime.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val window = alertDialog.window
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
        }
    }

    companion object
}
