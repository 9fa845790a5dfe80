/*
 * Shows a bundled HTML scripture text in a WebView, choosing the asset file from the name passed
 * in the launching intent. loadData works out the asset URL and builds the loading dialog.
 * initViews then loads that URL and attaches the clients, so loadData must run first or reading
 * the lateinit fields throws. Page progress shows and hides the shared dialog, and onDestroy takes
 * the WebView apart before the activity goes away.
 */
package com.allalia.amituofo.activity

import android.app.ProgressDialog
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.allalia.amituofo.R
import com.allalia.amituofo.util.ChineseConverter as ChineseConvertUtils
import com.allalia.amituofo.util.LoadingDialogs
import com.allalia.amituofo.util.ChineseConverter as LocaleUtils

class NetPinYinActivity : BaseActivity() {
    private var pageTitle: String? = null
    private lateinit var foJingName: String
    private lateinit var foJingLibUrl: String
    private lateinit var processTipDialoag: ProgressDialog

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_pin_yin)
        val actionBar = supportActionBar
        if (actionBar != null) {
            // 显示返回图标
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        initTintManager()

        findViewById<WebView>(R.id.pin_yin_web_view).loadUrl(foJingLibUrl)
        findViewById<WebView>(R.id.pin_yin_web_view).webViewClient = UrlLoadingWebViewClient()
        findViewById<WebView>(R.id.pin_yin_web_view).webChromeClient = object : WebChromeClient() {
            // 网页加载进度
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Any progress below 100 shows the dialog again, so it reappears on each new page
                // load. hide() keeps the same dialog for reuse until onDestroy dismisses it.
                if (newProgress < 100) {
                    processTipDialoag.show()
                } else if (newProgress == 100) {
                    processTipDialoag.hide()
                }
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                pageTitle = title
            }
        }
    }

    override fun loadData() {
        foJingName = intent.getStringExtra("foJingName")

        // Names are compared with localized string resources. A name that matches none of them
        // falls back to the same yuantongzhang asset used for juziguan.
        if (foJingName == getString(R.string.juziguan)) {
            foJingLibUrl = "file:///android_asset/" + "yuantongzhang"
        } else if (foJingName == getString(R.string.amituojing)) {
            foJingLibUrl = "file:///android_asset/" + "amituojing"
        } else if (foJingName == getString(R.string.dabeizhou)) {
            foJingLibUrl = "file:///android_asset/" + "dabeizhou"
        } else if (foJingName == getString(R.string.wangshengzhou)) {
            foJingLibUrl = "file:///android_asset/" + "wangshengzhou"
        } else if (foJingName == getString(R.string.xingyuanpin)) {
            foJingLibUrl = "file:///android_asset/" + "xingyuanpin"
        } else if (foJingName == ChineseConvertUtils.toLocalChinese("楞严咒")) {
            foJingLibUrl = "file:///android_asset/" + "lengyanzhou"
        } else {
            foJingLibUrl = "file:///android_asset/" + "yuantongzhang"
        }
        // For example, amituojing becomes amituojing_simple_a.html, and in a Taiwan, Hong Kong or
        // Macau locale the replace below turns it into amituojing_traditional_a.html.
        foJingLibUrl = "$foJingLibUrl" + "_simple_a.html"

        if (LocaleUtils.isTaiwanHkMacauLocale()) {
            foJingLibUrl = foJingLibUrl.replace("simple", "traditional")
        }

        processTipDialoag = LoadingDialogs.createLoadingDialog(this)
    }

    override fun afterInit() {

    }

    override fun onDestroy() {
        // The reference is kept here because once the view is removed from its parent,
        // findViewById can no longer find it for the destroy call.
        val webView = findViewById<WebView>(R.id.pin_yin_web_view)
        // Blank content and cleared history come first, then the view is detached, because
        // WebView.destroy expects a view that is already out of the view hierarchy.
        findViewById<WebView>(R.id.pin_yin_web_view).loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        findViewById<WebView>(R.id.pin_yin_web_view).clearHistory()

        (findViewById<WebView>(R.id.pin_yin_web_view).getParent() as ViewGroup).removeView(findViewById<WebView>(R.id.pin_yin_web_view))
        webView.destroy()
        processTipDialoag.dismiss()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the action-bar back arrow is handled here, and every other item goes to the base
        // class.
        when (item.itemId) {
        // 点击返回图标事件
            android.R.id.home -> {
                this.finish()
                return true
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object
}
