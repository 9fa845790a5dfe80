/*
 * Writes the picked date into the field as year-month-day through padDateParts, adding one to the
 * picker's zero-based month. A null field does nothing.
 */
package com.allalia.amituofo.activity

import android.app.DatePickerDialog
import android.widget.DatePicker
import android.widget.EditText
import com.allalia.amituofo.util.DateHelper

internal class DateSetListener(private val text: EditText?) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        if (text != null) {
            text.setText(DateHelper.instance.padDateParts(year.toString() + "-" + (month + 1) + "-" + dayOfMonth, "-"))
        }
    }
}
