/*
 * Schedules a one-shot alarm that broadcasts the "com.allalia.reminder" action at a given time
 * today, unless the punch date shows the day is already done.
 */
package com.allalia.amituofo.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils

import com.allalia.amituofo.entity.MyApplication

import java.text.SimpleDateFormat

object ReminderHelper {
    fun scheduleReminder(remindTimeDesc: String, punchDateDesc: String, remindType: Int) {

        try {
            // An empty reminder time means no alarm is scheduled.
            if (!TextUtils.isEmpty(remindTimeDesc)) {
                // The comparison is textual, so punchDateDesc must be zero-padded "yyyy-MM-dd" to
                // match today().
                if (DateHelper.today() == punchDateDesc) {
                    return;//当天已打卡
                }

                val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm")
                // remindTimeDesc must be "HH:mm". A time already past today is still scheduled,
                // and AlarmManager fires a past RTC alarm right away.
                val startDate = formatter.parse(DateHelper.today() + " " + remindTimeDesc)


                val mAlarmManager = MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager

                val intent = Intent("com.allalia.reminder")
                intent.putExtra("type", remindType)

                // Using remindType as the request code gives each type its own PendingIntent, so
                // scheduling the same type again replaces the earlier alarm.
                val mPendingIntent = PendingIntent.getBroadcast(MyApplication.getAppContext(), remindType, intent, 0)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, startDate.time, mPendingIntent)
                } else {
                    mAlarmManager.set(AlarmManager.RTC_WAKEUP, startDate.time, mPendingIntent)
                }
            }

        }catch (ex:Exception){
            // Parse failures and other errors are printed, and no alarm is set.
            ex.printStackTrace()
        }
    }
}
