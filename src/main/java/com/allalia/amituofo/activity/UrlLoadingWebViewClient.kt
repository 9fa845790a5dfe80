/*
 * Keeps navigation inside the same WebView by loading each requested URL there and reporting it
 * handled.
 */
package com.allalia.amituofo.activity

import android.webkit.WebView
import android.webkit.WebViewClient

internal class UrlLoadingWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        view.loadUrl(url)
        return true
    }
}
