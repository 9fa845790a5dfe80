// Stand-in for the Kotlin Android Extensions plugin's synthetic view properties of layout activity_feedback_reply
// (kotlinx.android.synthetic, a compiler plugin that current Kotlin no longer has): each property
// looks its view up in the Activity by id.
package kotlinx.android.synthetic.main.activity_feedback_reply

import android.app.Activity
import com.allalia.amituofo.R

val Activity.feedback_reply_list: android.widget.ListView get() = findViewById<android.widget.ListView>(R.id.feedback_reply_list)
val Activity.feedback_reply_tips: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.feedback_reply_tips)
