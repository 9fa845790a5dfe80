/*
 * Shows Qian entries as rows of title, purpose and creation date. When the title contains both 《
 * and 》, only the text between them is shown. Rows are recycled through a ViewHolder kept in the
 * view's tag.
 */
package com.allalia.amituofo.entity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.allalia.amituofo.R
import com.allalia.amituofo.model.Qian
import java.text.SimpleDateFormat

class QianAdapter(context: Context, resource: Int, objects: List<Qian>) :
        ArrayAdapter<Qian>(context, resource, objects) {

    private val resourceId: Int

    init {
        this.resourceId = resource
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val qian = getItem(position)
        val view: View
        val holder: ViewHolder
        // The three child views are looked up only when a row is first inflated. Later binds reuse
        // the holder stored in view.tag.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(resourceId, null)
            holder = ViewHolder()
            holder.title = view.findViewById<View>(R.id.display_qian_title) as TextView
            holder.purpose = view.findViewById<View>(R.id.display_qian_purpose) as TextView
            holder.qianDate = view.findViewById<View>(R.id.display_qian_date) as TextView
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        // A null item or a null title becomes an empty string, so the mark checks below run on
        // non-null text.
        var qianTitle = qian?.title ?: ""
        // Show only the text between the book-title marks
        if (qianTitle.contains("《") && qianTitle.contains("》")) {
            // Uses the first occurrence of each mark. Example: in "ab《cd》e", 《 is at index 2 and 》
            // at index 5, so start is 3, end is 5, and "cd" is shown.
            val start = qianTitle.indexOf("《") + 1
            val end = qianTitle.indexOf("》")
            qianTitle = qianTitle.substring(start, end)
        }
        holder.title.text = qianTitle
        holder.purpose.text = qian?.purpose
        // A new formatter is built on each bind. The pattern gives a four-digit year, then a
        // two-digit month and a two-digit day, separated by slashes.
        val sdf = SimpleDateFormat("yyyy/MM/dd")
        holder.qianDate.text = sdf.format(qian?.createTime)
        return view
    }

    inner class ViewHolder {
        internal lateinit var title: TextView
        internal lateinit var purpose: TextView
        internal lateinit var qianDate: TextView
    }
}
