/*
 * Robolectric tests, one per counting mode, each started from the launcher: voice, timed,
 * back-dated, tap, mantra, metronome, volume-key, Bluetooth, countdown alarm and count-down tally,
 * plus adding and deleting names. Each test drives screens through AppDriver and CountingApp, lets
 * the main looper or real time pass, then reads the counts Realm stored through day() and total().
 * Several modes need a per-name recitation interval first. They open
 * SettingContinueRecordActivity, and calibrate() fills it in. The stored interval lives in a
 * preference keyed by the name's pinyin and is read back by interval().
 */
package com.allalia.amituofo.counting

import android.Manifest
import android.app.DatePickerDialog
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import com.allalia.amituofo.AppDriver.click
import com.allalia.amituofo.AppDriver.day
import com.allalia.amituofo.AppDriver.dialog
import com.allalia.amituofo.AppDriver.idle
import com.allalia.amituofo.AppDriver.menu
import com.allalia.amituofo.AppDriver.next
import com.allalia.amituofo.AppDriver.pauseAndResume
import com.allalia.amituofo.AppDriver.press
import com.allalia.amituofo.AppDriver.resumeMain
import com.allalia.amituofo.AppDriver.select
import com.allalia.amituofo.AppDriver.startMain
import com.allalia.amituofo.AppDriver.tab
import com.allalia.amituofo.AppDriver.text
import com.allalia.amituofo.AppDriver.toast
import com.allalia.amituofo.AppDriver.toolbarMenu
import com.allalia.amituofo.AppDriver.total
import com.allalia.amituofo.AppDriver.waitFor
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.AddFoHaoActivity
import com.allalia.amituofo.activity.AddFoZhouActivity
import com.allalia.amituofo.activity.AddFoZhouByHandActivity
import com.allalia.amituofo.activity.AddShowFoXiangActivity
import com.allalia.amituofo.activity.BluetoothCountActivity
import com.allalia.amituofo.activity.BluetoothSearchActivity
import com.allalia.amituofo.activity.ContinueRecordActivity
import com.allalia.amituofo.activity.CountDownActivity
import com.allalia.amituofo.activity.CountDownAlarmActivity
import com.allalia.amituofo.activity.ReadSettingsActivity
import com.allalia.amituofo.activity.SettingContinueRecordActivity
import com.allalia.amituofo.counting.CountingApp.alarmMinutes
import com.allalia.amituofo.counting.CountingApp.byHand
import com.allalia.amituofo.counting.CountingApp.metronome
import com.allalia.amituofo.counting.CountingApp.selectName
import com.allalia.amituofo.counting.CountingApp.sounds
import com.allalia.amituofo.entity.AppPreferences
import com.allalia.amituofo.entity.BluetoothLeService
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.entity.VolumeCountService
import com.allalia.amituofo.model.Record
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.DateHelper
import com.allalia.amituofo.util.PreferenceDelegate
import com.warkiz.widget.IndicatorSeekBar
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.Calendar
import java.util.UUID

/** One test per counting job, each run from the launcher as a user does. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
class CountingJobsTest {


    /** Times [times] recitations on the calibration screen, 350 ms in all. */
    private fun calibrate(screen: SettingContinueRecordActivity, times: String = "1") {
        // With [times] "1" and about 350 ms between the start and end taps, the stored interval
        // comes out near 350 ms per recitation; the offline test accepts 300 to 2000 ms to allow
        // for timing slack.
        screen.findViewById<EditText>(R.id.qty_continue_setting).setText(times)
        // The end button must stay hidden until timing has started, so it is checked before the
        // start tap.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.time_end).visibility)
        click(screen, R.id.time_start)
        Thread.sleep(350)
        click(screen, R.id.time_end)
        assertTrue(screen.isFinishing)
    }

    /**
     * Rebuilds the preference key from the name: for 南无阿弥陀佛 toPinyin gives "nanwuamituofo", so the
     * key is NANWUAMITUOFO_ONE_RECORD_TIMES. The delegate's default of 0 is returned when no
     * calibration has been stored.
     */
    private fun interval(name: String): Long =
        PreferenceDelegate(com.allalia.amituofo.cloud.PinyinUtils.toPinyin(name).uppercase() + "_ONE_RECORD_TIMES", 0L)
            .let { val v: Long by it; v }

    /** Voice counting on tab 念佛 (online recognition). */
    @Test
    fun voiceCounting() {
        val main = startMain()
        selectName(main, "南无观世音菩萨")
        // The system property supplies the phrase that recognition hears. It is cleared in finally
        // so that later tests start without it.
        System.setProperty("iflytek.microphone", "南无观世音菩萨")
        try {
            click(main, R.id.read)
            // the recognizer's stand-in ends each hearing after a delay on the main looper
            waitFor(tick = Duration.ofMillis(100)) { day("南无观世音菩萨") == 1 }
            waitFor(tick = Duration.ofMillis(100)) { text(main, R.id.power) == "1" }
        } finally {
            System.clearProperty("iflytek.microphone")
            // Stopping in finally ends listening even when a wait times out, so no recognition
            // keeps running into the next test.
            click(main, R.id.over)
        }
        assertEquals(1, total("南无观世音菩萨"))
    }

    /** Timed counting on ContinueRecordActivity, whose first start asks for calibration. */
    @Test
    fun timedCounting() {
        val main = startMain()
        // The first start has no interval yet, so it opens calibration instead of counting; only
        // the second start counts.
        val continuous = byHand(main).let { menu(it, R.id.action_by_continue); next(it, ContinueRecordActivity::class.java) }
        click(continuous, R.id.read_continue)
        calibrate(next(continuous, SettingContinueRecordActivity::class.java))
        click(continuous, R.id.read_continue)
        waitFor { text(continuous, R.id.power_continue).toInt() >= 2 }
        click(continuous, R.id.over_continue)
        assertTrue(day(AppConfig.appName)!! >= 2)
    }

    /** Calibration with voice counting's offline mode: tab 念佛's timed mode opens calibration, then counts. */
    @Test
    fun calibrationThenOfflineTimedMode() {
        val main = startMain()
        click(main, R.id.offline)
        click(main, R.id.read)
        val setting = next(main, SettingContinueRecordActivity::class.java)
        calibrate(setting)
        // The interval stored by calibration must fall in 300..2000 ms before timed counting
        // relies on it.
        assertTrue(interval(AppConfig.appName) in 300L..2000L)
        click(main, R.id.read)
        waitFor { (day(AppConfig.appName) ?: 0) >= 2 }
        click(main, R.id.over)
    }

    /** Back-dating a count through tab 念佛's 补录 dialog and its date picker. */
    @Test
    fun backDatingACount() {
        val main = startMain()
        val name = AppConfig.appName
        toolbarMenu(main, R.id.action_add_record)
        val form = dialog() as AlertDialog
        form.findViewById<EditText>(R.id.fo_number)!!.setText("500")
        val dateField = form.findViewById<EditText>(R.id.report_date)!!
        // The date field opens its picker on a touch up event rather than a click, so a raw
        // ACTION_UP is dispatched.
        dateField.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        (dialog() as DatePickerDialog).apply {
            updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH))
            press(DialogInterface.BUTTON_POSITIVE, this)
        }
        // The field must show yesterday formatted by DateHelper, and the same string is the key
        // for the back-dated day's count.
        val date = DateHelper.formatDate(yesterday.time)
        assertEquals(date, dateField.text.toString())
        press(DialogInterface.BUTTON_POSITIVE, form)
        waitFor { day(name, date) == 500 }
        assertEquals(500, total(name))
        assertEquals("补录功课成功", toast())
        // A back-dated count goes to yesterday only: the total becomes 500, but today's on-screen
        // counter stays "0".
        assertEquals("0", text(main, R.id.power))
    }

    /** Tap counting of a name, one by one and ten at a time. */
    @Test
    fun tapCounting() {
        val main = startMain()
        val screen = byHand(main)
        // Two single taps, the plus-ten button and a tap on the layout together must show 12 on
        // screen and in the stored total.
        repeat(2) { click(screen, R.id.lotus_add) }
        click(screen, R.id.power_plus_ten)
        click(screen, R.id.record_by_hand_layout)
        waitFor { text(screen, R.id.power_plus_one) == "12" }
        assertEquals(12, total(AppConfig.appName))
    }

    /** Tap counting of a name with the deity image shown (the IS_SHOW_FO_XIANG setting). */
    @Test
    fun tapCountingBesideTheImage() {
        // With the image setting on, the same menu item opens AddShowFoXiangActivity instead of
        // the plain tap counter.
        AppPreferences.INSTANCE.setShowFoXiang(true)
        val main = startMain()
        toolbarMenu(main, R.id.action_manual_record)
        val screen = next(main, AddShowFoXiangActivity::class.java)
        assertNotNull(screen.findViewById<ImageView>(R.id.add_by_hand_fo_pusa_pic).drawable)
        // Tapping the image itself is refused with a toast; only the lotus button and the area
        // around the image count, giving 2.
        click(screen, R.id.add_by_hand_fo_pusa_pic)
        assertEquals("请点击佛像之外区域计数！", toast())
        click(screen, R.id.fo_xiang_lotus_add)
        click(screen, R.id.add_show_fo_xiang_layout)
        waitFor { text(screen, R.id.fo_xiang_power_plus_one) == "2" }
        assertEquals(2, total(AppConfig.appName))
    }

    /** Tap counting of a mantra, with its text shown and the pause item. */
    @Test
    fun tapCountingOfAMantra() {
        val main = startMain()
        // The mantra is added after the main screen has started, so resumeMain() is needed for its
        // spinner to list the new name.
        FoJingDataManager.addContentRecord("六字大明咒", "唵嘛呢叭咪吽")
        resumeMain()
        selectName(main, "六字大明咒")
        toolbarMenu(main, R.id.action_manual_record)
        val screen = next(main, AddFoZhouByHandActivity::class.java)
        assertEquals("唵嘛呢叭咪吽", text(screen, R.id.fo_zhou_content_text_view))
        click(screen, R.id.fo_zhou_add)
        waitFor { text(screen, R.id.fo_zhou_power_plus_one) == "1" }
        // After pause, a tap must not count. The sleep and idle let any delayed save run before
        // the check that the total is still 1.
        menu(screen, R.id.fo_zhou_pause)
        click(screen, R.id.fo_zhou_add)
        Thread.sleep(300)
        idle()
        assertEquals(1, total("六字大明咒"))
    }

    /** Metronome counting with a half-second beat that stops at a target of 3. */
    @Test
    fun metronomeCounting() {
        val main = startMain()
        // A 0.5 s beat with a target of 3; the test expects volume bar progress 5 to play at a
        // left volume of 0.5.
        val listen = metronome(main, "0.5", "3") { findViewById<IndicatorSeekBar>(R.id.volume_Bar_settings)!!.setProgress(5f) }
        // Earlier playbacks are cleared so that only this run's sounds are checked.
        sounds().clearPlayed()
        click(listen, R.id.read_listen)
        waitFor { listen.findViewById<View>(R.id.over_listen).visibility == View.GONE }
        assertEquals("3", text(listen, R.id.power_listen))
        // Waits past the last beat so the third count is stored before the day count is read.
        Thread.sleep(700)
        assertEquals(3, day(AppConfig.appName))
        // Three beats at volume 0.5 must match the three counts, and reaching the target plays the
        // alarm once with a loop value of 4.
        assertEquals(listOf(0.5f, 0.5f, 0.5f), sounds().getResourcePlaybacks(R.raw.mu_yu).map { it.leftVolume })
        assertEquals(4, sounds().getResourcePlaybacks(R.raw.alarm).single().loop)
    }

    /** The settings checkbox starts the accessibility service, whose keys count. */
    @Test
    fun volumeKeyCounting() {
        val main = startMain()
        // Opens tab 4 first, because its toolbar holds the reading settings item.
        tab(main, 4)
        toolbarMenu(main, R.id.action_reading_setting)
        val settings = next(main, ReadSettingsActivity::class.java)
        click(settings, R.id.open_service_checkbox)
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(settings).nextStartedActivity.action)
        val started = shadowOf(settings).nextStartedService
        assertEquals(VolumeCountService::class.java.name, started.component?.className)
        // The service is built from the intent the settings screen started. onKeyEvent is not
        // public, so it is called by reflection.
        val service = Robolectric.buildService(VolumeCountService::class.java, started).create().get()
        val onKey = VolumeCountService::class.java.getDeclaredMethod("onKeyEvent", KeyEvent::class.java)
        onKey.isAccessible = true
        // The down press of volume-up is consumed (true), and the letter key is not (false). The
        // four events together must leave the day count at 2.
        assertEquals(true, onKey.invoke(service, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        onKey.invoke(service, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP))
        onKey.invoke(service, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK))
        assertEquals(false, onKey.invoke(service, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)))
        waitFor { day(AppConfig.appName) == 2 }
    }

    /** The Bluetooth counter: search, pick the counter, connect, count its notifications. */
    @Test
    fun bluetoothCounter() {
        val app = RuntimeEnvironment.getApplication()
        // Bluetooth LE support, scan and connect permissions, an enabled adapter and a bound
        // BluetoothLeService are all set up before the screens run, so the search and connect
        // paths do not stop early.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        val service = Robolectric.buildService(BluetoothLeService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, BluetoothLeService::class.java), service.onBind(Intent()))

        val main = startMain()
        toolbarMenu(main, R.id.action_bluetooth_count)
        val counter = next(main, BluetoothCountActivity::class.java)
        menu(counter, R.id.action_leave)
        val search = next(counter, BluetoothSearchActivity::class.java)
        val device = adapter.getRemoteDevice("00:11:22:AA:BB:CC")
        shadowOf(device).setName(AppConfig.bleDeviceName)
        // Delivers the scanned device to every registered scan callback, then idles so the list
        // shows it.
        shadowOf(adapter).leScanCallbacks.toList().forEach { it.onLeScan(device, -40, ByteArray(0)) }
        idle()
        val list = search.findViewById<ListView>(R.id.bluetooth_device_list_view)
        assertEquals("名称：智能计数器_ABBCC", list.adapter.getItem(0))
        // Picking the device stores its address in preferences and returns to a new
        // BluetoothCountActivity, which connects.
        shadowOf(list).performItemClick(0)
        assertEquals("00:11:22:AA:BB:CC", AppPreferences.INSTANCE.deviceAddress)

        val characteristic = BluetoothGattCharacteristic(UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY or BluetoothGattCharacteristic.PROPERTY_WRITE, 0)
        val gattService = BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), 0)
        gattService.addCharacteristic(characteristic)
        val count = next(search, BluetoothCountActivity::class.java)
        waitFor { shadowOf(device).bluetoothGatts.isNotEmpty() }
        val gatt = shadowOf(device).bluetoothGatts.last()
        shadowOf(gatt).addDiscoverableService(gattService)
        // Pausing and resuming the counter twice lets its registration and service discovery run.
        repeat(2) { pauseAndResume(count) }
        Thread.sleep(300) // the receiver is registered off the main thread, and only once
        shadowOf(gatt).notifyConnection(device.address)
        idle()
        assertEquals("蓝牙连接成功", toast())
        // The greeting went out in 20-byte pieces, the last one holding the 13 bytes left
        assertEquals(" please wait!", String(shadowOf(gatt).latestWrittenBytes))
        // Three notifications are sent, but the count ends at 2, so only the two "amituofo"
        // payloads count and "battery" does not.
        for (data in listOf("amituofo", "battery", "amituofo")) {
            characteristic.value = data.toByteArray()
            shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, characteristic)
        }
        waitFor { text(count, R.id.bluetooth_power_plus_one) == "2" }
        assertEquals(2, total(AppConfig.appName))
    }

    /** The countdown alarm in minutes, adding the counts the set time holds. */
    @Test
    fun countdownAlarm() {
        val main = startMain()
        val alarm = byHand(main).let { menu(it, R.id.action_count_down_alarm); next(it, CountDownAlarmActivity::class.java) }
        // One minute shows as 01:00. Starting without a calibration opens calibration, so start is
        // pressed a second time after it.
        alarmMinutes(alarm, "1")
        assertEquals("01:00", text(alarm, R.id.id_timer))
        click(alarm, R.id.add_count_num)
        click(alarm, R.id.count_down_alarm_start)
        calibrate(next(alarm, SettingContinueRecordActivity::class.java))
        click(alarm, R.id.count_down_alarm_start)
        // Advances the main looper's clock by 30 s at a time: halfway it shows 00:30, and at the
        // end the start button is visible again and the alarm plays.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals("00:30", text(alarm, R.id.id_timer))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(View.VISIBLE, alarm.findViewById<View>(R.id.count_down_alarm_start).visibility)
        assertEquals(4, sounds().getResourcePlaybacks(R.raw.alarm).last().loop)
        // The counts added equal the set time divided by the interval: for example 60000 / 350
        // gives 171 counts.
        val expected = (60000 / interval(AppConfig.appName)).toInt()
        waitFor { day(AppConfig.appName) == expected }
    }

    /** The count-down tally from a start the user sets. */
    @Test
    fun countDownTally() {
        val main = startMain()
        val tally = byHand(main).let { menu(it, R.id.action_count_down); next(it, CountDownActivity::class.java) }
        menu(tally, R.id.action_count_down_set)
        (dialog() as android.support.v7.app.AlertDialog).apply {
            findViewById<EditText>(R.id.delay_time_count_down)!!.setText("3")
            press(DialogInterface.BUTTON_POSITIVE, this)
        }
        // The tally starts at the set value of 3 and counts down with each tap.
        assertEquals("3", text(tally, R.id.power_count_down))
        sounds().clearPlayed()
        repeat(2) { click(tally, R.id.fab_count_down) }
        // The third tap brings it to 0 and rings the bell. A fourth tap leaves it at 0 and shows
        // the completion toast.
        click(tally, R.id.count_down_layout)
        assertEquals("0", text(tally, R.id.power_count_down))
        assertTrue(sounds().wasResourcePlayed(R.raw.bell))
        click(tally, R.id.fab_count_down)
        assertEquals("0", text(tally, R.id.power_count_down))
        assertEquals(tally.getString(R.string.settings_count_down_complete), toast())
    }

    /** Adding a name and a mantra from the bundled list, then deleting the name. */
    @Test
    fun managingNamesAndMantras() {
        val main = startMain()
        toolbarMenu(main, R.id.action_add_fo_hao)
        val addName = next(main, AddFoHaoActivity::class.java)
        menu(addName, R.id.show_add_fo_zhou_menu)
        val addMantra = next(addName, AddFoZhouActivity::class.java)
        assertEquals(View.VISIBLE, addMantra.findViewById<View>(R.id.add_fo_zhou_name_select).visibility)
        val bundled = addMantra.findViewById<Spinner>(R.id.add_fo_zhou_spinner)
        // The bundled list must offer only mantras the user does not already have.
        assertTrue((0 until bundled.count).none { total(bundled.getItemAtPosition(it) as String) != null })
        bundled.setSelection(2)
        idle()
        // The pinyin item is pressed before saving, so the stored mantra content starts with
        // tone-marked pinyin such as "ná mó".
        menu(addMantra, R.id.action_pinyin)
        click(addMantra, R.id.add_fo_zhou_button)
        assertTrue(addMantra.isFinishing)
        addName.findViewById<EditText>(R.id.add_fo_hao_edit_text).setText("南无药师琉璃光如来")
        click(addName, R.id.add_fo_hao_button)
        assertTrue(addName.isFinishing)
        resumeMain()
        val names = main.findViewById<Spinner>(R.id.name).let { s -> (0 until s.count).map { s.getItemAtPosition(it) } }
        assertTrue(names.containsAll(listOf("南无药师琉璃光如来", "准提神咒")))
        Realm.getDefaultInstance().use {
            val mantra = it.where(Record::class.java).equalTo("name", "准提神咒").findFirst()!!
            // The added mantra is stored with type 2, and the new name appears in tab 念佛's spinner
            // once the main screen resumes.
            assertEquals(2, mantra.type)
            assertTrue(mantra.content!!.startsWith("ná mó"))
        }

        toolbarMenu(main, R.id.action_add_fo_hao)
        val delete = next(main, AddFoHaoActivity::class.java)
        menu(delete, R.id.clear_fo_hao_menu)
        (dialog() as AlertDialog).apply {
            select(findViewById<Spinner>(R.id.sound_delete_spinner)!!, "南无药师琉璃光如来")
            press(DialogInterface.BUTTON_POSITIVE, this)
        }
        // Deletion is polled because it completes asynchronously; the mantra added earlier must
        // survive it.
        waitFor { total("南无药师琉璃光如来") == null }
        assertNotNull(total("准提神咒"))
    }
}
