/*
 * Shows one of two bundled agreement texts: the privacy tips or the user clause. loadData reads
 * the requested title from the launching intent. initViews uses that title to set the screen title
 * and the text size. afterInit then chooses a raw resource from the screen title, reads it line by
 * line and shows it, converted to traditional characters for Taiwan, Hong Kong and Macau locales.
 * The hooks pass state through foJingTitle and the activity title, so loadData has to run before
 * initViews, and initViews before afterInit.
 */
package com.allalia.amituofo.activity

import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.allalia.amituofo.R
import com.allalia.amituofo.entity.AgreementTexts
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppPreferences
import com.allalia.amituofo.util.ChineseConverter as ChineseConvertUtils
import com.allalia.amituofo.util.StringUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class DisplayPrivacyActivity : BaseActivity() {
    private lateinit var foJingTitle: String
    private lateinit var foJingContents: String

    companion object {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_display_privacy)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initTintManager()

        val foJingLayoutView = findViewById(R.id.fo_jing_layout) as LinearLayout
        changeBackgroundColor(foJingLayoutView)

        setWindowBrightness(20)
        // foJingTitle is lateinit, so reading it throws unless loadData has already assigned it; a
        // title matching neither known agreement leaves the activity title unchanged.
        if (!StringUtils.isNullOrEmpty(foJingTitle)) {
            if (foJingTitle == getString(R.string.text_privacy_agreement)) {
                title = getString(R.string.text_privacy_agreement)
            } else if (foJingTitle == AgreementTexts.instance.userAgreement) {
                title = AgreementTexts.instance.userAgreement
            }

            val foJingTextView = findViewById(R.id.dispaly_fo_jing_text_view) as TextView
            val textSize = AppPreferences.fontSize
            // The stored font size preference goes through setTextSize(float), which takes its
            // value in the TextView's default unit.
            foJingTextView.textSize = textSize.toFloat()
        } else {
            val toast = Toast.makeText(this, R.string.text_unknown_error, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun loadData() {
        // The extra key must match the one callers put; EatVegetarianDietActivity uses the same
        // "foJingTitle" key when starting its instruction screen.
        foJingTitle = intent.getStringExtra("foJingTitle")
    }

    override fun afterInit() {
        var isInputStream: InputStream? = null
        try {
            var rawId = R.raw.privacy_policy_tips
            // The file follows the title set in initViews: only an exact match with the user
            // agreement text reads user_clause; every other title, including an unmatched one,
            // falls back to the privacy tips.
            if (title == AgreementTexts.instance.userAgreement) {
                rawId = R.raw.user_clause
            }
            isInputStream = resources.openRawResource(rawId)



            val isReader = InputStreamReader(isInputStream)
            val bufReader = BufferedReader(isReader)
            val stringBuffer = StringBuilder()
            do {
                // readLine strips the line break and returns null at end of stream, which ends the
                // loop; each line is then re-appended with exactly one "\n".
                val line = bufReader.readLine() ?: break
                stringBuffer.append(line).append("\n")
            } while (true)
            foJingContents = stringBuffer.toString()
            // Drop the trailing line break
            if (stringBuffer.length > 1) {
                foJingContents = foJingContents.substring(0, stringBuffer.length - 1)
            }

            val contentsView = findViewById(R.id.dispaly_fo_jing_text_view) as TextView
            if (ChineseConvertUtils.isTaiwanHkMacauLocale()) {
                contentsView.text = ChineseConvertUtils.toTraditional(foJingContents)
            } else {
                contentsView.text = foJingContents
            }

        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                // Runs whether or not reading failed; a null stream means openRawResource itself
                // threw, so there is nothing to close.
                isInputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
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
