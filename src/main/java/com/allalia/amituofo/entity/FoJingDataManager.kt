/*
 * Keeps the app's local Realm data and device-level settings in one singleton: it seeds default
 * lesson records and voice resources on first run, adds new lesson records, and builds ordered
 * name lists for the UI. It also loads sutra text from bundled raw resources or from downloaded
 * files, and tracks the user's lotus in the Realm database and in AppSettings. Theme and text
 * colours follow the lunar holiday check first and the background setting second. Every database
 * method opens the default Realm instance and closes it before returning, so no Realm object
 * leaves this class. Object initialisation reads string resources through MyApplication.context,
 * so that context must be set before the object is first touched.
 */
package com.allalia.amituofo.entity

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.allalia.amituofo.R
import com.allalia.amituofo.calendar2.LunarCalendar
import com.allalia.amituofo.cloud.DataSyncHelper
import com.allalia.amituofo.cloud.LoginGuard.INSTANCE as LoginGuard
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppSettings
import com.allalia.amituofo.model.Lotus
import com.allalia.amituofo.model.Record
import com.allalia.amituofo.model.Resource
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.DateHelper
import com.allalia.amituofo.util.StringUtils
import com.allalia.amituofo.util.UuidHelper
import io.realm.Realm
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Date

object FoJingDataManager {
    /**
     * Exposes the object itself as a static field, so Java callers can reach the same singleton
     * through FoJingDataManager.Companion.
     */
    @JvmField val Companion = this

    // 基础的几种佛号
    private val primaryLessons = arrayOf(
        getStringById(R.string.init_lesson_1),
        getStringById(R.string.init_lesson_2),
        getStringById(R.string.init_lesson_3),
        getStringById(R.string.init_lesson_4),
        getStringById(R.string.init_lesson_5))

    // 已经添加的常见佛经
    private val secondaryLessons = arrayOf(
        getStringById(R.string.jing_2),
        getStringById(R.string.jing_1),
        getStringById(R.string.jing_3),
        getStringById(R.string.jing_4),
        getStringById(R.string.jing_5),
        getStringById(R.string.jing_6),
        getStringById(R.string.jing_8),
        getStringById(R.string.jing_19)
    )

    /**
     * Claims a lotus, or re-claims one, and keeps a single Lotus row in Realm. The first Lotus
     * found is reused rather than a second row being added, and the matching AppSettings flags are
     * written in the same transaction block.
     */
    fun recordLotus(color: Int) {

        // The settings flag, not the Realm row, decides whether a lotus is already live, so a row
        // whose isLive flag is still set is ignored once the setting is cleared.
        if (AppSettings.isLotusLive()) return

        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                // A single timestamp is used for the new row's create and update times and for the
                // score start time written at the end.
                val now = Date()
                val lotusRealmQuery = realm.where(Lotus::class.java)

                // A first claim creates the row with getNumbers set to 1; later claims take the
                // branch below and count up from the stored value.
                if (lotusRealmQuery.findFirst() == null) {
                    val lotus = Lotus()
                    lotus.color = color
                    lotus.createTime = now
                    lotus.updateTime = now
                    lotus.isLive = true
                    // Coordinates are copied only when a token is present, so without one a new
                    // row keeps the model's default latitude and longitude.
                    if (StringUtils.isNotEmpty(AppConfig.token)) {
                        lotus.latitude = AppConfig.latitude
                        lotus.longitude = AppConfig.longitude
                    }
                    lotus.address = AppConfig.token
                    lotus.getNumbers = 1

                    realm.copyToRealm(lotus)
                } else {
                    // Each re-claim gives the existing row a fresh id and resets its score to 0,
                    // so the lotus starts growing again from the bud stage in getLotusLevel.
                    val lotus = lotusRealmQuery.findFirst()

                    lotus?.id = UuidHelper.generateUuid()
                    lotus?.color = color
                    lotus?.isLive = true
                    lotus?.score = 0

                    if (StringUtils.isNotEmpty(AppConfig.token)) {
                        lotus?.latitude = AppConfig.latitude
                        lotus?.longitude = AppConfig.longitude
                    }

                    lotus?.address = AppConfig.token
                    lotus?.updateTime = Date()

                    // Increments the claim counter in place. For example, a row claimed twice
                    // before holds 2 and holds 3 after this call.
                    lotus?.let { it.getNumbers = it.getNumbers + 1 }
                }

                AppSettings.setLotusLive(true)
                // Stored in whole seconds. A Date at 1_700_000_000_500 ms is saved as
                // 1_700_000_000.
                AppSettings.setGetScoreTime(toSeconds(now.time))
                AppSettings.setMyLotusColor(color)
            }
        }

    }

    /**
     * Maps a score to a stage index and a localised label. The bands are below 1000 for 0, below
     * 3000 for 1, below 5000 for 2, and 5000 or more for 3. For example, 2999 gives level 1 and
     * 3000 gives level 2. Zero and negative counts fall into level 0.
     */
    fun getLotusLevel(count: Int): Pair<Int, String> {
        var currentLevel = 0
        var currentLotusText = ""
        if (count < 1000) {
            currentLevel = 0
            currentLotusText = ChineseConverter.toLocalChinese("花苞")
        } else if (count < 3000) {
            currentLevel = 1
            currentLotusText = ChineseConverter.toLocalChinese("小花")
        } else if (count < 5000) {
            currentLevel = 2
            currentLotusText = ChineseConverter.toLocalChinese("大花")
        } else {
            currentLevel = 3
            currentLotusText = ChineseConverter.toLocalChinese("成熟")
        }

        return Pair(currentLevel, currentLotusText)
    }

    /**
     * Uses the same bands as getLotusLevel, but reads the score from AppSettings. The extra level
     * 4, with a prompt to claim a lotus, is returned when no lotus is live.
     */
    fun getCurrentLotusLevel(): Pair<Int, String> {
        var currentLevel = 4
        var currentLotusText = ChineseConverter.toLocalChinese("请领取莲花")

        if (AppSettings.isLotusLive()) {
            if (AppSettings.getMyLotusScore() < 1000) {
                currentLevel = 0
                currentLotusText = ChineseConverter.toLocalChinese("花苞")
            } else if (AppSettings.getMyLotusScore() < 3000) {
                currentLevel = 1
                currentLotusText = ChineseConverter.toLocalChinese("小花")
            } else if (AppSettings.getMyLotusScore() < 5000) {
                currentLevel = 2
                currentLotusText = ChineseConverter.toLocalChinese("大花")
            } else {
                currentLevel = 3
                currentLotusText = ChineseConverter.toLocalChinese("成熟")
            }
        }

        return Pair(currentLevel, currentLotusText)
    }

    /**
     * First-run seeding. It returns at once if any study record exists, so calling it again after
     * the first run changes nothing.
     */
    fun initData() {
        val hasLesson =
            Realm.getDefaultInstance().use { realm -> StudyRecordRepository.getRecords(realm).size > 0 }
        if (hasLesson) return

        // Basic names become type-0 records through addLesson. The common sutras below become
        // type-1 records through addFoJing.
        for (foJing in primaryLessons) {
            addLesson(foJing)
        }

        for (foJing in secondaryLessons) {
            addFoJing(foJing)
        }

        // getLessonNames also sets the app name and mode from the first name in the list. The
        // lesson records must therefore exist before this call.
        AppConfig.setItemList(getLessonNames())
        // Runs after the adds, so names already seeded keep their type and only get a goal. Names
        // not yet present are created here.
        initLessons()
        AppSettings.setSetLesson(true)
        addVoiceResources(
            arrayOf(
                MyApplication.context.getString(R.string.fo_hao_chang_su),
                MyApplication.context.getString(R.string.fo_hao_kuai_su),
                MyApplication.context.getString(R.string.fo_hao_man_su),
                ChineseConverter.toLocalChinese("五音念佛")
            )
        )
        // Voice resources are marked as set up only after the four type-0 resources above have
        // been written.
        AppSettings.setSetMp3(true)
        // The seeded names come from the (simplified) string resources; a traditional locale has
        // them converted by NianFoFragment.checkScriptConversion right after.
        AppSettings.setLanguage("simplified")
        // Marks initialisation done. It is the last step, so the flag stays unset if any earlier
        // step throws.
        AppSettings.setInitialize(false)
    }

    /**
     * Sets daily goals on a fixed set of lessons and creates any that are missing. init_lesson_1
     * gets a goal of 10000, init_lesson_2 gets 5000, and every other name gets 1.
     */
    fun initLessons() {
        val lessonNames = arrayOf(
            MyApplication.context.getString(R.string.jing_1),
            MyApplication.context.getString(R.string.jing_22),
            MyApplication.context.getString(R.string.init_lesson_1),
            MyApplication.context.getString(R.string.init_lesson_2),
            MyApplication.context.getString(R.string.init_lesson_extra)
        )

        // 设置每日目标数
        for (i in lessonNames.indices) {

            var goal = 1
            // Goals are matched by the resolved string, not by resource id. Two resources with the
            // same text would therefore get the same goal.
            if (MyApplication.context.getString(R.string.init_lesson_1) == lessonNames[i]) {
                goal = 10000
            } else if (
                MyApplication.context.getString(R.string.init_lesson_2) == lessonNames[i]) {
                goal = 5000
            }

            // Each name gets its own Realm instance and transaction, so names processed before a
            // failure keep their goals.
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction {
                    var record = StudyRecordRepository.findRecord(realm, lessonNames[i])
                    // A name with no record is created here as type 1. An existing record keeps
                    // its type and only its goal changes.
                    if (record == null) {
                        record = createRecord(lessonNames[i], 1)
                        record.goalNumber = goal
                        realm.copyToRealmOrUpdate(record)
                    } else {
                        // The record is a managed object inside the transaction, so this
                        // assignment is persisted when the transaction commits.
                        record.setGoalNumber(goal)
                    }
                }
            }
        }
    }

    /**
     * Builds the lesson list for display. It follows getRecords order for the first
     * primaryLessons.size records and prepends every later one. With five primaries and records A
     * to G, the result is G, F, A, B, C, D, E, so the newest extra records come first.
     */
    fun getLessonList(): ArrayList<String> {
        val realm = Realm.getDefaultInstance()
        val recordRealmResults = StudyRecordRepository.getRecords(realm)

        val arrayList = arrayListOf<String>()

        if (recordRealmResults.size > 0) {
            // 基础佛号之外的记录排在前面
            for (i in 0 until recordRealmResults.size) {
                val record = recordRealmResults.get(i)
                if (i < primaryLessons.size) {
                    // A null entry becomes an empty string, so the list always has one entry per
                    // record.
                    arrayList.add(record?.name ?: "")
                } else {
                    arrayList.add(0, record?.name ?: "")
                }
            }
        }

        // The instance is closed only after the names have been copied out as plain strings,
        // because reading a record after close would fail.
        realm.close()
        return arrayList
    }

    /**
     * Uses the same ordering as getLessonList. When records exist, it also makes the first name
     * the current app name and sets the mode to that record's type.
     */
    fun getLessonNames(): ArrayList<String> {
        val realm = Realm.getDefaultInstance()
        val recordRealmResults = StudyRecordRepository.getRecords(realm)

        var arrayList = arrayListOf<String>()

        if (recordRealmResults.size > 0) {
            for (i in 0 until recordRealmResults.size) {
                val record = recordRealmResults.get(i)
                if (i < primaryLessons.size) {
                    arrayList.add(record?.name ?: "")
                } else {
                    arrayList.add(0, record?.name ?: "")
                }
            }

            AppConfig.setAppName(arrayList[0])
            // Falls back to mode 0 when no record matches the name, including when the first entry
            // is an empty string.
            AppConfig.setMode(StudyRecordRepository.findRecord(realm, AppConfig.getAppName())?.type ?: 0)
        }

        realm.close()

        return arrayList
    }

    /**
     * Adds a type-0 record unless a record with this name exists. In that case it shows a long
     * toast and returns without writing.
     */
    fun addLesson(name: String) {

        Realm.getDefaultInstance().use { realm ->

            val record = findRecord(realm, name)
            if (record != null) {
                Toast.makeText(
                    MyApplication.context,
                    ChineseConverter.toLocalChinese("添加佛号、佛咒或佛经已存在，请先删除"),
                    Toast.LENGTH_LONG
                ).show()
                // use is inline, so this return leaves addLesson itself. use still closes the
                // Realm instance before the function exits.
                return
            }
        }

        // The duplicate check and the save run in separate Realm instances and transactions. They
        // are not one atomic step.
        val newRecord = createRecord(name, 0)
        saveRecord(newRecord)
    }

    /**
     * Like addLesson, but the new record is type 2 and carries the given text. It returns false on
     * a duplicate name and true once the record is saved.
     */
    fun addContentRecord(name: String, content: String): Boolean {

        Realm.getDefaultInstance().use { realm ->
            val record = findRecord(realm, name)
            if (record != null) {
                Toast.makeText(
                    MyApplication.context,
                    ChineseConverter.toLocalChinese("添加佛号、佛咒或佛经已存在，请先删除"),
                    Toast.LENGTH_LONG
                ).show()
                return false
            }
        }

        val newRecord = createRecord(name, 2)
        newRecord.content = content
        saveRecord(newRecord)

        return true
    }

    /**
     * Adds a type-1 record. It returns false, after a toast, when the name already exists.
     */
    fun addFoJing(foJing: String): Boolean {

        Realm.getDefaultInstance().use { realm ->
            val record = findRecord(realm, foJing)
            if (record != null) {
                Toast.makeText(
                    MyApplication.context,
                    ChineseConverter.toLocalChinese("添加佛号、佛咒或佛经已存在，请先删除"),
                    Toast.LENGTH_LONG
                ).show()
                return false
            }
        }

        val newRecord = createRecord(foJing, 1)
        saveRecord(newRecord)

        return true
    }

    /**
     * Writes one Resource per name, each with type 0, an empty url and a separate transaction.
     * copyToRealmOrUpdate replaces any stored row with the same primary key instead of adding a
     * second one.
     */
    fun addVoiceResources(voices: Array<String>) {
        for (voice in voices) {
            val resource = createResource(0, voice, "")
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction { realm.copyToRealmOrUpdate(resource) }
            }
        }
    }

    /**
     * Inserts the record, or overwrites a stored row with the same primary key, in its own
     * transaction. The Realm instance is closed before the second log line.
     */
    private fun saveRecord(record: Record) {
        Realm.getDefaultInstance().use { realm ->
            Log.d("AppInit", "realm get instance")
            realm.executeTransaction {
                realm.copyToRealmOrUpdate(record)
            }
        }
        Log.d("AppInit", "realm closed")
    }

    private fun findRecord(realm: Realm, name: String): Record? {
        return StudyRecordRepository.findRecord(realm, name)
    }

    /**
     * Returns an unmanaged record with all counters at zero and the current time. Nothing is
     * stored until it is passed to saveRecord or copied into Realm.
     */
    fun createRecord(name: String, recordType: Int): Record {
        val record = Record()
        record.name = name
        record.count = 0
        record.initNumber = 0
        record.goalNumber = 0
        record.type = recordType
        record.createTime = Date()

        return record
    }

    /**
     * Returns an unmanaged resource marked as downloaded, new and local, not cloud. readFoJingText
     * relies on the cloud flag to decide how to resolve the url.
     */
    fun createResource(resType: Int, name: String, url: String): Resource {
        val resource = Resource()
        resource.type = resType
        resource.url = url
        resource.name = name
        resource.isDownload = true
        resource.setNew(true)
        resource.isCloud = false

        return resource
    }

    /**
     * Builds the reading list in a fixed order: built-in titles, an optional block of common
     * sutras, the pinyin collections and other bundled texts, and finally the name of every type-1
     * Resource.
     */
    fun getFoJingNames(): List<String> {
        return Realm.getDefaultInstance().use { realm ->
            val foJingList = realm.where(Resource::class.java).equalTo("type", 1).findAll()
            val arrayList = arrayListOf<String>()

            arrayList.add(MyApplication.context.getString(R.string.jing_21))
            arrayList.add(MyApplication.context.getString(R.string.jing_2))
            arrayList.add(MyApplication.context.getString(R.string.jing_20))
            arrayList.add(MyApplication.context.getString(R.string.jing_22))
            arrayList.add(MyApplication.context.getString(R.string.jing_23))
            arrayList.add(MyApplication.context.getString(R.string.jing_24))
            arrayList.add(MyApplication.context.getString(R.string.jing_25))
            arrayList.add(MyApplication.context.getString(R.string.jing_5))
            arrayList.add(MyApplication.context.getString(R.string.jing_6))
            arrayList.add(MyApplication.context.getString(R.string.jing_26))
            arrayList.add(MyApplication.context.getString(R.string.jing_32))
            arrayList.add(MyApplication.context.getString(R.string.jing_19))
            arrayList.add(MyApplication.context.getString(R.string.jing_29))
            arrayList.add(MyApplication.context.getString(R.string.jing_30))
            arrayList.add(MyApplication.context.getString(R.string.jing_31))
            // This block of ten titles appears only when the common-sutra setting is on. The
            // titles after it are always present.
            if (AppSettings.isShowCommonFoJing()) {
                arrayList.add(MyApplication.context.getString(R.string.jing_38))
                arrayList.add(MyApplication.context.getString(R.string.jing_37))
                arrayList.add(MyApplication.context.getString(R.string.jing_42))
                arrayList.add(MyApplication.context.getString(R.string.jing_41))
                arrayList.add(MyApplication.context.getString(R.string.jing_40))
                arrayList.add(MyApplication.context.getString(R.string.jing_39))
                arrayList.add(MyApplication.context.getString(R.string.jing_43))
                arrayList.add(MyApplication.context.getString(R.string.jing_44))
                arrayList.add(MyApplication.context.getString(R.string.jing_45))
                arrayList.add(MyApplication.context.getString(R.string.jing_46))
            }
            // the pinyin collections that DuJingFragment opens in ShowPinyinActivity
            arrayList.add(ChineseConverter.toLocalChinese("净土法门入门"))
            arrayList.add(ChineseConverter.toLocalChinese("常用诵读佛经"))
            arrayList.add(ChineseConverter.toLocalChinese("往生净土"))
            arrayList.add(MyApplication.context.getString(R.string.jing_tu_shi_yao))
            arrayList.add(MyApplication.context.getString(R.string.jing_35))
            arrayList.add(MyApplication.context.getString(R.string.extra_fo_jing))
            arrayList.add(MyApplication.context.getString(R.string.jing_33))
            arrayList.add(MyApplication.context.getString(R.string.jing_34))
            arrayList.add(MyApplication.context.getString(R.string.chi_zhong_jin_liang))
            arrayList.add(MyApplication.context.getString(R.string.shan_3_1))
            arrayList.add(MyApplication.context.getString(R.string.shan_3_2))
            arrayList.add(MyApplication.context.getString(R.string.shan_3_3))
            arrayList.add(MyApplication.context.getString(R.string.shan_3_4))
            arrayList.add(MyApplication.context.getString(R.string.yin_guang_fa_shi))
            arrayList.add(MyApplication.context.getString(R.string.jing_tu_sheng_xian_lu))
            arrayList.add(MyApplication.context.getString(R.string.yin_guo_gu_shi))
            arrayList.add(MyApplication.context.getString(R.string.zhi_yin_shi_guo))
            arrayList.add(MyApplication.context.getString(R.string.mei_ri_jian_wen))
            arrayList.add(MyApplication.context.getString(R.string.nian_fo_gan_ying))
            arrayList.add(MyApplication.context.getString(R.string.wan_e_yin_wei_shou))
            arrayList.add(MyApplication.context.getString(R.string.extra_fo_jing_2))
            arrayList.add(MyApplication.context.getString(R.string.tai_shang_gan_ying_pian))
            arrayList.add(MyApplication.context.getString(R.string.shan_1))
            arrayList.add(MyApplication.context.getString(R.string.shan_2))
            arrayList.add(MyApplication.context.getString(R.string.shan_5))
            arrayList.add(MyApplication.context.getString(R.string.shan_4))

            for (i in 0 until foJingList.size) {
                // findAll results have no null entries, so the non-null assertion holds here. A
                // null name is added as an empty string.
                val foJing = foJingList.get(i)!!
                arrayList.add(foJing.name ?: "")
            }

            arrayList
        }
    }

    /**
     * Resolves a title to its text. The title is matched against the localised string resources in
     * the order below, and the first match opens the matching raw file. Any other title is looked
     * up as a Resource by name. The method returns an empty string when nothing matches or when
     * opening or reading fails.
     */
    fun readFoJingText(foJingTitle: String): String {
        var mInputStream: InputStream

        when (foJingTitle) {
            MyApplication.context.getString(R.string.fj_56) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.fj_56)
            MyApplication.context.getString(R.string.fj_9a) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.fj_9a)
            MyApplication.context.getString(R.string.jing_0) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_0)
            MyApplication.context.getString(R.string.fj_5c) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.fj_5c)
            MyApplication.context.getString(R.string.fj_93) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.fj_93)
            MyApplication.context.getString(R.string.fj_08) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.fj_08)
            MyApplication.context.getString(R.string.fo_zhou_tips) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.fo_zhou_tips)
            MyApplication.context.getString(R.string.fj_7a) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.fj_7a)
            MyApplication.context.getString(R.string.fj_07) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.fj_07)
            MyApplication.context.getString(R.string.jing_21) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_21)
            MyApplication.context.getString(R.string.jing_2) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_2)
            MyApplication.context.getString(R.string.jing_20) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_20)
            MyApplication.context.getString(R.string.jing_23) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_23)
            MyApplication.context.getString(R.string.jing_24) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_24)
            MyApplication.context.getString(R.string.jing_25) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_25)
            MyApplication.context.getString(R.string.jing_22) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_22)
            MyApplication.context.getString(R.string.jing_5) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_5)
            MyApplication.context.getString(R.string.jing_6) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_6)
            MyApplication.context.getString(R.string.jing_26) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_26)
            MyApplication.context.getString(R.string.jing_32) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_32)
            MyApplication.context.getString(R.string.jing_35) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_35)
            MyApplication.context.getString(R.string.jing_27) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_27)
            MyApplication.context.getString(R.string.jing_19) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_19)
            MyApplication.context.getString(R.string.jing_28) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_28)
            MyApplication.context.getString(R.string.jing_29) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_29)
            MyApplication.context.getString(R.string.shan_1) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.shan_1)
            MyApplication.context.getString(R.string.shan_2) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.shan_2)
            MyApplication.context.getString(R.string.shan_3_1) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.shan_3_1)
            MyApplication.context.getString(R.string.shan_3_2) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.shan_3_2)
            MyApplication.context.getString(R.string.shan_3_3) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.shan_3_3)
            MyApplication.context.getString(R.string.shan_3_4) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.shan_3_4)
            MyApplication.context.getString(R.string.jing_33) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_33)
            MyApplication.context.getString(R.string.jing_34) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_34)
            MyApplication.context.getString(R.string.shan_4) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.shan_4)
            MyApplication.context.getString(R.string.shan_5) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.shan_5)
            MyApplication.context.getString(R.string.app_help) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.app_help)
            MyApplication.context.getString(R.string.jing_30) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_30)
            MyApplication.context.getString(R.string.jing_31) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_31)
            MyApplication.context.getString(R.string.jing_37) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_37)
            MyApplication.context.getString(R.string.jing_38) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_38)
            MyApplication.context.getString(R.string.jing_39) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_39)
            MyApplication.context.getString(R.string.jing_40) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_40)
            MyApplication.context.getString(R.string.jing_41) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_41)
            MyApplication.context.getString(R.string.jing_42) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_42)
            MyApplication.context.getString(R.string.jing_43) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_43)
            MyApplication.context.getString(R.string.jing_44) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_44)
            MyApplication.context.getString(R.string.jing_45) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_45)
            MyApplication.context.getString(R.string.jing_46) -> mInputStream =
                MyApplication.context.resources.openRawResource(R.raw.jing_46)
            else -> {
                // 非内置的佛经从资源记录对应的文件中读取
                try {
                    mInputStream = Realm.getDefaultInstance().use {
                        val fileRealmResults =
                            it.where(Resource::class.java).equalTo("name", foJingTitle).findFirst() ?: return ""
                        // Cloud files are stored under filesDir/fojing and keep only the last path
                        // segment of the url. For example, a url ending in /texts/a.txt resolves
                        // to filesDir/fojing/a.txt. Local resources use the url directly as a
                        // path.
                        val file = if (fileRealmResults.isCloud) File(
                            MyApplication.context.filesDir.toString() + "/" + "fojing" + "/" + fileRealmResults.url.substring(
                                fileRealmResults.url.lastIndexOf("/") + 1
                            )
                        )
                        else
                            File(fileRealmResults.url)
                        // A missing file throws FileNotFoundException, which is an IOException, so
                        // the catch below turns it into an empty result.
                        FileInputStream(file)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    return ""
                }
            }
        }

        val text: String
        var bufferedReader: BufferedReader? = null
        try {
            // InputStreamReader without a charset decodes with the platform default, which is
            // UTF-8 on Android.
            bufferedReader = BufferedReader(InputStreamReader(mInputStream));
            val stringBuilder = StringBuilder();
            var nextLine: String? = null;
            // readLine strips each line ending and one newline is added back. Windows line endings
            // come out as plain newlines, the text always ends with a newline, and an empty file
            // yields an empty string.
            while ((bufferedReader.readLine().also { nextLine = it }) != null) {
                stringBuilder.append(nextLine)
                stringBuilder.append("\n");
            }
            text = stringBuilder.toString()
        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        }

        try {
            // Closing the underlying stream releases the raw resource or file. The reader wraps
            // the same stream and is not closed separately.
            mInputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return text
    }

    /**
     * Returns the array itself, not a copy, so changes made by a caller are seen by this object
     * too.
     */
    fun getPrimaryLessons(): Array<String> {
        return primaryLessons
    }

    /**
     * Integer division drops the milliseconds. For example, 1999 ms becomes 1 s.
     */
    fun toSeconds(time: Long): Int {
        return (time / 1000).toInt()
    }

    fun toMillis(time: Int): Long {
        // Widens to Long before multiplying, so 1_700_000_000 s becomes 1_700_000_000_000 ms
        // instead of overflowing an Int.
        return time.toLong() * 1000;
    }

    fun getStringById(resId: Int): String {
        return MyApplication.context.getString(resId)
    }

    /**
     * Any non-blank holiday text overrides the background setting. Otherwise only the exact values
     * "white" and "lightBlue" change the default colour.
     */
    fun getTextColor(): Int {
        if (getHolidayText().isNotBlank()) {
            return MyApplication.context.resources.getColor(R.color.text_color_holiday)
        }

        var color = MyApplication.context.resources.getColor(R.color.text_color_default)

        if (AppSettings.getBackgroundColor() == "white") {
            color = MyApplication.context.resources.getColor(R.color.text_color_white)
        } else if (AppSettings.getBackgroundColor() == "lightBlue") {
            color = MyApplication.context.resources.getColor(R.color.text_color_blue)
        }

        return color
    }

    /**
     * Follows the same priority as getTextColor. The white background maps to plain Color.WHITE
     * instead of a colour resource.
     */
    fun getThemeColor(): Int {
        if (getHolidayText().isNotBlank()) {
            return MyApplication.context.resources.getColor(R.color.theme_color_holiday)
        }

        var color = MyApplication.context.resources.getColor(R.color.theme_color_default)

        if (AppSettings.getBackgroundColor() == "white") {
            color = Color.WHITE
        } else if (AppSettings.getBackgroundColor() == "lightBlue") {
            color = MyApplication.context.resources.getColor(R.color.theme_color_blue)
        }

        return color
    }

    /**
     * Returns the lunar holiday text for today. A blank result means there is no holiday, and both
     * colour methods check for exactly that. A new LunarCalendar is built on every call.
     */
    fun getHolidayText(): String {
        // 星期日记为 7，其余减一
        var dayOfWeek = DateHelper.getDayOfWeek()
        // For example, 1 becomes 7 and 3 becomes 2, giving a range of 1 to 7.
        if (dayOfWeek == 1) {
            dayOfWeek = 7
        } else {
            dayOfWeek -= 1
        }

        val holiday = LunarCalendar().getHoliday(
            DateHelper.currentYear(),
            DateHelper.getCurrentMonth(),
            DateHelper.getDayOfMonth(),
            dayOfWeek
        )

        return holiday
    }

    fun getUniqueId(): String {
        // A blank value, including one made only of spaces, is replaced by a new UUID and saved.
        // Later calls then return that same stored id.
        if (AppSettings.getUniqueCoding().isBlank()) {
            AppSettings.setUniqueCoding(UuidHelper.generateUuid())
        }

        return AppSettings.getUniqueCoding()
    }

    /**
     * The result is cached in settings and recomputed only while the stored value is empty. The
     * raw phone value is used so masking never enters the identifier. It falls back to the device
     * id when it equals string R.string.miaoyin.
     */
    fun getDeviceIdentifier(): String {
        if (TextUtils.isEmpty(AppSettings.getDeviceNumber())) {
            val phoneNumber = getPhoneNumber(false)
            // The trim matters because getPhoneNumber matches the default name with a trailing
            // space and can return that name unchanged.
            var deviceNumber = phoneNumber.trim()
            if (deviceNumber == MyApplication.context.getString(R.string.miaoyin)) {
                deviceNumber = getDeviceId(MyApplication.context)
            }

            AppSettings.setDeviceNumber(deviceNumber)
        }

        return AppSettings.getDeviceNumber()
    }

    /**
     * Starts from ANDROID_ID, which is also the result when READ_PHONE_STATE is not granted. With
     * the permission, it uses the telephony device id and falls back to a random UUID when that id
     * is null or empty. An exception leaves whichever value was assigned last.
     */
    fun getDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

        var deviceId = androidId
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (ContextCompat.checkSelfPermission(MyApplication.context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return deviceId
            }

            deviceId = tm.deviceId

            if (StringUtils.isNullOrEmpty(deviceId)) {
                deviceId = UuidHelper.generateUuid()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return deviceId
    }

    fun getPhoneNumber(formatString: Boolean = true): String {
        // The stored user name stands in for the phone number. Only the default name with a
        // trailing space, for a logged-in user, is swapped for the user id.
        var phoneNumber = AppSettings.getUserName()
        if (phoneNumber == ChineseConverter.toLocalChinese("妙音 ")) {
            if (LoginGuard.checkLogin()) {
                phoneNumber = AppConfig.getUserId()
            }
        }
        // Carriage returns, newlines and tabs are removed anywhere in the value, not just at its
        // ends.
        phoneNumber = phoneNumber.replace("\r|\n|\t".toRegex(), "");
        if (formatString) {
            // Masking applies only to values the sync helper accepts as phone numbers. It replaces
            // the middle four of eleven digits, so a value like 12345678901 becomes 123****8901.
            if (DataSyncHelper.isValidPhoneNumber(phoneNumber)) {
                phoneNumber = phoneNumber.replace(
                    Regex("(\\d{3})\\d{4}(\\d{4})"),
                    "$1****$2"
                )
            }
        }

        return phoneNumber;
    }

    /**
     * Returns 0 when the package info cannot be read, so callers cannot tell a failure apart from
     * a real version code of 0.
     */
    fun getVersionCode(): Int {
        var versionCode = 0
        try {
            versionCode = MyApplication.context.packageManager.getPackageInfo(
                MyApplication.context.packageName, 0
            ).versionCode
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return versionCode
    }
}
