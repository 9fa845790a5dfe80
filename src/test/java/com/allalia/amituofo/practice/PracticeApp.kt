package com.allalia.amituofo.practice

import android.view.MotionEvent
import android.view.View
import android.widget.GridView
import com.allalia.amituofo.AppDriver.idle
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.CalendarActivity
import com.allalia.amituofo.model.Record

/** The practice-tracking screens' own gestures: the sutra grid of tab 念经, time fields, the calendar's months. */
object PracticeApp {

    /** The position of the cell of [name] in the sutra grid of tab 念经. */
    fun position(grid: GridView, name: String) = (0 until grid.count).first { (grid.getItemAtPosition(it) as Record).name == name }

    /** Taps the cell of [name] in the sutra grid of tab 念经. */
    fun tap(grid: GridView, name: String) {
        grid.performItemClick(null, position(grid, name), 0)
        idle()
    }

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
}
