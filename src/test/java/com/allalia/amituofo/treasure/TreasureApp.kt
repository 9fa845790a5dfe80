package com.allalia.amituofo.treasure

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.View
import com.allalia.amituofo.LocalServers
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.MainActivity
import com.allalia.amituofo.activity.WelcomeActivity
import com.allalia.amituofo.util.AppConfig
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/** Drives the app as a user does: launcher, main screen, tab 百宝箱 (4) and the screens it opens. */
object TreasureApp {

    /**
     * From the launcher (WelcomeActivity, which also connects the OSS stand-in) into MainActivity,
     * privacy terms accepted, showing tab [tab].
     */
    fun startMain(tab: Int = 4, accept: Boolean = true): MainActivity {
        LocalServers.start()
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        waitFor { AppConfig.bucketName.isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(welcome).nextStartedActivity).setup().get()
        idle()
        if (accept) ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_right)?.performClick()
        idle()
        // Drops what the start asked for (the storage permission request).
        while (shadowOf(main).nextStartedActivity != null) continue
        tab(main, tab)
        return main
    }

    /** Shows tab [tab] of the main screen. */
    fun tab(main: Activity, tab: Int) {
        main.findViewById<ViewPager>(R.id.vp_content).currentItem = tab
        idle()
    }

    /** Chooses an item of a tab's toolbar. */
    fun toolbarMenu(main: Activity, id: Int, toolbar: Int = R.id.settings_toolbar) {
        main.findViewById<Toolbar>(toolbar).menu.performIdentifierAction(id, 0)
        idle()
    }

    /** Chooses an options-menu item of a screen. */
    fun menu(activity: Activity, id: Int) {
        shadowOf(activity).clickMenuItem(id)
        idle()
    }

    /** Creates (and shows) the Activity that [from] started last, which must be a [cls]. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent: Intent? = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    fun idle() {
        repeat(3) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
    }

    /** Waits, a few seconds at most, for background work until [done] holds. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        assertEquals("condition reached in time", true, done())
    }
}
