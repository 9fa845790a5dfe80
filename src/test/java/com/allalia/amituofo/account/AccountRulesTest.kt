/*
 * Robolectric tests that drive the account, cloud backup, reset, name deletion and feedback
 * screens the way a user would, then check toasts, started activities, local Realm data,
 * preferences and the cloud files under each user's name. Each test begins from
 * AccountApp.start(). Each test that registers uses a fresh name from AccountApp.newName(), so
 * users already in the cloud never clash. The tests share global state: AppConfig.userId,
 * AppPreferences.INSTANCE and the cloud store. The test that switches the data source puts the
 * file, count and user id back in a finally block so later tests see the default setup.
 */
package com.allalia.amituofo.account

import android.content.DialogInterface
import android.provider.Settings
import android.widget.Spinner
import android.widget.TextView
import com.allalia.amituofo.AppDriver.click
import com.allalia.amituofo.AppDriver.dialog
import com.allalia.amituofo.AppDriver.open
import com.allalia.amituofo.AppDriver.press
import com.allalia.amituofo.AppDriver.putCloud
import com.allalia.amituofo.AppDriver.store
import com.allalia.amituofo.AppDriver.toast
import com.allalia.amituofo.AppDriver.total
import com.allalia.amituofo.AppDriver.waitFor
import com.allalia.amituofo.R
import com.allalia.amituofo.account.AccountApp.cloudText
import com.allalia.amituofo.activity.DataSyncActivity
import com.allalia.amituofo.activity.FeedbackActivity
import com.allalia.amituofo.activity.LoginActivity
import com.allalia.amituofo.activity.MainActivity
import com.allalia.amituofo.activity.ReadSettingsActivity
import com.allalia.amituofo.cloud.FileUtils
import com.allalia.amituofo.cloud.PrefsStore
import com.allalia.amituofo.entity.AppPreferences
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.entity.UserData
import com.allalia.amituofo.util.AppConfig
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** The rules the account, backup, settings and feedback jobs rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class AccountRulesTest {

    /**
     * Runs before every test, so each one starts from the app state AccountApp.start() sets up
     * rather than what an earlier test left behind.
     */
    @Before
    fun start() = AccountApp.start()

    /**
     * Creates the record with the second argument 0, then sets its count before storing it, so
     * total(name) afterwards reads back exactly [count].
     */
    private fun addRecord(name: String, count: Int) = store(FoJingDataManager.createRecord(name, 0).also { it.count = count })

    @Test
    fun registerRefusesEmptyNameUnequalPasswordsAndATakenName() {
        // A refused registration must leave the screen open (not finishing) and explain why in a
        // toast; an empty name is checked before any network work happens.
        assertFalse(AccountApp.register("", "pw").isFinishing)
        assertEquals("用户名不能为空", toast())
        assertFalse(AccountApp.register(AccountApp.newName(), "pw", "pw2").isFinishing)
        assertEquals("两次输入的密码不一致", toast())

        // Registers one name twice. The second attempt must be refused, and the cloud user.txt
        // must still hold the first password, so a refused registration never overwrites an
        // existing user.
        val name = AccountApp.newName()
        AccountApp.register(name, "first").also { waitFor { it.isFinishing } }
        val again = AccountApp.register(name, "second")
        assertEquals("用户已存在", toast())
        assertFalse(again.isFinishing)
        assertTrue(cloudText("$name/user.txt").contains("\"password\":\"first\""))
    }

    @Test
    fun withDataSource2RegisterGoesToTheHttpServerAndTheUserLogsIn() {
        // With dataSource.json set to 2, the restart below must leave AppConfig.count at 2, which
        // sends registration and login to the HTTP server path.
        putCloud("dataSource.json", "{\"dataSource\": 2}")
        try {
            AccountApp.start()
            assertEquals(2, AppConfig.count)
            val name = AccountApp.newName()
            AccountApp.register(name, "pw").also { waitFor { it.isFinishing } }
            assertEquals("注册成功", toast())
            val again = AccountApp.register(name, "pw")
            // The HTTP answer arrives asynchronously, so the test polls for the toast instead of
            // reading it at once.
            waitFor { toast() == "用户已存在" }
            assertFalse(again.isFinishing)
            AccountApp.login(name, "pw").also { waitFor { it.isFinishing } }
            assertEquals(name, AppConfig.userId)
        } finally {
            // Restored in finally even when an assertion fails, because the cloud file,
            // AppConfig.count and the logged-in user are shared by every later test.
            putCloud("dataSource.json", "{\"dataSource\": 1}")
            AppConfig.count = 1
            AppConfig.userId = ""
        }
    }

    @Test
    fun loginChecksNameAndPassword() {
        // An unknown name is answered asynchronously with 用户名不存在, and the login screen stays open.
        AccountApp.login(AccountApp.newName(), "pw").also { l -> waitFor { toast() == "用户名不存在" }; assertFalse(l.isFinishing) }
        val name = AccountApp.newName()
        AccountApp.register(name, "right").also { waitFor { it.isFinishing } }
        val wrong = AccountApp.login(name, "wrong")
        waitFor { toast() == "密码错误" }
        assertFalse(wrong.isFinishing)
        // A wrong password must log nobody in: the user id stays empty and the remembered-login
        // flag stays off.
        assertEquals("", AppConfig.userId)
        assertFalse(AppPreferences.INSTANCE.isLoginUser)
    }

    @Test
    fun loginIsRefusedWhileVolumeKeyCountingIsOn() {
        // While volume-key counting is switched on in preferences, login is refused at once: the
        // user is sent to ReadSettingsActivity and told to switch it off first.
        AppPreferences.INSTANCE.setOpenService(true)
        val login = AccountApp.login(AccountApp.newName(), "pw")
        assertEquals(ReadSettingsActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals("请先在设置中关闭音量键计数", toast())

        AppPreferences.INSTANCE.setOpenService(false)
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        // The preference is off here, but the system's accessibility settings list the app's
        // VolumeCountService as enabled. Login must still be refused, this time by opening the
        // system accessibility settings.
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.allalia.amituofo/com.allalia.amituofo.entity.VolumeCountService")
        val again = AccountApp.login(AccountApp.newName(), "pw")
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(again).nextStartedActivity.action)
        assertEquals("请先在无障碍设置中关闭本应用的服务", toast())
        assertFalse(again.isFinishing)
    }

    @Test
    fun loginNotRememberedKeepsNoPassword() {
        val name = AccountApp.newName()
        AccountApp.register(name, "pw").also { waitFor { it.isFinishing } }
        // With remember = false the user is logged in for this session only: userId is set, but
        // isLoginUser stays false.
        AccountApp.login(name, "pw", remember = false).also { waitFor { it.isFinishing } }
        assertEquals(name, AppConfig.userId)
        assertFalse(AppPreferences.INSTANCE.isLoginUser)
        // Reopening the login screen must show an empty password field, so the password was not
        // kept.
        assertEquals("", open(LoginActivity::class.java).findViewById<TextView>(R.id.pwdEditText).text.toString())
    }

    @Test
    fun loginOnAnotherPhonePullsTheUsersDataUuidAndPreferences() {
        val name = AccountApp.newName()
        AccountApp.registerAndLogin(name)
        addRecord("测试佛号", 1080)
        AppPreferences.INSTANCE.setBackgroundColor("white")
        // Uploads the record and the background preference to the cloud; uploadUUID is read
        // afterwards because the upload sets it.
        open(DataSyncActivity::class.java).also { click(it, R.id.data_sync_button); waitFor { it.isFinishing } }
        val uuid = AppPreferences.INSTANCE.uploadUUID

        // a new phone: no data, no settings, nobody logged in
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { realm.deleteAll() } }
        PrefsStore.INSTANCE.clear2()
        AppConfig.userId = ""
        // A login on the wiped phone must pull the user's counts, preferences and upload UUID back
        // from the cloud, and must mark the user as remembered.
        AccountApp.login(name, "pw").also { waitFor { it.isFinishing } }
        assertEquals(1080, total("测试佛号"))
        assertEquals("white", AppPreferences.INSTANCE.backgroundColor)
        assertEquals(uuid, AppPreferences.INSTANCE.uploadUUID)
        assertTrue(AppPreferences.INSTANCE.isLoginUser)
    }

    @Test
    fun syncAsksWhenTheCloudUuidIsAnotherOnesAndForcedUploadReplacesIt() {
        // Syncing with nobody logged in must start LoginActivity. The start is recorded on the
        // application, so it is read from the application's shadow.
        open(DataSyncActivity::class.java).also { click(it, R.id.data_sync_button) }
        assertEquals(LoginActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)

        val name = AccountApp.newName()
        AccountApp.registerAndLogin(name)
        addRecord("测试佛号", 7)
        // Puts a cloud upload record from another phone, with phoneType "1" and a different UUID.
        // The sync must therefore ask before it overwrites, and the asserted message names an
        // Apple phone for that type.
        putCloud("$name/upload_uuid.txt", "{\"phoneType\":\"1\",\"uploadUUID\":\"iphone\"}")
        val sync = open(DataSyncActivity::class.java)
        click(sync, R.id.data_sync_button)
        assertEquals("您有一部苹果手机上传了数据，是否更新？",
                dialog().findViewById<TextView>(android.R.id.message).text.toString())
        // Declining keeps the sync screen open and uploads nothing; the cloud data file still
        // lacks the new name.
        press(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(sync.isFinishing)
        assertFalse(cloudText("$name/" + UserData.fileName).contains("测试佛号"))

        click(sync, R.id.data_sync_button)
        // The neutral button forces the upload: the phone's own UUID replaces "iphone" in
        // upload_uuid.txt, and the local records reach the cloud data file.
        press(DialogInterface.BUTTON_NEUTRAL)
        waitFor { sync.isFinishing }
        val uuid = AppPreferences.INSTANCE.uploadUUID
        assertTrue(uuid != "iphone" && cloudText("$name/upload_uuid.txt").contains(uuid))
        assertTrue(cloudText("$name/" + UserData.fileName).contains("测试佛号"))
    }

    @Test
    fun resetClearsDataSettingsImagesAndTheCloudCopy() {
        val name = AccountApp.newName()
        AccountApp.registerAndLogin(name)
        addRecord("测试佛号", 5)
        AppPreferences.INSTANCE.setBackgroundColor("white")
        // Puts one file in the app's foxiang image folder so the test can check that reset empties
        // it.
        val images = File(RuntimeEnvironment.getApplication().filesDir, "foxiang").apply { mkdirs() }
        File(images, "amituofo.jpg").writeBytes(byteArrayOf(1))
        assertTrue(FileUtils.exists("$name/" + UserData.fileName))

        val settings = open(ReadSettingsActivity::class.java)
        click(settings, R.id.setting_reset_button)
        assertEquals("将清除本机所有用户数据，确定继续吗？", dialog().findViewById<TextView>(android.R.id.message).text.toString())
        // Confirming the reset must, in order of the checks below, remove custom names, reseed the
        // primary lessons, restore the default lightYellow background, empty the image folder,
        // delete both cloud files, log the user out, and start MainActivity with a "message" extra
        // of 0.
        press(DialogInterface.BUTTON_POSITIVE)
        waitFor { settings.isFinishing }
        assertEquals(null, total("测试佛号"))
        assertTrue(total(FoJingDataManager.getPrimaryLessons()[0]) != null)
        assertEquals("lightYellow", AppPreferences.INSTANCE.backgroundColor)
        assertEquals(0, images.listFiles()!!.size)
        assertFalse(FileUtils.exists("$name/" + UserData.fileName))
        assertFalse(FileUtils.exists("$name/upload_uuid.txt"))
        assertEquals("", AppConfig.userId)
        assertEquals(0, shadowOf(settings).nextStartedActivity.let { assertEquals(MainActivity::class.java.name, it.component!!.className); it.getIntExtra("message", -1) })
    }

    @Test
    fun deletingANameRefusesThePrimaryOnes() {
        // initData seeds the primary lessons, which the deletion below must refuse to remove.
        FoJingDataManager.initData()
        addRecord("测试佛号", 3)
        val settings = open(ReadSettingsActivity::class.java)
        fun deleteName(name: String) {
            click(settings, R.id.setting_del_fo_hao_button)
            // The dialog spinner is selected by the name's index in AppConfig.itemList, so this
            // relies on the spinner listing names in the same order as that list.
            dialog().findViewById<Spinner>(R.id.fo_name).setSelection(AppConfig.itemList.indexOf(name))
            press(DialogInterface.BUTTON_POSITIVE)
        }
        val primary = FoJingDataManager.getPrimaryLessons()[0]
        // Deleting a primary lesson is refused with a toast and leaves its total in place; a
        // custom name is then deleted and its record disappears.
        deleteName(primary)
        assertEquals("基础佛号不能删除", toast())
        assertTrue(total(primary) != null)
        deleteName("测试佛号")
        assertEquals("操作成功", toast())
        assertEquals(null, total("测试佛号"))
    }

    @Test
    fun emptyFeedbackIsNotSent() {
        // Pressing send with no text must only toast, store no keys under feedback/<device id>,
        // and start no activity, such as a mail app.
        val feedback = open(FeedbackActivity::class.java)
        click(feedback, R.id.feedback_button)
        assertEquals("请输入反馈内容", toast())
        assertEquals(emptyList<String>(), AccountApp.listKeys("feedback/" + FoJingDataManager.getDeviceIdentifier()))
        assertEquals(null, shadowOf(feedback).nextStartedActivity)
    }
}
