/*
 * Binds each Copy in a list to a row layout, showing its name and its count as text. getView
 * inflates a row only when no recycled view is supplied. It stores that row's two looked-up
 * TextViews in a ViewHolder on the view's tag, and when a view is reused it reads the holder back
 * instead of searching the layout again.
 */
package com.allalia.amituofo.entity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.allalia.amituofo.R
import com.allalia.amituofo.model.Copy

class CopyAdapter(context: Context, private val resourceId: Int, objects: List<Copy>)
    : ArrayAdapter<Copy>(context, resourceId, objects) {

    /**
     * Caches a row's two TextViews so findViewById runs once per inflated row, not on every bind.
     */
    inner class ViewHolder {
        lateinit var nameTextView: TextView
        lateinit var countTextView : TextView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A null item at this position throws here instead of producing an empty row.
        val copy = getItem(position)!!
        lateinit var view : View
        lateinit var viewHolder : ViewHolder

        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(resourceId, null)
            viewHolder = ViewHolder()
            viewHolder.nameTextView = view.findViewById(R.id.item_name)
            viewHolder.countTextView = view.findViewById(R.id.item_count)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as ViewHolder
        }
        viewHolder.nameTextView.text = copy.name
        viewHolder.countTextView.text = copy.count.toString()
        return view
    }
}
