/*
 * Posts notifications that open MainActivity and chooses the builder by API level. On Android O
 * and later, showNotification first registers the channel and then uses the platform builder tied
 * to it. On older versions it uses NotificationCompat, setting sound, vibration, lights and
 * maximum priority on the notification itself. Both paths cancel the notification when tapped.
 * Each post takes a new id from a counter shared by all instances, so earlier notifications stay
 * visible.
 */
package com.allalia.amituofo.util

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat

import com.allalia.amituofo.R
import com.allalia.amituofo.activity.MainActivity
import com.allalia.amituofo.entity.MyApplication

class NotificationHelper(context: Context) : ContextWrapper(context) {

    companion object {
        /**
         * buildNotification and createChannel must use the same id, or notifications would target
         * a channel that was never created.
         */
        private var channelId = "channel_1"
        private var channelName = "channel_name_1"

        /**
         * Held in the companion, so it is shared by every instance; it starts at 1 and is held
         * only in memory.
         */
        private var notificationId: Int = 1
    }

    private val manager: NotificationManager
        get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @TargetApi(Build.VERSION_CODES.O)
    fun buildNotification(title: String, content: String): Notification.Builder {

        val intent = Intent(MyApplication.getAppContext(), MainActivity::class.java)

        // MainActivity receives the extra "message" set to 1.
        intent.putExtra("message", 1)

        val pi = PendingIntent.getActivity(MyApplication.getAppContext(), 0, intent, 0)


        val builder = Notification.Builder(applicationContext, channelId)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setSmallIcon(R.drawable.ic_alarmclock)
                .setContentIntent(pi)
                .setAutoCancel(true)

        return builder
    }

    @TargetApi(Build.VERSION_CODES.O)
    fun createChannel() {
        // Creating a channel whose id already exists does not change its importance, so calling
        // this before every post only re-registers it.
        val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)


        manager.createNotificationChannel(channel)
    }

    fun buildCompatNotification(title: String, contents: String): NotificationCompat.Builder {

        val intent = Intent(MyApplication.getAppContext(), MainActivity::class.java)

        intent.putExtra("message", 1)

        val pi = PendingIntent.getActivity(MyApplication.getAppContext(), 0, intent, 0)


        val builder = NotificationCompat.Builder(applicationContext)
        builder.setContentTitle(title)

        builder.setContentText(contents)
        builder.setSmallIcon(R.drawable.ic_alarmclock)
        builder.setWhen(System.currentTimeMillis())
        builder.setContentIntent(pi)

        // The sound is addressed by a resource URI built from the package name and the raw
        // resource id.
        builder.setSound(Uri.parse("android.resource://" + MyApplication.getAppContext().applicationContext.packageName + "/" + R.raw.test))
        // The pattern waits 0 ms, vibrates 1000 ms, pauses 1000 ms, then vibrates 1000 ms.
        builder.setVibrate(longArrayOf(0, 1000, 1000, 1000))
        // The LED shows green for 1000 ms on and 1000 ms off.
        builder.setLights(Color.GREEN, 1000, 1000)
        builder.setPriority(Notification.PRIORITY_MAX)

        builder.setAutoCancel(true)


        return builder
    }

    fun showNotification(title: String, contents: String) {

        val ntf = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel()
            buildNotification(title, contents).build()
        } else {
            buildCompatNotification(title, contents).build()
        }

        // The post-increment uses the current id and then advances it for the next call.
        manager.notify(notificationId++, ntf)
    }
}
