/*
 * Shows one scripture or help text in a scrolling TextView and offers reading tools around it.
 * loadData takes the title from the intent, opens a Realm and the speech synthesizer, and fixes
 * the statistic date. initViews then sets the screen title, font size, saved scroll offset and
 * selection helper. afterInit reads the text from a bundled raw resource or from a file described
 * by a Resource row, stores it in foJingContents and shows it. Menu actions switch the displayed
 * form, add per-character pinyin, read the text aloud in chunks of at most 2048 characters, log
 * one reading in Realm, and save the scroll offset on pause under a key built from the title.
 */
package com.allalia.amituofo.activity

import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.PinyinUtils
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppPreferences
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.entity.MyApplication
import com.allalia.amituofo.entity.StudyRecordRepository
import com.allalia.amituofo.model.DayStatistic
import com.allalia.amituofo.model.Record
import com.allalia.amituofo.model.Resource
import com.allalia.amituofo.util.ChineseConverter as ChineseConvertUtils
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.DateHelper
import com.allalia.amituofo.util.NetworkHelper
import com.allalia.amituofo.util.PreferenceDelegate
import com.allalia.amituofo.util.StringUtils
import com.allalia.amituofo.view.SelectableTextHelper
import com.allalia.amituofo.view.SelectionListener
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SynthesizerListener
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import io.realm.Realm
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.uiThread
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Date

/**
 * The methods share state through the fields below. initViews and the menu handlers read
 * foJingTitle and foJingContents, which are lateinit. They work only after loadData and afterInit
 * have assigned them; otherwise Kotlin throws on access.
 */
class DisplayFoJingActivity : BaseActivity() {

    /**
     * Created in loadData and released in onDestroy. toggleSpeech and ttsListener drive it between
     * those two points.
     */
    private lateinit var speechSynthesizer: SpeechSynthesizer
    /**
     * UI-thread Realm opened in loadData and closed in onDestroy. addReadRecord opens its own
     * instance on the background thread instead of using this one.
     */
    private lateinit var realm: Realm
    /**
     * Title passed in the intent extra "foJingTitle". It is the key for choosing the text source,
     * the Realm rows, the scroll-position preference and the notes screen.
     */
    private lateinit var foJingTitle: String
    /**
     * Full text as read in afterInit, with the final newline removed. Every display switch and
     * speech segment is derived from it.
     */
    private lateinit var foJingContents: String
    /**
     * When true, togglePinyin's next call shows the traditional conversion. When false, it
     * restores foJingContents. afterInit sets the starting value from the locale.
     */
    private var pinyinShown = true
    /**
     * Set only after showPinyinAnnotations has put the annotated text on screen. The next call
     * then restores the plain text instead of annotating again.
     */
    private var restoreOriginal = false
    /**
     * Index of the next segment to hand to the synthesizer, not the one now playing. It is
     * post-incremented at each startSpeaking call.
     */
    private var speakIndex = 0
    /**
     * True between a pause and the following resume. toggleSpeech checks it before isSpeaking, so
     * a paused reading resumes instead of restarting.
     */
    private var speechPaused = false
    /**
     * Number of entries in speechSegments. ttsListener compares speakIndex against it to know when
     * the last chunk has finished.
     */
    private var segmentCount: Int = 0
    /**
     * Chunks of at most 2048 characters that are queued for speaking. The list is rebuilt on every
     * fresh start of speech.
     */
    private val speechSegments: ArrayList<String> = arrayListOf()
    private lateinit var selectableTextHelper: SelectableTextHelper
    /**
     * Captured once in loadData. A reading logged after midnight in the same session still counts
     * toward the day the screen was opened.
     */
    private lateinit var statisticDate: String
    /**
     * The synthesizer needs an init listener, but this one ignores the result.
     */
    private val ttsInitListener = InitListener { }

    /**
     * Builds a dialog with the font-size slider and the light-off checkbox. Each control writes
     * its preference and applies it to this screen at once.
     */
    private fun showDisplaySettings() {
        val view = LayoutInflater.from(this).inflate(R.layout.display_preferences_layout, null)

        view.findViewById<IndicatorSeekBar>(R.id.seek_bar_font).apply {
            setProgress(AppPreferences.fontSize)
            setOnSeekChangeListener(object : OnSeekChangeListener {
                override fun onStartTrackingTouch(iSeekBar: IndicatorSeekBar) {}

                override fun onSeeking(seekParams: SeekParams) {
                    // Stores the slider's float progress as the font size and applies it live to
                    // the text view. Later openings pick up the same value in initViews.
                    AppPreferences.fontSize = seekParams.progressFloat
                    this@DisplayFoJingActivity.findViewById<TextView>(R.id.dispaly_fo_jing_text_view).textSize = AppPreferences.fontSize
                }

                override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {}
            })
        }

        val checkBox = view.findViewById<CheckBox>(R.id.checkbox_light_off)
        checkBox.isChecked = AppPreferences.isLightOff

        checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // The preference is written before setWindowBrightness runs. The call happens on
                // every change, whichever way the box moves, and the toast appears only when
                // turning the option on.
                AppPreferences.isLightOff = checkBox.isChecked
                if (AppPreferences.isLightOff) {
                    val toast = Toast.makeText(this@DisplayFoJingActivity, ChineseConverter.toLocalChinese("再次点击恢复屏幕亮度"), Toast.LENGTH_LONG)
                    toast.show()
                }
                setWindowBrightness(20)
            }
        })

        val builder = AlertDialog.Builder(this).apply {
            setTitle(ChineseConverter.toLocalChinese("便捷操作"))
            setView(view)
            setNegativeButton(ChineseConverter.toLocalChinese("关闭")) { _, _ -> }
        }

        val dialog = builder.create()

        // Showing a dialog on an activity that is finishing can fail, so the dialog is skipped in
        // that case.
        if (!isFinishing) {
            dialog.show()
        }
    }

    private fun openNotes() {
        // Opens the notes screen with the title as extra "param", so notes are kept per title.
        AnkoInternals.internalStartActivity(this, ShowNotesActivity::class.java, arrayOf(Pair("param", foJingTitle)))
    }

    /**
     * 经文加注拼音
     */
    private fun showPinyinAnnotations() {
        // Second call: put back the plain text. The annotation is rebuilt from scratch on the next
        // request rather than cached.
        if (restoreOriginal) {
            findViewById<TextView>(R.id.dispaly_fo_jing_text_view).text = foJingContents
            restoreOriginal = false
            return
        }

        // The per-character lookup runs off the UI thread. A character c with pinyin p becomes
        // "c(p)", and characters with no pinyin are copied unchanged. The annotation is built from
        // foJingContents, not from any traditional conversion on screen.
        doAsync {
            val sb = StringBuilder()
            for (i in 0 until foJingContents.length) {
                val pinyin = PinyinUtils.toPinyinChar(foJingContents[i])
                if (StringUtils.isNullOrEmpty(pinyin)) {
                    sb.append(foJingContents[i])
                } else {
                    sb.append(foJingContents[i]).append("(").append(pinyin).append(")")
                }
            }

            // The view and the flag change only on the UI thread once the whole string is built.
            // The toast below therefore usually appears before the annotated text does.
            uiThread {
                findViewById<TextView>(R.id.dispaly_fo_jing_text_view).apply {
                    this.text = sb.toString()
                    restoreOriginal = true
                }
            }
        }

        val toast = Toast.makeText(this, ChineseConverter.toLocalChinese("多音字的拼音可能不准确，请多包涵！"), Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * Expects loadData to have set foJingTitle. With an empty title it only shows the failure
     * toast and returns before the font size, scroll restore and selection helper are set up.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.display_fo_jing_layout)

        // 为 toolbar 设置 back 键
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        initTintManager()

        changeBackgroundColor(findViewById<LinearLayout>(R.id.fo_jing_layout))
        //调整屏幕亮度
        setWindowBrightness(20)

        if (StringUtils.isNullOrEmpty(foJingTitle)) {
            val toast = Toast.makeText(this, R.string.open_fo_jing_failed, Toast.LENGTH_SHORT)
            toast.show()
            return
        } else {
            // Only the titles listed here change the action-bar title. Two of them map to a
            // separate "_title" string, the sync entry uses its caption, and every other title
            // leaves the activity title as it was.
            when (foJingTitle) {
                getString(R.string.fj_9a) -> title = getString(R.string.fj_9a_title)
                getString(R.string.jing_0) -> title = getString(R.string.jing_0)
                getString(R.string.fj_56) -> title = getString(R.string.fj_56)
                getString(R.string.fj_5c) -> title = getString(R.string.fj_5c_title)
                getString(R.string.data_sync_detail) -> title = getString(R.string.data_sync_caption)
                getString(R.string.zhan_cha_jing) -> title = getString(R.string.zhan_cha_jing)
                getString(R.string.app_help) -> title = getString(R.string.app_help)
                getString(R.string.fj_93) -> title = getString(R.string.fj_93)
                getString(R.string.fj_08) -> title = getString(R.string.fj_08)
                getString(R.string.fj_7a) -> title = getString(R.string.fj_7a)
                getString(R.string.fj_07) -> title = getString(R.string.fj_07)
                getString(R.string.fj_5d) -> title = getString(R.string.fj_5d)
                getString(R.string.fj_7d) -> title = getString(R.string.fj_7d)
                getString(R.string.fj_86) -> title = getString(R.string.fj_86)
                ChineseConverter.toLocalChinese("吃素念佛说明") -> title = foJingTitle
            }
        }

        findViewById<TextView>(R.id.dispaly_fo_jing_text_view).let { tv ->
            tv.textSize = AppPreferences.fontSize
        }

        // 恢复上次的滚动位置
        var foJingPositon by PreferenceDelegate(PinyinUtils.toPinyin(foJingTitle) + "_ScrollY", 0)
        // Posted so that the scroll runs after the view has been laid out with its text. The
        // offset is read from the same key that saveScrollPosition writes, with a default of 0 for
        // a first visit.
        findViewById<ScrollView>(R.id.fo_jing_scrollView).post {
            findViewById<ScrollView>(R.id.fo_jing_scrollView).scrollTo(0, foJingPositon)
        }

        // 快捷复制
        selectableTextHelper = SelectableTextHelper.Builder(
                findViewById<TextView>(R.id.dispaly_fo_jing_text_view), foJingTitle)
                .setCursorHandleColor(resources.getColor(R.color.color_orange))
                .setCursorHandleSizeInDp(20f)
                .setSelectedColor(resources.getColor(R.color.color_light_green)) // 选择块的背景色
                .build()

        // Selected text gets no extra handling here; the listener body is empty.
        selectableTextHelper.setSelectionListener(object : SelectionListener {
            override fun onSelection(selectText: CharSequence) {
            }
        })
    }

    /**
     * Must run before initViews and afterInit, since both read foJingTitle and the Realm.
     * getStringExtra returns a platform type, so a missing extra fails at this assignment.
     */
    override fun loadData() {
        //初始化 Realm
        realm = Realm.getDefaultInstance()
        //获取 Intent 传来的参数
        foJingTitle = intent.getStringExtra("foJingTitle")
        // 初始化文本转语音功能
        speechSynthesizer = SpeechSynthesizer.createSynthesizer(this, ttsInitListener)
        statisticDate = DateHelper.instance.today()
    }

    /**
     * Chooses the source by exact title match. Bundled texts come from raw resources, and any
     * other title is looked up as a Resource row by name. The stream is read line by line into
     * foJingContents and then shown.
     */
    override fun afterInit() {
        // 以下代码使用本地资源文件
        try {
            var inputStream : InputStream

            // 使用 when 判断
            when(foJingTitle) {
                getString(R.string.fj_56) -> inputStream = resources.openRawResource(R.raw.fj_56)
                getString(R.string.fj_9a) -> inputStream = resources.openRawResource(R.raw.fj_9a)
                getString(R.string.jing_0) -> inputStream = resources.openRawResource(R.raw.jing_0)
                getString(R.string.fj_5c) -> inputStream = resources.openRawResource(R.raw.fj_5c)
                getString(R.string.zhan_cha_jing) -> inputStream = resources.openRawResource(R.raw.zhan_cha_jing)
                getString(R.string.fj_93) -> inputStream = resources.openRawResource(R.raw.fj_93)
                getString(R.string.fj_08) -> inputStream = resources.openRawResource(R.raw.fj_08)
                getString(R.string.fo_zhou_tips) -> inputStream = resources.openRawResource(R.raw.fo_zhou_tips)
                getString(R.string.fj_7a) -> inputStream = resources.openRawResource(R.raw.fj_7a)
                getString(R.string.fj_07) -> inputStream = resources.openRawResource(R.raw.fj_07)
                getString(R.string.data_sync_detail) -> inputStream = resources.openRawResource(R.raw.data_sync_detail)
                getString(R.string.fj_5d) -> inputStream = resources.openRawResource(R.raw.fj_5d)
                getString(R.string.fj_7d) -> inputStream = resources.openRawResource(R.raw.fj_7d)
                getString(R.string.fj_86) -> inputStream = resources.openRawResource(R.raw.fj_86)
                ChineseConverter.toLocalChinese("吃素念佛说明") -> inputStream = resources.openRawResource(R.raw.chi_su_nian_fo_shuo_ming)
                getString(R.string.jing_21) -> inputStream = resources.openRawResource(R.raw.jing_21)
                getString(R.string.jing_2) -> inputStream = resources.openRawResource(R.raw.jing_2)
                getString(R.string.jing_20) -> inputStream = resources.openRawResource(R.raw.jing_20)
                getString(R.string.jing_23) -> inputStream = resources.openRawResource(R.raw.jing_23)
                getString(R.string.jing_24) -> inputStream = resources.openRawResource(R.raw.jing_24)
                getString(R.string.jing_25) -> inputStream = resources.openRawResource(R.raw.jing_25)
                getString(R.string.jing_22) -> inputStream = resources.openRawResource(R.raw.jing_22)
                getString(R.string.jing_5) -> inputStream = resources.openRawResource(R.raw.jing_5)
                getString(R.string.jing_6) -> inputStream = resources.openRawResource(R.raw.jing_6)
                getString(R.string.jing_26) -> inputStream = resources.openRawResource(R.raw.jing_26)
                getString(R.string.jing_32) -> inputStream = resources.openRawResource(R.raw.jing_32)
                getString(R.string.jing_35) -> inputStream = resources.openRawResource(R.raw.jing_35)
                getString(R.string.jing_27) -> inputStream = resources.openRawResource(R.raw.jing_27)
                getString(R.string.jing_19) -> inputStream = resources.openRawResource(R.raw.jing_19)
                getString(R.string.jing_28) -> inputStream = resources.openRawResource(R.raw.jing_28)
                getString(R.string.jing_29) -> inputStream = resources.openRawResource(R.raw.jing_29)
                getString(R.string.shan_1) -> inputStream = resources.openRawResource(R.raw.shan_1)
                getString(R.string.shan_2) -> inputStream = resources.openRawResource(R.raw.shan_2)
                getString(R.string.fj_06) -> inputStream = resources.openRawResource(R.raw.fj_06)
                getString(R.string.shan_3_1) -> inputStream = resources.openRawResource(R.raw.shan_3_1)
                getString(R.string.shan_3_2) -> inputStream = resources.openRawResource(R.raw.shan_3_2)
                getString(R.string.shan_3_3) -> inputStream = resources.openRawResource(R.raw.shan_3_3)
                getString(R.string.shan_3_4) -> inputStream = resources.openRawResource(R.raw.shan_3_4)
                getString(R.string.jing_33) -> inputStream = resources.openRawResource(R.raw.jing_33)
                getString(R.string.jing_34) -> inputStream = resources.openRawResource(R.raw.jing_34)
                getString(R.string.shan_4) -> inputStream = resources.openRawResource(R.raw.shan_4)
                getString(R.string.shan_5) -> inputStream = resources.openRawResource(R.raw.shan_5)
                getString(R.string.app_help) -> inputStream = resources.openRawResource(R.raw.app_help)
                getString(R.string.jing_30) -> inputStream = resources.openRawResource(R.raw.jing_30)
                getString(R.string.jing_31) -> inputStream = resources.openRawResource(R.raw.jing_31)
                MyApplication.appContext.getString(R.string.jing_37) -> inputStream = resources.openRawResource(R.raw.jing_37)
                MyApplication.appContext.getString(R.string.jing_38) -> inputStream = resources.openRawResource(R.raw.jing_38)
                MyApplication.appContext.getString(R.string.jing_39) -> inputStream = resources.openRawResource(R.raw.jing_39)
                MyApplication.appContext.getString(R.string.jing_40) -> inputStream = resources.openRawResource(R.raw.jing_40)
                MyApplication.appContext.getString(R.string.jing_41) -> inputStream = resources.openRawResource(R.raw.jing_41)
                MyApplication.appContext.getString(R.string.jing_42) -> inputStream = resources.openRawResource(R.raw.jing_42)
                MyApplication.appContext.getString(R.string.jing_43) -> inputStream = resources.openRawResource(R.raw.jing_43)
                MyApplication.appContext.getString(R.string.jing_44) -> inputStream = resources.openRawResource(R.raw.jing_44)
                MyApplication.appContext.getString(R.string.jing_45) -> inputStream = resources.openRawResource(R.raw.jing_45)
                MyApplication.appContext.getString(R.string.jing_46) -> inputStream = resources.openRawResource(R.raw.jing_46)
                else -> {
                    // Fallback for downloaded or user-added texts. If no Resource row has this
                    // name, the method returns with nothing loaded and no toast.
                    val list = realm.where(Resource::class.java)
                    list.equalTo("name", foJingTitle)

                    val resource = list.findFirst() ?: return
                    // Cloud resources live under filesDir/fojing. A blank url maps to
                    // "<name>.txt". Otherwise the file name is the part of url after its last
                    // "/", so "x/y.txt" becomes fojing/y.txt, and a url with no "/" is used whole.
                    val file: File = if (resource.isCloud) {
                        if (resource.url.isBlank()) {
                            File(MyApplication.appContext.filesDir.toString() + "/fojing/" + resource.name + ".txt")
                        } else {
                            File(MyApplication.appContext.filesDir.toString() + "/" + "fojing" + "/" + resource.url.substring(resource.url.lastIndexOf("/") + 1))
                        }
                    } else {
                        // A non-cloud resource stores a filesystem path directly in url.
                        File(resource.url ?: "")
                    }
                    // Opening a missing file throws FileNotFoundException, which is an
                    // IOException. The catch below then shows the failure toast and closes the
                    // screen.
                    inputStream = FileInputStream(file)
                }
            }

            //经文文件
            val reader = BufferedReader(InputStreamReader(inputStream))
            var line: String?

            //读取经文
            val foJingBuilder = StringBuilder()
            while (true) {
                line = reader.readLine()
                if (line == null) {
                    break
                }
                // Every line gets a trailing "\n", so the text always ends with one extra newline.
                foJingBuilder.append(line).append("\n")
            }

            //获取经文
            foJingContents = foJingBuilder.toString()

            //去除末尾多余的换行
            if (foJingBuilder.length > 1) {
                foJingContents = foJingContents.substring(0, foJingBuilder.length - 1)
            }

            // In these locales the traditional form is shown first, and pinyinShown=false makes
            // the first togglePinyin call switch to the original text.
            if (ChineseConvertUtils.isTaiwanHkMacauLocale()) {
                pinyinShown = false
                findViewById<TextView>(R.id.dispaly_fo_jing_text_view).let { tv ->
                    tv.text = ChineseConvertUtils.toTraditionalChinese(foJingContents)
                }
            } else {
                pinyinShown = true
                findViewById<TextView>(R.id.dispaly_fo_jing_text_view).let { tv ->
                    tv.text = foJingContents
                }
            }

            inputStream.close()

        } catch (e: IOException) {
            e.printStackTrace()
            val toast = Toast.makeText(this, ChineseConverter.toLocalChinese("经文加载失败"), Toast.LENGTH_SHORT)
            toast.show()
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_display_fo_jing, menu)
        return super.onCreateOptionsMenu(menu)
    }


    /**
     * Speech is stopped before the synthesizer is destroyed, and the UI-thread Realm from loadData
     * is closed here.
     */
    override fun onDestroy() {
        super.onDestroy()
        speechSynthesizer.stopSpeaking()
        speechSynthesizer.destroy()
        realm.close()
    }

    /**
     * Every handled item returns true. Unknown items fall through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.menu_item_toggle_pinyin_display -> {
                togglePinyin()
            }
            R.id.menu_item_toggle_copy -> { //复制
                AnkoInternals.internalStartActivity(this, CopyFoJingActivity::class.java, arrayOf(Pair("foJingTitle", foJingTitle)))
            }
            R.id.menu_item_pinyin_online -> { //在线取拼音
                // Only these five titles have an online pinyin screen. All others fall back to the
                // local per-character annotation.
                if (foJingTitle in
                        arrayOf(getString(R.string.jing_2),
                                getString(R.string.jing_5),
                                getString(R.string.jing_19),
                                getString(R.string.jing_20),
                                getString(R.string.jing_29))) {
                    AnkoInternals.internalStartActivity(this, NetPinYinActivity::class.java, arrayOf(Pair("foJingName", foJingTitle)))
                } else {
                    //加注拼音
                    showPinyinAnnotations()
                }

            }
            R.id.menu_item_fast_preferences -> { //显示相关设置
                showDisplaySettings()
            }
            R.id.menu_start_speech -> { //开始朗读经文
                toggleSpeech()
            }
            R.id.menu_item_goto_top -> { //快速滚动到顶部
                scrollToTop()
            }
            // Despite the item id, this logs one complete reading and then jumps back to the top.
            R.id.menu_item_speech_settings -> { //记录读经一遍并回到顶部
                addReadRecord()
                scrollToTop()
            }

            R.id.menu_item_notes -> {
                openNotes()
            }
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    /**
     * The offset is saved on every pause, so leaving the screen in any way keeps the reader's
     * place for the next opening.
     */
    override fun onPause() {
        saveScrollPosition()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    // 记录读经次数及当日统计
    private fun addReadRecord() {
        // Only titles containing one of these names add 8 to the study score. The reading itself
        // is logged below for any title.
        if (foJingTitle.contains(FoJingDataManager.getStringById(R.string.jing_1))
                || foJingTitle.contains(FoJingDataManager.getStringById(R.string.jing_2))
                || foJingTitle.contains(FoJingDataManager.getStringById(R.string.jing_3))
                || foJingTitle.contains(FoJingDataManager.getStringById(R.string.jing_4))
                || foJingTitle.contains(FoJingDataManager.getStringById(R.string.jing_5))
                || foJingTitle.contains(FoJingDataManager.getStringById(R.string.jing_36))) {
            StudyRecordRepository.recordScore(8)
        }

        // Realm instances are bound to the thread that opened them, so the background block opens
        // its own instance. use closes it after the transaction.
        doAsync {
            val realm = Realm.getDefaultInstance()
            realm.use {
                realm.executeTransaction {
                    val recordQuery = realm.where(Record::class.java)
                    recordQuery.equalTo("name", foJingTitle)
                    var record = recordQuery.findFirst()
                    // First reading of this title creates a Record with count 1; later readings
                    // increment it. Either way, record is non-null before its type is read below.
                    if (record == null) {
                        record = FoJingDataManager.createRecord(foJingTitle, 1)
                        record.count = 1
                        realm.copyToRealm(record)
                    } else {
                        record.count = record.count + 1
                    }

                    // A day's statistic is keyed by title plus statisticDate. The first reading
                    // that day creates a row with count 1 and a createTime, and each later one
                    // adds 1 and sets updateTime.
                    val statisticQuery = realm.where(DayStatistic::class.java)
                    statisticQuery.equalTo("name", foJingTitle)
                    statisticQuery.equalTo("statisticDate", statisticDate)
                    val statistic = statisticQuery.findFirst()
                    if (statistic == null) {
                        val newStatistic = DayStatistic()
                        newStatistic.name = foJingTitle
                        newStatistic.type = record.type
                        newStatistic.count = 1
                        newStatistic.statisticDate = statisticDate
                        newStatistic.createTime = Date()
                        realm.copyToRealm(newStatistic)
                    } else {
                        statistic.count = statistic.count + 1
                        statistic.updateTime = Date()
                    }
                }
            }

            // The toast runs only after the transaction has committed.
            uiThread {
                val toast = Toast.makeText(this@DisplayFoJingActivity, foJingTitle + "  + 1", Toast.LENGTH_SHORT)
                toast.show()
            }
        }
    }

    /**
     * Switches the display between foJingContents and its traditional conversion, replacing any
     * pinyin annotation on screen. restoreOriginal is left unchanged.
     */
    private fun togglePinyin() {
        if (!pinyinShown) {
            pinyinShown = true
            findViewById<TextView>(R.id.dispaly_fo_jing_text_view).let { tv ->
                tv.text = foJingContents
            }
        } else {
            pinyinShown = false
            findViewById<TextView>(R.id.dispaly_fo_jing_text_view).let { tv ->
                tv.text = ChineseConvertUtils.toTraditionalChinese(foJingContents)
            }
        }
    }

    private fun scrollToTop() {
        // Posted to the current thread's looper, so the scroll happens after the current menu
        // handling finishes.
        Handler().post {
            findViewById<ScrollView>(R.id.fo_jing_scrollView).fullScroll(View.FOCUS_UP)
        }
    }

    // 开始朗读经文
    private fun toggleSpeech(){
        var isNetworkAvailable = NetworkHelper.instance.isNetworkAvailable(this)

        // Only the cloud engine needs the network. The local engine starts without it.
        if (!isNetworkAvailable && AppPreferences.engineType == "cloud") {
            val toast = Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT)
            toast.show()
            return
        }

        if (!speechSynthesizer.isSpeaking){
            val toast = Toast.makeText(this, R.string.reading_start_tip, Toast.LENGTH_SHORT)
            toast.show()
        }

        // Resume is checked before the isSpeaking test, so a paused reading continues from where
        // it stopped instead of being rebuilt.
        if(speechPaused){
            speechSynthesizer.resumeSpeaking()
            speechPaused = false
            return
       }

        if (speechSynthesizer.isSpeaking) {
            speechSynthesizer.pauseSpeaking()
            speechPaused = true
            return
        }

        // 配置语音合成参数
        configureSpeech()

        val contentLength = foJingContents.length
        speechSegments.clear()

        // Long text is cut into 2048-character chunks: for 5000 characters nn is 2, which gives
        // 0–2048, 2048–4096 and 4096–5000. Text of 2048 characters or fewer is spoken as one
        // segment.
        if (contentLength > 2048) {
            // 长文分段，每次最多提交2K的文本
            val nn = contentLength / 2048
            for (i in 0..nn) {
                val str = if (i == nn) {
                    foJingContents.substring(i * 2048, contentLength)
                } else {
                    foJingContents.substring(i * 2048, (i + 1) * 2048)
                }
                speechSegments.add(str)
            }
        } else {
            // 短文直接朗读
            speechSegments.add(foJingContents)
        }

        segmentCount = speechSegments.size
        speakIndex = 0

        // Submits segment 0 and moves speakIndex to 1. ttsListener submits the rest one by one as
        // each finishes.
        speechSynthesizer.startSpeaking(speechSegments[speakIndex++], ttsListener)
    }

    /**
     * 保存滚动条位置
     */
    private fun saveScrollPosition(){
        // The key must match the one used in initViews, the title's pinyin plus "_ScrollY", or the
        // saved offset will not be found.
        val scrollPosition = PreferenceDelegate(PinyinUtils.toPinyin(foJingTitle) + "_ScrollY", 0)
        findViewById<ScrollView>(R.id.fo_jing_scrollView).let { sv ->
            scrollPosition.save(sv.scrollY)
        }
    }

    /**
     * Clears all earlier parameters, then sets the engine type from the preference. The cloud
     * engine gets the chosen voice, speed 35, pitch 50 and volume 50. The local engine gets an
     * empty voice name and keeps its default rates.
     */
    private fun configureSpeech() {
        //清空参数
        speechSynthesizer.setParameter(SpeechConstant.PARAMS, null)
        //根据合成引擎设置相应参数
        val isCloud = AppPreferences.engineType == SpeechConstant.TYPE_CLOUD

        if (isCloud) {
            //设置使用云端引擎
            speechSynthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD)
            //设置发音人
            speechSynthesizer.setParameter(SpeechConstant.VOICE_NAME, AppPreferences.readerName)

            /** 设置合成的参数 */
            //设置合成语速
            speechSynthesizer.setParameter(SpeechConstant.SPEED, 35.toString())
            //设置合成音调
            speechSynthesizer.setParameter(SpeechConstant.PITCH, 50.toString())
            speechSynthesizer.setParameter(SpeechConstant.VOLUME, 50.toString())

        } else {
            //设置使用本地引擎
            speechSynthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_LOCAL)
            //设置发音人
            speechSynthesizer.setParameter(SpeechConstant.VOICE_NAME, "")
        }

        // Audio plays on the music stream and requests audio focus, so other music playback is
        // interrupted.
        speechSynthesizer.setParameter(SpeechConstant.STREAM_TYPE, AudioManager.STREAM_MUSIC.toString())
        //设置播放合成音频打断音乐播放
        speechSynthesizer.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "true")
    }

    private val ttsListener: SynthesizerListener = object : SynthesizerListener {

        override fun onSpeakBegin() {
        }

        override fun onBufferProgress(i: Int, i1: Int, i2: Int, s: String) {}

        override fun onSpeakPaused() {
        }

        override fun onSpeakResumed() {
        }

        override fun onSpeakProgress(i: Int, i1: Int, i2: Int) {}

        // With 3 segments, completions submit index 1, then 2. After the third completion
        // speakIndex is 3, which is not less than 3, so it resets to 0. Any error ends the chain
        // with the remaining segments unspoken.
        override fun onCompleted(speechError: SpeechError?) {
            if (speechError == null) {
                // 依次朗读下一段，全部读完后复位
                if (speakIndex < segmentCount) {
                    speechSynthesizer.startSpeaking(speechSegments[speakIndex++], this)
                } else {
                    speakIndex = 0
                }
            }
        }

        override fun onEvent(i: Int, i1: Int, i2: Int, bundle: Bundle?) {}
    }

    companion object

}
