/*
 * Displays one text article, reads it aloud, and can show it with pinyin after each character.
 * loadData picks the remote path and the cache path from the "foJingTitle" intent extra and
 * creates the iFlytek synthesizer. afterInit then loads the text, either by downloading it from
 * AppConfig.ossBaseUrl or, when offline, from the matching file under filesDir. The loaded text is
 * kept in articleText. Speech, pinyin and saving all work from articleText, and the view shows it
 * in traditional script for Taiwan, Hong Kong and Macau locales. initViews reads foJingTitle, so
 * loadData must run before it.
 */
package com.allalia.amituofo.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.DataSyncHelper
import com.allalia.amituofo.cloud.PinyinUtils
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppPreferences
import com.allalia.amituofo.entity.MyApplication
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.ChineseConverter as ChineseConvertUtils
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.NetworkHelper
import com.allalia.amituofo.util.StringUtils
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SynthesizerListener
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File
import java.net.URL
import java.text.MessageFormat

class DisplayNetArticleActivity : BaseActivity() {
    /**
     * True while the text view holds the pinyin-annotated text, so the next call to showPinyin
     * restores the plain article.
     */
    private var showingPinyin = false
    private lateinit var speechSynthesizer: SpeechSynthesizer
    /**
     * Set only when toggleSpeech pauses playback, so the next toggle resumes instead of starting
     * again.
     */
    private var paused = false
    private lateinit var foJingTitle: String
    /**
     * Index of the next page to speak, not the one playing, because every startSpeaking call
     * post-increments it.
     */
    private var pageIndex = 0
    private var pageCount = 0
    /**
     * These defaults name one article. loadData replaces all three values together for the daily
     * article, and loadArticle builds both the URL and the cache path from them.
     */
    private var articleDir = "fojing/ZhiYinShiGuo/"
    private var articleFolder = "zhiYinShiGuo"
    private var articleFile = "1.txt"
    private var articleText = ""
    /**
     * Rebuilt from articleText on each fresh start in toggleSpeech, and consumed in order by
     * speechListener.
     */
    private val pages: MutableList<String> = ArrayList()
    /**
     * The initialisation result code is ignored.
     */
    private val initListener = InitListener { code: Int -> }

    private val speechListener: SynthesizerListener = object : SynthesizerListener {
        override fun onSpeakBegin() {}
        override fun onSpeakPaused() {}
        override fun onSpeakResumed() {}
        override fun onBufferProgress(percent: Int, beginPos: Int, endPos: Int, info: String) {}
        override fun onSpeakProgress(percent: Int, beginPos: Int, endPos: Int) {}

        // Speaks the next page when the previous one finished without error
        override fun onCompleted(speechError: SpeechError?) {
            // A failed page stops the chain. pageIndex has already moved past that page, so a
            // later fresh start begins at the following page.
            if (speechError == null) {
                if (pageIndex < pageCount) {
                    // Passing this listener again makes the pages play one after another until
                    // pageIndex reaches pageCount.
                    speechSynthesizer.startSpeaking(pages[pageIndex++], this)
                } else {
                    // After the last page, the index is reset so the next fresh start begins at
                    // page 0.
                    pageIndex = 0
                }
            }
        }

        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {}
    }

    // Saves the article under its first line as title
    private val saveArticle: Unit
        get() {
            // Trailing empty lines are dropped, so articleText needs at least one character that
            // is not a newline. Otherwise the array is empty and nothing is saved.
            val str = articleText.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (str.isNotEmpty()) DataSyncHelper.saveFoJing(str[0], articleText)
        }

    /**
     * Cycles through three states: resume when paused, pause while speaking, otherwise split the
     * text and start from pageIndex. The network check applies to all three.
     */
    private fun toggleSpeech() {

        val availableNetwork = NetworkHelper.instance.isNetworkAvailable(this)
        if (!availableNetwork) {
            val networkIsNotAvailable = Toast.makeText(this, R.string.toast_network_is_not_available, Toast.LENGTH_SHORT)
            networkIsNotAvailable.show()
            return
        }

        // This toast is shown whenever the call is not a resume, including when it pauses
        // playback.
        if (!paused) {
            val readTooSlow = Toast.makeText(this, R.string.toast_read_is_slow_for_long_context, Toast.LENGTH_SHORT)
            readTooSlow.show()
        }
        if (paused) {
            speechSynthesizer.resumeSpeaking()
            paused = false
        } else if (speechSynthesizer.isSpeaking) {
            speechSynthesizer.pauseSpeaking()
            paused = true
        } else {
            configureSpeech()
            val length = articleText.length
            pages.clear()
            // Long texts are split into pages of MAX_LENGTH characters
            if (length > MAX_LENGTH) {
                // For example, with length 5000, num is 2 and the pages are 0–2048, 2048–4096 and
                // 4096–5000. With length 4096, the final page is an empty string.
                val num = length / MAX_LENGTH
                var i = 0
                while (i <= num) {
                    val startIndex: Int = i * MAX_LENGTH
                    var read = ""
                    if (i == num) {
                        read = articleText.substring(startIndex, length)
                    } else {
                        read = articleText.substring(startIndex, (i + 1) * MAX_LENGTH)
                    }
                    pages.add(read)
                    i++
                }
            } else {
                pages.add(articleText);
            }
            pageCount = pages.size
            // Guards against a stale index when the new page list is shorter than the one the
            // index came from.
            if (pageIndex >= pageCount) pageIndex = 0
            speechSynthesizer.startSpeaking(pages.get(pageIndex++), speechListener);
        }
    }

    private fun configureSpeech() {
        // Clears earlier parameters, so a switch between cloud and local engines does not keep the
        // old voice settings.
        speechSynthesizer.setParameter(SpeechConstant.PARAMS, null)
        // Any engineType value other than "cloud" selects the local engine with an empty voice
        // name.
        val isCloud = AppPreferences.engineType == "cloud"
        if (isCloud) {
            speechSynthesizer.setParameter(SpeechConstant.ENGINE_TYPE, "cloud")
            speechSynthesizer.setParameter(SpeechConstant.VOICE_NAME, AppPreferences.readerName)

            // 设置合成语速
            speechSynthesizer.setParameter(SpeechConstant.SPEED, "50")
            // 设置合成音调
            speechSynthesizer.setParameter(SpeechConstant.PITCH, "50")
            // 设置合成音量
            speechSynthesizer.setParameter(SpeechConstant.VOLUME, "50")
        } else {
            speechSynthesizer.setParameter(SpeechConstant.ENGINE_TYPE, "local")
            speechSynthesizer.setParameter(SpeechConstant.VOICE_NAME, "")
        }

        // 设置音频流类型
        speechSynthesizer.setParameter(SpeechConstant.STREAM_TYPE, "3")
        // 设置播放合成音频打断音乐播放
        speechSynthesizer.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "true")
    }

    /**
     * Does nothing to the view when offline and no cache exists; only a toast is shown. Online
     * loads replace the cache file with the downloaded text.
     */
    private fun loadArticle() {
        val isOnline = NetworkHelper.instance.isNetworkAvailable(this)
        val cache: File
        if (!isOnline) {
            val fileDir = MyApplication.appContext.filesDir
            cache = File(fileDir.toString() + "/" + articleFolder + "/" + articleFile)
            // An empty cache file is treated like a missing one.
            if (cache.exists() && cache.length() != 0L) {
                articleText = DataSyncHelper.readFileText(cache)
                val view = findViewById<TextView>(R.id.display_net_article_text_view)
                // Only the displayed copy is converted. articleText keeps the downloaded text for
                // speech, pinyin and saving.
                val text = if (ChineseConvertUtils.isTaiwanHkMacauLocale()) {
                    ChineseConvertUtils.toTraditional(articleText)
                } else {
                    articleText
                }
                view.text = text
            } else {
                val noCache = Toast.makeText(this, R.string.toast_offline_cache_no_data, Toast.LENGTH_SHORT)
                noCache.show()
            }
        } else {
            try {
                // The download and the file write run off the main thread. Only the view update is
                // posted back to the UI thread.
                doAsync {
                    val url = URL(MessageFormat.format(AppConfig.ossBaseUrl + articleDir + articleFile))
                    val content = url.readBytes()
                    articleText = String(content, Charsets.UTF_8)
                    // Writes to the same folder and file name that the offline branch reads.
                    DataSyncHelper.writeFile(articleFolder, articleFile, articleText)
                    uiThread {
                        val view = findViewById<TextView>(R.id.display_net_article_text_view)
                        val text = if (ChineseConvertUtils.isTaiwanHkMacauLocale()) {
                            ChineseConvertUtils.toTraditional(articleText)
                        } else {
                            articleText
                        }
                        view.text = text
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Alternates between pinyin and plain text. Returning to plain text is synchronous, while
     * building pinyin runs in the background.
     */
    private fun showPinyin() {
        if (showingPinyin) {
            val view = findViewById<TextView>(R.id.display_net_article_text_view)
            view.text = if (ChineseConvertUtils.isTaiwanHkMacauLocale()) {
                ChineseConvertUtils.toTraditional(articleText)
            } else {
                articleText
            }
            showingPinyin = false
            return
        }

        doAsync {
            val sb = StringBuilder()
            // A character with a pinyin value p becomes the character followed by "(p)". A
            // character with a null or empty value, such as punctuation, is copied unchanged.
            for (i in 0 until articleText.length) {
                val pinyinChar = PinyinUtils.toPinyinChar(articleText[i])
                if (StringUtils.isNullOrEmpty(pinyinChar)) {
                    sb.append(articleText[i])
                } else {
                    sb.append(articleText[i]).append("(").append(pinyinChar).append(")")
                }
            }

            // showingPinyin flips only after the conversion finishes, so a second tap before then
            // starts another conversion.
            uiThread {
                val view = findViewById<TextView>(R.id.display_net_article_text_view)
                view.text = sb.toString()
                showingPinyin = true
            }
        }

        // This toast appears immediately, before the background conversion completes.
        val readTooSlow = Toast.makeText(this, ChineseConverter.toLocalChinese("多音字的拼音可能不准确，请多包涵！"), Toast.LENGTH_SHORT)
        readTooSlow.show()
    }


    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_display_net_article)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        // foJingTitle is lateinit and must already have been set by loadData, or this access
        // throws.
        if (getString(R.string.header_menu_daily_wisdom) == foJingTitle) {
            val actionBar = supportActionBar
            actionBar?.title = ChineseConverter.toLocalChinese("每日见闻")
        }

        initTintManager()

        val screenLayout = findViewById<LinearLayout>(R.id.display_net_article_layout)
        changeBackgroundColor(screenLayout)

        val view = findViewById<TextView>(R.id.display_net_article_text_view)
        // The font size comes from the stored preference rather than the layout.
        view.textSize = AppPreferences.fontSize.toFloat()
    }

    override fun loadData() {
        val intent = intent
        // The cast throws if the extra is missing, so callers must always supply "foJingTitle".
        foJingTitle = intent.getStringExtra("foJingTitle") as String
        // Only the daily-wisdom title switches the paths. Every other title keeps the defaults.
        if (getString(R.string.header_menu_daily_wisdom) == foJingTitle) {
            articleDir = "fojing/MeiRiJianWen/"
            articleFolder = "meiRiJianWen"
            articleFile = "0.txt"
        }

        // 初始化合成对象
        speechSynthesizer = SpeechSynthesizer.createSynthesizer(this, initListener)
    }

    override fun afterInit() {
        loadArticle()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.net_article_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_show_pinyin -> {
                showPinyin()
                return true
            }
            R.id.menu_toggle_speech -> {
                toggleSpeech()
                return true
            }
            R.id.menu_adjust_brightness_by_system -> {
                // Reading this property runs its getter, which performs the save.
                saveArticle
                return true
            }
            android.R.id.home -> {
                finish()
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

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Playback is stopped before the synthesizer is destroyed, so no page is still being
        // chained through speechListener.
        speechSynthesizer.stopSpeaking()
        // 退出时释放连接
        speechSynthesizer.destroy()
    }

    companion object {
        /**
         * Maximum number of characters handed to a single startSpeaking call.
         */
        private const val MAX_LENGTH = 2048
    }
}
