// Stand-in for the Kotlin Android Extensions plugin's synthetic view properties of layout activity_display_local_portfolios
// (kotlinx.android.synthetic, a compiler plugin that current Kotlin no longer has): each property
// looks its view up in the Activity by id.
package kotlinx.android.synthetic.main.activity_display_local_portfolios

import android.app.Activity
import com.allalia.amituofo.R

val Activity.dispaly_local_portfolios_text_view: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.dispaly_local_portfolios_text_view)
val Activity.local_portfolios_scrollView: android.widget.ScrollView get() = findViewById<android.widget.ScrollView>(R.id.local_portfolios_scrollView)
