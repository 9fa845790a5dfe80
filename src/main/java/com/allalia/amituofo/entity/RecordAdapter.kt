/*
 * Renders each Record as a list row showing its name and its total, which is count plus
 * initNumber. If a DayStatistic in completeList has the same name, the row shows that statistic's
 * count before the total. The number's color reflects the record's goal. Rows are recycled: a
 * ViewHolder stored in the view's tag saves the lookups, and getView sets every shown property
 * each time.
 */
package com.allalia.amituofo.entity

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.allalia.amituofo.model.DayStatistic
import com.allalia.amituofo.model.Record
import com.allalia.amituofo.R

class RecordAdapter(context: Context,
                      private val resourceId: Int,
                      objects: List<Record>,
                      private val completeList: List<DayStatistic>) : ArrayAdapter<Record>(context, resourceId, objects) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A null item falls back to a default Record, so the binding below never touches null.
        var record = getItem(position) ?: Record()
        val viewHolder: ViewHolder
        val view: View

        //检查缓存布局是否为空
        if (convertView==null){
            //加载布局，把布局用view表示
            view = LayoutInflater.from(context).inflate(this.resourceId,null)
            viewHolder = ViewHolder()
            viewHolder.classicName = view.findViewById(R.id.classic_name)
            viewHolder.numbers = view.findViewById(R.id.notification_text)

            view.tag = viewHolder

        }else{
            view  = convertView
            viewHolder = view.tag as ViewHolder
        }

        viewHolder.classicName.text = record.name
        // For example, count 30 and initNumber 100 give "130".
        viewHolder.numbers.text = (record.count+record.initNumber).toString()

        // The first DayStatistic with the same name wins. With count 5, the row shows "5/130".
        for(ds in completeList){
            if(record.name==ds.name){
                viewHolder.numbers.text = "${ds.count}/${record.count+record.initNumber}"
                break
            }
        }

        // Each branch sets a color, so a recycled row never keeps a color from another record.
        // With a goal, the text is red until a matching statistic's count reaches the goal, and
        // then it is blue.
        if(record.goalNumber > 0){
            viewHolder.numbers.setTextColor(Color.RED)

            for(ds in completeList){
                if(record.name == ds.name && record.goalNumber<=ds.count){
                    viewHolder.numbers.setTextColor(Color.BLUE)
                    break
                }
            }
        }else{
            viewHolder.numbers.setTextColor(Color.BLACK)
        }



        return view
    }

    inner class ViewHolder{
        lateinit var classicName:TextView
        lateinit var numbers:TextView
    }

}
