// Stand-in for the Kotlin Android Extensions plugin's synthetic view properties of layout activity_guan_yin_ling_qian
// (kotlinx.android.synthetic, a compiler plugin that current Kotlin no longer has): each property
// looks its view up in the Activity by id.
package kotlinx.android.synthetic.main.activity_guan_yin_ling_qian

import android.app.Activity
import com.allalia.amituofo.R

val Activity.guan_shi_yin_pu_sa: android.view.View get() = findViewById<android.view.View>(R.id.guan_shi_yin_pu_sa)
val Activity.wu_xiang_textView: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.wu_xiang_textView)
val Activity.wu_xiang_tips_textView: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.wu_xiang_tips_textView)
