/*
 * Shows one article from a series of bundled raw text resources, lets the reader move between
 * articles, and can read the text aloud through a cloud or local speech synthesizer. The position
 * in the series is stored in a preference keyed by the upper-cased pinyin of the title plus
 * "_INDEX". Every navigation path writes that preference first and then calls loadArticle, which
 * reads it back into currentIndex, opens the matching resource and fills contents. That contents
 * string is the shared source for display, the traditional/simplified toggle, pinyin annotation
 * and speech chunking. Navigation comes from menu items and from horizontal flings on the reading
 * layout, and each path stops speech and scrolls to the top before loading.
 */
package com.allalia.amituofo.activity

import android.os.Bundle
import android.os.Handler
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.PinyinUtils
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppPreferences
import com.allalia.amituofo.util.ChineseConverter as ChineseConvertUtils
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.NetworkHelper
import com.allalia.amituofo.util.PreferenceDelegate
import com.allalia.amituofo.util.StringUtils
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SynthesizerListener
import kotlinx.android.synthetic.main.activity_display_local_portfolios.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

class DisplayLocalPortfoliosActivity : BaseActivity(),View.OnTouchListener ,GestureDetector.OnGestureListener{
    /**
     * Number of chunks in the current reading run, set when reading starts; onCompleted compares
     * chunkIndex with it to decide whether another chunk remains.
     */
    private var pageCount: Int = 0
    override fun onPause() {
        super.onPause()
    }
    /**
     * Initialisation callback handed to createSynthesizer; it ignores the result code.
     */
    private val initListener = InitListener { }
    private lateinit var title:String
    private lateinit var contents:String
    /**
     * Position of the shown article in the series; navigation never changes it directly, because
     * loadArticle copies it from the stored preference.
     */
    private var currentIndex = 0
    /**
     * Upper bound for navigation. The default of 10 matches the ten entries of the default
     * resource table, and loadData raises it to 71 for the title with the 71-entry table, so
     * nextArticle never stores an index that loadArticle cannot map.
     */
    private var articleCount:Int = 10
    override fun onResume() {
        super.onResume()
    }
    /**
     * True while the view shows contents unconverted; toggleTraditional flips it and loadArticle
     * resets it according to the locale.
     */
    private var showOriginal = true
    private fun nextArticle(from:String){
        // With articleCount 10 and currentIndex 9, 10 > 9, so a toast is shown and nothing is
        // stored.
        if(currentIndex + 1 > articleCount - 1){
            var text:String = ""
            // The toast text depends on whether the request came from a swipe or a menu button,
            // and either text goes through toLocalChinese before display.
            if(from == "fromGesture"){
                text = "这是最后一篇文章，请向右短滑"
            }else{
                text = "这是最后一篇文章，请往前看"
            }
            val mToast = Toast.makeText(this, ChineseConverter.toLocalChinese(text),Toast.LENGTH_SHORT)
            mToast.show()
        }else{
            stopSpeaking()
            scrollToTop()
            // The new index is saved before loadArticle because loadArticle reads the index back
            // from this preference; saving afterwards would reload the old article.
            PreferenceDelegate(PinyinUtils.toPinyin(title).toUpperCase() +"_INDEX", 0).saveValue(currentIndex + 1)
            loadArticle()
            }
    }

    private fun previousArticle(from:String){
        // At index 0 a toast replaces navigation, so the stored index never goes negative.
        if(currentIndex - 1 < 0){
            var text:String = ""
            if(from == "fromGesture"){
                text = "这是第一篇文章，请向左短滑"
            }else{
                text = "这是第一篇文章，请往后看"
            }
            val mToast = Toast.makeText(this, ChineseConverter.toLocalChinese(text),Toast.LENGTH_SHORT)
            mToast.show()
        }else{
            stopSpeaking()
            scrollToTop()
            PreferenceDelegate(PinyinUtils.toPinyin(title).toUpperCase() +"_INDEX", 0).saveValue(currentIndex - 1)
            loadArticle()
        }
    }

    /**
     * 繁简体切换
     */
    private fun toggleTraditional() {
        // Each toggle converts from contents, not from the text on screen, so repeated toggles
        // never stack conversions.
        if(!showOriginal){
            showOriginal = true
            dispaly_local_portfolios_text_view.setText(contents)
        }else{
            showOriginal = false
            dispaly_local_portfolios_text_view.setText(ChineseConvertUtils.toTraditional(contents))
        }
    }


    /**
     * 回到顶部
     */
    private fun scrollToTop() {
        // Posting runs the scroll on the main thread after the calling handler returns, which is
        // after loadArticle has already set the new text.
        val handler = Handler()
        handler.post {
            local_portfolios_scrollView.fullScroll(ScrollView.FOCUS_UP)
        }
    }
    // 使用科大讯飞进行朗读
    private lateinit var tts: SpeechSynthesizer
    /**
     * Set when toggleReading pauses the synthesizer; the next toggle then resumes instead of
     * restarting.
     */
    private var paused = false
    private val speechListener = object : SynthesizerListener {
        override fun onBufferProgress(percent: Int, beginPos: Int, endPos: Int, info: String) {
        }

        override fun onSpeakResumed() {
        }

        override fun onSpeakProgress(percent: Int, beginPos: Int, endPos: Int) {
        }

        override fun onSpeakPaused() {
        }

        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {
        }

        // Chains the chunks: each successful completion starts the next chunk with this same
        // listener, so a single start call plays every chunk in order. With 3 chunks, the start
        // call plays chunk 0 and leaves chunkIndex at 1. The completions then play chunks 1 and 2,
        // and the third completion sees 3 == pageCount and resets chunkIndex to 0. An error ends
        // the chain and leaves chunkIndex unchanged.
        override fun onCompleted(e: SpeechError?) {
            if (e == null) {
                // 继续朗读下一段
                if (chunkIndex < pageCount)
                    tts.startSpeaking(chunks[chunkIndex++], this)
                else
                    chunkIndex = 0
            }
        }

        override fun onSpeakBegin() {
        }
    }
    /**
     * Index of the next chunk to speak, incremented as each chunk is handed to the synthesizer.
     */
    private var chunkIndex:Int = 0
    /**
     * Slices of contents of at most 2048 characters each, rebuilt whenever reading starts from the
     * beginning.
     */
    private var chunks:ArrayList<String> = arrayListOf()
    /**
     * 开始、暂停或继续朗读
     */
    private fun toggleReading() {
        // The check comes before every state change, so without a network even pausing or resuming
        // is refused.
        val isOnline =  NetworkHelper.isNetworkAvailable(this)

        if(!isOnline){
            val mToast = Toast.makeText(this, R.string.speech_failed_cloud, Toast.LENGTH_SHORT)
            mToast.show()
            return
        }
        // This toast goes only with the fresh-start branch below, the one case where neither
        // paused nor isSpeaking holds.
        if(!paused && !tts.isSpeaking){
            val mToast = Toast.makeText(this, R.string.start_reading_from_beginning, Toast.LENGTH_SHORT)
            mToast.show()
        }
        if (paused) {
            tts.resumeSpeaking()
            paused = false
        } else if (tts.isSpeaking) {
            tts.pauseSpeaking()
            paused = true
        } else {
            // Parameters are reapplied on each fresh start, so a changed engine or voice
            // preference takes effect the next time reading begins.
            configureTts()
            chunkIndex = 0
            chunks = ArrayList()
            var sequence = contents
            val totalSize = sequence.length
            chunks.clear()
            // 分段朗读，每段最多2048个字符
            if (totalSize > 2048 ) {
                // (totalSize - 1) / 2048 is the index of the last chunk. For 5000 characters,
                // count = 2, giving [0,2048), [2048,4096) and [4096,5000). For exactly 4096, count
                // = 1, so no empty third chunk is produced.
                val count = (totalSize - 1) / 2048
                for (i in 0..count) {
                    val chunk = if (i == count)
                        sequence.substring(i * 2048, totalSize)
                    else
                        sequence.substring(i * 2048, (i+1) *2048)
                    chunks.add(chunk)
                }
            } else {
                // Text of 2048 characters or fewer, including empty text, becomes a single chunk.
                chunks.add(sequence)
            }
            pageCount = chunks.size
            // Starts with chunk 0 and leaves chunkIndex at 1, where onCompleted continues.
            tts.startSpeaking(chunks[chunkIndex++], speechListener)
        }
    }

    private fun stopSpeaking() {
        // paused is cleared only when the synthesizer reports that it is speaking.
        if (tts.isSpeaking) {
            tts.stopSpeaking()
            paused = false
        }
    }

    private fun configureTts() {
        // Clearing all parameters first keeps settings from an earlier run out of this one.
        tts.setParameter(SpeechConstant.PARAMS, null)
        // Cloud mode takes its voice from preferences and fixes speed, pitch and volume at 50; any
        // other engineType selects the local engine with an empty voice name.
        if (AppPreferences.engineType == "cloud") {
            tts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD)
            tts.setParameter(SpeechConstant.VOICE_NAME, AppPreferences.readerName)
            tts.setParameter(SpeechConstant.SPEED, "50")
            tts.setParameter(SpeechConstant.PITCH, "50")
            tts.setParameter(SpeechConstant.VOLUME, "50")
        } else {
            tts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_LOCAL)
            tts.setParameter(SpeechConstant.VOICE_NAME, "")
        }
        // These two settings apply to both engines.
        tts.setParameter(SpeechConstant.STREAM_TYPE, "3")
        tts.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "true")
    }


    // 加载文件的具体实现
    private fun loadArticle(){
        // Reads the same preference key that the navigation methods write; the delegate defaults
        // to 0, so a title never opened before starts at its first article.
        val foJingIndex by PreferenceDelegate(PinyinUtils.toPinyin(title).toUpperCase() + "_INDEX", 0)
        currentIndex = foJingIndex
        // Indices 0 to 9 map to the default table; any other index yields null.
        val inputString: InputStream? = when(foJingIndex){

            0 ->resources.openRawResource(R.raw.g_01)
            1 -> resources.openRawResource(R.raw.g_03)
            2 -> resources.openRawResource(R.raw.g_04)
            3 -> resources.openRawResource(R.raw.g_05)
            4 -> resources.openRawResource(R.raw.g_06)
            5 -> resources.openRawResource(R.raw.g_07)
            6 -> resources.openRawResource(R.raw.g_08)
            7 -> resources.openRawResource(R.raw.g_09)
            8 -> resources.openRawResource(R.raw.g_10)
            9 -> resources.openRawResource(R.raw.g_02)

            else -> null
        }
        // For the one title recognised by its localised name, a second table of 71 resources
        // replaces the default stream.
        var xiaMenKTVContents : InputStream? = inputString;
        if(ChineseConverter.toLocalChinese(title) == getString(R.string.xia_men_ktv_title)){
            xiaMenKTVContents = when(foJingIndex){
                0 ->resources.openRawResource(R.raw.xm_01)
                1 -> resources.openRawResource(R.raw.xm_02)
                2 -> resources.openRawResource(R.raw.xm_03)
                3 -> resources.openRawResource(R.raw.xm_04)
                4 -> resources.openRawResource(R.raw.xm_05)
                5 -> resources.openRawResource(R.raw.xm_06)
                6 -> resources.openRawResource(R.raw.xm_07)
                7 -> resources.openRawResource(R.raw.xm_10)
                8 -> resources.openRawResource(R.raw.xm_11)
                9 -> resources.openRawResource(R.raw.xm_12)
                10 -> resources.openRawResource(R.raw.xm_13)
                11 -> resources.openRawResource(R.raw.xm_14)
                12 -> resources.openRawResource(R.raw.xm_15)
                13 -> resources.openRawResource(R.raw.xm_16)
                14 -> resources.openRawResource(R.raw.xm_17)
                15 -> resources.openRawResource(R.raw.xm_18)
                16 -> resources.openRawResource(R.raw.xm_19)
                17 -> resources.openRawResource(R.raw.xm_20)
                18 -> resources.openRawResource(R.raw.xm_21)
                19 -> resources.openRawResource(R.raw.xm_23)
                20 -> resources.openRawResource(R.raw.xm_24)
                21 -> resources.openRawResource(R.raw.xm_25)
                22 -> resources.openRawResource(R.raw.xm_26)
                23 -> resources.openRawResource(R.raw.xm_27)
                24 -> resources.openRawResource(R.raw.xm_28)
                25 -> resources.openRawResource(R.raw.xm_29)
                26 -> resources.openRawResource(R.raw.xm_30)
                27 -> resources.openRawResource(R.raw.xm_31)
                28 -> resources.openRawResource(R.raw.xm_32)
                29 -> resources.openRawResource(R.raw.xm_33)
                30 -> resources.openRawResource(R.raw.xm_78)
                31 -> resources.openRawResource(R.raw.xm_34)
                32 -> resources.openRawResource(R.raw.xm_35)
                33 -> resources.openRawResource(R.raw.xm_36)
                34 -> resources.openRawResource(R.raw.xm_37)
                35 -> resources.openRawResource(R.raw.xm_38)
                36 -> resources.openRawResource(R.raw.xm_39)
                37 -> resources.openRawResource(R.raw.xm_40)
                38 -> resources.openRawResource(R.raw.xm_41)
                39 -> resources.openRawResource(R.raw.xm_42)
                40 -> resources.openRawResource(R.raw.xm_43)
                41 -> resources.openRawResource(R.raw.xm_44)
                42 -> resources.openRawResource(R.raw.xm_45)
                43 -> resources.openRawResource(R.raw.xm_46)
                44 -> resources.openRawResource(R.raw.xm_47)
                45 -> resources.openRawResource(R.raw.xm_48)
                46 -> resources.openRawResource(R.raw.xm_49)
                47 -> resources.openRawResource(R.raw.xm_50)
                48 -> resources.openRawResource(R.raw.xm_51)
                49 -> resources.openRawResource(R.raw.xm_52)
                50 -> resources.openRawResource(R.raw.xm_53)
                51 -> resources.openRawResource(R.raw.xm_54)
                52 -> resources.openRawResource(R.raw.xm_55)
                53 -> resources.openRawResource(R.raw.xm_56)
                54 -> resources.openRawResource(R.raw.xm_57)
                55 -> resources.openRawResource(R.raw.xm_58)
                56 -> resources.openRawResource(R.raw.xm_59)
                57 -> resources.openRawResource(R.raw.xm_60)
                58 -> resources.openRawResource(R.raw.xm_61)
                59 -> resources.openRawResource(R.raw.xm_62)
                60 -> resources.openRawResource(R.raw.xm_63)
                61 -> resources.openRawResource(R.raw.xm_64)
                62 -> resources.openRawResource(R.raw.xm_66)
                63 -> resources.openRawResource(R.raw.xm_67)
                64 -> resources.openRawResource(R.raw.xm_68)
                65 -> resources.openRawResource(R.raw.xm_69)
                66 -> resources.openRawResource(R.raw.xm_70)
                67 -> resources.openRawResource(R.raw.xm_71)
                68 -> resources.openRawResource(R.raw.xm_72)
                69 -> resources.openRawResource(R.raw.xm_73)
                70 -> resources.openRawResource(R.raw.xm_74)
                else -> inputString}
            // The default stream was already opened, so it is closed whenever the title table
            // supplied a different one; comparing by identity keeps the stream that will be read
            // from being closed.
            if (xiaMenKTVContents !== inputString) inputString?.close()
        }
        val file: InputStream? = xiaMenKTVContents;
        // 逐行读取文件内容
        val buff = StringBuilder()
        // Lines are read one at a time and each is followed by "\n", so the built text ends with
        // one extra newline.
        val inputReader = InputStreamReader(file)
        val bufReader = BufferedReader(inputReader)
        var line: String? = ""
        while (true) {
            line = bufReader.readLine()
            if (line == null) break
            buff.append(line).append("\n")
        }
        bufReader.close()
        contents = buff.toString()
        // 去掉末尾的换行符
        if (buff.length > 1) {
            // Drops that extra newline: "ab\ncd" is built as "ab\ncd\n" (length 6) and cut back to
            // 5 characters. A buffer of length 1 keeps its single newline.
            contents = contents.substring(0, buff.length - 1)
        }
        // In Taiwan, Hong Kong or Macau locales the article is shown converted to traditional, and
        // showOriginal is set to false to match, so the first toggle switches back to contents.
        val showOrigin = if(ChineseConvertUtils.isTaiwanHkMacauLocale()) ChineseConvertUtils.toTraditional(contents)
        else { contents }
        dispaly_local_portfolios_text_view.setText(showOrigin)
        showOriginal = !ChineseConvertUtils.isTaiwanHkMacauLocale()
    }


    // 加载拼音注释
    private var pinyinRendered = false
    /**
     * pinyinRendered records whether the view shows annotated text; when it does, the next call
     * restores the plain contents instead of annotating again.
     */
    private fun loadPinyinAnnotations(){
        if(pinyinRendered){
            dispaly_local_portfolios_text_view.text = contents
            pinyinRendered = false
        }else{
            // Copies contents before leaving the main thread, so the background work uses the text
            // as it stood when the request was made.
            val source = contents
            doAsync{
                val buff = StringBuilder()
                for (i in 0 until source.length){
                    // Each character is looked up on its own. Characters with no pinyin are copied
                    // unchanged; any other character c with pinyin p becomes "c(p)".
                    val item = PinyinUtils.toPinyinChar(source[i])
                    if(StringUtils.isNullOrEmpty(item)){
                        buff.append(source[i])
                    }else{
                        buff.append(source[i])
                            .append("(")
                            .append(item)
                            .append(")")
                    }
                }
                // The view and the flag are changed only back on the UI thread.
                uiThread {
                    dispaly_local_portfolios_text_view.text = buff.toString()
                    pinyinRendered = true
                }
            }
            // This toast appears at once, before the annotated text is ready.
            val mToast = Toast.makeText(this, ChineseConverter.toLocalChinese("多音字的拼音可能不准确，请多包涵！"), Toast.LENGTH_SHORT)
            mToast.show()
        }
    }


    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_display_local_portfolios)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = title
        initTintManager()
        var layout = findViewById<LinearLayout>(R.id.display_local_portfolios_layout)
        changeBackgroundColor(layout)
        var textView = findViewById<TextView>(R.id.dispaly_local_portfolios_text_view)
        textView.setTextSize(AppPreferences.fontSize)
        // 点击手势监听器，左右滑动切换文字
        gestureDetector = GestureDetector(this)
        var readLocalLayout = findViewById<LinearLayout>(R.id.read_local_layout)
        readLocalLayout.setOnTouchListener(this)
        // Because onDown returns false, onTouch returns false for the down event. The
        // long-clickable layout then consumes that event in its own touch handling, which keeps
        // the later move and up events, and so the fling, coming to onTouch.
        readLocalLayout.isLongClickable = true
    }

    override fun loadData() {
        // The title selects both the preference key and, for one localised title, the larger
        // resource table.
        title = intent.getStringExtra("foJingTitle")
        if(title == null){
            val mToast = Toast.makeText(this, R.string.cannot_display_article, Toast.LENGTH_SHORT)
            mToast.show()
            this.finish()
        }
        // Uses the same title test as loadArticle, so the count matches the 71 entries of that
        // table.
        if(ChineseConverter.toLocalChinese(title) == getString(R.string.xia_men_ktv_title)){
            articleCount = 71
        }
        // tts is lateinit, and every reading method and onDestroy use it, so it has to be created
        // before any of them run.
        tts =  SpeechSynthesizer.createSynthesizer(this, initListener);
    }

    override fun afterInit() {
        loadArticle()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_local_portfolios, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            // 繁简体切换
            R.id.action_change_fullscreen -> {
                toggleTraditional()
                return true
            }
            R.id.action_load_pinyin -> {
                loadPinyinAnnotations()
                return true
            }
            R.id.action_next -> {
                nextArticle("fromButton")
                return true
            }
            R.id.action_previous -> {
                previousArticle("fromButton")
                return true
            }
            R.id.action_start_reading -> {
                toggleReading()
                return true
            }
            R.id.action_stop_reading-> {
                // Jumps to the first article by storing 0. If the reader is already there, only a
                // toast is shown, converted to traditional for Taiwan, Hong Kong or Macau locales.
                if(currentIndex == 0){
                    val   mToast   =   Toast.makeText(this, if(ChineseConvertUtils.isTaiwanHkMacauLocale()) ChineseConvertUtils.toTraditional( "已经是第一篇文章") else "已经是第一篇文章", Toast.LENGTH_SHORT);
                    mToast.show();
                }else{
                    stopSpeaking()
                    scrollToTop()
                    PreferenceDelegate(PinyinUtils.toPinyin(title).toUpperCase() +"_INDEX", 0).saveValue(0)
                    loadArticle()
                }

                return true
            }
            R.id.action_stop_reading_max -> {
                // Jumps to the last article by storing articleCount - 1, mirroring the
                // first-article case.
                if(currentIndex == articleCount - 1){
                    val   mToast   =   Toast.makeText(this, if(ChineseConvertUtils.isTaiwanHkMacauLocale()) ChineseConvertUtils.toTraditional( "已经是最后一篇文章") else "已经是最后一篇文章", Toast.LENGTH_SHORT);
                    mToast.show();
                }else{
                    stopSpeaking()
                    scrollToTop()
                    PreferenceDelegate(PinyinUtils.toPinyin(title).toUpperCase() +"_INDEX", 0).saveValue(articleCount - 1)
                    loadArticle()
                }

                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Speech is stopped and the synthesizer destroyed together with the activity, so playback
        // does not continue after the screen is gone.
        tts.stopSpeaking()
        tts.destroy()
    }

    private lateinit var gestureDetector: GestureDetector
    override fun onTouch(v: View, event: MotionEvent): Boolean {
       // Every touch on the reading layout is forwarded to the gesture detector, whose callbacks
       // are the methods below.
       return gestureDetector.onTouchEvent(event)

    }

    override fun onShowPress(e: MotionEvent) {

    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    override fun onDown(e: MotionEvent): Boolean {
        return false
    }

    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // Minimum horizontal travel in pixels. Only x positions are compared; velocity and
        // vertical movement are ignored. Swiping from x 300 to x 250 moves 50 > 20 to the left, so
        // the next article loads, and the reverse swipe loads the previous one.
        val distance = 20
        if (e1.x - e2.x > distance) {
            nextArticle("fromGesture")
        } else if (e2.x - e1.x > distance) {
            previousArticle("fromGesture")
        }
        // Returns false in every case, leaving the event unconsumed by this listener.
        return false
    }

    override fun onLongPress(e: MotionEvent) {
    }

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    companion object
}
