/*
 * Four tests cover accounts, cloud backup and restore, reading settings and feedback, each
 * starting from `AccountApp.start`. That start gives the device a fresh id, logs no one in, runs
 * the launcher and clears the stored preferences. Each test drives screens through AppDriver and
 * checks the results: toasts, AppPreferences fields, Realm objects and objects on the local
 * server. The server is shared by the whole test run, so names come from `newName` and feedback is
 * keyed by the fresh device id to keep tests apart.
 */
package com.allalia.amituofo.account

import android.app.Activity
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import com.allalia.amituofo.AppDriver.all
import com.allalia.amituofo.AppDriver.click
import com.allalia.amituofo.AppDriver.dialog
import com.allalia.amituofo.AppDriver.idle
import com.allalia.amituofo.AppDriver.next
import com.allalia.amituofo.AppDriver.open
import com.allalia.amituofo.AppDriver.press
import com.allalia.amituofo.AppDriver.putCloud
import com.allalia.amituofo.AppDriver.store
import com.allalia.amituofo.AppDriver.toast
import com.allalia.amituofo.AppDriver.toolbarMenu
import com.allalia.amituofo.AppDriver.total
import com.allalia.amituofo.AppDriver.type
import com.allalia.amituofo.AppDriver.waitFor
import com.allalia.amituofo.R
import com.allalia.amituofo.account.AccountApp.cloudText
import com.allalia.amituofo.activity.AddFoHaoActivity
import com.allalia.amituofo.activity.DataSyncActivity
import com.allalia.amituofo.activity.DisplayFoJingActivity
import com.allalia.amituofo.activity.FeedbackActivity
import com.allalia.amituofo.activity.FeedbackReplyActivity
import com.allalia.amituofo.activity.LoginActivity
import com.allalia.amituofo.activity.MainActivity
import com.allalia.amituofo.activity.ReadSettingsActivity
import com.allalia.amituofo.cloud.FileUtils
import com.allalia.amituofo.entity.AppPreferences
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.entity.UserData
import com.allalia.amituofo.model.Lotus
import com.allalia.amituofo.model.Record
import com.allalia.amituofo.model.Resource
import com.allalia.amituofo.util.AppConfig
import com.yalantis.ucrop.UCrop
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** Accounts, cloud backup and restore, settings, feedback; one test each. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class AccountJobsTest {

    /**
     * Runs before every test, so each one starts logged out with the OSS client connected.
     */
    @Before
    fun start() = AccountApp.start()

    /** MainActivity as the login screen opens it, privacy terms accepted. */
    private fun main(from: Activity): MainActivity = next(from, MainActivity::class.java).also {
        // Accepts the privacy terms if that dialog is showing; with no dialog, nothing is clicked.
        dialog()?.findViewById<View>(R.id.btn_right)?.performClick()
        idle()
    }

    @Test
    fun registerLogInRememberAndLogOut() {
        // A name unused on the shared server, so registering it cannot collide with an earlier
        // run.
        val name = AccountApp.newName()
        val register = AccountApp.register(name, "secret")
        waitFor { register.isFinishing }
        assertEquals("注册成功", toast())
        // The registration stores the password in the user's JSON object, which is checked here
        // only as a substring.
        assertTrue(cloudText("$name/user.txt").contains("\"password\":\"secret\""))

        // The object is put before logging in, so the login's download finds it and lists it as a
        // resource named without ".txt".
        putCloud("fojing/$name/云上经文.txt", "南无阿弥陀佛")
        val login = AccountApp.login(name, "secret")
        waitFor { login.isFinishing }
        assertEquals("登录成功", toast())
        assertEquals(name, AppConfig.userId)
        // the user's cloud scriptures come down as reading resources under their file names
        waitFor { all(Resource::class.java).any { it.name == "云上经文" } }
        assertTrue(AppPreferences.INSTANCE.isLoginUser)
        // the first login backs the user's data up with a new UUID
        assertTrue(cloudText("$name/upload_uuid.txt").contains(AppPreferences.INSTANCE.uploadUUID))
        assertTrue(AppPreferences.INSTANCE.uploadUUID.isNotEmpty())

        // The login screen was opened with fromPage 4, and the MainActivity it starts carries
        // message 4, as the next assert checks.
        val main = main(login)
        assertEquals(4, main.intent.getIntExtra("message", 0))
        click(main, R.id.logout_button)
        // Logging out is awaited rather than assumed to be done once the click returns.
        waitFor { !AppPreferences.INSTANCE.isLoginUser }
        assertEquals("", AppConfig.userId)
        assertEquals(View.VISIBLE, main.findViewById<Button>(R.id.setting_login_button).visibility)

        // remembered: the next login screen holds the name and the password
        val again = open(LoginActivity::class.java, "fromPage" to 4)
        // The login above passed remember = true, so the new screen comes filled in with both name
        // and password.
        assertEquals(name, again.findViewById<TextView>(R.id.userNameEditText).text.toString())
        assertEquals("secret", again.findViewById<TextView>(R.id.pwdEditText).text.toString())
    }

    @Test
    fun backUpChangeAndRestore() {
        val name = AccountApp.newName()
        // Both the register and login screens have finished before MainActivity is taken from the
        // login screen.
        val main = main(AccountApp.registerAndLogin(name))
        // The record exists only locally until the backup below sends it up.
        store(FoJingDataManager.createRecord("测试佛号", 0).apply { count = 108 })
        AppPreferences.INSTANCE.setBackgroundColor("white")

        // back up: the cloud UUID is this phone's own, so the data goes up at once
        toolbarMenu(main, R.id.action_upload_download)
        // The toolbar item starts DataSyncActivity from the main screen, and `next` builds it.
        val sync = next(main, DataSyncActivity::class.java)
        click(sync, R.id.data_sync_button)
        waitFor { sync.isFinishing }
        // The UUID is read after the sync, when the upload has set it.
        val uuid = AppPreferences.INSTANCE.uploadUUID
        assertTrue(cloudText("$name/upload_uuid.txt").contains(uuid))
        assertTrue(cloudText("$name/" + UserData.fileName).contains("测试佛号"))

        // change the data here, while another phone uploads: the cloud is newer
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { realm.where(Record::class.java).equalTo("name", "测试佛号").findAll().deleteAllFromRealm() } }
        // The colour is changed after the backup, so the restore must bring back "white" to pass.
        AppPreferences.INSTANCE.setBackgroundColor("lightBlue")
        // A different uploadUUID in the cloud makes the data look uploaded by another phone, which
        // leads to the question dialog below.
        putCloud("$name/upload_uuid.txt", "{\"phoneType\":\"0\",\"uploadUUID\":\"other-phone\"}")

        val restore = open(DataSyncActivity::class.java, "fromPage" to 4)
        click(restore, R.id.data_sync_button)
        // The dialog must already be showing when the click returns; `dialog()` is read without a
        // wait.
        assertEquals("您有一部安卓手机上传了数据，是否更新？", dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        press(DialogInterface.BUTTON_POSITIVE)
        waitFor { restore.isFinishing }
        assertEquals(108, total("测试佛号"))
        assertEquals("white", AppPreferences.INSTANCE.backgroundColor)
        // Restoring adopts the other phone's UUID as this phone's own.
        assertEquals("other-phone", AppPreferences.INSTANCE.uploadUUID)
        assertTrue(AppPreferences.INSTANCE.isLoginUser)
    }

    @Test
    fun settingsAreStoredAndOwnImageIsCropped() {
        val settings = open(ReadSettingsActivity::class.java)
        type(settings, R.id.username_edit_text, "莲友")
        // The click toggles the setting, so the expected value is the negation of the value before
        // it.
        val showImage = AppPreferences.INSTANCE.isShowFoXiang
        click(settings, R.id.show_fo_xiang_text_view)
        settings.findViewById<RadioButton>(R.id.background_color_white).performClick()
        settings.findViewById<RadioButton>(R.id.text_size_big).performClick()
        settings.findViewById<RadioButton>(R.id.startup_sheng).performClick()
        settings.findViewById<RadioButton>(R.id.read_radioCloud).performClick()
        click(settings, R.id.read_btn_person_select)
        (dialog() as AlertDialog).listView.let { it.performItemClick(it.getChildAt(1), 1, 1L) }
        val time = settings.findViewById<View>(R.id.zao_ke_remind_time_edit_text)
        // A bare ACTION_UP touch at (1,1) is dispatched, not a click; the test then expects a
        // TimePickerDialog to be showing.
        time.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
        (dialog() as TimePickerDialog).updateTime(5, 30)
        // Confirming stores the chosen time zero-padded: 5 and 30 become "05:30".
        press(DialogInterface.BUTTON_POSITIVE)
        // Getting one lotus makes the colour-change button visible, which is asserted after the
        // settings checks.
        click(settings, R.id.setting_get_one_lotus_button)
        with(AppPreferences.INSTANCE) {
            assertEquals("莲友", userName)
            assertEquals(!showImage, isShowFoXiang)
            assertEquals("white", backgroundColor)
            assertEquals(38f, fontSize)
            assertEquals("sheng", startupScreen)
            assertEquals("cloud", engineType)
            // Row 1 of the reader dialog, clicked above, is stored as "xiaoyu".
            assertEquals("xiaoyu", readerName)
            assertEquals("05:30", morningRemindTime)
        }
        assertEquals(View.VISIBLE, settings.findViewById<Button>(R.id.setting_change_lotus_color_button).visibility)
        // Spinner position 7 ends up both in the preference and as the colour of the first Lotus
        // in Realm.
        settings.findViewById<Spinner>(R.id.lotus_color).setSelection(7)
        click(settings, R.id.setting_change_lotus_color_button)
        assertEquals(7, AppPreferences.INSTANCE.myLotusColor)
        assertEquals(7, all(Lotus::class.java).first().color)

        // own deity image: picked, handed to uCrop (1:2), its result saved and uploaded
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        // With the read permission granted, the click starts a picker for a result.
        click(settings, R.id.setting_change_fo_image_button)
        val pick = shadowOf(settings).nextStartedActivityForResult
        val picked = File(settings.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // Returning a file URI leads the settings screen to start uCrop for a result.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, android.content.Intent().setData(Uri.fromFile(picked)))
        val crop = shadowOf(settings).nextStartedActivityForResult
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode)
        // The Y ratio 2 gives the 1:2 crop.
        assertEquals(2f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f))
        val output = crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        // Writes the crop output the way uCrop would, so the saved copy can be compared byte for
        // byte.
        File(output.path!!).writeBytes(byteArrayOf(9, 8, 7))
        shadowOf(settings).receiveResult(crop.intent, Activity.RESULT_OK, android.content.Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        assertEquals("保存成功", toast())
        // `single` requires exactly one file in filesDir/foxiang after the save.
        val saved = File(settings.filesDir, "foxiang").listFiles()!!.single()
        assertTrue(saved.readBytes().contentEquals(byteArrayOf(9, 8, 7)))
        // The upload runs in the background under a key built from the saved file: name without
        // extension, uppercased, then "_", the unique id and ".jpg".
        waitFor { FileUtils.exists("foxiang/temp/" + saved.nameWithoutExtension.uppercase() + "_" + FoJingDataManager.getUniqueId() + ".jpg") }

        click(settings, R.id.setting_add_fo_hao_button)
        // Only the started intent is checked; the AddFoHaoActivity screen itself is never built.
        assertEquals(AddFoHaoActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        for (page in listOf(R.id.setting_user_clause_button, R.id.setting_privacy_policy_button)) {
            click(settings, page)
            // Both the clause and the policy screens open DisplayFoJingActivity, which must show
            // some text.
            val text = next(settings, DisplayFoJingActivity::class.java).findViewById<TextView>(R.id.dispaly_fo_jing_text_view).text
            assertTrue(text.isNotBlank())
        }
    }

    @Test
    fun feedbackAndTheAuthorsReply() {
        val feedback = open(FeedbackActivity::class.java)
        type(feedback, R.id.feedback_edit_text, "请增加夜间模式")
        click(feedback, R.id.feedback_button)
        assertEquals("感谢您的反馈", toast())
        val device = FoJingDataManager.getDeviceIdentifier()
        // Exactly one feedback object exists for this device, which holds because the device id is
        // fresh in each test.
        val key = AccountApp.listKeys("feedback/$device").single()
        // The key must be the device id, "_", 8 digits, "_", 6 digits and ".TXT".
        assertTrue(key.matches(Regex("feedback/${Regex.escape(device)}_\\d{8}_\\d{6}\\.TXT")))
        assertEquals("请增加夜间模式", cloudText(key))
        // `peek` leaves the intent in place, so `next` below still finds it.
        assertEquals(FeedbackReplyActivity::class.java.name, shadowOf(feedback).peekNextStartedActivity().component!!.className)

        // The reply is stored under "feedback/reply" plus the device id before the reply screen is
        // built, so that screen lists it.
        putCloud("feedback/reply${device}_20240101_080000.TXT", "已加入计划")
        val replies = next(feedback, FeedbackReplyActivity::class.java)
        val list = replies.findViewById<ListView>(R.id.feedback_reply_list)
        // Rows are read from the adapter, so the check needs no laid-out list.
        val rows = (0 until list.adapter.count).map { list.adapter.getItem(it) as String }
        assertEquals(listOf("我的反馈：请增加夜间模式", "作者回复：已加入计划"), rows)
        val reply = list.adapter.getView(1, null, list).findViewById<TextView>(R.id.item_content_in_feedback_list_tv)
        // Row 1 is the reply row, whose text is coloured rgb(255, 64, 129).
        assertEquals(Color.rgb(255, 64, 129), reply.currentTextColor)
        assertEquals("回复记录", replies.findViewById<TextView>(R.id.feedback_reply_tips).text.toString())
    }
}
