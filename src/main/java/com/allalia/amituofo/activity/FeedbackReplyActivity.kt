/*
 * Shows the feedback thread for this device. It lists cloud object keys under the device's own
 * feedback prefix and under its reply prefix, then reads each matching text object. Each message
 * is labelled as a reply or as the user's own message, and the strings are handed to a
 * FeedbackAdapter on the list view. When nothing matches, or when the device identifier equals the
 * converted fixed literal, only the no-reply tip is shown. The back key and the up button both
 * close this screen and reopen FeedbackActivity.
 */
package com.allalia.amituofo.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.widget.ScrollView
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.GetObjectHelper
import com.allalia.amituofo.cloud.ObjectLister.INSTANCE as ObjectLister
import com.allalia.amituofo.entity.FeedbackAdapter
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.util.ChineseConverter
import kotlinx.android.synthetic.main.activity_feedback_reply.*
import org.jetbrains.anko.startActivity

class FeedbackReplyActivity : BaseActivity() {

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_feedback_reply)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initTintManager()

        val sv = findViewById<ScrollView>(R.id.feedback_reply_layout)
        changeBackgroundColor(sv)
    }

    override fun loadData() {
    }

    override fun afterInit() {
        try {
            val list = ArrayList<String>()

            val deviceId = FoJingDataManager.getDeviceIdentifier().trim()
            // A device whose trimmed identifier equals this converted literal skips the lookup
            // entirely, so it always lands in the empty branch below.
            if (deviceId != ChineseConverter.toLc("妙音")) {
                // The two listings are joined with the user's own keys first and the reply keys
                // after, which sets the order the entries are shown in.
                val keyList = ObjectLister.listObjectKeys("feedback/$deviceId") + ObjectLister.listObjectKeys("feedback/reply$deviceId")
                for (key in keyList) {
                    // The name is the text between the first slash and the first dot:
                    // "feedback/replyabc.TXT" gives "replyabc", and "feedback/abc.TXT" gives
                    // "abc".
                    val startIndex = key.indexOf("/") + 1
                    val endIndex = key.indexOf(".")
                    val fileName = key.substring(startIndex, endIndex)

                    // A name that holds the identifier and starts with "reply" gets the reply
                    // label. Any other name that holds it gets the user's own label, and names
                    // without it are dropped.
                    if (fileName.contains(FoJingDataManager.getDeviceIdentifier()) && fileName.startsWith("reply")) {
                        val content = getString(R.string.label_feedback_reply) +
                                GetObjectHelper.readObjectAsText("feedback/$fileName.TXT")
                        list.add(content)
                    } else if (fileName.contains(FoJingDataManager.getDeviceIdentifier())) {
                        val content = getString(R.string.label_feedback_reply_by_myself) +
                                GetObjectHelper.readObjectAsText("feedback/$fileName.TXT")
                        list.add(content)
                    }
                }
            }
            if (list.size > 0) {
                val adapter = FeedbackAdapter(this, R.layout.feedback_item, list)
                feedback_reply_list.adapter = adapter
                feedback_reply_tips.text = getString(R.string.title_feedback_reply)
                feedback_reply_tips.textSize = 20F
            } else {
                feedback_reply_tips.setText(R.string.text_no_reply_now)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            finish()
            startActivity<FeedbackActivity>()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                startActivity<FeedbackActivity>()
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
