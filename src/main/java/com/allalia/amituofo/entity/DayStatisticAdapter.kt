/*
 * Binds DayStatistic items to list rows showing a name and a count. The row layout is inflated
 * only when no recycled view is given, and its two TextViews are cached in a ViewHolder stored as
 * the view's tag.
 */
package com.allalia.amituofo.entity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.allalia.amituofo.R
import com.allalia.amituofo.model.DayStatistic

class DayStatisticAdapter(context: Context, private val resource: Int, objects: List<DayStatistic>) : ArrayAdapter<DayStatistic>(context, resource, objects) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val statistic = getItem(position)
        val view: View
        val viewHolder: ViewHolder
        // A recycled view must come from this adapter, because its tag is cast straight to
        // ViewHolder.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(resource, null)
            viewHolder = ViewHolder()
            viewHolder.nameTextView = view.findViewById(R.id.item_name_in_statistic_list_tv) as TextView
            viewHolder.countTextView = view.findViewById(R.id.item_count_in_statistic_list_tv) as TextView
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolder
        }

        // A null item shows an empty name. Its count becomes the text "null", since toString on a
        // null receiver returns that string.
        val name = statistic?.name ?: ""

        viewHolder.nameTextView.text = name
        viewHolder.countTextView.text = statistic?.count.toString()
        return view
    }

    inner class ViewHolder {
        lateinit var nameTextView: TextView
        lateinit var countTextView: TextView
    }
}
