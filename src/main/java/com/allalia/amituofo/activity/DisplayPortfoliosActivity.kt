/*
 * Shows one text collection, picked by the title passed in the intent, one article at a time, with
 * paging by fling gestures or menu items. loadData maps the title to two preference keys, a remote
 * folder and a local cache folder, and restores the saved positions. afterInit then picks online
 * or offline mode from the current network state. Online pages come from the local cache or are
 * downloaded and cached, offline pages come from the sorted cached files, and page 0 in either
 * mode shows the bundled raw text. The shown text can be switched to traditional script, annotated
 * with pinyin, saved, or read aloud in pieces by the speech synthesizer.
 */
package com.allalia.amituofo.activity

import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.DataSyncHelper
import com.allalia.amituofo.cloud.ObjectLister.INSTANCE as ObjectLister
import com.allalia.amituofo.cloud.PinyinUtils
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppPreferences
import com.allalia.amituofo.entity.MyApplication
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.ChineseConverter as ChineseConvertUtils
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.NetworkHelper
import com.allalia.amituofo.util.PreferenceDelegate
import com.allalia.amituofo.util.StringUtils
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SynthesizerListener
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL
import java.text.MessageFormat

/**
 * Touches on the reading layout go to a GestureDetector. Of its callbacks only onFling acts; the
 * others return false or do nothing.
 */
class DisplayPortfoliosActivity : BaseActivity(), View.OnTouchListener, GestureDetector.OnGestureListener{

    /**
     * File of the page being read; it is reassigned on every cached read in both modes.
     */
    private lateinit var portfolio: File
    /**
     * Highest page number in the current mode: the remote object count when online, the number of
     * cached files when offline. Pages run from 1 to this value, and 0 is kept for the bundled
     * text.
     */
    private var pageCount: Int = 0
    private lateinit var mGestureDetector: GestureDetector
    private lateinit var currentPhoneDir: String
    /**
     * True while the view holds the pinyin-annotated text; showPinyin uses it to toggle back.
     */
    private var pinyinShown: Boolean = false
    /**
     * Set only by toggleSpeech when it pauses, so the next toggle resumes instead of restarting.
     * loadPage clears it when it stops speech.
     */
    private var speechPaused: Boolean = false
    /**
     * Tracks which form toggleConversion last showed; true means foJingContents as stored.
     */
    private var showingOriginal: Boolean = true
    private lateinit var mTts: SpeechSynthesizer
    private lateinit var alertDialog: AlertDialog
    /**
     * Passed to createSynthesizer; the init result code is ignored.
     */
    private val mTtsInitListener = object :InitListener{
        override fun onInit(code: Int) {
        }
    }
    private val speechListener = SpeechSynthesizerListener()
    private lateinit var foJingTitle: String
    /**
     * Plain text of the shown article as read or downloaded, before any script conversion or
     * pinyin annotation. Saving, speech, pinyin and toggling all start from this value.
     */
    private lateinit var foJingContents: String
    /**
     * Current page in online mode and in offline mode. They are kept apart and persisted under
     * indexDesc and indexOffline, so switching modes keeps both positions.
     */
    private var onlineIndex: Int = 0
    private var offlineIndex: Int = 0
    /**
     * Remote folder prefix appended to AppConfig.ossBaseUrl; loadData sets it per title.
     */
    private lateinit var articleDir: String
    /**
     * Mode chosen by afterInit. Navigation handlers compare it with the live network state and, on
     * a mismatch, switch mode instead of paging.
     */
    private var isOnline: Boolean = false
    /**
     * Preference keys for the saved online and offline positions of this collection.
     */
    private lateinit var indexDesc: String
    private lateinit var indexOffline: String


    /**
     * Pieces of the article queued for speech, with the index of the next piece and the total
     * count. toggleSpeech fills them and SpeechSynthesizerListener.onCompleted consumes them.
     */
    private val chunks = ArrayList<String>()
    private var chunkIndex = 0
    private var chunkCount = 0

    /**
     * Shows online page `page`; sourceType only picks the wording of the boundary toasts. Any
     * speech in progress is stopped first. Page 0 loads the bundled text. Pages below 0, or above
     * pageCount while the network is up, only show a toast and keep the current page. Otherwise a
     * non-empty cached file is read synchronously, and a missing one is downloaded on a background
     * thread.
     */
    private fun loadPage(page: Int, sourceType: String?) {
        try {
            if (mTts.isSpeaking) {
                mTts.stopSpeaking()
                speechPaused = false
            }
            if (page == 0) {
                onlineIndex = page
                // Position 0 is persisted, so reopening the collection starts on the bundled text.
                PreferenceDelegate(indexDesc, 0).saveValue(page)
                loadContents()
                scrollToTop()
                return
            } else if (page < 0) {
                // Gesture and button sources get different hints: the gesture hint names a swipe
                // direction, the button hint a reading direction.
                if (sourceType == "fromGesture") {
                    var toast_text = "这是第一篇文章，请向左短滑"
                    // The message is converted to traditional script for Taiwan, Hong Kong and
                    // Macau locales, as the shown article text is.
                    toast_text = if (ChineseConvertUtils.isTaiwanHkMacauLocale()) ChineseConvertUtils.toTraditional(toast_text) else toast_text
                    val toast = Toast.makeText(this, toast_text, Toast.LENGTH_SHORT)
                    toast.show()
                } else {
                    var toast_text = "这是第一篇文章，请往后看"
                    toast_text = if (ChineseConvertUtils.isTaiwanHkMacauLocale()) ChineseConvertUtils.toTraditional(toast_text) else toast_text
                    val toast = Toast.makeText(this, toast_text, Toast.LENGTH_SHORT)
                    toast.show()
                }
                return
            } else if (page > pageCount && NetworkHelper.instance.isNetworkAvailable(MyApplication.appContext)) {
                if (sourceType == "fromGesture") {
                    var toast_text = "这是最后一篇文章，请向右短滑"
                    toast_text = if (ChineseConvertUtils.isTaiwanHkMacauLocale()) ChineseConvertUtils.toTraditional(toast_text) else toast_text
                    val toast = Toast.makeText(this, toast_text, Toast.LENGTH_SHORT)
                    toast.show()
                } else {
                    var toast_text = "这是最后一篇文章，请往前看"
                    toast_text = if (ChineseConvertUtils.isTaiwanHkMacauLocale()) ChineseConvertUtils.toTraditional(toast_text) else toast_text
                    val toast = Toast.makeText(this, toast_text, Toast.LENGTH_SHORT)
                    toast.show()
                }
                return
            }
            // The position is stored once the text has been read or fetched.
            val previousIndex = onlineIndex
            // onlineIndex moves before the download starts, so the async callback can tell whether
            // its page is still the one wanted. Example: pages 3 and 4 are requested quickly; the
            // result for 3 arrives while onlineIndex is 4 and is not shown.
            onlineIndex = page

            // The cache path is filesDir/currentPhoneDir/<page>.txt, the same folder and name
            // passed to DataSyncHelper.writeFile for downloads, so a page fetched once is later
            // read from disk.
            val filePath = MyApplication.appContext.filesDir.toString() + "/" + currentPhoneDir + "/" + page + ".txt"
            portfolio = File(filePath)
            // An empty file counts as missing and is downloaded again.
            if (portfolio.exists() && portfolio.length() != 0L) {
                foJingContents = DataSyncHelper.readFileText(portfolio)
                PreferenceDelegate(indexDesc, 0).saveValue(page)
                val textView = findViewById<TextView>(R.id.dispaly_portfolios_text_view)
                textView.text = if (ChineseConvertUtils.isTaiwanHkMacauLocale()) ChineseConvertUtils.toTraditional(foJingContents) else foJingContents
                scrollToTop()
                return
            }

            // 本地没有缓存时从网络下载并保存
            doAsync {
                try {
                    // The remote name mirrors the cache name: base URL, collection folder, then
                    // the page number with .txt. For example, page 7 of the JieYin collection ends
                    // in fojing/JieYin/7.txt.
                    val url = MessageFormat.format(AppConfig.ossBaseUrl+ articleDir + page + ".txt")
                    val urlObject = URL(url)
                    // The body is decoded as UTF-8 and written to the cache before any view is
                    // touched.
                    val text = String(urlObject.readBytes(), Charsets.UTF_8)
                    DataSyncHelper.writeFile(currentPhoneDir, page.toString() + ".txt", text)
                    // Views may only be touched on the main thread, so the result is applied inside
                    // uiThread. A result for a page that is no longer current is not shown.
                    uiThread {
                        if (onlineIndex == page) {
                            foJingContents = text
                            PreferenceDelegate(indexDesc, 0).saveValue(page)
                            val textView = findViewById<TextView>(R.id.dispaly_portfolios_text_view)
                            textView.text = if (ChineseConvertUtils.isTaiwanHkMacauLocale()) ChineseConvertUtils.toTraditional(foJingContents) else foJingContents
                            scrollToTop()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    uiThread {
                        if (onlineIndex == page) {
                            // On failure the index rolls back to the page still on screen, so the
                            // next step counts from there.
                            onlineIndex = previousIndex
                            Toast.makeText(this@DisplayPortfoliosActivity, R.string.network_unavailable, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception in the synchronous part is only logged, and the page stays as it was.
            e.printStackTrace()
        }

    }

    /**
     * Names of this collection's cached files in ascending numeric order; offline page p shows
     * entry p - 1. afterInit assigns it only when the folder listing succeeds, so the first and
     * last menu items check isInitialized.
     */
    private lateinit var fileArrayOffline: Array<String>

    /**
     * Offline counterpart of loadPage. Boundaries are checked against pageCount whatever the
     * network state, with a single wording. Unlike loadPage, the index is saved before the file is
     * read, and a missing or empty file leaves the previous text in place.
     */
    private fun showOfflinePage(page: Int) {
        try {
            if (page == 0) {
                offlineIndex = page
                PreferenceDelegate(indexOffline, 0).saveValue(page)
                loadContents()
                scrollToTop()
                return
            } else if (page < 0) {
                var toast_text ="这是第一篇文章，请往后看"
                toast_text = if (ChineseConvertUtils.isTaiwanHkMacauLocale()) ChineseConvertUtils.toTraditional(toast_text) else toast_text
                val toast = Toast.makeText(this, toast_text, Toast.LENGTH_SHORT)
                toast.show()
                return
            } else if (page > pageCount) {
                var toast_text = "这是最后一篇文章，请往前看"
                toast_text = if (ChineseConvertUtils.isTaiwanHkMacauLocale()) ChineseConvertUtils.toTraditional(toast_text) else toast_text
                val toast = Toast.makeText(this, toast_text, Toast.LENGTH_SHORT)
                toast.show()
                return
            }
            scrollToTop()
            offlineIndex = page
            PreferenceDelegate(indexOffline, 0).saveValue(page)

            // Page numbers are 1-based while the array is 0-based, so page 1 reads
            // fileArrayOffline[0].
            val filePath = MyApplication.appContext.filesDir.toString() + "/" + currentPhoneDir + "/" + fileArrayOffline[page - 1]
            portfolio = File(filePath)
            if (portfolio.exists() && portfolio.length() != 0L) {
                foJingContents = DataSyncHelper.readFileText(portfolio)
                val text = if (ChineseConvertUtils.isTaiwanHkMacauLocale()) ChineseConvertUtils.toTraditional(foJingContents) else foJingContents
                val textView = findViewById<TextView>(R.id.dispaly_portfolios_text_view)
                textView.text = text
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Builds the reading screen. It reads foJingTitle, which only loadData assigns, so loadData
     * must run first. The action bar title is shortened: one title has a fixed short form, and any
     * other title longer than 4 characters keeps only its first 4.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_display_portfolios)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val actionBarTitle = when {
            foJingTitle == getString(R.string.jie_yin) -> getString(R.string.short_jie_yin)
            foJingTitle.length > 4 -> foJingTitle.substring(0, 4)
            else -> foJingTitle
        }

        supportActionBar?.title = actionBarTitle
        initTintManager()
        val rootLayout = findViewById<LinearLayout>(R.id.display_portfolios_layout)

        changeBackgroundColor(rootLayout) // 公共方法，在BaseActivity中
        val textView = findViewById<TextView>(R.id.dispaly_portfolios_text_view)
        // Font size comes from the stored app preference.
        textView.textSize = AppPreferences.fontSize.toFloat()
        mGestureDetector = GestureDetector(this)
        findViewById<LinearLayout>(R.id.read_layout).setOnTouchListener(this)
        val readLayout = findViewById<LinearLayout>(R.id.read_layout)
        // Being long-clickable, the layout consumes the down event even though onTouch returns
        // false for it. The later move and up events then still reach onTouch, so a fling can be
        // recognized.
        readLayout.isLongClickable = true
    }

    /**
     * Reads the title extra and derives every per-collection name from it: the two preference
     * keys, the remote folder and the local cache folder. A title that matches no branch leaves
     * those lateinit fields unassigned. It then restores the saved positions and creates the
     * synthesizer used for reading aloud.
     */
    override fun loadData() {
        foJingTitle = intent.getStringExtra("foJingTitle")!!
        if (foJingTitle == null) {
            Toast.makeText(this, R.string.title_error, Toast.LENGTH_SHORT).show()
            finish()
        }

        when (foJingTitle) {
            getString(R.string.yin_guang_fa_shi) -> {
                indexDesc = "YIN_GUANG_FA_SHI_INDEX"
                indexOffline = "YIN_GUANG_FA_SHI_OFFLINE"
                articleDir = "fojing/YinGuangFaShi/"
                currentPhoneDir = "yinGuangFaShi"
            }
            getString(R.string.zhi_yin_shi_guo) -> {
                indexDesc = "ZHI_YIN_SHI_GUO_INDEX"
                indexOffline = "ZHI_YIN_SHI_GUO_OFFLINE"
                articleDir = "fojing/ZhiYinShiGuo/"
                currentPhoneDir = "zhiYinShiGuo"
            }
            getString(R.string.yin_guo_gu_shi) -> {
                indexDesc = "YIN_GUO_GU_SHI_INDEX"
                indexOffline = "YIN_GUO_GU_SHI_OFFLINE"
                articleDir = "fojing/YinGuoGuShi/"
                currentPhoneDir = "yinGuoGuShi"
            }
            getString(R.string.nian_fo_gan_ying) -> {
                indexDesc = "NIAN_FO_GAN_YING_INDEX"
                indexOffline = "NIAN_FO_GAN_YING_OFFLINE"
                articleDir = "fojing/NianFoGanYing/"
                currentPhoneDir = "nianFoGanYing"
            }
            getString(R.string.jie_yin) -> {
                indexDesc = "JIE_YIN_INDEX"
                indexOffline = "JIE_YIN_OFFLINE"
                articleDir = "fojing/JieYin/"
                currentPhoneDir = "jieYin"
            }
            getString(R.string.jing_tu_sheng_xian_lu) -> {
                indexDesc = "JING_TU_SHENG_XIAN_LU_INDEX"
                indexOffline = "YJING_TU_SHENG_XIAN_LU_OFFLINE"
                articleDir = "fojing/JingTuShengXianLu/"
                currentPhoneDir = "jingTuShengXianLu"
            }
            getString(R.string.xing_fu_ren_sheng_jiang_zuo) -> {
                indexDesc = "XING_FU_INDEX"
                indexOffline = "XING_FU_OFFLINE"
                articleDir = "fojing/XingFuRenShengJiangZuo/"
                currentPhoneDir = "xingFuRenShengJiangZuo"
            }
            getString(R.string.gan_ying_pian) -> {
                indexDesc = "GAN_YING_PIAN_INDEX"
                indexOffline = "GAN_YING_PIAN_OFFLINE"
                articleDir = "fojing/TaiShangGanYingPian/"
                currentPhoneDir = "taiShangGanYingPian"
            }
        }

        // Each delegated local reads the value stored under its key; a key never saved yields the
        // default 0, so a first visit opens on the bundled text.
        val index by PreferenceDelegate(indexDesc, 0)
        onlineIndex = index
        val offlineIndex by PreferenceDelegate(indexOffline, 0)
        this.offlineIndex = offlineIndex
        mTts = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener)
    }

    /**
     * The mode is fixed by the network state at this moment. Offline mode pages through cached
     * files; online mode pages through the remote listing. switchToOffline and
     * showOnlineRequired re-run this method after flipping isOnline.
     */
    override fun afterInit() {
        try {
            if (!NetworkHelper.instance.isNetworkAvailable(this)) {
                isOnline = false
                val filePath = MyApplication.appContext.filesDir.toString() + "/" + currentPhoneDir
                val photoArticleDir = File(filePath)
                // File.list returns null when the folder does not exist, which means nothing was
                // cached for this collection. The bundled text is shown and fileArrayOffline stays
                // unassigned.
                if (photoArticleDir.list() == null) {
                    loadContents()
                    return
                }

                fileArrayOffline = photoArticleDir.list()
                // Listing order is not defined, so names are sorted numerically before pages map
                // to positions.
                sortFileNames(fileArrayOffline)

                pageCount = fileArrayOffline.size
                showOfflinePage(offlineIndex)
            } else {
                isOnline = true
                // The remote object count becomes the last page number, so pages 1 up to that
                // count can be requested.
                pageCount = ObjectLister.countObjects(articleDir)
                // The saved online position is reloaded; fromButton only affects toast wording at
                // the boundaries.
                loadPage(onlineIndex, "fromButton")
                Toast.makeText(this, R.string.network_tip, Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rewrites the array in place so names come in numeric rather than lexical order; for example,
     * [10.txt, 2.txt, 1.txt] becomes [1.txt, 2.txt, 10.txt]. Each name is expected to be digits
     * followed by an extension that starts at its first dot, and every entry is rebuilt with the
     * first entry's extension. Null arrays and arrays of fewer than two names are left as they
     * are.
     */
    private fun sortFileNames(offlineFileList: Array<String>?) {
        if (offlineFileList === null || offlineFileList.size < 2) return

        val lastIndex = offlineFileList[0].indexOf(".")
        val fileType = offlineFileList[0].substring(lastIndex, offlineFileList[0].length)
        // A name whose part before the first dot is not an integer makes toInt throw.
        val numberArray = Array(offlineFileList.size) { item -> offlineFileList[item].substring(0, offlineFileList[item].indexOf(".")).toInt() }
        numberArray.sort()

        for (i in numberArray.indices) {
            offlineFileList[i] = numberArray[i].toString() + fileType
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.display_portfolios, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The synthesizer is stopped and released when the activity is destroyed, so no speech
     * outlives the screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 取消语音正在合成的进程
        mTts.stopSpeaking()
        mTts.destroy()
    }

    override fun onDown(motionEvent: MotionEvent): Boolean {
        return false
    }

    /**
     * E1的值应该是滑动初始时，事件落在屏幕上的X,Y坐标点的坐标。E2则是滑动结束时，事件落在屏幕上的X,Y坐标点的坐标。
     * velocityX – X轴上的移动速度(像素/秒)
     * velocityY – Y轴上的移动速度(像素/秒)
     */

    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // Only horizontal movement of more than 20 pixels between the down and up points counts;
        // velocity and vertical movement are ignored. Example: down at x=300 and up at x=250 give
        // 50 > 20, a leftward swipe that loads the next page; up at x=290 gives 10 and nothing
        // happens.
        val distance = 20.0f
        when {
            e1.x - e2.x > distance -> { // 向左滑为负值，向右滑为正值, 控制滑动敏感性
                // When the live network state no longer matches the mode, the swipe only switches
                // mode and does not page.
                if (!NetworkHelper.instance.isNetworkAvailable(this)) { // 无网络时进入
                    if (isOnline) {
                        switchToOffline()
                        return false
                    }
                    showOfflinePage(offlineIndex + 1)
                } else {    // 含网络处理时进入
                    if (!isOnline) {
                        showOnlineRequired()
                        return false
                    }

                    loadPage(onlineIndex + 1, "fromGesture")
                }
            }
            e2.x - e1.x > distance -> { // 向左滑为负值，向右滑为正值, 控制滑动敏感性
                if (!NetworkHelper.instance.isNetworkAvailable(this)) { // 无网络时进入
                    if (isOnline) {
                        switchToOffline()
                        return false
                    }
                    showOfflinePage(offlineIndex - 1)
                } else {    // 含网络时进入
                    if (!isOnline) {
                        showOnlineRequired()
                        return false
                    }
                    loadPage(onlineIndex - 1, "fromGesture")
                }
            }
        }
        // Returning false leaves the event unconsumed in every case.
        return false
    }

    override fun onLongPress(motionEvent: MotionEvent) {

    }

    /**
     * Each paging item follows the same pattern as onFling: first reconcile the mode with the
     * network state, then page in the current mode.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }

            R.id.action_stripe_step_back -> {
                if (NetworkHelper.instance.isNetworkAvailable(this)) { // 含网络时进入
                    if (!isOnline) {
                        showOnlineRequired()
                        return true
                    }

                    loadPage(onlineIndex - 1, "fromButton")

                } else {    // 无网络时进入
                    if (isOnline) {
                        switchToOffline()
                        return true
                    }
                    showOfflinePage(offlineIndex - 1)
                }
                return true
            }

            R.id.action_toggle_zhongjian -> {
                toggleConversion()

                return true
            }

            R.id.action_save -> {
                saveArticle()
                return true
            }

            R.id.action_stripe_step_forward -> {
                if (NetworkHelper.instance.isNetworkAvailable(this)) { // 含网络时进入
                    if (!isOnline) {
                        showOnlineRequired()
                        return true
                    }
                    loadPage(onlineIndex + 1, "fromButton")
                } else {    // 无网络时进入
                    if (isOnline) {
                        switchToOffline()
                        return true
                    }
                    showOfflinePage(offlineIndex + 1)
                }
                return true
            }

            R.id.action_stripe_first -> {
                if (NetworkHelper.instance.isNetworkAvailable(this)) { // 含网络时进入
                    if (!isOnline) {
                        showOnlineRequired()
                        return true
                    }
                    // The online first page is 0, which loads the bundled text.
                    loadPage(0, "fromButton")
                } else {    // 无网络时进入
                    if (isOnline) {
                        switchToOffline()
                        return true
                    }
                    // Offline paging needs the cached file list, which exists only if the cache
                    // folder could be listed.
                    if (::fileArrayOffline.isInitialized) {
                        showOfflinePage(0)
                    }
                }
                return true
            }

            R.id.action_stripe_last -> {
                if (NetworkHelper.instance.isNetworkAvailable(this)) {
                    if (!isOnline) {
                        showOnlineRequired()
                        return true
                    }
                    // In online mode pageCount is the last remote page, so this jumps to the last
                    // remote article.
                    loadPage(pageCount, "fromButton")
                } else {    // 无网络时进入
                    if (isOnline) {
                        switchToOffline()
                        return true
                    }
                    if (::fileArrayOffline.isInitialized) {
                        // In offline mode the array size equals pageCount, so this shows the last
                        // cached file.
                        showOfflinePage(fileArrayOffline.size)
                    }
                }
                return true
            }

            R.id.action_search -> {
                // Search jumps to an online page number, so it needs the network.
                if (!NetworkHelper.instance.isNetworkAvailable(this)) {
                    var toast_text = "请先打开网络再搜索"
                    toast_text = ChineseConverter.toLocalChinese(toast_text)
                    val toast = Toast.makeText(this, toast_text, Toast.LENGTH_LONG)
                    toast.show()
                    return true
                }

                showSearchDialog()
                return true
            }

            R.id.action_pinyin -> {
                showPinyin()
                return true
            }

            R.id.action_spaker -> {
                toggleSpeech()

                return true
            }

        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onScroll(motionEvent: MotionEvent, motionEvent1: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onShowPress(motionEvent: MotionEvent) {
    }

    override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
        return false
    }

    /**
     * Returns whatever the detector returns; because onDown returns false, this is false on the
     * down event.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean { // 触屏监听获取的参数
        return mGestureDetector.onTouchEvent(motionEvent)
    }

    /**
     * Both mode switches set isOnline and then rerun afterInit. afterInit recomputes the mode and
     * pageCount from the network state and reloads the saved position for that mode.
     */
    private fun switchToOffline() {
        isOnline = false
        val toast = Toast.makeText(this, R.string.user_system_brightness, Toast.LENGTH_SHORT)
        toast.show()
        afterInit()
    }

    /**
     * Alternates between the stored text and its traditional-script form. The first toggle always
     * shows the traditional form, because showingOriginal starts true whatever the locale
     * conversion put on screen.
     */
    private fun toggleConversion() {
        if (!showingOriginal) {
            showingOriginal = true
            findViewById<TextView>(R.id.dispaly_portfolios_text_view).text = foJingContents
        } else {
            showingOriginal = false
            findViewById<TextView>(R.id.dispaly_portfolios_text_view).text = ChineseConvertUtils.toTraditional(foJingContents)
        }
    }

    /**
     * The first non-blank line of the text becomes the saved name. For example, "Title\nBody" is
     * saved as "Title".
     */
    private fun saveArticle() {
        val content_array: List<String> = foJingContents.split("\n")
        val index: Int = content_array.indexOfFirst { item -> item.isNotBlank() }
        // Text with no non-blank line is not saved.
        if (index < 0) return
        val fileName: String = content_array[index]
        DataSyncHelper.saveFoJing(fileName, foJingContents)
    }

    private fun scrollToTop() {
        // Posting to a Handler delays the scroll until the current message has finished, so it
        // runs after the text change has been processed.
        Handler().post { findViewById<ScrollView>(R.id.portfolios_scrollView).fullScroll(ScrollView.FOCUS_UP) }
    }

    /**
     * Mirror of switchToOffline, used when the network has come back.
     */
    private fun showOnlineRequired() {
        isOnline = true
        val toast = Toast.makeText(this, R.string.shift_to_network, Toast.LENGTH_SHORT)
        toast.show()
        afterInit()
    }

    // 切换语音朗读
    private fun toggleSpeech() {
        // Speech needs the network here even when the local engine is configured. Three states
        // follow: paused resumes, speaking pauses, and idle splits the text and starts from the
        // first piece.
        val isNetworkAvailable = NetworkHelper.instance.isNetworkAvailable(this)
        if (!isNetworkAvailable) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show()
            return
        }

        if (!speechPaused) {
            // The tip appears when starting or pausing, but not when resuming.
            Toast.makeText(this, R.string.speech_tip, Toast.LENGTH_SHORT).show()
        }

        if (speechPaused) {
            mTts.resumeSpeaking()
            speechPaused = false
        } else {
            if (mTts.isSpeaking) {
                mTts.pauseSpeaking()
                speechPaused = true
            } else {
                configureSpeech()

                chunkIndex = 0
                // The text is cut into pieces of at most 2048 characters. Example: 5000 characters
                // give count = 2, so the pieces cover 0-2048, 2048-4096 and 4096-5000, three in
                // all.
                val maxDataLength = 2048
                val totalLength = foJingContents.length
                chunks.clear()
                if (totalLength > maxDataLength) {
                    val count = totalLength / maxDataLength
                    for (i in 0..count) {
                        val content = if (i == count) foJingContents.substring(i * maxDataLength, totalLength) else foJingContents.substring(i * maxDataLength, (i + 1) * maxDataLength)
                        chunks.add(content)
                    }
                } else {
                    chunks.add(foJingContents)
                }
                chunkCount = chunks.size
                // chunkIndex moves past the piece being spoken, so after this call it is 1 and
                // onCompleted starts the piece at that index.
                mTts.startSpeaking(chunks[chunkIndex++], speechListener)
            }
        }
    }

    /**
     * Asks for a page number and loads it online. A valid entry lies in 1..pageCount, so page 0
     * cannot be reached this way. An empty or out-of-range entry shows the allowed range and opens
     * a fresh dialog for another try.
     */
    private fun showSearchDialog() {
        val viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_search, null)
        val etPageNum = viewDialog.findViewById<View>(R.id.search_text) as EditText
        etPageNum.setSelection(etPageNum.text.length)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.search)
        builder.setView(viewDialog)
        builder.setPositiveButton(R.string.search) { _, _ ->
            val pageNum = etPageNum.text.toString()
            if (!TextUtils.isEmpty(pageNum) && pageNum.toInt() >= 1 && pageNum.toInt() <= pageCount) {
                loadPage(pageNum.toInt(), "fromButton")
            } else {
                val toastText = "最小篇数为1，最大篇数为：$pageCount"
                val toast = Toast.makeText(this, ChineseConverter.toLocalChinese(toastText), Toast.LENGTH_LONG)
                toast.show()
                showSearchDialog()
            }
        }
        builder.setNegativeButton(R.string.cancel) { _, _ -> }
        alertDialog = builder.create()
        // Showing is skipped when the activity is finishing.
        if (!isFinishing) {
            alertDialog.show()
        }
        etPageNum.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // 获取焦点，调用显示软键盘的代码
                alertDialog.window?.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
        }
    }

    // 配置语音朗读的参数
    private fun configureSpeech() {
        // Every fresh start reconfigures the reused synthesizer from the current preferences, so a
        // change of engine or voice takes effect on the next reading.
        mTts.setParameter("params", null)
        // The cloud engine uses the stored voice with fixed speed, pitch and volume of 50; any
        // other engineType value falls back to the local engine.
        if (AppPreferences.engineType == "cloud") {
            mTts.setParameter("engine_type", "cloud")
            // 设置在线发音人
            mTts.setParameter("voice_name", AppPreferences.readerName)
            // 合成语速
            mTts.setParameter("speed", "50")
            // 合成音调
            mTts.setParameter("pitch", "50")
            // 合成音量
            mTts.setParameter("volume", "50")
        } else {
            mTts.setParameter("engine_type", "local")
            // 设置本地合成发音人为空
            mTts.setParameter("voice_name", "")
        }
        // 播放器音频流类型
        mTts.setParameter("stream_type", "3")
        // 播放合成音频打断音乐播放
        mTts.setParameter("request_audio_focus", "true")
    }

    // 从本地加载
    private fun loadContents() {
        // Supplies the text for page 0, and for offline mode when no cache folder exists. It reads
        // the raw resource for the title line by line, adding a newline after each line, then
        // drops the last newline. For example, lines "a" and "b" give "a\nb\n" of length 4, cut to
        // "a\nb".
        try {
            val resource = when(foJingTitle) {
                getString(R.string.yin_guang_fa_shi) -> resources.openRawResource(R.raw.yin_guan_fa_shi)
                getString(R.string.yin_guo_gu_shi) -> resources.openRawResource(R.raw.yinguo_gushi)
                getString(R.string.nian_fo_gan_ying) -> resources.openRawResource(R.raw.nian_fo_gan_ying)
                getString(R.string.jie_yin) -> resources.openRawResource(R.raw.jie_yin)
                getString(R.string.jing_tu_sheng_xian_lu) -> resources.openRawResource(R.raw.jing_tu_sheng_xian_lu)
                getString(R.string.xing_fu_ren_sheng_jiang_zuo) -> resources.openRawResource(R.raw.xing_fu_ren_sheng_jiang_zuo)
                getString(R.string.gan_ying_pian) -> resources.openRawResource(R.raw.gan_ying_pian)
                else -> null
            }

            val reader = BufferedReader(InputStreamReader(resource))

            var inputLine: String?
            val stringBuilder = StringBuilder()

            while (reader.readLine().also { inputLine = it } != null) {
                stringBuilder.append(inputLine).append("\n")
            }

            foJingContents = stringBuilder.toString()

            // Only text longer than one character is trimmed, so a resource holding a single empty
            // line stays as one newline.
            if (stringBuilder.length > 1) {
                foJingContents = foJingContents.substring(0, stringBuilder.length - 1) // 去除后面多余的换行符
            }

            val textView = findViewById<TextView>(R.id.dispaly_portfolios_text_view)
            textView.text = if (ChineseConvertUtils.isTaiwanHkMacauLocale()) ChineseConvertUtils.toTraditional(foJingContents) else foJingContents
            resource?.close()
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
    }

    /**
     * Toggles pinyin annotation. Turning it off restores the stored text without script
     * conversion. Turning it on annotates on a background thread: each character with a pinyin
     * reading is followed by that reading in parentheses, so character c with reading p becomes
     * c(p), and characters without a reading are copied unchanged.
     */
    private fun showPinyin() {
        if (pinyinShown) {
            findViewById<TextView>(R.id.dispaly_portfolios_text_view).text = foJingContents
            pinyinShown = false
            return
        }
        doAsync {
            val newText = StringBuilder()
            val length = foJingContents.length
            for (i in 0 until length) {
                val pinyin = PinyinUtils.toPinyinChar(foJingContents[i])
                if (StringUtils.isNullOrEmpty(pinyin)) {
                    newText.append(foJingContents[i])
                } else {
                    newText.append(foJingContents[i])
                    newText.append("(")
                    newText.append(pinyin)
                    newText.append(")")
                }
            }
            uiThread {
                findViewById<TextView>(R.id.dispaly_portfolios_text_view).text = newText.toString()
                pinyinShown = true
            }
        }
        // The warning shows at once, before the annotated text is ready.
        val toast = Toast.makeText(this,
                ChineseConverter.toLocalChinese("多音字的拼音可能不准确，请多包涵！"),
                Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * Chains the speech pieces one after another; only onCompleted acts, and the other callbacks
     * are empty.
     */
    private inner class SpeechSynthesizerListener : SynthesizerListener {
        override fun onSpeakBegin() {
        }

        override fun onSpeakPaused() {
        }

        override fun onSpeakResumed() {
        }

        override fun onBufferProgress(percent: Int, beginPos: Int, endPos: Int, info: String) {
        }

        override fun onSpeakProgress(percent: Int, beginPos: Int, endPos: Int) {
        }

        override fun onCompleted(error: SpeechError?) {
            // On success the next piece is spoken until chunkIndex reaches chunkCount, and then
            // the index resets to 0. An error ends the chain and leaves the index where it
            // stopped.
            if (error === null) {
                if (chunkIndex < chunkCount) {
                    mTts.startSpeaking(chunks[chunkIndex++], this)
                } else {
                    chunkIndex = 0
                }
            }
        }

        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, bundle: Bundle?) {

        }
    }
}
