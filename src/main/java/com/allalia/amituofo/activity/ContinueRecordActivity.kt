/*
 * Runs an automatic counter. While recording, a Timer adds one to the selected name's record at a
 * fixed interval read from preferences, and a Realm change listener rewrites the on-screen count
 * after each database change. onResume refills the name spinner. A spinner selection stops any
 * recording, stores the name in AppConfig and preferences, looks up its mode, shows its image and
 * loads the day's statistic. loadData opens Realm and creates the location client; afterInit
 * requests one location fix. onPause detaches the listener and stops recording, and onDestroy
 * closes Realm and the location client.
 */
package com.allalia.amituofo.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.PinyinUtils
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppPreferences
import com.allalia.amituofo.entity.MyApplication
import com.allalia.amituofo.entity.StudyRecordRepository
import com.allalia.amituofo.model.DayStatistic
import com.allalia.amituofo.util.AppConfig as ConstUtils
import com.allalia.amituofo.util.PreferenceDelegate
import io.realm.Realm
import io.realm.RealmChangeListener
import java.io.File
import java.util.Timer
import java.util.TimerTask

class ContinueRecordActivity : BaseActivity() {
    private lateinit var realm: Realm
    /**
     * The current name's statistic for the day; each selection replaces it, and its count is what
     * the change listener displays.
     */
    private var dayStatistic: DayStatistic? = null
    /**
     * Set on each selection and passed with every timed increment, so a selection must occur
     * before startRecording.
     */
    private lateinit var foHaoPinYin: String
    /**
     * startRecording creates a new Timer each time, since a cancelled Timer cannot schedule
     * further tasks.
     */
    private lateinit var continueTimer: Timer
    private var recording = false

    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null


    /**
     * Fires after any Realm commit, including the timer's increments; a null statistic shows the
     * text "null".
     */
    private val realmChangeListener = RealmChangeListener<Realm> {
        findViewById<TextView>(R.id.power_continue).text = dayStatistic?.count.toString()
    }

    private fun refreshSelectionOf() {
        // Recording is stopped before switching names so the timer never counts under the newly
        // selected name.
        if (recording) {
            stopRecording()
        }

        ConstUtils.currentFoHao = findViewById<Spinner>(R.id.name_continue).selectedItem.toString()
        AppPreferences.lastFoName = ConstUtils.currentFoHao

        // Mode falls back to 0 when no record exists yet for the name.
        ConstUtils.mode = StudyRecordRepository.findRecord(realm, ConstUtils.currentFoHao)?.type ?: 0

        foHaoPinYin = PinyinUtils.toPinyin(ConstUtils.currentFoHao).toUpperCase()
        // A user image at files/foxiang/<pinyin>.jpg takes priority over the bundled pictures;
        // this path uses pinyin that is not uppercased.
        val path = MyApplication.appContext.filesDir.toString() + "/foxiang/" + PinyinUtils.toPinyin(ConstUtils.currentFoHao) + ".jpg"
        if (File(path).exists()) {
            val d = BitmapFactory.decodeFile(path)
            findViewById<ImageView>(R.id.fo_pusa_pic_continue).setImageBitmap(d)
        } else {
            // Matches the name against string resources; any other name gets the default picture.
            findViewById<ImageView>(R.id.fo_pusa_pic_continue).setImageResource(when (ConstUtils.currentFoHao) {
                getString(R.string.fo_jue_ming) -> R.mipmap.fo_jue_ming
                getString(R.string.fo_ix_bao) -> R.mipmap.fo_ix_bao
                getString(R.string.fo_ix_bao_xiao) -> R.mipmap.fo_ix_bao_pu_sa
                getString(R.string.fo_ix_gdmt) -> R.mipmap.fo_ix_gdmt
                else -> R.mipmap.fo_sa_mo_yes
            })
        }

        // Loaded after ConstUtils.mode is updated because the mode is passed in.
        dayStatistic = StudyRecordRepository.getOrCreateDayStatistic(realm, ConstUtils.currentFoHao, ConstUtils.mode)
        findViewById<TextView>(R.id.power_continue).text = dayStatistic?.count.toString()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_continue_record)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        initTintManager()
        changeBackgroundColor(findViewById<LinearLayout>(R.id.continue_record_layout))

        setWindowBrightness()

        findViewById<FloatingActionButton>(R.id.read_continue).setOnClickListener { startRecording() }
        findViewById<FloatingActionButton>(R.id.over_continue).setOnClickListener { stopRecording() }

        findViewById<Spinner>(R.id.name_continue).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                refreshSelectionOf()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        // Keeps the display awake while this screen is shown, since counting runs without user
        // input.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    }

    override fun loadData() {
        realm = Realm.getDefaultInstance()
        // Uses the stored current name until the spinner reports its own selection.
        dayStatistic = StudyRecordRepository.getOrCreateDayStatistic(realm, ConstUtils.currentFoHao, ConstUtils.mode)

        locationClient = AMapLocationClient(applicationContext)
        //设置定位参数
        locationOption = AMapLocationClientOption()
    }

    override fun afterInit() {
        startLocation()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_continue_record, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()

        locationClient?.onDestroy()
        locationClient = null
        locationOption = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.continue_setting -> {
                startActivity(Intent(this, SettingContinueRecordActivity::class.java))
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
        // Recording stops when the screen is hidden, so the timer does not keep counting in the
        // background.
        realm.removeChangeListener(realmChangeListener)
        if (recording) {
            stopRecording()
        }
    }

    override fun onResume() {
        super.onResume()
        realm.addChangeListener(realmChangeListener)
        // Refilled on every resume so names changed in settings appear; the new adapter and
        // selection make the spinner report an item, which runs refreshSelectionOf.
        populateNameSpinner()

    }

    private fun populateNameSpinner() {
        val spinnerArrayAdapter = ArrayAdapter(
                this, android.R.layout.simple_spinner_item, ConstUtils.itemList)
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        findViewById<Spinner>(R.id.name_continue).adapter = spinnerArrayAdapter
        // Selects the first match; if the current name is absent, the spinner keeps position 0.
        for (i in 0 until ConstUtils.itemList.size) {
            if (ConstUtils.itemList[i] == ConstUtils.currentFoHao) {
                findViewById<Spinner>(R.id.name_continue).setSelection(i)
                break
            }
        }
    }

    //定位
    private fun startLocation() {
        // On success, stores the coordinates and the address text into AppConfig fields; failed
        // fixes leave the earlier values in place.
        val listener = AMapLocationListener { location ->
            if (location.errorCode == 0) {
                ConstUtils.longitude = location.longitude//经度
                ConstUtils.latitude = location.latitude//纬度
                val spName = location.address//获取地址信息
                ConstUtils.token = spName
            }
        }
        // 获取一次定位结果
        locationOption?.isOnceLocation = true

        locationClient?.setLocationOption(locationOption)

        //设置定位监听信息
        locationClient?.setLocationListener(listener)
        // 启动定位
        locationClient?.startLocation()

    }

    private fun stopRecording() {
        recording = false

        findViewById<FloatingActionButton>(R.id.read_continue).visibility = View.VISIBLE
        findViewById<FloatingActionButton>(R.id.over_continue).visibility = View.GONE
        //取消定时计数
        continueTimer.cancel()

        val toast = Toast.makeText(this, R.string.record_end, Toast.LENGTH_LONG)
        toast.show()
    }

    private fun startRecording() {
        val name = "${PinyinUtils.toPinyin(findViewById<Spinner>(R.id.name_continue).selectedItem.toString()).toUpperCase()}_ONE_RECORD_TIMES"
        // The key comes from the spinner name's uppercase pinyin, e.g. pinyin "abc" gives
        // "ABC_ONE_RECORD_TIMES"; the delegate reads the stored long when the property is
        // accessed.
        val delayTime: Long by PreferenceDelegate(name, 20171218L)

        // The default value means no interval has been set yet
        if (delayTime == 20171218L) {
            startActivity(Intent(this, SettingContinueRecordActivity::class.java))
            return
        }

        recording = true
        findViewById<FloatingActionButton>(R.id.read_continue).visibility = View.GONE
        findViewById<FloatingActionButton>(R.id.over_continue).visibility = View.VISIBLE
        //开启定时计数
        continueTimer = Timer()
        // Both delay and period are delayTime in milliseconds, e.g. 3000 adds one at 3 s, 6 s, 9
        // s; the task runs on the Timer's own thread.
        continueTimer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                //累计计数器
                StudyRecordRepository.addRecordCount(ConstUtils.currentFoHao, foHaoPinYin, 1)
            }
        }, delayTime, delayTime)

        // The toast names the current selection so the user sees which record is being counted.
        val toast = Toast.makeText(this, ConstUtils.currentFoHao + "，" + getString(R.string.record_toast), Toast.LENGTH_SHORT)
        toast.show()
    }
}
