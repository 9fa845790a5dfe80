// Stand-in for the Kotlin Android Extensions plugin's synthetic view properties of layout activity_setting_continue_record
// (kotlinx.android.synthetic, a compiler plugin that current Kotlin no longer has): each property
// looks its view up in the Activity by id.
package kotlinx.android.synthetic.main.activity_setting_continue_record

import android.app.Activity
import com.allalia.amituofo.R

val Activity.chronometer: android.widget.Chronometer get() = findViewById<android.widget.Chronometer>(R.id.chronometer)
val Activity.name_continue_setting: android.widget.Spinner get() = findViewById<android.widget.Spinner>(R.id.name_continue_setting)
val Activity.qty_continue_setting: android.widget.EditText get() = findViewById<android.widget.EditText>(R.id.qty_continue_setting)
val Activity.setting_continue_record_layout: android.view.View get() = findViewById<android.view.View>(R.id.setting_continue_record_layout)
val Activity.time_start: android.view.View get() = findViewById<android.view.View>(R.id.time_start)
val Activity.time_end: android.view.View get() = findViewById<android.view.View>(R.id.time_end)
