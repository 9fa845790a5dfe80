package com.allalia.amituofo.counting

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.media.SoundPool
import android.os.Looper
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.allalia.amituofo.LocalServers
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.AddByHandActivity
import com.allalia.amituofo.activity.MainActivity
import com.allalia.amituofo.activity.WelcomeActivity
import com.allalia.amituofo.model.DayStatistic
import com.allalia.amituofo.model.Record
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.DateHelper
import com.allalia.amituofo.util.SoundPlayer
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSoundPool
import java.time.Duration

/** Drives the app as a user does: launcher, main screen, tab 念佛's menu, the screens it opens. */
object CountingApp {

    /**
     * From the launcher (WelcomeActivity, which also connects the OSS stand-in) into MainActivity
     * on tab 念佛, with the privacy terms accepted (which seeds the names).
     */
    fun startMain(): ActivityController<MainActivity> {
        LocalServers.start()
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        waitFor { AppConfig.bucketName.isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(welcome).nextStartedActivity).setup()
        idle()
        ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_right)?.performClick()
        idle()
        return main
    }

    /** Picks the tab-念佛 spinner entry [name], as the user does before counting. */
    fun selectName(main: Activity, name: String, spinnerId: Int = R.id.name) {
        val spinner = main.findViewById<Spinner>(spinnerId)
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == name })
        idle()
        assertEquals(name, AppConfig.appName)
    }

    /** Chooses a menu item of a tab's toolbar. */
    fun toolbarMenu(main: Activity, id: Int, toolbar: Int = R.id.nian_fo_toolbar) {
        main.findViewById<Toolbar>(toolbar).menu.performIdentifierAction(id, 0)
        idle()
    }

    /** Tab 念佛's 手动计数 item, which opens the tap counter of a name. */
    fun byHand(main: Activity): AddByHandActivity {
        toolbarMenu(main, R.id.action_manual_record)
        return next(main, AddByHandActivity::class.java)
    }

    /** Chooses an options-menu item of a screen. */
    fun menu(activity: Activity, id: Int) {
        shadowOf(activity).clickMenuItem(id)
        idle()
    }

    private val screens = ArrayList<ActivityController<*>>()

    /** Creates (and shows) the Activity that [from] started last, which must be a [cls]. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component?.className)
        val controller = Robolectric.buildActivity(cls, intent).setup()
        screens.add(controller)
        return controller.get().also { idle() }
    }

    /** Presses a button of a dialog; its handler runs on the main looper. */
    fun press(dialog: DialogInterface, which: Int) {
        when (dialog) {
            is android.app.AlertDialog -> dialog.getButton(which).performClick()
            is android.support.v7.app.AlertDialog -> dialog.getButton(which).performClick()
        }
        idle()
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /** Runs what the main looper holds; finished screens are destroyed, as the system does. */
    fun idle() {
        repeat(3) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
        screens.filter { it.get().isFinishing }.forEach { screens.remove(it); it.pause().stop().destroy() }
    }

    /**
     * Waits, a few seconds at most, for background work (and the main looper's clock, moved on
     * 100 ms a step) until [done] holds.
     */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        assertEquals("condition reached in time", true, done())
    }

    /** The app's sound pool (SoundPlayer's), as Robolectric records what it plays. */
    fun sounds(): ShadowSoundPool {
        SoundPlayer.ensureInstance()
        val pool = SoundPlayer::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(SoundPlayer)
        return shadowOf(pool as SoundPool)
    }

    fun total(name: String): Int? = Realm.getDefaultInstance().use {
        it.where(Record::class.java).equalTo("name", name).findFirst()?.count
    }

    fun day(name: String, date: String = DateHelper.today()): Int? = Realm.getDefaultInstance().use {
        it.where(DayStatistic::class.java).equalTo("name", name).equalTo("statisticDate", date).findFirst()?.count
    }
}
