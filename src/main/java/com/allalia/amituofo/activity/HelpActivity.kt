/*
 * Shows the bundled help text from a raw resource in a scrolling view, at the font size stored in
 * AppPreferences. afterInit reads the resource line by line, rejoins the lines with "\n" and
 * removes the final break. When the locale check reports a Taiwan, Hong Kong or Macau locale, the
 * text is converted with toTraditional.
 */
package com.allalia.amituofo.activity

import android.os.Bundle
import android.view.MenuItem
import android.widget.ScrollView
import android.widget.TextView
import com.allalia.amituofo.R
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppPreferences
import com.allalia.amituofo.util.ChineseConverter as ChineseConvertUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class HelpActivity : BaseActivity() {

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_help)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initTintManager()

        val sv = findViewById<ScrollView>(R.id.help_layout)
        changeBackgroundColor(sv)

        val textView = findViewById<TextView>(R.id.help_text_view)
        // The stored size is applied in sp, the unit that setTextSize(float) uses.
        textView.textSize = AppPreferences.getFontSize()
    }

    override fun loadData() {
    }

    override fun afterInit() {
        try {
            val resources = this.resources
            val inputStream = resources.openRawResource(R.raw.help)

            val inputStreamReader = InputStreamReader(inputStream)
            val reader = BufferedReader(inputStreamReader)

            val builder = StringBuilder()
            // readLine strips each line's terminator, so one "\n" is appended per line. A file
            // that ends in a line break therefore gains no extra blank line.
            while (true) {
                val line = reader.readLine()
                if (line != null) {
                    builder.append(line)
                    builder.append("\n")
                } else {
                    break
                }
            }

            // Drop the trailing line break
            var content = builder.toString()
            // For the lines "a" and "b" the builder holds "a\nb\n" (length 4), and content becomes
            // "a\nb". A builder of length 1, holding only "\n", is left as it is.
            if (builder.length > 1) {
                content = content.substring(0, builder.length - 1)
            }

            if (ChineseConvertUtils.isTaiwanHkMacauLocale()) {
                findViewById<TextView>(R.id.help_text_view).text = ChineseConvertUtils.toTraditional(content)
            } else {
                findViewById<TextView>(R.id.help_text_view).text = content
            }

            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    companion object
}
