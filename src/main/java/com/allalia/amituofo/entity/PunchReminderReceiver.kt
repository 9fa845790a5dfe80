package com.allalia.amituofo.entity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.NotificationHelper

/**
 * Receives the "com.allalia.reminder" alarm that ReminderHelper sets and shows the morning
 * (extra "type" 0) or evening (1) lesson reminder.
 */
class PunchReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val title: String
        val contents: String
        if (intent.getIntExtra("type", 0) == 0) {
            title = "早课提醒"
            contents = "该做早课了，做完请记得打卡"
        } else {
            title = "晚课提醒"
            contents = "该做晚课了，做完请记得打卡"
        }
        NotificationHelper(context).showNotification(ChineseConverter.toLocalChinese(title),
                ChineseConverter.toLocalChinese(contents))
    }
}
