/*
 * Lets the user record a time span with a type and a remark, and stores it as a TimeStatistic in
 * Realm. Four read-only fields hold the start and end date and time. They begin at the moment the
 * activity was constructed and change only through picker dialogs. On OK, saveStatistic reads the
 * field texts back and rebuilds both instants through the shared calendar. It refuses a start
 * later than the end and otherwise writes the record in one transaction. The Realm instance comes
 * from loadData and is closed in onDestroy, so saving needs loadData to have run.
 */
package com.allalia.amituofo.activity

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.InputType
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.Toast
import com.allalia.amituofo.R
import com.allalia.amituofo.entity.Option as SpinnerItem
import com.allalia.amituofo.model.TimeStatistic
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.DateHelper
import com.allalia.amituofo.util.DisplayHelper
import com.allalia.amituofo.util.IntParser
import com.allalia.amituofo.view.ClearEditText
import io.realm.Realm
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class AddTimeActivity : BaseActivity() {
    /**
     * Assigned only in loadData; saveStatistic and onDestroy throw
     * UninitializedPropertyAccessException if it was never set.
     */
    private lateinit var realm: Realm

    /**
     * Read once for the default values below, then reused by saveStatistic to rebuild instants.
     * set() there leaves seconds and milliseconds alone, so saved times keep those from
     * construction.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Snapshot of construction time. Calendar.MONTH is zero-based, so the displayed text uses
     * month + 1 while the pickers take it unchanged.
     */
    private val year = calendar.get(Calendar.YEAR)
    private val month = calendar.get(Calendar.MONTH)
    private val day = calendar.get(Calendar.DAY_OF_MONTH)
    private val hour = calendar.get(Calendar.HOUR_OF_DAY)
    private val minute = calendar.get(Calendar.MINUTE)

    /**
     * Acts only on finger-up, so a tap opens one dialog rather than one per touch event. The
     * dialog always starts at the construction-time date, not at the field's current text.
     */
    private fun showDatePicker(event: MotionEvent, eT: EditText) {
        if (event.action == MotionEvent.ACTION_UP) {
            DatePickerDialog(this@AddTimeActivity, DateSetListener(eT), year, month, day).show()
        }
    }

    private fun showTimePicker(event: MotionEvent, eT: EditText) {
        if (event.action == MotionEvent.ACTION_UP) {
            // The final true makes the dialog 24-hour, matching the hour:minute text saveStatistic
            // parses.
            TimePickerDialog(this@AddTimeActivity, TimeSetListener(eT), hour, minute, true).show()
        }
    }

    private fun closeWithoutSaving() {
        // Dismisses the soft keyboard that the focused remark field may have open before leaving.
        DisplayHelper.instance.hideKeyboard(this)

        finish()
    }

    private fun saveStatistic() {
        // Splitting drops trailing empty pieces. A date text whose parts are Y, 03 and 07 gives
        // year Y, Calendar month 3 - 1 = 2 (zero-based) and day 7. The time text gives hour and
        // minute the same way.
        val startDateArr = findViewById<EditText>(R.id.add_time_start_date_edit_text).text.toString().split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val startTimeArr = findViewById<EditText>(R.id.add_time_start_time_edit_text).text.toString().split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        calendar.set(IntParser.parseIntOrDefault(startDateArr[0], 0), IntParser.parseIntOrDefault(startDateArr[1], 0) - 1, IntParser.parseIntOrDefault(startDateArr[2], 0), IntParser.parseIntOrDefault(startTimeArr[0], 0), IntParser.parseIntOrDefault(startTimeArr[1], 0))
        val startTime = calendar.time
        // End is rebuilt in the same calendar; calendar.time returned a new Date, so startTime is
        // not changed by this.
        val endDateArr = findViewById<EditText>(R.id.add_time_end_date_edit_text).text.toString().split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val endTimeArr = findViewById<EditText>(R.id.add_time_end_time_edit_text).text.toString().split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        calendar.set(IntParser.parseIntOrDefault(endDateArr[0], 0), IntParser.parseIntOrDefault(endDateArr[1], 0) - 1, IntParser.parseIntOrDefault(endDateArr[2], 0), IntParser.parseIntOrDefault(endTimeArr[0], 0), IntParser.parseIntOrDefault(endTimeArr[1], 0))
        val endTime = calendar.time
        // Equal start and end pass, so a zero-length span is saved. Only a start strictly after
        // the end shows the notice and returns without writing.
        if (startTime.after(endTime)) {
            Toast.makeText(this@AddTimeActivity, R.string.notify_start_time_is_greater_end_time, Toast.LENGTH_SHORT).show()
            return
        }
        val remark = findViewById<ClearEditText>(R.id.add_time_remark_edit_text).text.toString()

        // The record is built inside the transaction. copyToRealm stores a managed copy of the
        // plain object, and commitTransaction persists it.
        realm.beginTransaction()
        val timeStatistic = TimeStatistic()
        timeStatistic.startDate = startTime
        timeStatistic.endDate = endTime
        // createTime is the moment of saving, independent of the chosen start and end.
        timeStatistic.createTime = Date()
        timeStatistic.createUser = AppConfig.userId
        timeStatistic.remark = remark

        val spinner = findViewById<Spinner>(R.id.add_time_type_spinner)
        // The selected option's code, one of 0 to 6 from afterInit, is what gets stored as the
        // type.
        timeStatistic.type = (spinner.selectedItem as SpinnerItem).code
        realm.copyToRealm(timeStatistic)
        realm.commitTransaction()

        Toast.makeText(this@AddTimeActivity, R.string.operation_succeed, Toast.LENGTH_SHORT).show()

        finish()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_add_time)

        //显示返回按钮
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        initTintManager()

        val layout = findViewById<ScrollView>(R.id.add_time_layout)
        changeBackgroundColor(layout)

        val startDateEditText = findViewById<EditText>(R.id.add_time_start_date_edit_text)
        // TYPE_NULL stops the soft keyboard from typing into these fields. Their text then comes
        // only from the afterInit defaults and the picker listeners, in the separator form
        // saveStatistic splits.
        startDateEditText.inputType = InputType.TYPE_NULL

        val startTimeEditText = findViewById<EditText>(R.id.add_time_start_time_edit_text)
        startTimeEditText.inputType = InputType.TYPE_NULL

        val endDateEditText = findViewById<EditText>(R.id.add_time_end_date_edit_text)
        endDateEditText.inputType = InputType.TYPE_NULL

        val endTimeEditText = findViewById<EditText>(R.id.add_time_end_time_edit_text)
        endTimeEditText.inputType = InputType.TYPE_NULL

        //弹出日期选择框
        findViewById<EditText>(R.id.add_time_start_date_edit_text).setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            // Disallowing intercept stops the enclosing ScrollView from taking the gesture as a
            // scroll. Returning false lets the EditText still handle the touch itself.
            if (event.action == MotionEvent.ACTION_UP) {
                showDatePicker(event, findViewById<EditText>(R.id.add_time_start_date_edit_text))
            }
            false
        }

        findViewById<EditText>(R.id.add_time_start_time_edit_text).setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            if (event.action == MotionEvent.ACTION_UP) {
                showTimePicker(event, findViewById<EditText>(R.id.add_time_start_time_edit_text))
            }
            false
        }

        findViewById<EditText>(R.id.add_time_end_date_edit_text).setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            if (event.action == MotionEvent.ACTION_UP) {
                showDatePicker(event, findViewById<EditText>(R.id.add_time_end_date_edit_text))
            }
            false
        }

        findViewById<EditText>(R.id.add_time_end_time_edit_text).setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            if (event.action == MotionEvent.ACTION_UP) {
                showTimePicker(event, findViewById<EditText>(R.id.add_time_end_time_edit_text))
            }
            false
        }

        //保存统计数据
        findViewById<Button>(R.id.add_time_ok_button).setOnClickListener { saveStatistic() }

        //取消
        findViewById<Button>(R.id.add_time_cancel_button).setOnClickListener { closeWithoutSaving() }
    }

    /**
     * The only place realm is assigned; onDestroy closes this instance.
     */
    override fun loadData() {
        realm = Realm.getDefaultInstance()
    }

    override fun afterInit() {
        // These codes are stored unchanged as TimeStatistic.type when saving, so changing them
        // changes what existing records mean.
        val timeTypeOptionList = ArrayList<SpinnerItem>()
        timeTypeOptionList.add(SpinnerItem(0, getString(R.string.nianFo)))
        timeTypeOptionList.add(SpinnerItem(1, getString(R.string.nianJing)))
        timeTypeOptionList.add(SpinnerItem(2, getString(R.string.nianZhou)))
        timeTypeOptionList.add(SpinnerItem(3, getString(R.string.duJing)))
        timeTypeOptionList.add(SpinnerItem(4, getString(R.string.tingJing)))
        timeTypeOptionList.add(SpinnerItem(5, getString(R.string.baiFo)))
        timeTypeOptionList.add(SpinnerItem(6, getString(R.string.qiTa)))
        val timeTypeAdapter = ArrayAdapter<SpinnerItem>(this, android.R.layout.simple_spinner_item, timeTypeOptionList)
        timeTypeAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        //绑定 Adapter到控件
        val timeTypeSpinner = findViewById<Spinner>(R.id.add_time_type_spinner)
        timeTypeSpinner.adapter = timeTypeAdapter

        // Below, start and end get the same construction-time value, with the month shifted by
        // one. Saving without edits therefore stores a zero-length span.
        findViewById<Spinner>(R.id.add_time_type_spinner).visibility = View.VISIBLE

        //设置默认日期
        findViewById<EditText>(R.id.add_time_start_date_edit_text).setText(DateHelper.instance.padDateParts("$year-${month + 1}-$day", "-"))
        //设置默认时间
        findViewById<EditText>(R.id.add_time_start_time_edit_text).setText(DateHelper.instance.padDateParts("$hour:$minute", ":"))

        //设置默认日期
        findViewById<EditText>(R.id.add_time_end_date_edit_text).setText(DateHelper.instance.padDateParts("$year-${month + 1}-$day", "-"))
        //设置默认时间
        findViewById<EditText>(R.id.add_time_end_time_edit_text).setText(DateHelper.instance.padDateParts("$hour:$minute", ":"))

        //备注输入框获取焦点并清空内容
        findViewById<ClearEditText>(R.id.add_time_remark_edit_text).requestFocus()

        findViewById<ClearEditText>(R.id.add_time_remark_edit_text).setText("")
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the instance from loadData, since nothing else releases it.
        realm.close()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow enabled in initViews leaves like cancel, without saving, though without
            // hiding the keyboard first.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
