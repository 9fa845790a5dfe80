// Stand-in for the Kotlin Android Extensions plugin's synthetic view properties of layout activity_show_ad
// (kotlinx.android.synthetic, a compiler plugin that current Kotlin no longer has): each property
// looks its view up in the Activity by id.
package kotlinx.android.synthetic.main.activity_show_ad

import android.app.Activity
import com.allalia.amituofo.R

val Activity.show_ad_web_view: android.webkit.WebView get() = findViewById<android.webkit.WebView>(R.id.show_ad_web_view)
