/*
 * Displays the confucius raw resource in a scrolling text view after passing it through
 * ChineseConverter.toLc. Its menu opens DisplayFoJingActivity with the how_to_invite_respectfully
 * title. The resource is read line by line, the lines are rejoined with "\n", and then the last
 * character is cut off.
 */
package com.allalia.amituofo.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ScrollView
import android.widget.TextView
import com.allalia.amituofo.R
import com.allalia.amituofo.util.ChineseConverter
import org.jetbrains.anko.startActivity
import java.io.BufferedReader
import java.io.InputStreamReader

class InviteRespectfullyActivity : BaseActivity() {

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_invite_respectfully)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initTintManager()

        val sv = findViewById<ScrollView>(R.id.invite_respectfully_layout)
        changeBackgroundColor(sv)
    }

    override fun loadData() {

    }

    override fun afterInit() {
        val resources = this.resources
        val inputStream = resources.openRawResource(R.raw.confucius)

        val inputStreamReader = InputStreamReader(inputStream)
        val reader = BufferedReader(inputStreamReader)

        val builder = StringBuilder()
        // use closes the reader, and through it the input stream, when the loop ends or throws.
        // Nothing is caught here, so a read error propagates out of afterInit.
        reader.use {
            while (true) {
                val line = reader.readLine()
                if (line != null) {
                    builder.append(line)
                    builder.append("\n")
                } else {
                    break
                }
            }
        }

        // The conversion is applied before trimming, and the end index comes from the builder's
        // length, not from the converted string's length.
        var content = ChineseConverter.toLc(builder.toString())
        // For the lines "a" and "b" the builder is "a\nb\n", four characters long, so content is
        // cut to end at index 3.
        if (builder.length > 1) {
            content = content.substring(0, builder.length - 1)
        }
        findViewById<TextView>(R.id.invite_respectfully_text_view).text = content
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_invite_respectfully_activity, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_open_fojing -> {
                // Opens the reader screen with the "foJingTitle" extra, the same key that
                // GuanYinLingQianActivity.openFoJing uses.
                startActivity<DisplayFoJingActivity>("foJingTitle" to getString(R.string.how_to_invite_respectfully))
                true
            }
            android.R.id.home -> {
                finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

}
