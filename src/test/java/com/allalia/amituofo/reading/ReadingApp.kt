package com.allalia.amituofo.reading

import android.app.Activity
import android.widget.ListView
import com.allalia.amituofo.AppDriver.idle
import com.allalia.amituofo.AppDriver.start
import com.allalia.amituofo.R
import com.allalia.amituofo.util.AppConfig
import org.robolectric.Shadows.shadowOf

/** The reading tab's own steps: its sutra list, and what the app uploads of the user's own sutras. */
object ReadingApp {

    /** Taps the row showing [title] in tab 读经's sutra list and returns the screen it opens. */
    fun openTitle(main: Activity, title: String): Activity {
        val list = main.findViewById<ListView>(R.id.fo_jing_list_view)
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == title }
        list.performItemClick(null, position, 0)
        idle()
        return start(shadowOf(main).nextStartedActivity ?: error("nothing started from the list"))
    }

    /** What the local server holds for an own sutra the app uploaded (under the user's folder, or temp/). */
    fun uploaded(name: String): String =
        java.net.URL(System.getProperty("amituofo.server") + "fojing/" + AppConfig.userId.ifEmpty { "temp" } + "/" +
            java.net.URLEncoder.encode(name, "UTF-8") + ".txt").readText()
}
