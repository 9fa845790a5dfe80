/*
 * Counts recitations by hand: each tap on the lotus image or anywhere on the background plays an
 * optional sound, gives an optional vibration, reloads today's statistic if the date has changed,
 * then adds the configured count size through StudyRecordRepository. The number on screen is not
 * set by the tap. A Realm change listener, added in onResume and removed in onPause, re-reads
 * dayStatistic after the write lands. realm and vibrator are lateinit and set in loadData, so they
 * must exist before onResume or any tap. A quick-settings dialog edits the vibration, sound,
 * screen-dimming and count-size preferences. It keeps the plus-ten checkbox in step with the count
 * size.
 */
package com.allalia.amituofo.activity

import android.os.Bundle
import android.os.Vibrator
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.Spinner
import android.widget.Toast

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.PinyinUtils
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppSettings
import com.allalia.amituofo.entity.StudyRecordRepository
import com.allalia.amituofo.model.DayStatistic
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.AppConfig as ConstUtils
import com.allalia.amituofo.util.DateHelper
import com.allalia.amituofo.util.SoundPlayer

import io.realm.Realm
import io.realm.RealmChangeListener

import kotlinx.android.synthetic.main.activity_add_by_hand.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

import java.util.Date

class AddByHandActivity : BaseActivity() {
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null

    private lateinit var realm: Realm
    private lateinit var vibrator: Vibrator
    private lateinit var startDate: String
    /**
     * Computed once when the activity is constructed, then passed unchanged with every increment.
     */
    private var pinyinName: String = PinyinUtils.toPinyin(ConstUtils.currentFoHao).toUpperCase()
    /**
     * Today's statistic for the current name and mode. It stays null until loadTodayStatistic
     * runs.
     */
    private var dayStatistic: DayStatistic? = null

    /**
     * Fires on any commit to this Realm instance, not only on changes to dayStatistic, and
     * re-reads its count for the label.
     */
    private val realmListener = RealmChangeListener<Realm> {
        power_plus_one.text = dayStatistic?.count.toString()
    }

    companion object {}

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_add_by_hand)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initTintManager()
        changeBackgroundColor(record_by_hand_layout)
        setWindowBrightness()

        // The lotus image follows the user's lotus colour preference.
        lotus_add.setImageResource(StudyRecordRepository.getTypeLabelRes(AppSettings.getMyLotusColor()))
        // refreshStatistic runs before the increment, so a tap after midnight first switches
        // dayStatistic to the new day's row, which the listener then displays.
        lotus_add.setOnClickListener {
            if (AppSettings.isPlayMuYuOneTime()) {
                SoundPlayer.playSound(3)
            }
            if (AppSettings.isCountVibrate()) {
                // Vibrates for 300 milliseconds.
                vibrator.vibrate(300)
            }

            refreshStatistic()

            StudyRecordRepository.addRecordCount(ConstUtils.currentFoHao, pinyinName, AppSettings.getCountSize())
        }

        // Repeats the lotus handler so a tap anywhere on the layout also counts.
        record_by_hand_layout.setOnClickListener {
            if (AppSettings.isPlayMuYuOneTime()) {
                SoundPlayer.playSound(3)
            }
            if (AppSettings.isCountVibrate()) {
                vibrator.vibrate(300)
            }

            refreshStatistic()

            StudyRecordRepository.addRecordCount(ConstUtils.currentFoHao, pinyinName, AppSettings.getCountSize())
        }

        // Checking sets the count size to 10, and unchecking always sets it to 1, even if the
        // spinner had chosen 3, 50 or 108.
        power_plus_ten.setOnClickListener {
            val count = when {
                power_plus_ten.isChecked -> {
                    AppSettings.setTenChecked(true);
                    10
                }
                else -> {
                    AppSettings.setTenChecked(false);
                    1
                }
            }
            AppSettings.setCountSize(count)
        }
    }

    override fun loadData() {
        realm = Realm.getDefaultInstance()
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        locationClient = AMapLocationClient(applicationContext)
        locationOption = AMapLocationClientOption()
    }

    /**
     * Asks for a single location fix once setup is done.
     */
    override fun afterInit() {
        setupLocation()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_origin, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                this.finish()
                // Uses an explicit return inside the when, so true leaves the method directly.
                return true
            }
            R.id.action_fo_jing -> {
                startActivity<DisplayFoJingActivity>("foJingTitle" to this.getString(R.string.rji_chi_zhu))
                true
            }
            R.id.action_by_listen -> {
                startActivity<ListenRecordActivity>()
                true
            }
            R.id.action_by_continue -> {
                startActivity<ContinueRecordActivity>()
                true
            }
            R.id.action_clear -> {
                confirmClear()
                true
            }
            R.id.action_quick_setting -> {
                showQuickSettingsDialog()
                true
            }
            R.id.action_count_down -> {
                startActivity<CountDownActivity>()
                true
            }
            R.id.action_count_down_alarm -> {
                startActivity<CountDownAlarmActivity>()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()

        //注册监听器
        realm.addChangeListener(realmListener)

        // Reloads today's row, so returning to the screen on a later day shows that day's count.
        loadTodayStatistic()

        // Restores the checkbox from the preference, which the dialog's spinner may have changed.
        power_plus_ten.isChecked = AppSettings.isTenChecked()
        Log.d("AddFoHaoActivity", "in onResume")
    }

    override fun showQuickSettingsDialog() {
        val dialogView = LayoutInflater
                .from(this).inflate(R.layout.dialog_quick_settings_vibrate_sound_screen, null)

        val viCheckBox = dialogView.findViewById(R.id.vibrate_check) as CheckBox
        viCheckBox.isChecked = AppSettings.isCountVibrate()
        viCheckBox.setOnCheckedChangeListener(VibrateToggleListener(viCheckBox))

        val soundCheckBox = dialogView.findViewById(R.id.play_sound_check) as CheckBox
        soundCheckBox.isChecked = AppSettings.isPlayMuYuOneTime()
        soundCheckBox.setOnCheckedChangeListener(SoundToggleListener(soundCheckBox))

        val turnOnOffCheckBox = dialogView.findViewById(R.id.turn_off_screen_checkbox) as CheckBox
        turnOnOffCheckBox.isChecked = AppSettings.isLightOff()

        // Ignores its arguments, reads the box's state, and applies the brightness at once with
        // refresh set to true.
        turnOnOffCheckBox.setOnCheckedChangeListener { _, _ ->
            AppSettings.setLightOff(turnOnOffCheckBox.isChecked)
            if (AppSettings.isLightOff()) {
                Toast.makeText(this, ChineseConverter.toLocalChinese("再次点击恢复屏幕亮度"), Toast.LENGTH_LONG).show()
            }
            setWindowBrightness(refresh = true)
        }

        val countSpinner = dialogView.findViewById(R.id.count_size_spinner) as Spinner
        // Values offered as count sizes. Each is parsed back to an Int when chosen.
        val countTemp = listOf("1", "3", "10", "50", "108")
        val arrayAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, countTemp)
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item_center)
        countSpinner.adapter = arrayAdapter

        // Preselects the entry equal to the stored count size. If the size is not in the list, for
        // example 7, no selection is made.
        for (i in countTemp.indices) {
            if (countTemp[i].toInt() == AppSettings.getCountSize()) {
                countSpinner.setSelection(i)
                break
            }
        }
        countSpinner.onItemSelectedListener = SpinnerSelectListener(countSpinner)

        val builder = AlertDialog.Builder(this)
        builder.setTitle(ChineseConverter.toLocalChinese("便捷操作"))
        builder.setView(dialogView)
        // On close the ten checkbox is checked only if the count size is exactly 10, so 50 or 108
        // leaves it unchecked.
        builder.setNegativeButton(ChineseConverter.toLocalChinese("关闭")) { _, _ ->
            power_plus_ten.isChecked = (AppSettings.getCountSize() == 10)
        }

        val dialog = builder.create()
        // Not cancelable, so the dialog can only close through the negative button, which resyncs
        // the checkbox.
        dialog.setCancelable(false)
        // Skips showing the dialog while the activity is finishing.
        if (!isFinishing) {
            dialog.show()
        }
    }

    private inner class SpinnerSelectListener(private val spinner: Spinner) : AdapterView.OnItemSelectedListener {

        /**
         * Stores the chosen size and sets the ten flag only when that size is 10.
         */
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            AppSettings.setCountSize(Integer.parseInt(spinner.selectedItem.toString()))
            if (AppSettings.getCountSize() == 10) {
                AppSettings.setTenChecked(true);
            } else {
                AppSettings.setTenChecked(false);
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>) {}
    }

    private inner class VibrateToggleListener(private val box: CheckBox) : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // Reads the box itself rather than the isChecked argument. Both hold the same value
            // for the box this listener is attached to.
            AppSettings.setCountVibrate(box.isChecked)
        }
    }

    private inner class SoundToggleListener(private val box: CheckBox) : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            AppSettings.setPlayMuYuOneTime(box.isChecked)
        }
    }

    private fun loadTodayStatistic() {
        // Fetches or creates the row for the current name and mode. startDate records the day it
        // belongs to for refreshStatistic.
        dayStatistic = StudyRecordRepository.getOrCreateDayStatistic(realm, ConstUtils.currentFoHao, ConstUtils.mode)
        power_plus_one.text = dayStatistic?.count.toString()

        startDate = DateHelper.today()
    }

    override fun onPause() {
        super.onPause()
        //注销监听器
        realm.removeChangeListener(realmListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the UI-thread Realm, then releases the location client and drops both references.
        realm.close()

        locationClient?.onDestroy()
        locationClient = null
        locationOption = null
    }

    private fun confirmClear() {
        // Refuses to clear when today's count is already zero. A null dayStatistic still goes on
        // to the dialog.
        if (dayStatistic != null && dayStatistic!!.count == 0) {
            val toast = Toast.makeText(this,
                    ChineseConverter.toLocalChinese("请先计数，然后再清零计数"), Toast.LENGTH_LONG)
            toast.show()
            return
        }

        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.dialog_title)
        builder.setMessage(ChineseConverter.toLocalChinese("确定要清零【${ConstUtils.currentFoHao}】计数？"))
        builder.setPositiveButton(R.string.sure) { _, _ ->

            doAsync {
                // Works on a background thread, so it opens its own Realm instance, which use
                // closes afterwards, because Realm instances are confined to their thread.
                Realm.getDefaultInstance().use { realm ->
                    val record = StudyRecordRepository.findRecord(realm, ConstUtils.currentFoHao)
                    val statistic = StudyRecordRepository.getOrCreateDayStatistic(realm, ConstUtils.currentFoHao, ConstUtils.mode)

                    // Subtracts today's count from the overall record and zeroes the day. For
                    // example, a record of 500 with 120 today becomes 380, and today becomes 0.
                    realm.executeTransaction {
                        if (record != null) {
                            record.count = record.count!! - statistic.count
                        }

                        statistic.count = 0
                        statistic.updateTime = Date()
                    }
                }

                // Only the toast needs the UI thread. The count label updates through
                // realmListener once the commit reaches the UI Realm.
                uiThread {
                    Toast.makeText(this@AddByHandActivity, ChineseConverter.toLocalChinese("清零计数完成"), Toast.LENGTH_SHORT).show()
                }
            }
        }

        builder.setNegativeButton(R.string.cancel, null)
        builder.show()

    }

    private fun setupLocation() {
        val mLocationListener = AMapLocationListener {
            //定位成功时保存经纬度和地址
            if (it.errorCode == 0) {
                ConstUtils.longitude = it.longitude
                ConstUtils.latitude = it.latitude
                ConstUtils.token = it.address
            }
        }

        //只定位一次
        locationOption?.isOnceLocation = true
        locationClient?.setLocationOption(locationOption)
        locationClient?.setLocationListener(mLocationListener)
        locationClient?.startLocation()
    }

    private fun refreshStatistic() {
        // Compares the date string saved at load time with today's. A difference, as after
        // midnight, reloads today's statistic.
        if (startDate != DateHelper.today()) {
            loadTodayStatistic()
        }
    }
}
