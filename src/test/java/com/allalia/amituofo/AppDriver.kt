package com.allalia.amituofo

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.view.menu.MenuBuilder
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.allalia.amituofo.activity.MainActivity
import com.allalia.amituofo.activity.WelcomeActivity
import com.allalia.amituofo.cloud.GetObjectHelper
import com.allalia.amituofo.model.DayStatistic
import com.allalia.amituofo.model.Record
import com.allalia.amituofo.model.Score
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.DateHelper
import io.realm.Realm
import io.realm.RealmModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Drives the app as a user does, for the tests of every area: the launcher into MainActivity, its
 * tabs and toolbars, the screens they open, dialogs, waits for background work (Anko's doAsync
 * pool), and what the app stored (Realm, the local server's objects).
 */
object AppDriver {

    val app: Application get() = RuntimeEnvironment.getApplication()

    private var main: ActivityController<MainActivity>? = null

    /** The screens started through this driver, destroyed once finished, as the system does. */
    private val screens = ArrayList<ActivityController<*>>()
    private var screensOf: Application? = null

    private fun screens(): MutableList<ActivityController<*>> {
        if (screensOf !== app) {
            screens.clear()
            screensOf = app
        }
        return screens
    }

    /**
     * Runs the launcher (WelcomeActivity, with the local server) until it has connected the OSS
     * client (dataSource 1) or chosen the HTTP backend (dataSource 2), and its start-up work is done.
     */
    fun welcome(): WelcomeActivity {
        LocalServers.start()
        val before = AppConfig.ossClient
        val welcome = open(WelcomeActivity::class.java)
        waitFor("the launcher's set-up") { AppConfig.ossClient !== before || AppConfig.count == 2 }
        settle()
        return welcome
    }

    /**
     * From the launcher into MainActivity (its splash's 4 s passed), with the privacy terms accepted
     * (which seeds the names), showing tab [tab] if given (0 念佛, 1 早晚课, 2 读经, 3 念经, 4 百宝箱).
     */
    fun startMain(tab: Int? = null): MainActivity {
        val welcome = welcome()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(welcome).nextStartedActivity).setup()
        val activity = main!!.get()
        idle()
        dialog()?.findViewById<View>(R.id.btn_right)?.performClick()
        idle()
        // Drops what the start asked for (the storage permission request).
        while (shadowOf(activity).nextStartedActivity != null) continue
        tab?.let { tab(activity, it) }
        return activity
    }

    /** Shows tab [tab] of the main screen (its pager; the bottom bar's own taps are StartJobsTest's). */
    fun tab(main: Activity, tab: Int) {
        main.findViewById<ViewPager>(R.id.vp_content).currentItem = tab
        idle()
    }

    /** Sends the main screen to the background and brings it back, as when a started screen closes. */
    fun resumeMain() {
        main!!.pause().resume()
        idle()
    }

    /** Sends a screen this driver started to the background and brings it back. */
    fun pauseAndResume(activity: Activity) {
        screens().single { it.get() === activity }.pause().resume()
        idle()
    }

    /** Creates and shows the Activity [intent] names, as the system does when it is started. */
    fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(cls, intent).setup()
        screens().add(controller)
        return controller.get().also { idle() }
    }

    /** Opens [cls] directly, with the Int or String [extras] its callers pass. */
    fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, Any>): T {
        val intent = Intent(app, cls)
        for ((key, value) in extras) if (value is Int) intent.putExtra(key, value) else intent.putExtra(key, value.toString())
        return cls.cast(start(intent))
    }

    /** Creates (and shows) the Activity that [from] started last, which must be a [cls]. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent: Intent? = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return cls.cast(start(intent!!))
    }

    /** Chooses an item of a screen's options menu. */
    fun menu(activity: Activity, id: Int) {
        assertTrue("menu item not handled", shadowOf(activity).clickMenuItem(id))
        idle()
    }

    /** The options menu that a screen fills, as its action bar shows it. */
    fun optionsMenu(activity: Activity): Menu = MenuBuilder(activity).also { activity.onCreateOptionsMenu(it) }

    /** Chooses an item of the tab toolbar (each tab fragment has its own) that holds it. */
    fun toolbarMenu(main: Activity, id: Int) {
        val toolbar = toolbars(main.window.decorView).first { it.menu.findItem(id) != null }
        assertTrue("toolbar item not handled", toolbar.menu.performIdentifierAction(id, 0))
        idle()
    }

    private fun toolbars(view: View): List<Toolbar> = when (view) {
        is Toolbar -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { toolbars(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /** Picks the entry [item] of a spinner. */
    fun select(spinner: Spinner, item: String) {
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == item })
        idle()
    }

    /** The dialog shown last (null when none was). */
    fun dialog() = ShadowDialog.getLatestDialog()

    /** Presses a button of [dialog] (the one shown last unless given); its listener runs from the main looper. */
    fun press(which: Int, dialog: DialogInterface? = ShadowDialog.getLatestDialog()) {
        when (dialog) {
            is android.app.AlertDialog -> dialog.getButton(which).performClick()
            is android.support.v7.app.AlertDialog -> dialog.getButton(which).performClick()
            else -> error("no buttons on $dialog")
        }
        idle()
    }

    /** The texts of the rows of a list view, one string per row (its non-empty texts joined by spaces). */
    fun rows(list: ViewGroup): List<String> = (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" ") }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Whether some toast shown in this test said [text]. */
    fun toasted(text: String) = ShadowToast.showedToast(text)

    /** A bundled text (res/raw) as the screens show it. */
    fun raw(id: Int) = app.resources.openRawResource(id).reader().readText().trimEnd('\n')

    /** The phone loses its network. */
    fun offline() {
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
    }

    /** Runs what the main looper holds; finished screens are destroyed, as the system does. */
    fun idle() {
        repeat(3) { TimeUnit.MILLISECONDS.sleep(50); ShadowLooper.idleMainLooper() }
        screens().filter { it.get().isFinishing }.forEach { screens.remove(it); it.pause().stop().destroy() }
    }

    /**
     * Waits (20 s at the least, for a busy machine) for background work until [done] holds, running
     * what it posts to the main looper. It counts its turns rather than reading a clock, and the
     * looper's clock stands still unless [tick] moves it on each turn (for work posted with a delay).
     */
    fun waitFor(what: String = "condition", tick: Duration? = null, done: () -> Boolean) {
        var turns = 1000
        var reached = done()
        while (!reached && turns-- > 0) {
            TimeUnit.MILLISECONDS.sleep(20)
            if (tick == null) ShadowLooper.idleMainLooper() else shadowOf(Looper.getMainLooper()).idleFor(tick)
            reached = done()
        }
        assertTrue("$what not reached in time (last toast: ${toast()})", reached)
    }

    /** Waits until no background task (Anko's doAsync pool) is running, and runs what they posted. */
    fun settle() {
        var quiet = 0
        waitFor("no background task") {
            val busy = Thread.getAllStackTraces().any { (thread, stack) -> thread.name == "anko-async" && stack.none { it.methodName == "getTask" } }
            quiet = if (busy) 0 else quiet + 1
            quiet >= 3
        }
    }

    // What the app stored: Realm (the app's files dir, fresh per test) and the local server's objects.

    fun <T : RealmModel> all(cls: Class<T>): List<T> = Realm.getDefaultInstance().use { it.where(cls).findAll().toList() }

    fun <T : RealmModel> store(vararg objects: T) = Realm.getDefaultInstance().use { realm ->
        realm.executeTransaction { objects.forEach { realm.copyToRealm(it) } }
    }

    fun record(name: String): Record? = Realm.getDefaultInstance().use {
        it.where(Record::class.java).equalTo("name", name).findFirst()
    }

    /** The all-time count of [name]. */
    fun total(name: String): Int? = record(name)?.count

    /** The count of [name] on [date]. */
    fun day(name: String, date: String = DateHelper.today()): Int? = Realm.getDefaultInstance().use {
        it.where(DayStatistic::class.java).equalTo("name", name).equalTo("statisticDate", date).findFirst()?.count
    }

    /** The types of today's lotus scores, in order. */
    fun scoreTypes(): List<Int> = all(Score::class.java).filter { it.scoreDate == DateHelper.today() }.map { it.type }.sorted()

    // The server calls below need the launcher's set-up first (welcome or startMain): it connects the OSS client.

    /** The lines of an object on the server, read by the app's own reader (none when it is absent). */
    fun cloudLines(key: String): List<String> = GetObjectHelper.readObjectLines(key).toList()

    /** Stores [text] as an object on the server, as another phone or the author would. */
    fun putCloud(key: String, text: String) {
        AppConfig.ossClient.putObject(PutObjectRequest(AppConfig.bucketName, key, text.toByteArray()))
    }
}
