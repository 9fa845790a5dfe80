package com.allalia.amituofo.practice

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.GridView
import com.allalia.amituofo.AppDriver.idle
import com.allalia.amituofo.AppDriver.menu
import com.allalia.amituofo.AppDriver.next
import com.allalia.amituofo.AppDriver.select
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.AddLessonActivity
import com.allalia.amituofo.activity.CalendarActivity
import com.allalia.amituofo.activity.DisplayMyLessonActivity
import com.allalia.amituofo.model.Record

/** The practice-tracking screens' own gestures: the sutra grid of tab 念经, adding a lesson, time fields, the calendar's months. */
object PracticeApp {

    /** The position of the cell of [name] in the sutra grid of tab 念经. */
    fun position(grid: GridView, name: String) = (0 until grid.count).first { (grid.getItemAtPosition(it) as Record).name == name }

    /** Taps the cell of [name] in the sutra grid of tab 念经. */
    fun tap(grid: GridView, name: String) {
        grid.performItemClick(null, position(grid, name), 0)
        idle()
    }

    /** Adds a lesson of [name], [goal] times a day, from the lesson list's 添加 item; returns the add screen. */
    fun addLesson(display: DisplayMyLessonActivity, name: String, goal: String): AddLessonActivity {
        menu(display, R.id.action_add_lesson)
        val add = next(display, AddLessonActivity::class.java)
        select(add.findViewById(R.id.add_lesson_spinner), name)
        add.findViewById<EditText>(R.id.add_lesson_num_edit_text).setText(goal)
        add.findViewById<View>(R.id.add_lesson_back_button).performClick()
        return add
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
