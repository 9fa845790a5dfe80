/*
 * Lists title strings one per row, reusing recycled rows through a ViewHolder stored as the view's
 * tag. It appends a small image after a title that matches one of a fixed set of titles whose
 * unread flag in AppPreferences is set. Titles are compared with whole string resources, or with
 * literals passed through ChineseConverter.toLocalChinese, so a match needs exactly the same text
 * as the displayed title. Adding a new marked title means adding both its string and its flag
 * check to the condition.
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
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppSettings
import com.allalia.amituofo.util.ChineseConverter

class FoJingAdapter(context: Context, private val resource: Int, objects: List<String>) : ArrayAdapter<String>(context, resource, objects) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val titleItem = getItem(position)
        val view: View
        val viewHolder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(resource, null)
            viewHolder = ViewHolder()
            viewHolder.foJingTitleItem = view.findViewById(R.id.fo_jing_title_item)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolder
        }

        // Setting the text first clears any icon appended when this recycled row showed another
        // title. In the condition below, && binds tighter than ||, so each title is tested only
        // against its own flag.
        viewHolder.foJingTitleItem.text = titleItem

        // append an icon to titles that are still unread
        if(context.getString(R.string.fo_jing_yao_chao_2) == titleItem && AppSettings.isUnread1() ||
                context.getString(R.string.fo_jing_rong_shou_2) == titleItem && AppSettings.isUnread2() ||
                context.getString(R.string.fo_jing_xiang_xu_2) == titleItem && AppSettings.isUnread3() ||
                context.getString(R.string.fo_jing_su_qie_2) == titleItem && AppSettings.isUnread4() ||
                context.getString(R.string.fo_jing_wen_chao_2) == titleItem && AppSettings.isWenChaoUnread() ||
                context.getString(R.string.fo_jing_yin_guo_2) == titleItem && AppSettings.isYinGuoUnread() ||
                context.getString(R.string.fo_jing_zhi_yin_shi_guo_2) == titleItem && AppSettings.isZhiYinShiGuoUnread() ||
                context.getString(R.string.fo_jing_mei_ri_jian_wen_2) == titleItem && AppSettings.isMeiRiJianWenUnread() ||
                context.getString(R.string.fo_jing_jing_tu_sheng_xian_lu_2) == titleItem && AppSettings.isJingTuShengXianLuUnread() ||
                context.getString(R.string.fo_jing_da_jing_jie_2) == titleItem && AppSettings.isDaJingJieUnread() ||
                context.getString(R.string.extra_fo_jing) == titleItem && AppSettings.isUnread5() ||
                ChineseConverter.toLocalChinese("净土法门入门") == titleItem && AppSettings.isNewbornUnread() ||
                ChineseConverter.toLocalChinese("常用诵读佛经") == titleItem && AppSettings.isCommonlyClassicUnread() ||
                ChineseConverter.toLocalChinese("往生净土") == titleItem && AppSettings.isFutureLifePureLandUnread()) {
            // The ImageSpan covers all four characters of the placeholder "icon", so the
            // placeholder is drawn as the R.mipmap.ic_new image; the span end, 4, must equal the
            // placeholder's length.
            val span = ImageSpan(context, R.mipmap.ic_new)
            val spannableString = SpannableString("icon")
            spannableString.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // append adds the image after the title instead of replacing it.
            viewHolder.foJingTitleItem.append(spannableString)
        }

        return view
    }

    inner class ViewHolder {
        lateinit var foJingTitleItem: TextView
    }
}
