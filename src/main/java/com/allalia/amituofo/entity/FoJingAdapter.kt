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
import com.allalia.amituofo.util.ChineseConverter

/**
 * Lists scripture titles and marks titles whose unread flag is still set.
 */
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

        // Setting the text first replaces any earlier text and icon on a recycled row, so the icon
        // is never added twice.
        viewHolder.foJingTitleItem.text = titleItem

        // append an icon to titles that are still unread
        if(context.getString(R.string.fo_jing_yao_chao_2) == titleItem && AppSettings.isUnreadYaoChao2() ||
                context.getString(R.string.fo_jing_rong_shou_2) == titleItem && AppSettings.isUnreadRongShou2() ||
                context.getString(R.string.fo_jing_xiang_xu_2) == titleItem && AppSettings.isUnreadXiangXu2() ||
                context.getString(R.string.fo_jing_su_qie_2) == titleItem && AppSettings.isUnreadSuQie2() ||
                context.getString(R.string.fo_jing_wen_chao_2) == titleItem && AppSettings.isUnreadWenChao2() ||
                context.getString(R.string.fo_jing_yin_guo_2) == titleItem && AppSettings.isUnreadYingGuo2() ||
                context.getString(R.string.fo_jing_zhi_yin_shi_guo_2) == titleItem && AppSettings.isUnreadZhiYinShiGuo2() ||
                context.getString(R.string.fo_jing_mei_ri_jian_wen_2) == titleItem && AppSettings.isUnreadMeiRiJianWen2() ||
                context.getString(R.string.fo_jing_jing_tu_sheng_xian_lu_2) == titleItem && AppSettings.isUnreadJingTuShengXianLu2() ||
                context.getString(R.string.fo_jing_da_jing_jie_2) == titleItem && AppSettings.isUnreadDaJingJie2() ||
                context.getString(2131689581) == titleItem && AppSettings.isUnreadExtraFoJing() ||
                ChineseConverter.toLocalChinese("净土法门入门") == titleItem && AppSettings.isUnreadJingTuFaMenRuMen() ||
                ChineseConverter.toLocalChinese("常用诵读佛经") == titleItem && AppSettings.isUnreadChangYongSongDuFoJing() ||
                ChineseConverter.toLocalChinese("往生净土") == titleItem && AppSettings.isUnreadWangShengJingTu()) {
            // && binds tighter than ||, so each line is one title-and-flag test. The literal
            // titles pass through toLocalChinese so they match titles shown in the current script.
            val span = ImageSpan(context, R.mipmap.ic_new)
            val spannableString = SpannableString("icon")
            // The placeholder "icon" has 4 characters. A span over 0..4 makes the image replace
            // the whole placeholder.
            spannableString.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            viewHolder.foJingTitleItem.append(spannableString)
        }

        return view
    }

    inner class ViewHolder {
        lateinit var foJingTitleItem: TextView
    }
}
