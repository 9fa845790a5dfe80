// Stand-in for the Kotlin Android Extensions plugin's synthetic view properties of layout activity_add_by_hand
// (kotlinx.android.synthetic, a compiler plugin that current Kotlin no longer has): each property
// looks its view up in the Activity by id.
package kotlinx.android.synthetic.main.activity_add_by_hand

import android.app.Activity
import com.allalia.amituofo.R

val Activity.lotus_add: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.lotus_add)
val Activity.power_plus_one: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.power_plus_one)
val Activity.power_plus_ten: android.widget.CheckBox get() = findViewById<android.widget.CheckBox>(R.id.power_plus_ten)
val Activity.record_by_hand_layout: android.view.View get() = findViewById<android.view.View>(R.id.record_by_hand_layout)
