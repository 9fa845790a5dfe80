/*
 * Shows one of several online scripture libraries in a WebView and lets the user save the page
 * being read as a scripture entry. loadData maps the "foJingLibName" extra to libUrl and creates
 * the loading dialog, and initViews reads both, so loadData must run first. Each finished page is
 * fetched again on a background thread with Jsoup, turned into plain text by htmlToText and kept
 * in contents beside the page title. The refresh menu item calls re, which trims site-specific
 * boilerplate, shows title and text in an editable dialog and saves them through
 * DataSyncHelper.saveFoJing.
 */
package com.allalia.amituofo.activity

import android.app.ProgressDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.Toast
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.DataSyncHelper
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.LoadingDialogs
import com.allalia.amituofo.util.NetworkHelper
import com.allalia.amituofo.util.StringUtils
import io.realm.Realm
import org.jsoup.Jsoup
import java.util.Arrays

class NetFoJingActivity : BaseActivity() {

    /**
     * Plain text of the last finished page; re trims it in place.
     */
    private lateinit var contents: String
    private lateinit var title: String
    /**
     * URL of the last page whose loading finished, used to drop text fetched for an earlier page.
     */
    private lateinit var url: String
    private lateinit var libName: String
    private lateinit var libUrl: String
    /**
     * Shown while the page is under 100 percent loaded and hidden at 100.
     */
    private lateinit var processTipDialog: ProgressDialog
    /**
     * Opened in loadData and closed in onDestroy.
     */
    private lateinit var realm: Realm

    /**
     * Without a network connection it only shows a toast. Otherwise it cleans contents and title
     * for the two sites matched by substrings of libName and opens an editable dialog whose
     * confirm button saves the result.
     */
    private fun re() {
        if (!NetworkHelper.isNetworkAvailable(this)) {
            val toast = Toast.makeText(
                this, R.string
                    .no_internet_please_check, Toast.LENGTH_SHORT
            )
            toast.show()
            return
        }
        try {
            // Blocks the calling thread, the UI thread when reached from the menu, for 700 ms
            // before the dialog is built.
            Thread.sleep(700)
            val view = LayoutInflater.from(this).inflate(R.layout.activity_net_write, null)
            val name_et = view.findViewById(R.id.casbus_et_name) as EditText
            val remark_et = view.findViewById(R.id.casbus_et_remark) as EditText
            if (libName.contains("佛弟子文库")) {
                // indexOf must be above 0, so the suffix is cut only when some title text comes
                // before it.
                if (title.indexOf(" - 佛经经文") > 0) {
                    title = title.substring(0, title.indexOf(" - 佛经经文"))
                }
                // The body marker is 15 characters long, so adding 15 starts the cut just after
                // it; the text up to "上篇：" is kept only when that marker comes later.
                if (contents.indexOf("上篇：") > contents.indexOf("    正文         ") + 15) {
                    contents = contents.substring(contents.indexOf("    正文         ") + 15, contents.indexOf("上篇："))
                }
                if (contents.contains("【        繁体字】")) {
                    contents = contents.replace("【        繁体字】", "")
                }
                //去除连续大量空格
                contents = """[\s ]{40,100}(\n)*""".toRegex().replace(contents, "")
                if (contents.contains("译")) {
                    // Only the first occurrence gets a newline and indent after it.
                    contents = contents.replaceFirst("译", "译\n        ")
                }
                if (contents.contains("                ")) {
                    // Turns only the first run of 16 spaces into a line break.
                    contents = contents.replaceFirst("                ", "\n")
                }
                // Doubles each line break so paragraphs are separated by a blank line.
                contents = contents.replace("\n", "\n\n")
            }
            if (libName.contains("地藏孝亲网")) {
                // "│ 文章推荐" is 6 characters, so the slice starts right after it and ends before
                // "有关其他文章", when that text comes later.
                if (contents.indexOf("有关其他文章") > contents.indexOf("│ 文章推荐") + 6) {
                    contents = contents.substring(
                        contents.indexOf("│ 文章推荐") + 6
                        , contents.indexOf("有关其他文章")
                    )
                }
                // A further "文章推荐" after the start, 4 characters long, drops everything up to and
                // including it.
                if (contents.indexOf("文章推荐") > 0) {
                    contents = contents.substring(contents.indexOf("文章推荐") + 4, contents.length)
                }
                //去除连续大量空格
                contents = """[\s ]{20,100}(\n)*""".toRegex().replace(contents, "")
            }

            Log.d("NetFoJingActivity", contents)
            // 设置控件的默认值
            name_et.setText(title)
            remark_et.setText(contents)

            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.write_fo_jin)
            builder.setView(view)
            // On an empty title or body it shows a toast and calls re again, which builds a fresh
            // dialog from the stored contents, so text typed here is not carried over.
            builder.setPositiveButton(R.string.input_complete, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // Shadows the title field, which keeps the page title.
                    val title = name_et.text.toString()
                    if (TextUtils.isEmpty(title)) {
                        //佛经标题不为空
                        Toast.makeText(this@NetFoJingActivity, R.string.lose_fo_jing_title, Toast.LENGTH_SHORT).show()
                        re()
                        return
                    }
                    if (TextUtils.isEmpty(remark_et.text.toString())) {
                        Toast.makeText(this@NetFoJingActivity, R.string.lose_content, Toast.LENGTH_SHORT).show()
                        re()
                        return
                    }
                    // Stored before saving so the next re starts from the edited text.
                    contents = remark_et.text.toString()
                    DataSyncHelper.saveFoJing(title, contents)
                }
            })
            builder.setNegativeButton(R.string.cancel) { _, _ -> }
            val alertDialog = builder.create()
            // Skips showing when the activity is already finishing, since the dialog would have no
            // live window to attach to.
            if (!isFinishing) {
                alertDialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun goBack() {
        // Does nothing when the WebView has no earlier page; goForward works the same way.
        if ((findViewById(R.id.fo_jing_web_view) as WebView).canGoBack()) {
            (findViewById(R.id.fo_jing_web_view) as WebView).goBack()
        }
    }

    private fun goForward() {
        if ((findViewById(R.id.fo_jing_web_view) as WebView).canGoForward()) {
            (findViewById(R.id.fo_jing_web_view) as WebView).goForward()
        }
    }

    /**
     * @Title: htmlToText
     * @Description: 将HTML文本转化为纯文本
     * @param ss
     * 要保留的标签(注意：tr需要在table和td之后，a和h1等需要在img之前，不然正则表达时只会保留该符号之前的换行)
     */
    fun htmlToText(html: String, ss: Array<String>?): String {
        // Block regions are deleted first, then source line breaks become spaces so that only br
        // and closing p tags produce new lines. Tags named in ss are swapped for placeholder
        // tokens, all remaining tags are stripped and the placeholders are turned back; with ss
        // null or empty every tag is stripped.
        var html = html
        val regEx_head = """\<head>[\s\S]*?</head>(?i)"""// 定义head标记
        val regEx_remark = """\<!--[\s\S]*?-->"""// 定义注释的正则表达式
        val regEx_unuse = """\<![\s\S]*?>"""
        val regEx_style = """\<style[^>]*>[\s\S]*?</style>(?i)"""// 定义STYLE的正则表达式
        val regEx_script = """\<script[^>]*>[\s\S]*?</script>(?i)"""// 定义SCRIPT的正则表达式
        val regEx_word = """\<w:[^>]+>[\s\S]*?</w:[^>]+>(?i)"""
        val regEx_xml = """\<xml>[\s\S]*?</xml>(?i)"""
        val regEx_html = """\<html[^>]*>|<body[^>]*>|</html>|</body>(?i)"""// 定义HTML标签的正则表达式
        html = html.replace(regEx_head.toRegex(), "")// 过滤head标记
        html = html.replace(regEx_remark.toRegex(), "")// 过滤注释标签
        html = html.replace(regEx_unuse.toRegex(), "")
        html = html.replace(regEx_style.toRegex(), "")// 过滤style标记
        html = html.replace(regEx_script.toRegex(), "")// 过滤script标记
        html = html.replace(regEx_word.toRegex(), "")
        html = html.replace(regEx_xml.toRegex(), "")
        html = html.replace(regEx_html.toRegex(), "")// 过滤html和body标记
        // The pattern matches CRLF, a lone LF or a lone CR, each turned into one space.
        html = html.replace("\\\r\n|\n|\r".toRegex(), " ")// 过滤换行
        html = html.replace("""\<br[^>]*>(?i)""".toRegex(), "\n")// 将br转换为换行
        val nextens = ArrayList<String>()// 用于后面的反操作
        val nextStrs = ArrayList<String>()
        val temps = Arrays.asList("img", "table", "thead", "th", "tr", "td")// 不包含>
        if (ss != null && ss.size > 0) {
            for (i in ss.indices) {
                // For table tags and img the opening text omits ">", so attributes survive: with
                // ss = ["td"], "<td class=x>" becomes "#REPLACETAGtd class=x>", no longer starts
                // with "<", escapes the tag strip, and the later replaceEach call with the lists
                // reversed maps the token back.
                nextens.add("<" + ss[i] + if (temps.contains(ss[i])) "" else ">")
                if ("img" != ss[i]) {
                    // img has no closing tag, so only its opening form is added.
                    nextens.add("</" + ss[i] + ">")
                }
                nextStrs.add("#REPLACETAG" + ss[i] + if (temps.contains(ss[i])) "" else "REPLACETAG#")
                if ("img" != ss[i]) {
                    nextStrs.add("#REPLACETAG/" + ss[i] + "REPLACETAG#")
                }
            }
        }
        html = StringUtils.replaceEach(html, nextens.toTypedArray(), nextStrs.toTypedArray())
        // If p is among the kept tags, its closing tag is already a placeholder here, so it gets
        // no line break.
        html = html.replace("</p>(?i)".toRegex(), "\n")
        html = html.replace("""\<[^>]+>""".toRegex(), "")// 过滤所有标签
        html = StringUtils.replaceEach(html, nextStrs.toTypedArray(), nextens.toTypedArray())
        html = html.replace("\\ ".toRegex(), " ")
        // Only &nbsp; is decoded; other entities stay as written.
        html = html.replace("&nbsp;".toRegex(), " ")

        html = html.trim()
        return html
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_net_fo_jing)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        initTintManager()

        (findViewById(R.id.fo_jing_web_view) as WebView).loadUrl(libUrl)
        (findViewById(R.id.fo_jing_web_view) as WebView).webViewClient = LocalWebViewClient()

        (findViewById(R.id.fo_jing_web_view) as WebView).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (newProgress < 100) {
                    processTipDialog.show()
                } else if (newProgress === 100) {
                    processTipDialog.hide()
                }
            }

            override fun onReceivedTitle(view: WebView, titleStr: String) {
                // The latest title reported by the page becomes the default name in re's dialog.
                title = titleStr
            }
        }

        (findViewById(R.id.fo_jing_web_view) as WebView).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Recorded on the UI thread before the fetch starts, so the checks below compare
                // against the newest finished page.
                this@NetFoJingActivity.url = url
                object : Thread() {
                    override fun run() {
                        try {
                            // Runs off the UI thread because Android forbids network I/O on the
                            // main thread; it is a separate request from the WebView's own load.
                            val doc = Jsoup.connect(url).get()
                            val str = doc.toString()
                            val text = htmlToText(str, null)
                            // If page A's fetch returns after page B has finished, url is B and
                            // A's text is discarded.
                            runOnUiThread { if (this@NetFoJingActivity.url == url) contents = text }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // A failed fetch leaves contents empty for that page.
                            runOnUiThread { if (this@NetFoJingActivity.url == url) contents = "" }
                        }

                    }
                }.start()
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {

            }
        }
        val toast = Toast.makeText(
            this@NetFoJingActivity, ChineseConverter.toLocalChinese(
                "请进入经文，然后下载"
            ), Toast.LENGTH_LONG
        )
        toast.show()
    }

    override fun loadData() {
        this.realm = Realm.getDefaultInstance()
        val intent = intent
        // Each known library name, compared with string resources, selects its start address.
        libName = intent.getStringExtra("foJingLibName")
        if (libName == getString(R.string.jie_yi)) {
            libUrl = AppConfig.serverUrl("http://www.dizang.org/tj/sy/")
        } else if (libName == getString(R.string.discription)) {
            libUrl = AppConfig.serverUrl("http://www.dizang.org/bk/jt/")
        } else if (libName == getString(R.string.xiao_jing)) {
            libUrl = AppConfig.serverUrl("http://www.dizang.org/bk/yg/")
        } else if (libName == getString(R.string.da_jing)) {
            libUrl = AppConfig.serverUrl("http://www.dizang.org/wj/yg/")
        } else if (libName == getString(R.string.celebration_skill)) {
            libUrl = AppConfig.serverUrl("http://www.dizang.org/fjtj/")
        } else if (libName == getString(R.string.han_only)) {
            libUrl = AppConfig.serverUrl("http://www.dizang.org/wj/hnz/")
        } else if (libName == getString(R.string.fo_dizi_wenku)) {
            libUrl = AppConfig.serverUrl("http://www.fodizi.net/fojing/")
        } else {
            // For an unknown name only the dialog is created and libUrl stays unassigned.
            processTipDialog = LoadingDialogs.createLoadingDialog(this)
            return
        }
        processTipDialog = LoadingDialogs.createLoadingDialog(this)
    }

    override fun afterInit() {

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.net_fo_jing, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        val webView = findViewById(R.id.fo_jing_web_view) as WebView
        // Loads an empty page and clears history before the view is torn down.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        webView.clearHistory()

        (webView.parent as ViewGroup).removeView(webView)
        webView.destroy()
        // Releases the Realm opened in loadData; the loading dialog is dismissed last.
        realm.close()
        processTipDialog.dismiss()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home closes the screen, the other three items run re, goBack or goForward, and unknown
        // items fall through to the superclass.
        when (item.itemId) {
            android.R.id.home -> {
                this@NetFoJingActivity.finish()
                return true
            }
            R.id.action_re -> {
                re()
                return true
            }
            R.id.action_go_back -> {
                goBack()
                return true
            }
            R.id.action_go_forward -> {
                goForward()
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

    companion object

}
