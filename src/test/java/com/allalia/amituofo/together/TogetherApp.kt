package com.allalia.amituofo.together

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allalia.amituofo.LocalServers
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.MainActivity
import com.allalia.amituofo.activity.WelcomeActivity
import com.allalia.amituofo.cloud.DataSyncHelper
import com.allalia.amituofo.cloud.FileUtils
import com.allalia.amituofo.cloud.GetObjectHelper
import com.allalia.amituofo.model.Score
import com.allalia.amituofo.util.DateHelper
import io.realm.Realm
import io.realm.RealmModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Drives the app as a user does: launcher, main screen, its menus and the screens they open. */
object TogetherApp {

    /**
     * From the launcher (WelcomeActivity, which connects the OSS stand-in) into MainActivity, with
     * the privacy terms accepted (which seeds the names); MainActivity claims a lotus on its first start.
     */
    fun startMain(): MainActivity {
        LocalServers.start()
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        settle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        controller = Robolectric.buildActivity(MainActivity::class.java, shadowOf(welcome).nextStartedActivity).setup()
        val main = controller!!.get()
        idle()
        ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_right)?.performClick()
        idle()
        return main
    }

    private var controller: ActivityController<MainActivity>? = null

    /** Sends the main screen to the background and brings it back, as when a started screen closes. */
    fun resumeMain() {
        controller!!.pause().resume()
        idle()
    }

    /** Chooses a menu item of a tab's toolbar. */
    fun toolbarMenu(main: Activity, id: Int, toolbar: Int = R.id.nian_fo_toolbar) {
        main.findViewById<Toolbar>(toolbar).menu.performIdentifierAction(id, 0)
        idle()
    }

    /** Chooses an item of an Activity's options menu. */
    fun menu(activity: Activity, id: Int) {
        assertTrue(shadowOf(activity).clickMenuItem(id))
        idle()
    }

    /** Creates (and shows) the Activity that [from] started last, which must be [cls]. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent: Intent? = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().get().also { idle() }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /** The texts of each row of a list view, joined by spaces. */
    fun rows(list: ViewGroup): List<String> = (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" ") }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Whether some toast shown in this test said [text]. */
    fun toasted(text: String) = ShadowToast.showedToast(text)

    // The server calls below need startMain first: WelcomeActivity connects the OSS client.

    /** Empties a day file on the server (an object of the OSS stand-in), as on a fresh day. */
    fun clear(vararg keys: String) = keys.forEach { FileUtils.fileStore.delete(it) }

    /** The lines of an object on the server, read by the app's own reader. */
    fun lines(key: String): List<String> = GetObjectHelper.readObjectLines(key).toList()

    /** Appends a line to an object on the server, as another user's app does. */
    fun upload(key: String, line: String) = DataSyncHelper.writeFojingFile("other_user.txt", line + "\n", key, false)

    /** The types of today's lotus scores, in order. */
    fun scoreTypes(): List<Int> = all(Score::class.java).filter { it.scoreDate == DateHelper.today() }.map { it.type }.sorted()

    fun <T : RealmModel> all(cls: Class<T>): List<T> = Realm.getDefaultInstance().use { it.where(cls).findAll().toList() }

    fun idle() {
        repeat(3) { TimeUnit.MILLISECONDS.sleep(30); ShadowLooper.idleMainLooper() }
    }

    /** Waits until no background task (Anko's doAsync pool) is running, and runs what they posted. */
    fun settle() {
        var quiet = 0
        waitFor {
            val busy = Thread.getAllStackTraces().any { (thread, stack) -> thread.name == "anko-async" && stack.none { it.methodName == "getTask" } }
            quiet = if (busy) 0 else quiet + 1
            quiet >= 3
        }
    }

    /**
     * Waits (20 s at most, for a busy machine) for background work until [done] holds. Counts its
     * turns and sleeps through TimeUnit: Robolectric's clock, which System.currentTimeMillis and
     * Thread.sleep use in the test's own code, is not real time.
     */
    fun waitFor(done: () -> Boolean) {
        var turns = 1000
        var reached = done()
        while (!reached && turns-- > 0) {
            TimeUnit.MILLISECONDS.sleep(20)
            ShadowLooper.idleMainLooper()
            reached = done()
        }
        assertTrue("condition not reached in time", reached)
    }
}
