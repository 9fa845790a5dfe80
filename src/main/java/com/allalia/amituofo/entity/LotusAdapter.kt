/*
 * Shows a ranked list of LotusModel entries, one row per entry with the user's name and score.
 * Rows at positions 0, 1 and 2 get a numbered icon before the name through an ImageSpan. Every
 * other row shows only the name, passed through ChineseConverter.toLocalChinese. Views are
 * recycled through a ViewHolder kept in each row's tag.
 */
package com.allalia.amituofo.entity

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.allalia.amituofo.R
import com.allalia.amituofo.model.LotusModel
import com.allalia.amituofo.util.ChineseConverter

class LotusAdapter(context: Context, resource: Int, objects: List<LotusModel>) : ArrayAdapter<LotusModel>(context, resource, objects) {

    private val resourceId: Int

    init {
        resourceId = resource
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val lotus = getItem(position)

        val view: View
        val holder: ViewHolder
        // The child views are looked up only when a row is first inflated. Recycled rows reuse the
        // holder stored in view.tag.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(resourceId, null)
            holder = ViewHolder()
            holder.userName = view.findViewById<View>(R.id.autoSize_user_name) as TextView
            holder.score = view.findViewById<View>(R.id.autoSize_score) as TextView
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        // The name view is cleared first because the code below only appends, and a recycled row
        // still holds the text of the row it showed before.
        holder.userName.text = ""
        // If the item is null, lotus?.score is null, and toString() on it gives the text "null".
        holder.score.text = lotus?.score.toString()
        val span_1 = ImageSpan(context, R.drawable.ic_looks_one_black_36dp)
        val span_2 = ImageSpan(context, R.drawable.ic_looks_two_black_36dp)
        val span_3 = ImageSpan(context, R.drawable.ic_looks_3_black_36dp)
        // The span covers indices 0 to 4, so the drawable replaces the four letters of "icon". The
        // two trailing spaces stay as plain text and separate the icon from the name.
        val spanString = SpannableString("icon  ")

        // The first three places get a rank icon in front of the name
        if (position == 0) {
            spanString.setSpan(span_1,0,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.userName.append(spanString)
        } else if (position == 1) {
            spanString.setSpan(span_2,0,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.userName.append(spanString)
        } else if (position == 2) {
            spanString.setSpan(span_3,0,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.userName.append(spanString)
        }

        holder.userName.append(ChineseConverter.toLocalChinese(lotus?.userName))

        return view
    }


    inner class ViewHolder {
        internal lateinit var userName: TextView
        internal lateinit var score: TextView
    }
}
