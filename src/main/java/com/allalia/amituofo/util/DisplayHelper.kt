/*
 * Hides the soft keyboard and reads display state. Orientation comes from the application-wide
 * context, while screen size uses the context passed in.
 */
package com.allalia.amituofo.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.inputmethod.InputMethodManager

import com.allalia.amituofo.entity.MyApplication

object DisplayHelper {
    @JvmField val instance = this

    fun hideKeyboard(activity: Activity) {
         // peekDecorView returns null when the window has no decor view yet; in that case nothing
         // is hidden.
         val view = activity.window.peekDecorView()
         if (view != null) {
             val inputmanger =activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
             inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0)
         }
    }

    fun isLandscape(): Boolean {
        val configuration = MyApplication.getAppContext().resources.configuration
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    fun isLargeScreen(context:Context):Boolean{
        val config = context.getResources().configuration
        val screenLayout = config.screenLayout
        // The mask keeps only the size bits; LARGE and XLARGE both compare at or above LARGE.
        val size = screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return true
        }
        return false
    }
}
