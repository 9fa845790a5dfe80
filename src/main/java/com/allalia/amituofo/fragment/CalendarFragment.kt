/*
 * Shows one month's calendar grid for the month number passed to newInstance. The month travels
 * through the fragment arguments, is read back in prepareData, and on each resume is compared with
 * today's month to build a CalendarAdapter.
 */
package com.allalia.amituofo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import com.allalia.amituofo.R
import com.allalia.amituofo.calendar.CalendarAdapter
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.DateHelper
import com.allalia.amituofo.util.StringUtils

class CalendarFragment: BaseFragment() {
    private var month = 0

    companion object {
        private const val startIndex = 0
        /**
         * Kept in the companion, so every CalendarFragment shares it, and each refresh overwrites
         * it with its own month's offset.
         */
        private var dayOffset = 0

        fun newInstance(month: Int): CalendarFragment {
            val fragment = CalendarFragment()
            val args = Bundle()
            args.putInt("month", month)
            fragment.arguments = args
            return fragment
        }
    }

    override fun setupToolbar() {

    }

    override fun prepareData() {
        val args = arguments
        // Falls back to 1 when the key is missing and to 0 when there are no arguments.
        month = args?.getInt("month", 1)?:0
    }

    override fun setupListeners(savedInstanceState: Bundle?) {

    }

    override fun onSetupComplete() {

    }

    override fun clearViews() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_calendar,container,false)
    }

    override fun onResume() {
        super.onResume()
        refreshCalendar()
    }

    private fun refreshCalendar() {
        var today = DateHelper.instance.currentTimeFormatted("yyyy-MM-dd")
        // A non-empty AppConfig.remark replaces today's date and must use the same "yyyy-MM-dd"
        // form, or the split and toInt calls below fail.
        if (StringUtils.isNotEmpty(AppConfig.remark)) {
            today = AppConfig.remark
        }
        val todayRawData = today.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val todayYear = todayRawData[0].toInt()
        val todayMonth = todayRawData[1].toInt()
        val todayDay = todayRawData[2].toInt()
        // Months between this fragment's month and today's month; for month 5 and a current month
        // of 3, the offset is 2.
        dayOffset = month - todayMonth
        val gvCalendar = requireView().findViewById<GridView>(R.id.gv_calendar)
        gvCalendar.adapter = CalendarAdapter(activity!!,  dayOffset, startIndex, todayYear, todayMonth, todayDay)
    }

}
