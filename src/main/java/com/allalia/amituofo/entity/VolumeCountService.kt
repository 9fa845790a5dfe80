/*
 * An accessibility service that counts recitations from hardware keys, turning each release of
 * volume down, volume up or the headset hook into an addition to the stored record for the current
 * name. onCreate opens a Realm instance that is kept until onDestroy closes it, and it puts up a
 * foreground notification. onKeyEvent passes released keys to recordVolumePress, which looks up
 * the record for the current name. If there is one, it adds 1 or 10 to it; if there is none, it
 * opens MainActivity.
 */
package com.allalia.amituofo.entity

import android.accessibilityservice.AccessibilityService
import android.app.PendingIntent
import android.content.Intent
import android.support.v4.app.NotificationCompat
import android.util.Log
import android.view.KeyEvent
import android.view.accessibility.AccessibilityEvent
import com.allalia.amituofo.activity.MainActivity
import com.allalia.amituofo.cloud.PinyinUtils
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as CountSettings
import com.allalia.amituofo.model.Record
import com.allalia.amituofo.util.AppConfig as ConstUtils
import com.allalia.amituofo.R
import io.realm.Realm

class VolumeCountService : AccessibilityService() {
    private lateinit var foHaoPinYin : String
    private lateinit var realm : Realm
    private var currentRecord: Record? = null

    override fun onCreate() {
        Log.d(logTag, "I am in onCreate method")
        super.onCreate()

        // The pinyin is worked out here from the name current at creation, and again on each press.
        foHaoPinYin = PinyinUtils.toPinyin(ConstUtils.currentFoHao).toUpperCase()
        realm = Realm.getDefaultInstance()

        val intent = Intent(this, MainActivity::class.java)
        // Tapping the notification launches MainActivity through this PendingIntent.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, 0)

        val builder = NotificationCompat.Builder(this)
        builder.setContentTitle(getString(R.string.app_name))
        builder.setContentText(getString(R.string.text_foreground_service_running))
        builder.setWhen(System.currentTimeMillis())
        builder.setSmallIcon(R.drawable.ic_notifications_black_24dp)
        builder.setContentIntent(pendingIntent)

        // Notification id 1 keeps the service in the foreground for as long as it runs, with the
        // notification built above on display.
        startForeground(1, builder.build())
    }

    override fun onInterrupt() {

    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) {

    }

    // Adds the configured count to the current record, or opens the main screen when there is none.
    private fun recordVolumePress() {
        // The record is looked up again on each press, so a change of name made elsewhere is
        // picked up. A null result means nothing has been recorded yet for this name.
        currentRecord = StudyRecordRepository.findRecord(realm, ConstUtils.currentFoHao)
        if (currentRecord == null) {
            val intent = Intent(this, MainActivity::class.java)
            // A service has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            return
        }
        // The step size is written back into the settings on each press. With the ten option
        // checked, one press adds 10; otherwise it adds 1.
        if (CountSettings.isTenChecked) {
            CountSettings.countSize = 10
        } else {
            CountSettings.countSize = 1
        }
        foHaoPinYin = PinyinUtils.toPinyin(ConstUtils.currentFoHao).toUpperCase()
        StudyRecordRepository.addRecordCount(ConstUtils.currentFoHao, foHaoPinYin, CountSettings.countSize)
    }

    /**
     * Counting happens only on ACTION_UP, so a single press, which sends both a down and an up
     * event, is counted once.
     */
    override fun onKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.action == KeyEvent.ACTION_UP) {
            recordVolumePress()
            Log.d(VolumeCountService.logTag, "pressed volume down")
        } else if (event.keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.action == KeyEvent.ACTION_UP) {
            recordVolumePress()
            Log.d(VolumeCountService.logTag, "pressed volume up")
        }else if (event.keyCode == KeyEvent.KEYCODE_HEADSETHOOK && event.action == KeyEvent.ACTION_UP) {
            recordVolumePress()
            Log.d(VolumeCountService.logTag, "pressed headset hook")
        }
        // Returning true for these three keys on both down and up events consumes the whole press,
        // so the service does not pass it on.
        return event.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || event.keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || event.keyCode == KeyEvent.KEYCODE_HEADSETHOOK
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the Realm instance opened in onCreate, which recordVolumePress uses for every
        // lookup.
        realm.close()
        Log.d(logTag, "I am in onDestroy")
    }

    companion object {
        private var logTag = VolumeCountService::class.java.simpleName
    }
}
