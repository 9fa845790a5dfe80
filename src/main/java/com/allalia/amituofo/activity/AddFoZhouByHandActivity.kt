/*
 * Counts recitations by hand. Each tap on the lotus button, or a short tap on the scroll view,
 * adds the configured step of 1 or 10 to the current app's record, with an optional sound and
 * vibration. Today's statistic is loaded from the Realm opened in loadData. loadTodayStatistic
 * fetches it on resume and again whenever the date has changed since. A change listener attached
 * between onResume and onPause redraws the count after every Realm write. The pause item toggles
 * whether taps count, and the reset dialog zeroes today's count in a background transaction.
 * afterInit and onResume both read the realm field, so loadData must run before them, and
 * onDestroy closes it.
 */
package com.allalia.amituofo.activity

import android.content.Context
import android.os.Bundle
import android.os.Vibrator
import android.support.v7.app.AlertDialog
import android.text.method.ScrollingMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.PinyinUtils
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppPreferences
import com.allalia.amituofo.entity.StudyRecordRepository
import com.allalia.amituofo.model.DayStatistic
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.DateHelper
import com.allalia.amituofo.util.SoundPlayer
import io.realm.Realm
import io.realm.RealmChangeListener
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class AddFoZhouByHandActivity : BaseActivity() {

    private lateinit var realm: Realm
    private lateinit var vibrator: Vibrator
    /**
     * Today's statistic for the current app and mode; it is null until onResume loads it, and its
     * count is what both the loader and the change listener display.
     */
    private var statistic:DayStatistic? = null

    /**
     * Upper-case pinyin of the app name, passed along with every count increment.
     */
    private var foHaoPinyin=
            PinyinUtils.toPinyin(AppConfig.appName).toUpperCase()

    /**
     * Date on which statistic was last loaded; checkDayChanged compares it with today's date to
     * switch to the new day's statistic.
     */
    private lateinit var startDate: String

    /** Set by the pause menu item; while true, taps do not count. */
    private var paused = false

    /** Where the current touch on the scroll view went down. */
    private var touchDownX = 0f
    private var touchDownY = 0f

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_add_fo_zhou_by_hand)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        initTintManager()
        val layout = findViewById<View>(R.id.fo_zhou_record_by_hand_layout) as ScrollView
        changeBackgroundColor(layout)
        //调节背光亮度
        setWindowBrightness()
        //变换按钮图形
        val imageButton1 = findViewById<View>(R.id.fo_zhou_add) as ImageButton
        // The button image follows the user's lotus color preference.
        imageButton1.setImageResource(StudyRecordRepository.getTypeLabelRes(AppPreferences.getMyLotusColor()))
        imageButton1.setOnClickListener {
            if (paused) return@setOnClickListener
            if (AppPreferences.isPlayMuYuOneTime()) {
                SoundPlayer.playSound(3)
            }
            if (AppPreferences.isCountVibrate()) {
                this.vibrator.vibrate(300L)
            }
            // Adds getCountSize() per tap, so with the ten box checked a single tap counts 10.
            StudyRecordRepository.addRecordCount(AppConfig.appName, foHaoPinyin, AppPreferences.getCountSize())
            // Runs after each count, so the first tap after the date changes makes the screen
            // reload the new day's statistic.
            checkDayChanged()
        }

        (findViewById<View>(R.id.fo_zhou_record_by_hand_layout) as ScrollView).setOnTouchListener { view, event ->
            view.parent.requestDisallowInterceptTouchEvent(true)
            // The down point is remembered so that on ACTION_UP a move within the touch slop on
            // both axes counts as a tap; with a slop of 16 px, a 10 px drift still counts while a
            // 30 px scroll does not.
            if (event.action == MotionEvent.ACTION_DOWN) {
                touchDownX = event.x
                touchDownY = event.y
            }
            val slop = ViewConfiguration.get(view.context).scaledTouchSlop
            val isTap = Math.abs(event.x - touchDownX) <= slop && Math.abs(event.y - touchDownY) <= slop
            if (event.action == MotionEvent.ACTION_UP && isTap && !paused) {
                if (AppPreferences.isPlayMuYuOneTime()) {
                    SoundPlayer.playSound(3)
                }
                if (AppPreferences.isCountVibrate()) {
                    vibrator.vibrate(300L)
                }
                StudyRecordRepository.addRecordCount(AppConfig.appName, foHaoPinyin, AppPreferences.getCountSize())
                checkDayChanged()
            }
            // Returning false leaves the event to the ScrollView, so scrolling still works
            // alongside tap counting.
            false
        }

        val powerAgain = findViewById<View>(R.id.fo_zhou_power_plus_ten) as CheckBox
        // Each click saves both the checkbox state and the matching count size.
        powerAgain.setOnClickListener { applyPowerMultiplier() }
        if (AppPreferences.isTenChecked()) {
            (findViewById<View>(R.id.fo_zhou_power_plus_ten) as CheckBox).isChecked = true
        }
        val textView1 = findViewById<View>(R.id.fo_zhou_content_text_view) as TextView
        textView1.movementMethod = ScrollingMovementMethod.getInstance()
        // Only the exact 38f font preference shrinks the content text, to 22.
        if (AppPreferences.getFontSize() == 38f) {
            textView1.textSize = 22f
        }
    }

    override fun loadData() {
        realm = Realm.getDefaultInstance()
        //获取振动服务
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    override fun afterInit() {
        //读取佛咒
        val record = StudyRecordRepository.findRecord(realm, AppConfig.appName)
        val textView1 = findViewById<View>(R.id.fo_zhou_content_text_view) as TextView
        val content = record?.content
        textView1.text = ChineseConverter.toLocalChinese(content)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_start_recite_by_hand, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the instance opened in loadData.
        realm.close()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        when (id) {
            R.id.fo_zhou_alarm_setting -> {
                startActivity<CountDownAlarmActivity>()
                return true
            }
            R.id.fo_zhou_countdown -> {
                startActivity<CountDownActivity>()
                return true
            }
            R.id.fo_zhou_show -> {
                startActivity<DisplayFoJingActivity>(
                        "foJingTitle" to getString(R.string.fo_zhou)
                )
                return true
            }
            R.id.fo_zhou_reset -> {
                showResetDialog()
                return true
            }
            R.id.fo_zhou_luyin -> {
                startActivity<ListenRecordActivity>()
                return true
            }
            R.id.fo_zhou_continue -> {
                startActivity<ContinueRecordActivity>()
                return true
            }
            R.id.fo_zhou_pause -> {
                showStoppedState()
                return true
            }
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // Detaching here pairs with the attach in onResume, so the listener is never added twice
        // and does not run while the screen is hidden.
        realm.removeChangeListener(realmListener)
    }

    override fun onResume() {
        super.onResume()
        realm.addChangeListener(realmListener)

        // Reading the property runs its getter, which reloads today's statistic and resets
        // startDate.
        loadTodayStatistic
    }

    private val loadTodayStatistic: Unit
        get() {

            // Fetches or creates the row for the current app and mode, so after a new day the
            // display starts from that row's stored count.
            statistic =
                    StudyRecordRepository.getOrCreateDayStatistic(realm,
                            AppConfig.appName, AppConfig.mode)
            val textView1 = findViewById<View>(R.id.fo_zhou_power_plus_one) as TextView
            textView1.text = statistic?.count.toString()
            startDate = DateHelper.today()
        }

    private val realmListener =
            RealmChangeListener<Realm> {
                val textView1 = findViewById<View>(R.id.fo_zhou_power_plus_one) as TextView
                textView1.text = this@AddFoZhouByHandActivity.statistic?.count.toString()
            }

    private fun showResetDialog() {
        // A zero count has nothing to reset, so only a toast appears; a null statistic skips this
        // check and the dialog still opens.
        if (statistic != null && statistic!!.count == 0) {
            val toast =
                    Toast.makeText(this, ChineseConverter.toLocalChinese("请先计数，然后再清零计数"), Toast.LENGTH_LONG)
            toast.show()
            return
        }
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.reset_count_title)
        builder.setMessage(ChineseConverter.toLocalChinese("确定要清零【" + AppConfig.appName + "】计数？"))
        builder.setPositiveButton(R.string.ok) { dialog, which ->
            doAsync {
                // The background thread opens its own Realm and re-queries the record and the
                // statistic, because Realm objects are tied to the thread that loaded them; use
                // closes that instance afterwards.
                Realm.getDefaultInstance().use {
                    it.executeTransaction(ResetCountTransaction(
                            StudyRecordRepository.findRecord(it, AppConfig.appName),
                            StudyRecordRepository.getOrCreateDayStatistic(it,
                                    AppConfig.appName, AppConfig.mode)
                    ))
                }

                // The toast is posted back to the UI thread; the count label changes through
                // realmListener once the write reaches this activity's Realm.
                uiThread {
                    val toast = Toast.makeText(this@AddFoZhouByHandActivity, ChineseConverter.toLocalChinese("清零计数完成"), Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        }
        builder.setNegativeButton(R.string.cancel, null)
        builder.show()
    }

    /** The pause item stops the counting; choosing it again resumes. */
    private fun showStoppedState() {
        // Both tap paths check this flag before counting.
        paused = !paused
    }

    private fun checkDayChanged() {
        // The dates are compared as strings, and any difference triggers a reload.
        if (startDate != DateHelper.today()) {
            loadTodayStatistic
        }
    }

    private fun applyPowerMultiplier() {
        // The step defaults to 1 and becomes 10 only while the box is checked; the saved value is
        // what the tap handlers pass on.
        var size = 1
        if ((findViewById<View>(R.id.fo_zhou_power_plus_ten) as CheckBox).isChecked) {
            AppPreferences.setTenChecked(true)
            size = 10
        } else {
            AppPreferences.setTenChecked(false)
        }
        AppPreferences.setCountSize(size)
    }

    companion object
}
