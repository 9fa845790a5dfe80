/*
 * Shows ChantSettings entries as a ranking. Each row shows a name taken from sound and passed
 * through ChineseConverter.toLocalChinese, the pattern value as its number, and a heart icon with
 * the count. The first three positions get a numbered icon before the name through an ImageSpan.
 * Rows are recycled through a ViewHolder kept in the view's tag.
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
import android.widget.ImageView
import android.widget.TextView
import com.allalia.amituofo.R
import com.allalia.amituofo.util.ChineseConverter

class RankingListAdapter(context: Context, resource: Int, objects: List<ChantSettings>) : ArrayAdapter<ChantSettings>(context, resource, objects) {

    private val resourceId: Int

    init {
        resourceId = resource
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val chantSettings = getItem(position)

        val view: View
        val holder: ViewHolder
        // The four child views are found only when a row is first inflated. Recycled rows reuse
        // the holder from view.tag.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(resourceId, null)
            holder = ViewHolder()
            holder.userName = view.findViewById<View>(R.id.online_ranking_name) as TextView
            holder.numbers = view.findViewById<View>(R.id.online_ranking_numbers) as TextView
            holder.likeIcon = view.findViewById<View>(R.id.online_ranking_like_iv) as ImageView
            holder.likeNum = view.findViewById<View>(R.id.online_ranking_like_num) as TextView
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        // Cleared first because the name is only appended below, and a recycled row still holds
        // its previous name and icon.
        holder.userName.text = ""
        holder.numbers.text = chantSettings.pattern.toString()
        val span_1 = ImageSpan(context, R.drawable.ic_looks_one_black_36dp)
        val span_2 = ImageSpan(context, R.drawable.ic_looks_two_black_36dp)
        val span_3 = ImageSpan(context, R.drawable.ic_looks_3_black_36dp)
        // Indices 0 to 4 cover the letters of "icon", which the drawable replaces. The two
        // trailing spaces remain as a gap before the name.
        val spanString = SpannableString("icon  ")

        // The first three places get a rank icon in front of the name
        if (position == 0) {
            spanString.setSpan(span_1, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.userName.append(spanString)
        } else if (position == 1) {
            spanString.setSpan(span_2, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.userName.append(spanString)
        } else if (position == 2) {
            spanString.setSpan(span_3, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.userName.append(spanString)
        }

        holder.userName.append(ChineseConverter.toLocalChinese(chantSettings.sound))

        // Both branches set the icon and the text so that a recycled row never keeps the previous
        // row's like state. For example, a count of 3 shows the filled heart with "3". A count of
        // 0 or below shows the outlined heart with no number.
        if (chantSettings.count > 0) {
            holder.likeIcon.setImageResource(R.drawable.ic_favorite_red_600_24dp)
            holder.likeNum.text = chantSettings.count.toString()
        } else {
            holder.likeIcon.setImageResource(R.drawable.ic_favorite_border_red_600_24dp)
            holder.likeNum.text = ""
        }

        return view
    }

    inner class ViewHolder {
        internal lateinit var userName: TextView
        internal lateinit var numbers: TextView
        internal lateinit var likeIcon: ImageView
        internal lateinit var likeNum: TextView
    }
}
