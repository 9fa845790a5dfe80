// Stand-in for the Kotlin Android Extensions plugin's synthetic view properties of layout activity_back_to_pure_land
// (kotlinx.android.synthetic, a compiler plugin that current Kotlin no longer has): each property
// looks its view up in the Activity by id.
package kotlinx.android.synthetic.main.activity_back_to_pure_land

import android.app.Activity
import com.allalia.amituofo.R

val Activity.back_to_pure_land_button: android.view.View get() = findViewById<android.view.View>(R.id.back_to_pure_land_button)
val Activity.back_to_pure_land_content_edit_text: android.widget.EditText get() = findViewById<android.widget.EditText>(R.id.back_to_pure_land_content_edit_text)
val Activity.back_to_pure_land_layout: android.view.View get() = findViewById<android.view.View>(R.id.back_to_pure_land_layout)
