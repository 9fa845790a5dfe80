package com.allalia.amituofo.counting

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.widget.CheckBox
import android.widget.EditText
import com.allalia.amituofo.AppDriver.dialog
import com.allalia.amituofo.AppDriver.menu
import com.allalia.amituofo.AppDriver.next
import com.allalia.amituofo.AppDriver.press
import com.allalia.amituofo.AppDriver.select
import com.allalia.amituofo.AppDriver.toolbarMenu
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.AddByHandActivity
import com.allalia.amituofo.activity.ListenRecordActivity
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.SoundPlayer
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSoundPool

/** The counting screens' own steps: the name a user counts, the tap counter, the sounds played. */
object CountingApp {

    /** Picks the spinner entry [name] (tab 念佛's, or [spinnerId] of a counting screen), as the user does before counting. */
    fun selectName(screen: Activity, name: String, spinnerId: Int = R.id.name) {
        select(screen.findViewById(spinnerId), name)
        assertEquals(name, AppConfig.appName)
    }

    /** Tab 念佛's 手动计数 item, which opens the tap counter of a name. */
    fun byHand(main: Activity): AddByHandActivity {
        toolbarMenu(main, R.id.action_manual_record)
        return next(main, AddByHandActivity::class.java)
    }

    /**
     * 手动计数's 定时念佛 screen, its settings set to a beat of [beat] seconds and a stop after
     * [target] counts; [more] sets the dialog's other fields before it closes.
     */
    fun metronome(main: Activity, beat: String, target: String, more: AlertDialog.() -> Unit = {}): ListenRecordActivity {
        val listen = byHand(main).let { menu(it, R.id.action_by_listen); next(it, ListenRecordActivity::class.java) }
        menu(listen, R.id.action_timing_setting)
        (dialog() as AlertDialog).apply {
            findViewById<EditText>(R.id.verses_num_settings)!!.setText(beat)
            findViewById<CheckBox>(R.id.need_custom_num_checkbox)!!.performClick()
            findViewById<EditText>(R.id.nian_count_editText)!!.setText(target)
            more()
            press(DialogInterface.BUTTON_NEGATIVE, this)
        }
        return listen
    }

    /** Sets the countdown alarm of [alarm] to [minutes] through its 设置 dialog. */
    fun alarmMinutes(alarm: Activity, minutes: String) {
        menu(alarm, R.id.action_count_down_alarm_set)
        (dialog() as AlertDialog).apply {
            findViewById<EditText>(R.id.delay_time)!!.setText(minutes)
            press(DialogInterface.BUTTON_POSITIVE, this)
        }
    }

    /** What the app's sound pool played, as Robolectric records it. */
    fun sounds(): ShadowSoundPool {
        SoundPlayer.ensureInstance()
        return shadowOf(SoundPlayer.soundPool)
    }
}
