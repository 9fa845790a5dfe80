/*
 * Renders each TimeStatistic as a list row with three fields: the duration in hours between its
 * start and end dates, a label picked by its type code, and its creation time. One
 * SimpleDateFormat instance serves every row of this adapter. As in the other adapters, a
 * ViewHolder on the view's tag lets recycled rows skip the view lookups.
 */
package com.allalia.amituofo.entity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.allalia.amituofo.R
import com.allalia.amituofo.model.TimeStatistic
import java.math.BigDecimal
import java.text.SimpleDateFormat

class TimeAdapter(context: Context,
                      private val resourceId: Int,
                      objects: List<TimeStatistic>
                      ) : ArrayAdapter<TimeStatistic>(context, resourceId, objects) {

    /**
     * The pattern gives month/day and 24-hour time, such as "03/07 14:05", in the default locale.
     */
    private val dateFormat = SimpleDateFormat("MM/dd HH:mm")

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var timeStatistic = getItem(position)
        val viewHolder: ViewHolder
        val view: View

        //检查缓存布局是否为空
        if (convertView==null){
            //加载布局，把布局用view表示
            view = LayoutInflater.from(context).inflate(this.resourceId,null)
            viewHolder = ViewHolder()
            viewHolder.timeCostTextView = view.findViewById(R.id.time_cost)
            viewHolder.timeDescTextView = view.findViewById(R.id.time_desc)
            viewHolder.createTimeTextView = view.findViewById(R.id.record_time)

            view.tag = viewHolder

        }else{
            view  = convertView
            viewHolder = view.tag as ViewHolder
        }

        // The gap in milliseconds is divided by 3,600,000 to get hours. For example, 5,400,000 ms
        // gives 1.5. The !! operators throw if either date is null.
        val timeCost = (timeStatistic.endDate?.time!! - timeStatistic.startDate?.time!!).toDouble()/(60*60*1000)
        // The value is rounded half up to two decimals. For example, 2,000,000 ms is about 0.5556
        // h, which gives "0.56 h", and 1.5 gives "1.50 h".
        viewHolder.timeCostTextView.text = BigDecimal(timeCost).setScale(2,BigDecimal.ROUND_HALF_UP).toString()+" h"

        // Type codes 0 to 6 each map to a string resource. Any other code shows an empty label.
        val timeDesc:String = when(timeStatistic.type){
            0-> context.getString(R.string.nianFo)
            1-> context.getString(R.string.nianJing)
            2-> context.getString(R.string.nianZhou)
            3-> context.getString(R.string.duJing)
            4-> context.getString(R.string.tingJing)
            5-> context.getString(R.string.baiFo)
            6-> context.getString(R.string.qiTa)
            else->""
        }
        viewHolder.timeDescTextView.text = timeDesc
        viewHolder.createTimeTextView.text = dateFormat.format(timeStatistic.createTime)

        return view
    }

    inner class ViewHolder{
        lateinit var timeCostTextView:TextView
        lateinit var timeDescTextView:TextView
        lateinit var createTimeTextView:TextView
    }

}
