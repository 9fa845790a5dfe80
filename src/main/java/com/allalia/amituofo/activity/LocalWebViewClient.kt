/*
 * Loads every followed link in the same WebView, returning true so nothing else handles it.
 */
package com.allalia.amituofo.activity

import android.webkit.WebView
import android.webkit.WebViewClient

internal class LocalWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        view.loadUrl(url)
        return true
    }
}
