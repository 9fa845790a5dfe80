package com.allalia.amituofo.view

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListAdapter

/**
 * Vertical LinearLayout that shows every row of a ListAdapter at once, for short lists inside a
 * scrolling page. Rows are rebuilt when the adapter is set or its data changes.
 */
class LinearLayoutForListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs) {

    private var onItemClickListener: AdapterView.OnItemClickListener? = null

    private val observer = object : DataSetObserver() {
        override fun onChanged() = bindRows()
        override fun onInvalidated() = bindRows()
    }

    var adapter: ListAdapter? = null
        set(value) {
            field?.unregisterDataSetObserver(observer)
            field = value
            value?.registerDataSetObserver(observer)
            bindRows()
        }

    init {
        orientation = VERTICAL
    }

    /** Row clicks are reported with a null parent. */
    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener) {
        onItemClickListener = listener
        bindRows()
    }

    private fun bindRows() {
        removeAllViews()
        val a = adapter ?: return
        for (i in 0 until a.count) {
            val row = a.getView(i, null, this)
            onItemClickListener?.let { l -> row.setOnClickListener { v -> l.onItemClick(null, v, i, a.getItemId(i)) } }
            addView(row)
        }
    }
}
