package com.allalia.amituofo.practice

import android.app.Activity
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import com.allalia.amituofo.LocalServers
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.CalendarActivity
import com.allalia.amituofo.activity.MainActivity
import com.allalia.amituofo.model.DayStatistic
import com.allalia.amituofo.model.Record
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

/** Drives the practice-tracking screens as a user does, from the main screen's tabs. */
object PracticeApp {
    private var controller: ActivityController<MainActivity>? = null

    /** MainActivity with the privacy terms accepted, showing tab [tab] (1 早晚课, 3 念经). */
    fun startMain(tab: Int): MainActivity {
        LocalServers.start()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller!!.get()
        idle()
        ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_right)?.performClick()
        idle()
        main.findViewById<ViewPager>(R.id.vp_content).currentItem = tab
        idle()
        return main
    }

    /** Chooses an item of the toolbar [toolbarId] in [activity]. */
    fun menu(activity: Activity, toolbarId: Int, itemId: Int) {
        activity.findViewById<Toolbar>(toolbarId).menu.performIdentifierAction(itemId, 0)
        idle()
    }

    /** Taps the cell of [name] in the sutra grid of tab 念经. */
    fun tap(grid: GridView, name: String) {
        grid.performItemClick(null, (0 until grid.count).first { (grid.getItemAtPosition(it) as Record).name == name }, 0)
        idle()
    }

    /** Creates (and shows) the Activity that [from] started last, which must be [cls]. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent: Intent? = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    /** Sends the main screen to the background and brings it back, as when a started screen closes. */
    fun resumeMain() {
        controller!!.pause().resume()
        idle()
    }

    /** The texts of the rows of a list view, one string per row ("name count"). */
    fun rows(list: ViewGroup): List<String> = (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" ") }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Taps [view] as a finger does (down, then up). */
    fun touch(view: View) {
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        }
        idle()
    }

    /** The month grid on page [page] (0 = January) of the calendar screen. */
    fun monthGrid(calendar: CalendarActivity, page: Int): GridView =
        calendar.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vp_calendar}:$page")!!
            .view!!.findViewById(R.id.gv_calendar)

    /** Presses a button of the dialog on top (its listener runs from the main looper). */
    fun press(which: Int) {
        when (val dialog = ShadowDialog.getLatestDialog()) {
            is android.support.v7.app.AlertDialog -> dialog.getButton(which).performClick()
            else -> (dialog as android.app.AlertDialog).getButton(which).performClick()
        }
        idle()
    }

    fun idle() {
        repeat(3) { Thread.sleep(30); ShadowLooper.idleMainLooper() }
    }

    /** Waits (a few seconds at most) for background work until [done] holds. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 6000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertTrue("condition not reached in time", done())
    }

    fun <T : RealmModel> store(vararg objects: T) = Realm.getDefaultInstance().use { realm ->
        realm.executeTransaction { objects.forEach { realm.copyToRealm(it) } }
    }

    fun record(name: String): Record? = Realm.getDefaultInstance().use {
        it.where(Record::class.java).equalTo("name", name).findFirst()
    }

    fun day(name: String, date: String = DateHelper.today()): Int? = Realm.getDefaultInstance().use {
        it.where(DayStatistic::class.java).equalTo("name", name).equalTo("statisticDate", date).findFirst()?.count
    }
}
