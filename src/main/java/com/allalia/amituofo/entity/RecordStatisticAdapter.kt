/*
 * Renders each Record as a list row with its name and its raw count. Rows are recycled: getView
 * inflates a layout and caches its two TextViews in a ViewHolder on the view's tag, or reuses the
 * holder from a convertView.
 */
package com.allalia.amituofo.entity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.allalia.amituofo.R
import com.allalia.amituofo.model.Record

class RecordStatisticAdapter(context: Context,
                      private val resourceId: Int,
                      objects: List<Record>
                      ) : ArrayAdapter<Record>(context, resourceId, objects) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var record = getItem(position)
        val viewHolder: ViewHolder
        val view: View

        //检查缓存布局是否为空
        if (convertView==null){
            //加载布局，把布局用view表示
            view = LayoutInflater.from(context).inflate(this.resourceId,null)
            viewHolder = ViewHolder()
            viewHolder.nameTextView = view.findViewById(R.id.record_name)
            viewHolder.countTextView = view.findViewById(R.id.record_number)

            // The tag lets a recycled convertView skip findViewById later.
            view.tag = viewHolder

        }else{
            view  = convertView
            viewHolder = view.tag as ViewHolder
        }

        viewHolder.nameTextView.text = record.name
        // Only count is shown here, without initNumber.
        viewHolder.countTextView.text = record.count.toString()

        return view
    }

    inner class ViewHolder{
        lateinit var nameTextView:TextView
        lateinit var countTextView:TextView
    }

}
