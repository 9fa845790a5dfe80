/*
 * Runs a tap counter for the current name in ConstUtils.currentFoHao. Each tap on the lotus button
 * or the surrounding layout can play a sound and vibrate, then adds the step size (1 or 10)
 * through StudyRecordRepository. The label shows today's count from a DayStatistic loaded in
 * onResume. The label is redrawn by a Realm change listener that is attached in onResume and
 * removed in onPause. The Realm instance opened in loadData is closed in onDestroy. A one-shot
 * location request copies coordinates and the address into shared config, and menu items open
 * other screens or the clear-count dialog.
 */
package com.allalia.amituofo.activity

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Vibrator
import android.support.v7.app.AlertDialog
import android.view.Menu
import android.view.MenuItem
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.AppConfig as ConstUtils
import com.allalia.amituofo.util.DateHelper
import com.allalia.amituofo.util.SoundPlayer

import io.realm.Realm
import io.realm.RealmChangeListener

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

import java.io.File
import java.util.Date

class AddShowFoXiangActivity : BaseActivity() {

    /**
     * Computed once when the activity object is constructed, upper-cased, and passed as the pinyin
     * key on every addRecordCount call from either tap handler.
     */
    private val foHaoPinyin = PinyinUtils.toPinyin(ConstUtils.currentFoHao).toUpperCase()

    companion object {}

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_focus_on_counting)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initTintManager()

        val addByHandLayout = findViewById<LinearLayout>(R.id.add_show_fo_xiang_layout)
        changeBackgroundColor(addByHandLayout)
        
        setWindowBrightness()
        
        loadFoImage()

        // The lotus button's image is picked from the saved lotus colour preference.
        findViewById<ImageButton>(R.id.fo_xiang_lotus_add).setImageResource(StudyRecordRepository.getTypeLabelRes(AppPreferences.myLotusColor))
        findViewById<ImageButton>(R.id.fo_xiang_lotus_add).setOnClickListener {
            // Sound 3 plays per tap only when the one-time wooden-fish option is on, and vibration
            // (300 ms) only when count vibration is on.
            if(AppPreferences.isPlayMuYuOneTime) {
                SoundPlayer.playSound(3)
            }
            if (AppPreferences.isCountVibrate) {
                vibrator.vibrate(300)
            }
            // Adds AppPreferences.countSize, which applyPowerIncrement sets to 1 or 10. The label
            // is not written here; realmListener refreshes it when the Realm reports a change.
            StudyRecordRepository.addRecordCount(ConstUtils.currentFoHao, foHaoPinyin, AppPreferences.countSize)
            // Runs after the count is added, so a tap after midnight first counts and then
            // switches the label to the new day's statistic.
            reloadStatisticIfDateChanged()
        }

        // 点击佛像之外的区域同样计数
        findViewById<LinearLayout>(R.id.add_show_fo_xiang_layout).setOnClickListener {
            if (AppPreferences.isPlayMuYuOneTime) {
                SoundPlayer.playSound(3)
            }
            if (AppPreferences.isCountVibrate) {
                vibrator.vibrate(300)
            }
            StudyRecordRepository.addRecordCount(ConstUtils.currentFoHao, foHaoPinyin, AppPreferences.countSize)
            reloadStatisticIfDateChanged()
        }
        // Taps on the image itself do not count; they only show a hint to tap outside the image.
        findViewById<ImageView>(R.id.add_by_hand_fo_pusa_pic).setOnClickListener {
            val toast = Toast.makeText(this, ChineseConverter.toLocalChinese("请点击佛像之外区域计数！"), Toast.LENGTH_LONG)
            toast.show()
        }

        findViewById<CheckBox>(R.id.fo_xiang_power_plus_ten).setOnClickListener {
            applyPowerIncrement()
        }
        // Only the checkbox state is restored here; countSize keeps whatever value
        // applyPowerIncrement last saved.
        if (AppPreferences.isTenChecked) {
            findViewById<CheckBox>(R.id.fo_xiang_power_plus_ten).isChecked = true
        }
    }

    override fun loadData() {
        // realm is lateinit and is read by loadTodayStatistic in onResume, so it must be assigned
        // here before onResume runs, or the access throws. onDestroy closes it.
        realm = Realm.getDefaultInstance()
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        locationClient = AMapLocationClient(applicationContext)
        locationOption = AMapLocationClientOption()
    }

    override fun afterInit() {
        startLocation()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.option_menu_for_add_show_fo_xiang_activity, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()
        // The client is destroyed and both location fields are nulled, so the safe-call chain in
        // startLocation does nothing on a destroyed activity.
        locationClient?.onDestroy()
        locationClient = null
        locationOption = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            // 加载高僧佛号
            R.id.scroll_fo_jing -> {
                startActivity<DisplayFoJingActivity>("foJingTitle" to getString(R.string.gao_seng_r_shi_hao_wen_fo_hao))
            }
            // 延时计数提醒,定时任务
            R.id.count_down -> {
                startActivity<CountDownActivity>()
            }
            R.id.count_down_alarm -> {
                startActivity<CountDownAlarmActivity>()
            }
            // 播放录音
            R.id.record_listen -> {
                startActivity<ListenRecordActivity>()
            }
            // 清零计数
            R.id.clear_count -> {
                showClearCountDialog()
            }
            R.id.continue_record -> {
                startActivity<ContinueRecordActivity>()
            }
            R.id.quick_settings -> {
                showQuickSettingsDialog()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Every handled item returns true to consume the selection; unknown ids fall through to
        // the superclass.
        return true
    }

    override fun onPause() {
        super.onPause()
        // Pairs with addChangeListener in onResume, so the label is only redrawn while the
        // activity is in the foreground.
        realm.removeChangeListener(realmListener)
    }

    private var locationOption: AMapLocationClientOption? = null
    private var locationClient: AMapLocationClient? = null
    private lateinit var realm: Realm
    private lateinit var startDate: String
    private lateinit var vibrator: Vibrator
    /**
     * Held between onResume and the change listener; realmListener reads its count each time the
     * Realm changes, and it is null until loadTodayStatistic first runs.
     */
    private var statistic: DayStatistic? = null

    override fun onResume() {
        super.onResume()
        // The listener is attached before the statistic is loaded. A change arriving first just
        // draws the previous statistic's count.
        realm.addChangeListener(realmListener)
        loadTodayStatistic()
    }

    private fun loadTodayStatistic() {
        // Gets today's statistic for the current name and mode, creating it if absent. startDate
        // records the day so reloadStatisticIfDateChanged can detect rollover.
        statistic = StudyRecordRepository.getOrCreateDayStatistic(realm, ConstUtils.currentFoHao, ConstUtils.mode)
        findViewById<TextView>(R.id.fo_xiang_power_plus_one).text = statistic?.count.toString()
        startDate = DateHelper.instance.today()
    }

    private fun showClearCountDialog() {
        // A zero count shows a hint instead of the dialog. A null statistic makes the comparison
        // false, so the dialog is still shown.
        if (statistic?.count == 0) {
            val toast = Toast.makeText(this, ChineseConverter.toLocalChinese("请先计数，然后再清零计数"), Toast.LENGTH_LONG)
            toast.show()
        } else {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.notice)
            builder.setMessage(ChineseConverter.toLocalChinese("确定要清零【${ConstUtils.currentFoHao}】计数？"))
            builder.setPositiveButton(R.string.confirm) { _, _ ->
                doAsync () {
                    Realm.getDefaultInstance().use {
                        val record = StudyRecordRepository.findRecord(it, ConstUtils.currentFoHao)
                        val statistic = StudyRecordRepository.getOrCreateDayStatistic(it, ConstUtils.currentFoHao, ConstUtils.mode)
                        it.executeTransaction {
                            // Only today's taps are removed from the cumulative record. For
                            // example, a record of 500 with 30 today becomes 470, and today's
                            // statistic becomes 0.
                            record?.count = record?.count!! - statistic.count
                            statistic.count = 0
                            statistic.updateTime = Date()
                        }
                    }
                    // Only the toast is posted back; the count label changes through realmListener
                    // when the activity's Realm sees the committed transaction.
                    uiThread {
                        Toast.makeText(this@AddShowFoXiangActivity, ChineseConverter.toLocalChinese("清零计数完成"), Toast.LENGTH_SHORT).show()
                    }
                }
            }
            builder.setNegativeButton(R.string.cancel, null)
            builder.show()
        }

    }

    /**
     * Fires on any change to the activity's Realm, not just changes to this statistic, and prints
     * the held statistic's current count.
     */
    private val realmListener = RealmChangeListener<Realm> {
        findViewById<TextView>(R.id.fo_xiang_power_plus_one).text = statistic?.count.toString()
    }

    // 开始定位
    private fun startLocation() {
        // One-shot mode asks for a single fix rather than continuous updates.
        locationOption?.isOnceLocation = true
        locationClient?.setLocationOption(locationOption)
        locationClient?.setLocationListener(LocationChangeListener)
        locationClient?.startLocation()
    }

    /**
     * A singleton object with no reference to the activity, so it writes only into ConstUtils. The
     * address is stored in the token field, and only when errorCode is 0; failed fixes leave the
     * previous values.
     */
    private object LocationChangeListener : AMapLocationListener {
        override fun onLocationChanged(location: AMapLocation) {
            if (location.errorCode == 0) {
                ConstUtils.longitude = location.longitude
                ConstUtils.latitude = location.latitude
                ConstUtils.token = location.address
            }
        }
    }

    /**
     * startDate is set by loadTodayStatistic in onResume. After midnight, the next tap reloads
     * the statistic so the label shows the new day's count.
     */
    private fun reloadStatisticIfDateChanged() {
        if (startDate != DateHelper.instance.today()) loadTodayStatistic()
    }

    private fun applyPowerIncrement() {
        // The checkbox already reflects the new state when the click fires: checked saves a step
        // of 10, unchecked a step of 1.
        val isTenChecked = findViewById<CheckBox>(R.id.fo_xiang_power_plus_ten).isChecked
        AppPreferences.isTenChecked = isTenChecked
        AppPreferences.countSize = if (isTenChecked) 10 else 1
    }

    private fun loadFoImage() {
        // Looks for filesDir/foxiang/<pinyin>.jpg; the pinyin is not upper-cased here, unlike
        // foHaoPinyin.
        val foImagePath = MyApplication.appContext.filesDir.toString() + "/foxiang/" + PinyinUtils.toPinyin(ConstUtils.currentFoHao) + ".jpg"
        val file = File(foImagePath)
        if (file.exists()){
            val foImage = BitmapFactory.decodeFile(foImagePath)
            findViewById<ImageView>(R.id.add_by_hand_fo_pusa_pic).setImageBitmap(foImage)
        }else {
            // With no saved image, a bundled drawable is chosen by comparing the current name with
            // localized string resources, and any other name gets portrait4.
            findViewById<ImageView>(R.id.add_by_hand_fo_pusa_pic).setImageResource(
                when (ConstUtils.currentFoHao) {
                    getString(R.string.shan_guan_yin) -> R.drawable.guan_yin_pu_sa_pic
                    getString(R.string.liu_gen_qing_jing) -> R.drawable.da_mo_gu_run_sha_tou_tang_laozhu
                    getString(R.string.tai_shang_gan_ying) -> R.drawable.laojun
                    getString(R.string.kong_zuo_ba_er_na_san) -> R.drawable.chapter3_zhun_ti_pu_sa
                    else -> R.drawable.portrait4
                }
            )
        }
    }
}
