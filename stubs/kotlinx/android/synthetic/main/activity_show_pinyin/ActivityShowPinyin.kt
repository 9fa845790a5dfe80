// Stand-in for the Kotlin Android Extensions plugin's synthetic view properties of layout activity_show_pinyin
// (kotlinx.android.synthetic, a compiler plugin that current Kotlin no longer has): each property
// looks its view up in the Activity by id.
package kotlinx.android.synthetic.main.activity_show_pinyin

import android.app.Activity
import com.allalia.amituofo.R

val Activity.ptv_content: com.allalia.amituofo.view.PinyinTextView get() = findViewById<com.allalia.amituofo.view.PinyinTextView>(R.id.ptv_content)
val Activity.show_pinyin_layout: android.view.View get() = findViewById<android.view.View>(R.id.show_pinyin_layout)
