/*
 * Boots the app as a user does, through welcome() or main() against LocalServers. It then inspects
 * what each start left: dialogs, started activities and services, Realm rows, AppPreferences and
 * bucket objects read with read(). started() drains the queue of started intents so each check
 * sees only new ones. latestAlert waits for a fresh AlertDialog that is showing, and withVersion
 * edits the served version file and restores it. exitStatus turns System.exit into a returned
 * code. Several tests call main() repeatedly, so each start sees what the one before stored.
 */
package com.allalia.amituofo.start

import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.support.v4.content.FileProvider
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.ListObjectsRequest
import com.allalia.amituofo.AppDriver.app
import com.allalia.amituofo.AppDriver.idle
import com.allalia.amituofo.AppDriver.press
import com.allalia.amituofo.AppDriver.putCloud
import com.allalia.amituofo.AppDriver.raw
import com.allalia.amituofo.AppDriver.toast
import com.allalia.amituofo.AppDriver.waitFor
import com.allalia.amituofo.AppDriver.welcome
import com.allalia.amituofo.LocalServers
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.DisplayPrivacyActivity
import com.allalia.amituofo.activity.LotusPondActivity
import com.allalia.amituofo.activity.MainActivity
import com.allalia.amituofo.activity.ReadSettingsActivity
import com.allalia.amituofo.activity.ShowAdActivity
import com.allalia.amituofo.cloud.DataSyncHelper
import com.allalia.amituofo.entity.AppPreferences
import com.allalia.amituofo.entity.CrashHandler
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.entity.StudyRecordRepository
import com.allalia.amituofo.entity.VolumeCountService
import com.allalia.amituofo.model.DayStatistic
import com.allalia.amituofo.model.Lotus
import com.allalia.amituofo.model.Record
import com.allalia.amituofo.model.Resource
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.DateHelper
import com.chaychan.library.BottomBarLayout
import io.realm.Realm
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

/**
 * Start, main screen and first run: the splash and its start-up sync, MainActivity's tabs,
 * consent, seeding, notices, the volume-key service, leaving, the version check and the crash
 * handler, each driven from the app's own screens against the local server (the reminder
 * alarms are PracticeRulesTest's).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
class StartJobsTest {
    /**
     * A getter, so each use reads INSTANCE anew instead of one captured when the test object was
     * built.
     */
    private val prefs get() = AppPreferences.INSTANCE

    /** FileProvider keeps the folders it found first, while each test has folders of its own. */
    @Before
    fun forgetFileProviderFolders() = (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()

    /**
     * Starts the local server before the activity so its start-up requests find it. message, when
     * given, picks the tab, as the tabs test shows with 4 and 3. idle() drains posted work so
     * dialogs and snackbars exist when the caller looks.
     */
    private fun main(message: Int? = null): ActivityController<MainActivity> {
        LocalServers.start()
        val intent = Intent(app, MainActivity::class.java)
        message?.let { intent.putExtra("message", it) }
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }
    }

    /**
     * Walks the tree depth-first and collects the text of visible TextViews in layout order, e.g.
     * a dialog's title before its message. Only each view's own visibility is checked, not its
     * parents'.
     */
    private fun texts(view: View, out: MutableList<String> = ArrayList()): List<String> {
        if (view is TextView && view.visibility == View.VISIBLE) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    /** Every Activity started since the last call, as intents. */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /**
     * Drains the queue like started(), so a second call in a row returns an empty list. Intents
     * without a component, such as the ACTION_VIEW installer, are dropped.
     */
    private fun startedClasses() = started().mapNotNull { it.component?.className }

    /**
     * Any failure, a missing key included, becomes null. The waitFor loops treat null as not there
     * yet.
     */
    private fun read(key: String): String? = try {
        AppConfig.ossClient.getObject(GetObjectRequest(AppConfig.bucketName, key)).objectContent.reader().readText()
    } catch (e: Exception) {
        null
    }

    /**
     * Accepts only a showing AlertDialog that is not previous. This lets a test wait for a second
     * alert while the first is still the latest dialog.
     */
    private fun latestAlert(what: String, previous: android.app.Dialog? = null): AlertDialog {
        waitFor(what) { ShadowDialog.getLatestDialog().let { it is AlertDialog && it !== previous && it.isShowing } }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /** Serves apk/nian_fo_version.json changed by [edit] while [block] runs. */
    private fun withVersion(edit: JSONObject.() -> Unit, block: () -> Unit) {
        // The server must be up both to read the file and to put the edited copy.
        LocalServers.start()
        val key = "apk/nian_fo_version.json"
        val original = read(key)!!
        putCloud(key, JSONObject(original).apply(edit).toString())
        // The original text is put back in finally, so a failing assertion inside block does not
        // leave the edited version for later tests.
        try {
            block()
        } finally {
            putCloud(key, original)
        }
    }

    /**
     * Thrown from checkExit so System.exit does not end the test JVM, carrying the requested
     * status back.
     */
    private class Exit(val status: Int) : SecurityException()

    /** The status [block] passes to System.exit, or null when it does not call it. */
    @Suppress("DEPRECATION")
    private fun exitStatus(block: () -> Unit): Int? {
        /**
         * The earlier manager is kept so finally can put it back even when block throws something
         * else.
         */
        val previous = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) = throw Exit(status)
            // Both checkPermission overloads allow everything, so only exit is stopped. The
            // restoring setSecurityManager call is itself checked against this manager.
            override fun checkPermission(perm: java.security.Permission) {}
            override fun checkPermission(perm: java.security.Permission, context: Any?) {}
        })
        try {
            block()
            // Null means block finished without asking to exit.
            return null
        } catch (e: Exit) {
            return e.status
        } finally {
            System.setSecurityManager(previous)
        }
    }

    /**
     * Sends a KEYCODE_BACK down event straight to onKeyDown. backTwiceLeaves asserts on its
     * Boolean.
     */
    private fun back(main: MainActivity) = main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

    // the splash, its start-up sync and the way on to MainActivity
    @Test
    fun welcomeShowsChosenSplashSyncsAndOpensMain() {
        // The chosen splash must map to its own mipmap. count is reset so the sync's update to it
        // can be seen.
        prefs.setStartupScreen("jie_yin_fo")
        AppConfig.count = 0
        // The current client is kept so the wait below can tell when the sync replaces it.
        val before = AppConfig.ossClient
        val welcome = welcome()
        val image = welcome.findViewById<ImageView>(R.id.startup_screen_image_view)
        assertEquals(R.mipmap.startup_jie_yin_fo, shadowOf(image.drawable).createdFromResId)
        assertEquals(ImageView.ScaleType.FIT_XY, image.scaleType)
        // dataSource.json gives 1, so backupOss.json builds the OSS client of its bucket
        waitFor("backupOss.json") { AppConfig.ossClient !== before }
        assertEquals(1, AppConfig.count)
        assertEquals("amituofo", AppConfig.bucketName)
        // Nothing starts while the splash is up. After four seconds of main-looper time,
        // MainActivity alone has started and the splash is finishing.
        assertTrue(started().isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(listOf(MainActivity::class.java.name), startedClasses())
        assertTrue(welcome.isFinishing)
    }

    // five tabs, the `message` extra, each tab's toolbar
    @Test
    fun mainTabsFollowMessageAndBottomBar() {
        // Consent is marked read so no consent dialog opens over the tabs.
        prefs.setReadPrivacy(true)
        // Message 4 selects the last of the five tabs.
        val controller = main(4)
        val main = controller.get()
        val pager = main.findViewById<ViewPager>(R.id.vp_content)
        assertEquals(4, pager.currentItem)
        // Each triple is toolbar id, title and menu item count, in tab order. The loop clicks each
        // bottom item and checks that tab's toolbar.
        val tabs = listOf(Triple(R.id.nian_fo_toolbar, "念佛", 8), Triple(R.id.jing_jin_toolbar, "早晚课", 3),
                Triple(R.id.du_jing_toolbar, "读经", 3), Triple(R.id.nian_jing_toolbar, "念经", 2), Triple(R.id.settings_toolbar, "百宝箱", 7))
        val bar = main.findViewById<BottomBarLayout>(R.id.bbl)
        for ((tab, toolbarInfo) in tabs.withIndex()) {
            bar.getBottomItem(tab).performClick()
            idle()
            assertEquals(tab, pager.currentItem)
            val toolbar = main.findViewById<Toolbar>(toolbarInfo.first)
            assertEquals(toolbarInfo.second, toolbar.title.toString())
            assertTrue(toolbarInfo.second, toolbar.logo != null)
            assertEquals(toolbarInfo.second, toolbarInfo.third, toolbar.menu.size())
        }
        // Moves to tab 0 first so the switch to 3 from the new intent is a real change.
        bar.getBottomItem(0).performClick()
        idle()
        // newIntent delivers the intent to the running activity instead of starting another.
        controller.newIntent(Intent(main, MainActivity::class.java).putExtra("message", 3))
        idle()
        assertEquals(3, pager.currentItem)
    }

    // consent; its links show the bundled texts, decline exits, accept goes on
    @Test
    fun consentDialogLinksDeclineAndAccept() {
        // Consent not yet given, so this start shows the tips dialog.
        main()
        var dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val content = dialog.findViewById<TextView>(R.id.tips_content)
        // Each ClickableSpan must start DisplayPrivacyActivity, whose title and body match a
        // bundled raw text. The order is privacy policy, then user agreement.
        val links = (content.text as Spanned).getSpans(0, content.text.length, ClickableSpan::class.java)
        val pages = links.map { link ->
            link.onClick(content)
            // single() fails if a click starts no privacy page or several. started() drains the
            // queue between clicks.
            val intent = started().single { it.component?.className == DisplayPrivacyActivity::class.java.name }
            val page = Robolectric.buildActivity(DisplayPrivacyActivity::class.java, intent).setup().get()
            page.title.toString() to page.findViewById<TextView>(R.id.dispaly_fo_jing_text_view).text.toString()
        }
        assertEquals(listOf("隐私政策" to raw(R.raw.privacy_policy_tips), "用户协议" to raw(R.raw.user_clause)), pages)

        // Declining calls System.exit(0) and leaves isReadPrivacy false.
        assertEquals(0, exitStatus { dialog.findViewById<View>(R.id.btn_cancel).performClick() })
        assertFalse(prefs.isReadPrivacy)

        main()
        dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Accepting sets the flag and dismisses the dialog.
        dialog.findViewById<View>(R.id.btn_right).performClick()
        assertTrue(prefs.isReadPrivacy)
        assertFalse(dialog.isShowing)
        main()
        // After the third start, the latest dialog is not the consent dialog, so consent is not
        // asked again.
        assertNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tips_content))
    }

    // first-run seeding
    @Test
    fun firstRunSeedsNamesSutrasGoalsAndAudio() {
        // Two starts, so the exact counts below also show that seeding does not run a second time.
        main()
        main()
        Realm.getDefaultInstance().use { realm ->
            val records = realm.where(Record::class.java).findAll()
            assertEquals(listOf("南无阿弥陀佛", "阿弥陀佛", "南无观世音菩萨", "南无地藏王菩萨", "南无大势至菩萨"),
                    records.filter { it.type == 0 }.map { it.name })
            // Exactly ten type-1 records; a repeated pass would double this and the name list
            // above.
            assertEquals(10, records.count { it.type == 1 })
            assertEquals(mapOf("南无阿弥陀佛" to 10000, "阿弥陀佛" to 5000, "阿弥陀经" to 1, "佛说无量寿经" to 1, "晨朝十念" to 1),
                    records.filter { it.goalNumber > 0 }.associate { it.name to it.goalNumber })
            assertEquals(4, realm.where(Resource::class.java).equalTo("type", 0).findAll().size)
        }
        // isInitialize ends false and language simplified after seeding in zh-rCN.
        assertFalse(prefs.isInitialize)
        assertEquals("simplified", prefs.language)
    }

    @Test
    fun localeChangeRenamesRecordsAndStatistics() {
        main()
        // A day statistic under the simplified name gives the locale change a row to rename.
        Realm.getDefaultInstance().use { realm -> StudyRecordRepository.getOrCreateDayStatistic(realm, "南无阿弥陀佛", 0) }
        // A qualifier change between starts plays a device language change. The next start renames
        // Record and DayStatistic names and sets language. Switching back renames them again.
        RuntimeEnvironment.setQualifiers("zh-rTW")
        main()
        Realm.getDefaultInstance().use { realm ->
            assertTrue(realm.where(Record::class.java).findAll().any { it.name == "南無阿彌陀佛" })
            val names = realm.where(DayStatistic::class.java).findAll().map { it.name }
            assertTrue(names.toString(), names.contains("南無阿彌陀佛") && !names.contains("南无阿弥陀佛"))
        }
        assertEquals("traditional", prefs.language)
        RuntimeEnvironment.setQualifiers("zh-rCN")
        main()
        Realm.getDefaultInstance().use { realm ->
            assertTrue(realm.where(Record::class.java).findAll().none { it.name == "南無阿彌陀佛" })
        }
        assertEquals("simplified", prefs.language)
    }

    /** In a traditional locale the first run's names end up traditional and stay so on later starts. */
    @Test
    @Config(qualifiers = "zh-rTW-w360dp-h640dp-xhdpi")
    fun taiwanFirstRunNamesStayTraditional() {
        // Three starts: after each, the names must be traditional with no simplified copy.
        repeat(3) {
            main()
            Realm.getDefaultInstance().use { realm ->
                val names = realm.where(Record::class.java).findAll().map { it.name }
                assertTrue(names.toString(), "南無阿彌陀佛" in names && "南无阿弥陀佛" !in names)
            }
            assertEquals("traditional", prefs.language)
        }
    }

    /**
     * Notices are found by text, as any visible TextView in the window that contains 莲花. This
     * covers the snackbar message and its action alike.
     */
    private fun snackbar(main: MainActivity): List<String> = texts(main.window.decorView).filter { it.contains("莲花") }

    // MainActivity's notices: a lotus is claimed when there is none
    @Test
    fun firstStartClaimsLotusWithNotice() {
        prefs.setReadPrivacy(true)
        val main = main().get()
        // With no Lotus stored, the first start creates a live one and shows the claim notice.
        assertEquals(listOf("您已领取莲花，请到百宝箱中查看！"), snackbar(main))
        Realm.getDefaultInstance().use { realm -> assertEquals(true, realm.where(Lotus::class.java).findAll().single().isLive) }
        assertTrue(prefs.isLotusLive)
        // Drains earlier starts so the action's start is the only one checked.
        started()
        main.findViewById<View>(R.id.snackbar_action).performClick()
        assertEquals(listOf(LotusPondActivity::class.java.name), startedClasses())
        // A later start, with a live lotus, shows no notice.
        assertEquals(emptyList<String>(), snackbar(main().get()))
    }

    @Test
    fun deadLotusNoticeLeadsToSettingsUnlessHidden() {
        prefs.setReadPrivacy(true)
        // A recorded lotus whose last score time is set 3 × 86400000 ms, three days, back is
        // treated as dead on start.
        FoJingDataManager.recordLotus(3)
        prefs.setGetScoreTime(FoJingDataManager.toSeconds(System.currentTimeMillis() - 3 * 86400000L))
        val main = main().get()
        assertEquals(listOf("您领取的莲花已死亡，请重新领取！", "领取莲花"), snackbar(main))
        // Polled, since the reset may land after main() returns.
        waitFor("lotus reset") { Realm.getDefaultInstance().use { it.where(Lotus::class.java).findFirst()!!.isLive == false } }
        started()
        main.findViewById<View>(R.id.snackbar_action).performClick()
        assertEquals(listOf(ReadSettingsActivity::class.java.name), startedClasses())
        prefs.setHideGetLotusTips(true)
        // With the hide flag set, the dead-lotus notice is no longer shown.
        assertEquals(emptyList<String>(), snackbar(main().get()))
    }

    // MainActivity's notices: the third start shows the new-app dialog once; its download is logged, saved and installed
    @Test
    fun thirdStartShowsNewAppDialogOnce() {
        // Storage is mounted so the download has somewhere to land. It is saved in the storage
        // root as a file named 1.0.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        prefs.setReadPrivacy(true)
        // A start count of 1 makes the next start show nothing and the one after show the dialog.
        // After the fourth start the count reads 4.
        prefs.setAppStartCount(1)
        main()
        assertNull(ShadowDialog.getLatestDialog())
        main()
        val dialog = latestAlert("new-app dialog")
        assertEquals("新App上线", texts(dialog.window!!.decorView).first())
        press(DialogInterface.BUTTON_POSITIVE, dialog)
        // Each log line is JSON that starts with this userId field. The wait matches that prefix
        // and a fromType 0 suffix.
        val line = "{\"userId\":\"${FoJingDataManager.getUniqueId()}\""
        waitFor("download log") { read("fastRecord/downloadRecord/download_${DateHelper.today()}.txt").orEmpty().lines().any { it.startsWith(line) && it.endsWith("\"fromType\":\"0\"}") } }
        waitFor("installer") { started().any { it.action == Intent.ACTION_VIEW } }
        // The saved file's text must equal the bucket's fast_record.apk.
        assertEquals(read("apk/fast_record.apk"), File(Environment.getExternalStorageDirectory(), "1.0").readText())
        val shown = ShadowDialog.getLatestDialog()
        main()
        // The fourth start creates no dialog, so the latest is still the same instance.
        assertSame(shown, ShadowDialog.getLatestDialog())
        assertEquals(4, prefs.appStartCount)
    }

    // the volume-key service's start from MainActivity: it runs while its setting is on
    @Test
    fun volumeKeyServiceFollowsSetting() {
        prefs.setReadPrivacy(true)
        prefs.setOpenService(true)
        val controller = main()
        // With the setting on, MainActivity starts VolumeCountService, and destroying the activity
        // stops it.
        assertEquals(VolumeCountService::class.java.name, shadowOf(controller.get()).nextStartedService.component!!.className)
        controller.pause().stop().destroy()
        assertEquals(VolumeCountService::class.java.name, shadowOf(controller.get()).nextStoppedService.component!!.className)
        prefs.setOpenService(false)
        // With it off, a fresh start starts no service.
        assertNull(shadowOf(main().get()).nextStartedService)
    }

    // back twice to leave
    @Test
    fun backTwiceLeaves() {
        prefs.setReadPrivacy(true)
        val main = main().get()
        // The first back is consumed and only toasts. The second calls System.exit(0) and finishes
        // the activity.
        assertTrue(back(main))
        assertEquals("再按一次退出程序", toast())
        assertFalse(main.isFinishing)
        assertEquals(0, exitStatus { back(main) })
        assertTrue(main.isFinishing)
    }

    // a newer version offers the APK, which is downloaded and handed to the installer
    @Test
    fun newerVersionDownloadsAndInstallsApk() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        prefs.setReadPrivacy(true)
        // The served versionCode is raised to 2, so the start offers an update; versionName 2.0
        // becomes the saved file's name.
        withVersion({ put("versionCode", 2); put("versionName", "2.0"); put("light", 1) }) {
            main()
            val dialog = latestAlert("update dialog")
            assertEquals(listOf("软件更新", "发现新版本，是否更新？"), texts(dialog.window!!.decorView).take(2))
            started()
            press(DialogInterface.BUTTON_POSITIVE, dialog)
            var install: Intent? = null
            // install is assigned inside the lambda so the intent found while polling is kept for
            // the checks after.
            waitFor("installer") { install = started().firstOrNull { it.action == Intent.ACTION_VIEW }; install != null }
            assertEquals("application/vnd.android.package-archive", install!!.type)
            // The APK is handed to the installer through the app's FileProvider authority rather
            // than a file Uri.
            assertEquals("com.allalia.amituofo.fileProvider", install!!.data!!.authority)
            assertEquals(read("apk/nian_fo.apk"), File(Environment.getExternalStorageDirectory(), "2.0").readText())
        }
    }

    // the version check's rules: today's event comes first (once a day, its click logged); a skipped version stays quiet
    @Test
    fun eventDialogFirstThenStoreNoticeUntilSkipped() {
        prefs.setReadPrivacy(true)
        prefs.setShowDownloadFastRecord(true)
        val today = DateHelper.today()
        // The activity field is today's date, a title, a link and an image key separated by
        // spaces. Today's date is what makes the event dialog come first.
        withVersion({ put("versionCode", 2); put("activity", "$today 放生活动 https://example.org/item apk/pic.png") }) {
            main()
            var dialog = latestAlert("event dialog")
            assertEquals(listOf("最新活动", "放生活动"), texts(dialog.window!!.decorView).take(2))
            // activityToast stores today, so the event dialog is shown at most once that day.
            assertEquals(today, prefs.activityToast)
            started()
            press(DialogInterface.BUTTON_POSITIVE, dialog)
            assertEquals(listOf(ShowAdActivity::class.java.name), startedClasses())
            // The positive button opens ShowAdActivity and keeps the link in AppConfig.itemUrl.
            assertEquals("https://example.org/item", AppConfig.itemUrl)
            val line = "{\"userId\":\"${FoJingDataManager.getUniqueId()}\""
            waitFor("event click log") { read("activity/record/look_$today.txt").orEmpty().lines().any { it.startsWith(line) } }

            main()
            // With the event already shown today, the next start brings the store notice. previous
            // excludes the event dialog, which is still the latest.
            dialog = latestAlert("store notice", dialog)
            assertEquals("检测到新版本，请到各大手机应用商店更新下载。", texts(dialog.window!!.decorView)[1])
            press(DialogInterface.BUTTON_NEGATIVE, dialog)
            // The negative button records version 2 as skipped.
            assertEquals(2, prefs.skipVersion)
            main()
            // Nothing observable is awaited, so the sleep and idle give the version check time
            // before the dialog identity is compared.
            Thread.sleep(1500)
            idle()
            assertSame(dialog, ShadowDialog.getLatestDialog())
        }
    }

    // a crash writes its log and uploads the report
    @Test
    fun crashWritesLogAndUploadsReport() {
        LocalServers.start()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // A fixed ANDROID_ID lets the report's DeviceId be matched.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test-device")
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        assertTrue(handler is CrashHandler)
        // The nanoTime suffix makes the message unique, so the single log and report matching it
        // come from this run.
        val message = "boom " + System.nanoTime()
        // The handler writes its log and then exits with status 1.
        assertEquals(1, exitStatus { handler.uncaughtException(Thread.currentThread(), IllegalStateException(message)) })
        // crashDir is a private static field, read by reflection.
        val dir = CrashHandler::class.java.getDeclaredField("crashDir").apply { isAccessible = true }.get(null) as String
        val log = File(dir).listFiles()!!.map { it.readText() }.single { it.contains(message) }
        assertTrue(log, log.contains("versionName=1.0") && log.contains("java.lang.IllegalStateException: $message"))
        // Up to 1000 keys under crash/ERROR_ are listed and read. Exactly one must contain this
        // run's message.
        val keys = AppConfig.ossClient.listObjects(ListObjectsRequest(AppConfig.bucketName, "crash/ERROR_", null, null, 1000)).objectSummaries.map { it.key }
        val report = keys.mapNotNull { read(it) }.single { it.contains(message) }
        assertTrue(report, report.contains("ExceptionName=java.lang.IllegalStateException") && report.contains("DeviceId=test-device"))
    }

    // start-up sync: UploadCheck puts a new upload UUID (and the data file) in an empty cloud
    // folder, which the app reads back; a UUID from another device is left alone
    @Test
    fun uploadCheckStoresUuidReadBackThroughOssClient() {
        // 139 plus nanoTime % 100000000 padded to eight digits gives a fresh 11-digit name, so the
        // user's cloud folder starts empty.
        val user = "139" + (System.nanoTime() % 100000000).toString().padStart(8, '0')
        prefs.setLoginUser(true)
        prefs.setLoginName(user)
        // Four days of study-together rows give the sync something to upload.
        Realm.getDefaultInstance().use { realm -> for (day in 1..4) StudyRecordRepository.getOrCreateStudyTogether(realm, "南无阿弥陀佛", "2026-01-0$day") }
        try {
            welcome()
            // Both the UUID file and default.realm must appear in the user's folder.
            waitFor("upload_uuid.txt") { read("$user/upload_uuid.txt") != null && read("$user/default.realm") != null }
            val local = prefs.uploadUUID
            assertEquals(local, DataSyncHelper.downloadUploadData()!!.uploadUUID)
            // Another device's UUID is placed in the cloud. The next start must keep the local
            // UUID and leave the cloud one as is.
            putCloud("$user/upload_uuid.txt", "{\"phoneType\":\"0\",\"uploadUUID\":\"OTHER\"}")
            welcome()
            Thread.sleep(1500)
            assertEquals(local, prefs.uploadUUID)
            assertEquals("OTHER", DataSyncHelper.downloadUploadData()!!.uploadUUID)
        } finally {
            // userId is cleared so later uploads go to temp/, as ReadingApp.uploaded expects.
            AppConfig.userId = ""
        }
    }

    // start-up sync: a ZhiYinShiGuo page newer than the last read marks the articles unread
    @Test
    fun newerArticleMarksUnreadAndBadge() {
        // A last-read time one minute ahead means no served page is newer, so no notify flag is
        // set.
        prefs.setYinGuoReadTime(FoJingDataManager.toSeconds(System.currentTimeMillis() + 60000))
        AppConfig.count = 0
        welcome()
        // count reaching 1 marks that dataSource.json was read and the sync ran.
        waitFor("dataSource.json") { AppConfig.count == 1 }
        assertFalse(prefs.isShowNotify)
        // A last-read time of 0 makes the served page newer, which must set the notify flag and
        // both unread flags.
        prefs.setYinGuoReadTime(0)
        AppConfig.count = 0
        welcome()
        waitFor("dataSource.json") { AppConfig.count == 1 }
        assertTrue(prefs.isShowNotify && prefs.isZhiYinShiGuoUnread && prefs.isJingTuShengXianLuUnread)
    }
}
