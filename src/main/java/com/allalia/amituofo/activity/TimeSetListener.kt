/*
 * Formats the picked hour and minute as hour:minute through padDateParts, the form saveStatistic
 * later splits on ':'. With a null field the callback does nothing.
 */
package com.allalia.amituofo.activity

import android.app.TimePickerDialog
import android.widget.EditText
import android.widget.TimePicker
import com.allalia.amituofo.util.DateHelper

internal class TimeSetListener
/**
 * 时间选择监听器，将所选时间写入输入框
 * @param text 显示时间的输入框
 */
(private val text: EditText?) : TimePickerDialog.OnTimeSetListener {

    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        if (text != null) {
            text.setText(DateHelper.instance.padDateParts(hourOfDay.toString() + ":" + minute, ":"))
        }
    }
}
