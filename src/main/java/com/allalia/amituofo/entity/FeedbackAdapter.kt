/*
 * Shows feedback strings one per row, reusing recycled rows through a ViewHolder stored as the
 * view's tag. Lines that start with the author_reply string are drawn in the highlight colour, and
 * all other lines in black.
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

class FeedbackAdapter(context: Context, private val resource: Int, objects: List<String>) : ArrayAdapter<String>(context, resource, objects) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val record = getItem(position)
        val view: View
        val viewHolder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(resource, null)
            viewHolder = ViewHolder()
            viewHolder.contentTextView = view.findViewById(R.id.item_content_in_feedback_list_tv) as TextView
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolder
        }

        viewHolder.contentTextView.text = record
        // The reply prefix is read from MyApplication.context rather than the adapter's own
        // context.
        val app = MyApplication.context
        // The colour is set in both branches because a recycled row keeps the colour of the item
        // it showed before.
        if (record.startsWith(app.getString(R.string.author_reply))) {
            // 设置字体颜色
            viewHolder.contentTextView.setTextColor(Color.rgb(255, 64, 129))
        } else {
            // 黑色字体
            viewHolder.contentTextView.setTextColor(Color.BLACK)
        }

        return view
    }

    inner class ViewHolder {
        lateinit var contentTextView: TextView
    }
}
