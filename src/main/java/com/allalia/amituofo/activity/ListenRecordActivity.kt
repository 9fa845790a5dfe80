/*
 * Runs a timed listening counter: while a session is active, a background Timer task adds to the
 * selected name's day record and plays a sound at a fixed interval. A Realm change listener then
 * shows the new count, rolls the statistic over when the date changes, and ends the session once a
 * target is reached. onResume attaches that listener, fills the spinner and loads today's
 * statistic, and choosing a spinner item rewrites AppConfig.appName and mode and reloads
 * everything. The interval and volume live in preferences under per-name keys built from the
 * uppercased pinyin of the selected name, which both the settings dialog and startListening must
 * build the same way.
 */
package com.allalia.amituofo.activity

import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.PinyinUtils
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppPreferences
import com.allalia.amituofo.entity.MyApplication
import com.allalia.amituofo.entity.StudyRecordRepository
import com.allalia.amituofo.model.DayStatistic
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.DateHelper
import com.allalia.amituofo.util.PreferenceDelegate
import com.allalia.amituofo.util.SoundPlayer
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import io.realm.Realm
import io.realm.RealmChangeListener
import java.io.File
import java.util.Timer
import java.util.TimerTask

class ListenRecordActivity : BaseActivity() {
    /**
     * Today's record for the current name and mode; it is replaced by loadTodayCount on resume, on
     * a name change and on a date change.
     */
    private var statistic: DayStatistic? = null
    /**
     * Opened in loadData and closed in onDestroy; its change listener is attached only between
     * onResume and onPause.
     */
    private lateinit var realm: Realm
    /**
     * Compared against today's date on each Realm change to detect that midnight has passed.
     */
    private var startDate: String = DateHelper.instance.today() //上次统计时间
    private lateinit var alertDialog: AlertDialog
    private lateinit var foHaoPinYin: String
    /**
     * Created fresh by each startListening, because a cancelled Timer cannot be scheduled again.
     */
    private lateinit var listenTimer: Timer
    /**
     * Guards stopListening so it touches listenTimer only after startListening has initialised it.
     */
    private var listening = false
    /**
     * Absolute count at which listening ends, not a remaining amount; 0 means no target is set.
     */
    private var targetCount: Int = 0

    /**
     * Created in loadData and released and nulled in onDestroy, so every use goes through a safe
     * call.
     */
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null

    /**
     * Runs resetDayCount first, so after midnight the view shows the new day's count before the
     * target check below reads it.
     */
    private val realmListener = RealmChangeListener<Realm> {
        resetDayCount()
        val powerTextView = findViewById<TextView>(R.id.power_listen)
        powerTextView.text = statistic?.count.toString()
        // Fires on every Realm change. Listening stops once the shown count reaches or passes
        // targetCount (the ×10 step can jump past it), and only while the fixed-number option is
        // on with a positive target.
        if (AppPreferences.isNianFoAlone && targetCount > 0 && Integer.parseInt(findViewById<TextView>(R.id.power_listen).text.toString()) >= targetCount) {
            stopListening()
            SoundPlayer.playSound(2, 4)
            targetCount = 0 //必须！！！防止一直播放此音频
        }
    }

    /**
     * Wires the start and stop buttons and keeps the screen on, since a session can run for a long
     * time without touches.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_listen_record)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initTintManager()

        val layout: LinearLayout = findViewById(R.id.listen_record_layout)
        changeBackgroundColor(layout)
        setWindowBrightness()

        findViewById<FloatingActionButton>(R.id.read_listen).setOnClickListener { startListening() }
        findViewById<FloatingActionButton>(R.id.over_listen).setOnClickListener { stopListening() }

        // Every selection change, including the one made by populateSpinner, goes through
        // refreshFoInfo, which stops a running session before switching names.
        findViewById<Spinner>(R.id.name_listen).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {
            }

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                refreshFoInfo()
            }
        }

        //保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun loadData() {
        realm = Realm.getDefaultInstance()
        locationClient = AMapLocationClient(applicationContext)
        locationOption = AMapLocationClientOption()
    }

    override fun afterInit() {
        startLocation()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_listen_record, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The location client is destroyed and dropped here, after the Realm instance is closed.
     */
    override fun onDestroy() {
        super.onDestroy()
        realm.close()
        locationClient?.onDestroy()//销毁定位客户端。
        locationClient = null
        locationOption = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_timing_setting -> {
                showSettingsDialog() //各种设置
                true
            }
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Removing the listener and stopping the timer here keeps ticks from counting while the screen
     * is not shown.
     */
    override fun onPause() {
        super.onPause()
        realm.removeChangeListener(realmListener)
        stopListening()
    }

    /**
     * The listener is attached before the count is loaded, so changes made while paused are picked
     * up on the next Realm change.
     */
    override fun onResume() {
        super.onResume()
        realm.addChangeListener(realmListener)
        populateSpinner()
        loadTodayCount()
    }

    /**
     * Fetches or creates today's statistic for the current name and mode. Resetting startDate
     * keeps resetDayCount from rolling over a second time for the same day.
     */
    private fun loadTodayCount() {
        statistic = StudyRecordRepository.getOrCreateDayStatistic(realm, AppConfig.appName, AppConfig.mode)
        findViewById<TextView>(R.id.power_listen).text = statistic?.count.toString()
        startDate = DateHelper.instance.today()
    }

    /**
     * Stops any session first, because the timer task reads AppConfig.appName on each tick and
     * would otherwise start counting for the new name.
     */
    private fun refreshFoInfo() {
        stopListening()

        AppConfig.appName = findViewById<Spinner>(R.id.name_listen).selectedItem.toString()
        AppPreferences.lastFoName = AppConfig.appName

        val record = StudyRecordRepository.findRecord(realm, AppConfig.appName)
        // A name with no stored record falls back to mode 0.
        AppConfig.mode = record?.type ?: 0

        // Kept in uppercase and passed to the repository on each tick; the picture path below uses
        // the pinyin without uppercasing.
        foHaoPinYin = PinyinUtils.toPinyin(AppConfig.appName).toUpperCase()
        val picUrl = MyApplication.appContext.getFilesDir().toString() + "/foxiang/" + PinyinUtils.toPinyin(AppConfig.appName) + ".jpg"

        // A downloaded picture in the app's files folder wins; otherwise a built-in drawable is
        // chosen by the display name, with the default image for any unmatched name.
        if (File(picUrl).exists()) {
            val bitmap = BitmapFactory.decodeFile(picUrl)
            findViewById<ImageView>(R.id.fo_pusa_pic_listen).setImageBitmap(bitmap)
        } else {
            when (AppConfig.appName) {
                getString(R.string.guan_yin) -> findViewById<ImageView>(R.id.fo_pusa_pic_listen).setImageResource(R.drawable.guanyin)
                getString(R.string.shi_zhi) -> findViewById<ImageView>(R.id.fo_pusa_pic_listen).setImageResource(R.drawable.shizhi)
                getString(R.string.sheng_guan_yin) -> findViewById<ImageView>(R.id.fo_pusa_pic_listen).setImageResource(R.drawable.shengguanyin)
                getString(R.string.qian_shou_qian_yan_guan_yin) -> findViewById<ImageView>(R.id.fo_pusa_pic_listen).setImageResource(R.drawable.guanyin2)
                else -> findViewById<ImageView>(R.id.fo_pusa_pic_listen).setImageResource(R.drawable.amitofo)
            }
        }

        loadTodayCount()
    }

    /**
     * Rebuilds the adapter from AppConfig.itemList on each resume and selects the entry equal to
     * AppConfig.appName; if none matches, the spinner keeps its default first position.
     */
    private fun populateSpinner() {
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, AppConfig.itemList)
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        findViewById<Spinner>(R.id.name_listen).adapter = adapter

        for (i in 0 until AppConfig.itemList.size) {
            if (AppConfig.itemList[i] == AppConfig.appName) {
                findViewById<Spinner>(R.id.name_listen).setSelection(i)
                break
            }
        }
    }

    /**
     * Settings changed here are saved straight to preferences. A running session is stopped first
     * because startListening reads the interval and target only when it starts.
     */
    private fun showSettingsDialog() {
        //打开对话框前，先停止计时
        stopListening()

        val dialogViewSettings = LayoutInflater.from(this).inflate(R.layout.dialog_settings, null)

        //修改数量
        val tenCheckBox: CheckBox = dialogViewSettings.findViewById(R.id.ten_checkbox_settings)
        tenCheckBox.isChecked = AppPreferences.isTenChecked
        tenCheckBox.setOnCheckedChangeListener(CountingModeListener(tenCheckBox))

        //自定义报数
        val hundredCheckBox: CheckBox = dialogViewSettings.findViewById(R.id.need_custom_num_checkbox)
        hundredCheckBox.isChecked = AppPreferences.isNianFoAlone
        val nianCountEditText: EditText = dialogViewSettings.findViewById(R.id.nian_count_editText)
        nianCountEditText.setText(AppPreferences.nianFoAloneNum.toString())
        nianCountEditText.setSelection(AppPreferences.nianFoAloneNum.toString().length) //将光标始终位于EditText最后面

        if (AppPreferences.isNianFoAlone) {
            nianCountEditText.visibility = View.VISIBLE
        } else {
            nianCountEditText.visibility = View.GONE
        }

        hundredCheckBox.setOnCheckedChangeListener(RepeatToggleListener(hundredCheckBox, nianCountEditText))
        nianCountEditText.addTextChangedListener(RepeatCountWatcher(nianCountEditText))
        //end自定义报数

        //念1遍用时
        val sizeBar: IndicatorSeekBar = dialogViewSettings.findViewById(R.id.verses_Bar_settings)
        // The dollar sign is escaped so the seek bar receives the literal PROGRESS placeholder and
        // fills in the value itself.
        sizeBar.indicatorTextFormat = "\${PROGRESS} 秒" //指示器文字
        val playTextView: EditText = dialogViewSettings.findViewById(R.id.verses_num_settings)
        // Must match the key built in startListening, or the interval chosen here would never be
        // used.
        val timesKey = PinyinUtils.toPinyin(findViewById<Spinner>(R.id.name_listen).selectedItem.toString()).toUpperCase() + "_LISTENING_TIMES"
        // Defaults to 3 seconds per repetition when nothing has been saved for this name.
        var delayTime: Float by PreferenceDelegate(timesKey, 3f)
        sizeBar.progress = delayTime as Float
        playTextView.setText(delayTime.toString())
        sizeBar.onSeekChangeListener = SeekToTextListener(playTextView)
        playTextView.addTextChangedListener(DurationTextWatcher(playTextView, timesKey))

        //声音大小
        val volumeBar: IndicatorSeekBar = dialogViewSettings.findViewById(R.id.volume_Bar_settings)
        val volumeKey = PinyinUtils.toPinyin(findViewById<Spinner>(R.id.name_listen).selectedItem.toString()).toUpperCase() + "_VOLUME_NUM"
        // Defaults to 10, which startListening divides by 10 to give full volume.
        var volumeNum: Float by PreferenceDelegate(volumeKey, 10f)
        volumeBar.progress = volumeNum
        volumeBar.onSeekChangeListener = VolumeSeekListener(volumeKey)

        val builder = AlertDialog.Builder(this)
                .setTitle(ChineseConverter.toLocalChinese("设置时间"))
                .setView(dialogViewSettings)
                .setNegativeButton(ChineseConverter.toLocalChinese("关闭"), NoOpClickListener)

        alertDialog = builder.create()
        // Skips showing when the activity is finishing, so the dialog is not attached to a window
        // that is being torn down.
        if (!this.isFinishing) {
            alertDialog.show()
        }

        // Set after show(), since the dialog's window is what receives the soft input mode.
        nianCountEditText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE) // 获得焦点时显示软键盘
                }
            }
        }
    }

    /**
     * Asks for a single location fix; the result arrives later in LocationUpdateListener.
     */
    private fun startLocation() {
        val locationListener = LocationUpdateListener

        locationOption?.setOnceLocation(true) //设置为单次定位；true表示定位一次，false表示持续定位
        locationClient?.setLocationOption(locationOption)
        //设置定位监听
        locationClient?.setLocationListener(locationListener)
        locationClient?.startLocation()
    }

    /**
     * Writes only on a successful fix, storing the coordinates and the address string into
     * AppConfig; failures leave the earlier values in place.
     */
    private object LocationUpdateListener : AMapLocationListener {
        override fun onLocationChanged(aMapLocation: AMapLocation) {
            if (aMapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {
                AppConfig.longitude = aMapLocation.longitude
                AppConfig.latitude = aMapLocation.latitude
                AppConfig.token = aMapLocation.address
            }
        }
    }

    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, i: Int) {
            // 什么也不做
        }
    }

    /**
     * Sets how much each timer tick adds: 10 when checked and 1 otherwise.
     */
    private class CountingModeListener(private val tenCheckBox: CheckBox) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            AppPreferences.isTenChecked = tenCheckBox.isChecked
            AppPreferences.countSize = if (AppPreferences.isTenChecked) {
                10
            } else {
                1
            }
        }
    }

    /**
     * Saves the fixed-number option and shows the count field only while the option is on.
     */
    private class RepeatToggleListener(private val hundredCheckBox: CheckBox, private val nianCountEditText: EditText) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            AppPreferences.isNianFoAlone = hundredCheckBox.isChecked
            val targetVisibility: Int = if (AppPreferences.isNianFoAlone) {
                View.VISIBLE
            } else {
                View.GONE
            }
            nianCountEditText.visibility = targetVisibility
        }
    }

    /**
     * Saves only text that parses as an integer above 0. Empty text, "0" and non-numbers keep the
     * previous value, so clearing the field in order to retype does not reset it.
     */
    class RepeatCountWatcher(private val nianCountEditText: EditText) : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val enteredItemNum = nianCountEditText.text.toString()
            if (!TextUtils.isEmpty(enteredItemNum) && (enteredItemNum.toIntOrNull() ?: 0) > 0) { //仅当输入内容不为空和0时才进行设置
                AppPreferences.nianFoAloneNum = Integer.parseInt(enteredItemNum)
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Writing the slider value into the text field triggers DurationTextWatcher, which is the step
     * that saves it.
     */
    class SeekToTextListener(private val playTextView: EditText) : OnSeekChangeListener {
        override fun onSeeking(seekParams: SeekParams) {
            playTextView.setText(seekParams.progressFloat.toString())
        }

        override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {
        }

        override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {
        }
    }

    /**
     * Saves the volume on every slider movement, with no bounds check of its own.
     */
    class VolumeSeekListener(private val volumeKey: String) : OnSeekChangeListener {
        override fun onSeeking(seekParams: SeekParams) {
            PreferenceDelegate(volumeKey, 10f).saveValue(seekParams.progressFloat)
        }

        override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {
        }

        override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {
        }
    }

    /**
     * Saves only values from 0.1 to 60 inclusive. For example, "2.5" is saved, while "0.05", "75"
     * and partial input such as "." are ignored.
     */
    class DurationTextWatcher(private val playTextView: EditText, private val timesKey: String) : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val enteredDuration = playTextView.text.toString()
            if (!TextUtils.isEmpty(enteredDuration) && (enteredDuration.toFloatOrNull() ?: 0f) >= 0.1 && enteredDuration.toFloat() <= 60) { //仅当输入内容在0.1到60之间时才进行设置
                PreferenceDelegate(timesKey, 3f).saveValue(playTextView.text.toString().toFloat())
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * With the fixed-number option on, the target is the shown count plus the configured extra;
     * for example, 120 shown plus 108 gives 228.
     */
    private fun startListening() {
        if (AppPreferences.isNianFoAlone) { //离开"设置界面"后，使之附加数目发生变化
            targetCount = Integer.parseInt(findViewById<TextView>(R.id.power_listen).text.toString()) + AppPreferences.nianFoAloneNum
        }

        val key = PinyinUtils.toPinyin(findViewById<Spinner>(R.id.name_listen).selectedItem.toString()).toUpperCase() + "_LISTENING_TIMES" //KEY
        // Read once, when the schedule is set up below, so a later change takes effect only on the
        // next start.
        var delayTime by PreferenceDelegate(key, 3f)

        //声音大小
        val volumeKey = PinyinUtils.toPinyin(findViewById<Spinner>(R.id.name_listen).selectedItem.toString()).toUpperCase() + "_VOLUME_NUM"
        // A delegated local, so each tick reads it through the delegate again; a saved 7 plays at
        // 7 / 10 = 0.7.
        var volumeNum: Float by PreferenceDelegate(volumeKey, 10f)

        listening = true
        findViewById<FloatingActionButton>(R.id.read_listen).visibility = View.GONE
        findViewById<FloatingActionButton>(R.id.over_listen).visibility = View.VISIBLE
        listenTimer = Timer()
        // Runs on the Timer's own thread and does not touch views; the shown count changes only
        // through the Realm listener.
        val listenTask = object : TimerTask() {
            override fun run() {

                StudyRecordRepository.addRecordCount(AppConfig.appName, foHaoPinYin, AppPreferences.countSize)

                SoundPlayer.playSound(3, volume = volumeNum.toFloat() / 10)
            }
        }
        // The first delay equals the period, so with 3 seconds the first count lands 3000 ms after
        // starting and then every 3000 ms.
        listenTimer.scheduleAtFixedRate(listenTask, (delayTime * 1000).toLong(), (delayTime * 1000).toLong())//延迟毫秒，重复的时间间隔，单位毫秒，也就设置了两次播放的时间间隔

        Toast.makeText(this, "${AppConfig.appName}，${getString(R.string.listening_mode)}", Toast.LENGTH_SHORT).show()
    }

    /**
     * Does nothing when no session is running, so onPause, refreshFoInfo and the settings dialog
     * can call it freely.
     */
    private fun stopListening() {
        if (listening) {
            listening = false
            findViewById<FloatingActionButton>(R.id.read_listen).visibility = View.VISIBLE
            findViewById<FloatingActionButton>(R.id.over_listen).visibility = View.GONE
            // Discards the scheduled ticks; a tick already running may still finish.
            listenTimer.cancel()
            Toast.makeText(this, R.string.termination_diligent, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Called before the count is shown on each Realm change. When the date differs from startDate,
     * it moves the target onto the new day and loads the new day's statistic.
     */
    private fun resetDayCount() {
        val currentDate = DateHelper.instance.today()
        if (startDate != currentDate) {

            if (AppPreferences.isNianFoAlone) { //过了0点之后"targetCount"应减去当天已累计的数目，然后开始重新统计
                // This reads the old day's count before loadTodayCount() overwrites the view,
                // so the order matters. For example, with a target of 150 and 120 shown at
                // midnight, the target becomes 30, and the new day's count starts from its own
                // total.
                targetCount = targetCount - Integer.parseInt(findViewById<TextView>(R.id.power_listen).text.toString())
            }

            loadTodayCount()
        }
    }

}
