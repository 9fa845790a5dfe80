/*
 * Shows the web page at homeUrl in a WebView, with a loading dialog and a menu offering back
 * navigation and an instruction screen. loadData creates the dialog and may replace the default
 * address with AppConfig.shopUrl. initViews then configures the WebView and loads that address, so
 * loadData has to run first. Links stay inside the WebView, and page progress shows and hides the
 * dialog. onDestroy empties, detaches and destroys the WebView before dismissing the dialog.
 */
package com.allalia.amituofo.activity

import android.app.ProgressDialog
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.allalia.amituofo.R
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.LoadingDialogs
import org.jetbrains.anko.startActivity
import com.allalia.amituofo.util.ChineseConverter

class EatVegetarianDietActivity : BaseActivity() {
    private var pageTitle: String? = null
    private lateinit var processDialog: ProgressDialog

    /**
     * This is the default address; loadData overwrites it only with a shopUrl that contains the
     * same domain.
     */
    private var homeUrl = "https://weidian.com?userid=1234567890"

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_eat_vegetarian_diet)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initTintManager()

        val wv = findViewById(R.id.eat_vegetarian_diet_web_view) as WebView
        val webSettings = wv.settings
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true //将图片调整到适合webView的大小
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.loadWithOverviewMode = true // 缩放至屏幕的大小

        wv.loadUrl(homeUrl)

        wv.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // mixedContentMode exists only from API 21. The setting affects later loads, while
                // handler.cancel() stops the load that failed the certificate check.
                if (Build.VERSION.SDK_INT >= 21) {
                    val webView = findViewById(R.id.eat_vegetarian_diet_web_view) as WebView
                    webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW  //运行加载HTTP法语HTTPS
                }
                handler?.cancel()
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Every link is reloaded in this same WebView, and returning true tells the
                // WebView the app has handled it, so no external browser opens.
                view.loadUrl(url)
                return true
            }
        }

        wv.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // hide keeps the dialog so it can be reused for the next page. processDialog must
                // already exist from loadData when the first progress event arrives.
                if (newProgress < 100) {
                    processDialog.show()
                } else if (newProgress == 100) {
                    processDialog.hide()
                }
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                pageTitle = title
            }
        }
    }

    override fun loadData() {
        processDialog = LoadingDialogs.createLoadingDialog(this)

        // The address is replaced only if shopUrl contains the domain and differs from the current
        // address; e.g. a shopUrl on another domain keeps the default page.
        if (AppConfig.shopUrl.contains("weidian.com") && homeUrl != AppConfig.shopUrl) {
            homeUrl = AppConfig.shopUrl
        }
    }

    override fun afterInit() {

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_activity_eat_vegetarian_diet, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        val webView = findViewById(R.id.eat_vegetarian_diet_web_view) as WebView
        // Loading an empty page and clearing the history release the current page. The WebView is
        // then removed from its parent, which Android requires before destroy() is called.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        webView.clearHistory()
        (webView.parent as ViewGroup).removeView(webView)
        webView.destroy()

        // Unlike the hide used during loading, dismiss removes the dialog's window, so the dialog
        // does not outlive the activity.
        processDialog.dismiss()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }

            R.id.action_return -> {
                val wv = findViewById(R.id.eat_vegetarian_diet_web_view) as WebView
                // On the first page there is no history, so the item does nothing but is still
                // reported as handled.
                if (wv.canGoBack()) {
                    wv.goBack()
                }
                return true
            }

            R.id.action_fo_jing_instruction -> {
                // The title travels in the "foJingTitle" extra, the same key
                // DisplayPrivacyActivity reads in its loadData.
                startActivity<DisplayFoJingActivity>(
                        "foJingTitle" to ChineseConverter.toLocalChinese("吃素念佛说明"))
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
