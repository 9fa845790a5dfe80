package com.allalia.amituofo.reading

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.ListView
import com.allalia.amituofo.LocalServers
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.MainActivity
import com.allalia.amituofo.activity.WelcomeActivity
import com.allalia.amituofo.util.AppConfig
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Runs the app as a user would for the reading tests: launcher, tabs, list taps, menus. */
object ReadingApp {

    val app get() = RuntimeEnvironment.getApplication()

    /** Runs the launcher screen (with the local server) until it has read the app's data source. */
    fun serverReady(): WelcomeActivity {
        LocalServers.start()
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        waitFor { AppConfig.bucketName.isNotEmpty() }
        return welcome
    }

    /** Starts the app from its launcher (with the local server) and returns the main screen. */
    fun startMain(): MainActivity {
        val welcome = serverReady()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val next = shadowOf(welcome).nextStartedActivity
        main = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        idle()
        return main!!.get()
    }

    private var main: ActivityController<MainActivity>? = null

    /** The user comes back to the main screen from the screens opened over it. */
    fun backToMain() {
        main!!.pause().resume()
        idle()
    }

    /** Main screen on tab 读经 (index 2), as tapped in the bottom bar. */
    fun sutraTab(): MainActivity {
        val main = startMain()
        val bar = main.findViewById<com.chaychan.library.BottomBarLayout>(R.id.bbl)
        bar.getChildAt(2).performClick()
        idle()
        return main
    }

    /** Taps the row showing [title] in the tab's sutra list and returns the screen it opens. */
    fun openTitle(main: Activity, title: String): Activity {
        val list = main.findViewById<ListView>(R.id.fo_jing_list_view)
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == title }
        list.performItemClick(null, position, 0)
        idle()
        return follow(main)
    }

    /** Starts the Activity that [from] asked for last. */
    fun follow(from: Activity): Activity {
        val next = shadowOf(from).nextStartedActivity ?: error("nothing started from ${from.javaClass.simpleName}")
        return start(next)
    }

    fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    /** Picks a toolbar menu item of the showing tab fragment (the fragments have their own Toolbars). */
    fun toolbarMenu(main: Activity, toolbarId: Int, id: Int) {
        val toolbar = main.findViewById<android.support.v7.widget.Toolbar>(toolbarId)
        check(toolbar.menu.performIdentifierAction(id, 0)) { "toolbar item not handled" }
        idle()
    }

    fun menu(activity: Activity, id: Int) {
        check(shadowOf(activity).clickMenuItem(id)) { "menu item not handled" }
        idle()
    }

    fun offline() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
    }

    /** What the local server holds for an own sutra the app uploaded (under the user's folder, or temp/). */
    fun uploaded(name: String): String =
        java.net.URL(System.getProperty("amituofo.server") + "fojing/" + AppConfig.userId.ifEmpty { "temp" } + "/" +
            java.net.URLEncoder.encode(name, "UTF-8") + ".txt").readText()

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    fun idle() {
        repeat(3) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
    }

    /** Waits (a few seconds at most) for background work to make [condition] true. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
    }
}
