/*
 * Shows each Record's name and goal number in a row, and marks the row complete when a
 * DayStatistic with the same name in completeList has reached the goal. Rows are recycled through
 * a ViewHolder stored as the view's tag, so each row first resets the name colour and the
 * completion text before the check runs.
 */
package com.allalia.amituofo.entity

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.allalia.amituofo.R
import com.allalia.amituofo.model.DayStatistic
import com.allalia.amituofo.model.Record

class LessonAdapter(context: Context, private val resource: Int, objects: List<Record>,
                    private val completeList: List<DayStatistic>) : ArrayAdapter<Record>(context, resource, objects) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val record = getItem(position)
        val view: View
        val viewHolder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(resource, null)
            viewHolder = ViewHolder()
            viewHolder.classicNameTextView = view.findViewById(R.id.classic_name_in_list_view_tv) as TextView
            viewHolder.numbersTextView = view.findViewById(R.id.numbers_in_list_view_tv) as TextView
            viewHolder.isCompleteTextView = view.findViewById(R.id.isComplete_in_list_view_tv) as TextView
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolder
        }

        viewHolder.classicNameTextView.text = record.name
        // These resets undo a tick and grey name left on a recycled row by an earlier, completed
        // record.
        viewHolder.classicNameTextView.setTextColor(Color.rgb(255, 64, 129))
        viewHolder.numbersTextView.text = record.goalNumber.toString() + ""
        viewHolder.isCompleteTextView.text = ""

        // Linear scan by name that stops at the first match whose count is at least the goal. For
        // example, with a goal of 108, a count of 108 shows √, while a count of 107 leaves the row
        // blank and the scan goes on to later entries with the same name.
        for (statistic in completeList) {
            if (record.name == statistic.name) {
                if (statistic.count >= record.goalNumber) {
                    viewHolder.isCompleteTextView.text = "√"
                    viewHolder.isCompleteTextView.setTextColor(Color.GRAY)
                    // The name takes the numbers view's current colour, so a finished lesson's
                    // name stops standing out.
                    viewHolder.classicNameTextView.setTextColor(viewHolder.numbersTextView.currentTextColor)
                    break
                }
            }
        }
        return view
    }

    inner class ViewHolder {
        lateinit var classicNameTextView: TextView
        lateinit var numbersTextView: TextView
        lateinit var isCompleteTextView: TextView
    }
}
