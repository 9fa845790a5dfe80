/*
 * Renders each Resource as a single TextView row: its title, then one icon span. Titles are
 * converted to traditional characters for the locales ChineseConverter checks. The icon depends on
 * the resource's name and its isDownload flag. Inflated views are reused through a ViewHolder kept
 * on the view's tag.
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
import com.allalia.amituofo.model.Resource
import com.allalia.amituofo.util.ChineseConverter as ChineseConvertUtils

class ResourceAdapter(context: Context,
                      private val resourceId: Int,
                      objects: List<Resource>) : ArrayAdapter<Resource>(context, resourceId, objects) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val resource = getItem(position)
        val viewHolder: ViewHolder
        val view: View

        //检查缓存布局是否为空
        if (convertView==null){
            //加载布局，把布局用view表示
            view = LayoutInflater.from(context).inflate(resourceId,null)
            viewHolder = ViewHolder()
            viewHolder.mp3Title = view.findViewById(R.id.mp3_title)

            view.tag = viewHolder

        }else{
            view  = convertView
            viewHolder = view.tag as ViewHolder
        }

        var title:String = resource.name
        if(ChineseConvertUtils.isTaiwanHkMacauLocale()){
            title = ChineseConvertUtils.toTraditional(title)
        }

        // Setting the text replaces any earlier content, including the icon a recycled row
        // appended before.
        viewHolder.mp3Title.text = title

        // The comparison uses the original name, before any traditional conversion above.
        val imageSpan = when{
            "最新版APP请到应用宝下载"==resource.name ->ImageSpan(context, R.drawable.ntf_last_app)
            !resource.isDownload -> ImageSpan(context, R.drawable.yun)
            else->ImageSpan(context, R.drawable.download)
        }

        // The placeholder is four characters long, so the span over 0 to 4 covers the whole string
        // and the image replaces it.
        val spannableString = SpannableString("icon")
        spannableString.setSpan(imageSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        viewHolder.mp3Title.append(spannableString)

        return view
    }


    inner class ViewHolder{
        lateinit var mp3Title:TextView
    }

}
