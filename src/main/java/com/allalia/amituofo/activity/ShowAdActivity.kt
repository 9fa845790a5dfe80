/*
 * Shows the page at AppConfig.itemUrl in a JavaScript-enabled WebView that keeps every followed
 * link inside the same view. A loading dialog is created in loadData and shown and hidden by the
 * chrome client as progress changes. onDestroy blanks and detaches the WebView before destroying
 * it, then dismisses the dialog.
 */
package com.allalia.amituofo.activity

import android.app.ProgressDialog
import android.net.http.SslError
import android.os.Bundle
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
import kotlinx.android.synthetic.main.activity_show_ad.*

class ShowAdActivity:BaseActivity(){
    private var pageTitle: String? = null
    private lateinit var processTipDialoag: ProgressDialog

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_show_ad)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initTintManager()
        //支持js
        show_ad_web_view.settings.javaScriptEnabled = true
        // 扩大比例的缩放
        show_ad_web_view.settings.useWideViewPort = true
        // 自适应屏幕
        show_ad_web_view.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        show_ad_web_view.settings.loadWithOverviewMode = true
        show_ad_web_view.loadUrl(AppConfig.itemUrl)
        show_ad_web_view.webViewClient = object : WebViewClient() {
            // Delegating to super keeps the default WebViewClient handling, which cancels loads
            // that have certificate errors.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
            }
            // Loading the URL here and returning true keeps navigation in this WebView instead of
            // handing links to an external browser.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }
        show_ad_web_view.webChromeClient = object :WebChromeClient(){
            // This touches the lateinit dialog, so loadData must have created it before the first
            // progress event or access throws.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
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
        processTipDialoag = LoadingDialogs.createLoadingDialog(this)
    }

    override fun afterInit() {

    }

    override fun onDestroy() {
        // Loading empty content stops the current page and its scripts before the view is torn
        // down.
        show_ad_web_view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        // 清空历史记录
        show_ad_web_view.clearHistory()
        (show_ad_web_view.parent as ViewGroup).removeView(show_ad_web_view)
        show_ad_web_view.destroy()
        processTipDialoag.dismiss()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


}
