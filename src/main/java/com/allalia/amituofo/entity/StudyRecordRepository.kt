/*
 * Stores and updates the app's practice data in Realm: named records with their per-day
 * statistics, copy counts, daily study-together tallies and a scored lotus whose liveness and
 * score are mirrored in AppPreferences. The get-or-create helpers take the caller's Realm and open
 * their own transaction only when they insert, so they must run outside an active transaction. The
 * public add and record methods do their Realm work on a doAsync background thread and then use
 * uiThread for toasts and reminders. Daily rows are keyed by a name plus a date string from
 * DateHelper, which defaults to today. Lotus scoring first passes through resetLotusIfExpired and
 * a per-day score cap, then writes a Score row and, when online, sends a JSON line through
 * DataSyncHelper.
 */
package com.allalia.amituofo.entity

import android.widget.Toast
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.DataSyncHelper
import com.allalia.amituofo.cloud.LoginGuard.INSTANCE as LoginGuard
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppPreferences
import com.allalia.amituofo.model.Copy
import com.allalia.amituofo.model.DayStatistic
import com.allalia.amituofo.model.Lotus
import com.allalia.amituofo.model.Record
import com.allalia.amituofo.model.Score
import com.allalia.amituofo.model.StudyTogether
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.DateHelper
import com.allalia.amituofo.util.NetworkHelper
import com.allalia.amituofo.util.PreferenceDelegate
import com.allalia.amituofo.util.SoundPlayer
import com.allalia.amituofo.util.StringUtils
import io.realm.Sort
import io.realm.Realm
import java.util.Date
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

object StudyRecordRepository {
    // 0: no lotus, 1: lotus is alive, 2: lotus exists but is no longer alive
    fun getLotusStatus(): Int = Realm.getDefaultInstance().use { realm ->
        if (realm.where(Lotus::class.java).findFirst() == null) {
            0
        } else if (resetLotusIfExpired()) {
            1
        } else {
            2
        }
    }

    fun getTypeLabelRes(type: Int): Int {
        // Types 1 to 7 each get their own button image, and any other value, including 0 and
        // negatives, falls back to pink.
        return when (type) {
            1 -> R.mipmap.lotus_btn_blue
            2 -> R.mipmap.lotus_btn_green
            3 -> R.mipmap.lotus_btn_yellow
            4 -> R.mipmap.lotus_btn_red
            5 -> R.mipmap.lotus_btn_cyan
            6 -> R.mipmap.lotus_btn_purple
            7 -> R.mipmap.lotus_btn_white
            else -> R.mipmap.lotus_btn_pink
        }
    }

    /**
     * Only the first Copy with a matching name is returned. Because this method calls
     * beginTransaction itself, calling it inside executeTransaction would make Realm throw.
     */
    fun getOrCreateCopy(realm: Realm, name: String): Copy {
        var copy = realm.where(Copy::class.java).equalTo("name", name).findFirst()
        if (copy == null) {
            realm.beginTransaction()
            copy = Copy().apply {
                this.name = name
                this.createTime = Date()
                this.updateTime = Date()
            }
            copy = realm.copyToRealm(copy)
            realm.commitTransaction()
        }
        return copy
    }

    /**
     * The type argument is written only when a new row is created, and an existing row for the
     * same name and date keeps its stored type.
     */
    fun getOrCreateDayStatistic(
        realm: Realm,
        name: String,
        type: Int,
        date: String = DateHelper.instance.today(),
    ): DayStatistic {
        var dayStatistic = realm.where(DayStatistic::class.java)
            .equalTo("name", name)
            .equalTo("statisticDate", date)
            .findFirst()
        if (dayStatistic == null) {
            realm.beginTransaction()
            dayStatistic = realm.createObject(DayStatistic::class.java)
            dayStatistic.name = name
            dayStatistic.type = type
            dayStatistic.count = 0
            dayStatistic.statisticDate = date
            dayStatistic.createTime = Date()
            realm.commitTransaction()
        }
        return dayStatistic ?: DayStatistic()
    }

    /**
     * A new row is built unmanaged by createStudyTogether and then copied into Realm inside this
     * method's own transaction.
     */
    fun getOrCreateStudyTogether(
        realm: Realm,
        name: String,
        date: String = DateHelper.instance.today(),
    ): StudyTogether {
        var studyTogether = realm.where(StudyTogether::class.java)
            .equalTo("name", name)
            .equalTo("statisticDate", date)
            .findFirst()
        if (studyTogether == null) {
            studyTogether = createStudyTogether(name)
            realm.beginTransaction()
            studyTogether = realm.copyToRealm(studyTogether)
            realm.commitTransaction()
        }
        return studyTogether
    }

    /**
     * Only records whose type is 0 or 2 are returned.
     */
    fun getRecords(realm: Realm) = realm.where(Record::class.java).`in`("type", arrayOf(0, 2)).findAll()

    fun findRecord(realm: Realm, name: String) = realm.where(Record::class.java).equalTo("name", name).findFirst()

    fun deleteRecord(name: String) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                findRecord(it, name)?.deleteFromRealm()
                it.where(DayStatistic::class.java)
                    .equalTo("name", name)
                    .equalTo("type", 0 as Int?)
                    .findAll()
                    .deleteAllFromRealm()
            }
        }
    }

    fun addCopy(name: String, count: Int) {
        // The day statistic for a copy is keyed by this prefixed title, not by the bare name, and
        // it is stored with type 3.
        val title = ChineseConverter.toLocalChinese("抄写") + "：" + name
        doAsync {
            Realm.getDefaultInstance().use { realm ->
                val copy = getOrCreateCopy(realm, name)
                val dayStatistic = getOrCreateDayStatistic(realm, title, 3)
                // Each added copy resets the saved page to 1 and clears the saved page content.
                realm.executeTransaction {
                    copy.count = copy.count + count
                    copy.pageNo = 1
                    copy.pageContent = ""
                    copy.updateTime = Date()
                    dayStatistic.count = dayStatistic.count + count
                }
            }
            uiThread {
                Toast.makeText(
                    MyApplication.appContext,
                    ChineseConverter.toLocalChinese("$title + $count"),
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
    }

    /**
     * A negative count subtracts, and the total is clamped at zero. For example, a stored 3 plus
     * -5 gives -2, which is stored as 0.
     */
    fun addStudyTogether(name: String, count: Int, date: String = DateHelper.instance.today()) {
        doAsync {
            Realm.getDefaultInstance().use { realm ->
                val studyTogether = getOrCreateStudyTogether(realm, name, date)
                realm.executeTransaction {
                    studyTogether.count = studyTogether.count + count
                    if (studyTogether.count < 0) {
                        studyTogether.count = 0
                    }
                    studyTogether.updateTime = Date()
                }
            }
        }
    }

    fun addRecordCount(
        name: String,
        foHaoPinYin: String,
        count: Int,
        date: String = DateHelper.instance.today(),
    ) {
        // These locals are written inside the Realm block and read after it, on the same
        // background thread, so they hold the final values by the time the sync and reminder run.
        var goalNumber = 0
        var displayCount = 0
        doAsync {
            Realm.getDefaultInstance().use { realm ->
                val record = findRecord(realm, name)
                goalNumber = record?.goalNumber ?: 0
                val query = realm.where(DayStatistic::class.java)
                query.equalTo("name", name)
                query.equalTo("statisticDate", date)
                var dayStatistic = query.findFirst()
                realm.executeTransaction {
                    if (record != null) {
                        record.count = record.count + count
                    }
                    // Negative counts can lower both totals, and both are clamped at zero. For
                    // example, a record at 10 with count -15 becomes 0.
                    if (record != null && record.count < 0) {
                        record.count = 0
                    }
                    // A day statistic is created even when no Record exists for the name, in which
                    // case the type keeps its default value. A new row that starts negative is
                    // clamped to 0 just below.
                    if (dayStatistic == null) {
                        dayStatistic = DayStatistic().apply {
                            this.name = name
                            record?.let { this.type = it.type }
                            this.count = count
                            this.statisticDate = date
                            this.createTime = Date()
                        }
                        dayStatistic = realm.copyToRealm(dayStatistic!!)
                    } else {
                        dayStatistic!!.count = dayStatistic!!.count + count
                    }
                    if (dayStatistic != null && dayStatistic!!.count < 0) {
                        dayStatistic!!.count = 0
                    }
                    displayCount = dayStatistic?.count ?: 0
                }
            }
            // Updates to past dates change only Realm, with no sync and no goal reminder.
            if (date == DateHelper.instance.today()) {
                DataSyncHelper.recordRecitation(name, foHaoPinYin, displayCount)
                uiThread {
                    remindLessons(foHaoPinYin, displayCount, goalNumber)
                }
            }
        }
    }

    // Reminds at most once per day when today's count reaches the goal
    private fun remindLessons(
        foHaoPinYin: String,
        displayCount: Int,
        goalNumber: Int,
    ) {
        // The preference key is per pinyin. Its default of "" never equals today, so the first day
        // that reaches the goal always qualifies for a reminder.
        var finishLessonRemind by PreferenceDelegate("${foHaoPinYin}_LESSONS_REMIND", "")
        val today = DateHelper.instance.today()
        if (AppPreferences.isBirdRemind &&
            goalNumber > 0 &&
            today != finishLessonRemind &&
            displayCount >= goalNumber
        ) {
            // Storing today's date before the sound and toast is what stops the reminder from
            // firing again on later increments the same day.
            finishLessonRemind = today
            SoundPlayer.playSound(1)
            Toast.makeText(MyApplication.appContext, R.string.tip21, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * This counts every StudyTogether row across all names and dates, not only today's.
     */
    fun countStudyTogether(): Int = Realm.getDefaultInstance().use { realm ->
        realm.where(StudyTogether::class.java).findAll().size
    }

    fun buildDayStatisticSummary(date: String): String {
        var content = ""
        val builder = StringBuilder()
        // Only rows with a positive count are included, sorted from highest to lowest. For
        // example, rows A=5 and B=3 give the heading, a blank line, then "A 5" and "B 3".
        Realm.getDefaultInstance().use { realm ->
            val dayStatistics = realm.where(DayStatistic::class.java)
                .equalTo("statisticDate", date)
                .greaterThan("count", 0)
                .findAll()
                .sort("count", Sort.DESCENDING)
            dayStatistics.forEach {
                builder.append(it.name).append(" ").append(it.count).append("\n")
            }
        }
        // When nothing matches, the builder stays empty and the method returns an empty string
        // with no heading.
        if (StringUtils.isNotEmpty(builder.toString())) {
            builder.insert(0, "功课：\n\n")
            // Drop the trailing line break
            content = builder.toString()
                .substring(0, builder.toString().length - 1)
        }
        return content
    }

    /**
     * The guard checks run on the caller's thread, in this order: the lotus is still live, no
     * score of this type exists today, and today's total is below the cap. Only the write happens
     * asynchronously.
     */
    fun recordScore(type: Int) {
        if (!resetLotusIfExpired()) {
            return
        }

        // At most one Score per type per day is allowed.
        val hasScore = Realm.getDefaultInstance().use { realm ->
            realm.where(Score::class.java)
                .equalTo("scoreDate", DateHelper.instance.today())
                .equalTo("type", type as Int?)
                .findFirst() != null
        }
        if (hasScore) {
            return
        }
        // No more scores once today's total reaches 7
        if (getTodayScore() >= 7) {
            return
        }

        doAsync {
            var myLotus: Lotus? = null
            val recordDate = Date()
            Realm.getDefaultInstance().use { realm ->
                myLotus = realm.where(Lotus::class.java).equalTo("isLive", true).findFirst()
                // This block needs a Realm Lotus row with isLive true. Without one, the !!
                // dereference throws, and the transaction does not commit.
                realm.executeTransaction {
                    myLotus?.score = myLotus?.score?.plus(1) ?: 1
                    myLotus!!.updateTime = recordDate

                    if (StringUtils.isNotEmpty(AppConfig.token)) {
                        myLotus!!.latitude = AppConfig.latitude
                        myLotus!!.longitude = AppConfig.longitude
                        myLotus!!.address = AppConfig.token
                    }

                    val score = Score().apply {
                        this.lotusId = myLotus!!.id
                        if (StringUtils.isNotEmpty(AppConfig.token)) {
                            this.latitude = AppConfig.latitude
                            this.longitude = AppConfig.longitude
                            this.address = AppConfig.token
                        }
                        this.scoreDate = DateHelper.instance.today()
                        this.createTime = Date()
                        this.type = type
                    }
                    realm.copyToRealm(score)
                }

                // The sync file is named by the China date, and the JSON is built by string
                // concatenation, so values are inserted without escaping. Any exception is only
                // printed, so the preference updates below still run.
                if (NetworkHelper.instance.isNetworkAvailable(MyApplication.appContext)) {
                    try {
                        val fileName =
                            "lotus_pond_${DateHelper.instance.todayChina()}.txt"
                        val relPath = "lotusPond/$fileName"
                        val data = "{\"userId\":\"${FoJingDataManager.getUniqueId()}\"," +
                                "\"userName\":\"${ChineseConverter.toSimplified(FoJingDataManager.getPhoneNumber())}\"," +
                                "\"latitude\":\"${myLotus?.latitude}\"," +
                                "\"longitude\":\"${myLotus?.longitude}\"," +
                                "\"address\":\"${""}\"," +
                                "\"color\":\"${myLotus?.color}\"," +
                                "\"score\":\"${myLotus?.score}\"," +
                                "\"todayScore\":\"${getTodayScore()}\"," +
                                "\"type\":\"${type}\"" +
                                "}\n"
                        DataSyncHelper.writeFojingFile(fileName, data, relPath, false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // The saved score time, in seconds, is the starting point that resetLotusIfExpired
                // uses to measure the gap in days.
                AppPreferences.getScoreTime = FoJingDataManager.toSeconds(recordDate.time)
                if (StringUtils.isNotEmpty(AppConfig.token)) {
                    AppPreferences.lotusScoreLongitude = AppConfig.longitude.toString()
                    AppPreferences.lotusScoreLatitude = AppConfig.latitude.toString()
                }
                // The preference score mirrors the Realm lotus, so resetLotusIfExpired can compare
                // it against 5000 without opening Realm.
                AppPreferences.myLotusScore = myLotus?.score ?: 0
            }

            uiThread {
                Toast.makeText(MyApplication.appContext, R.string.tip50, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * This adds up the score field of every Score row dated today, and it is the total that
     * recordScore compares with the daily cap of 7.
     */
    fun getTodayScore(): Int {
        var score = 0
        Realm.getDefaultInstance().use { realm ->
            realm.where(Score::class.java).equalTo("scoreDate", DateHelper.instance.today())
                .findAll().forEach {
                    score += it.score
                }
        }
        return score
    }

    private fun createStudyTogether(name: String): StudyTogether {
        return StudyTogether().apply {
            this.count = 0
            this.name = name
            this.userId = FoJingDataManager.getUniqueId()
            if (LoginGuard.checkLogin()) {
                // Carriage returns, line feeds and tabs are removed first, and then any leading or
                // trailing characters at or below a space are trimmed.
                val phone = AppConfig.userId
                    .replace(Regex("""\r|\n|\t"""), "")
                    .trim { it <= ' ' }
                // Mask the middle digits of a phone number
                this.userName = if (DataSyncHelper.isValidPhoneNumber(phone)) {
                    // For example, a valid "12345678901" becomes "123****8901". An invalid phone
                    // is stored unchanged, and when the user is not logged in, userName is not set
                    // at all.
                    phone.replace(Regex("(\\d{3})\\d{4}(\\d{4})"), "$1****$2")
                } else {
                    phone
                }
            }
            this.statisticDate = DateHelper.instance.today()
            this.createTime = Date()
        }
    }

    // A live lotus below 5000 points that has not been scored for more than two days is reset
    private fun resetLotusIfExpired(): Boolean {
        // For example, with a stored score of 4000 and a last score 3 days ago, daysBetween
        // returns 3, which is more than 2, so the lotus is reset. A score of 5000 or more is never
        // reset here.
        if (AppPreferences.isLotusLive &&
            AppPreferences.myLotusScore < 5000 &&
            DateHelper.instance.daysBetween(
                Date(FoJingDataManager.toMillis(AppPreferences.getScoreTime)),
                Date(),
            ) > 2
        ) {
            // The preferences are cleared right away so this call returns false immediately, while
            // the Realm row is updated later on a background thread.
            AppPreferences.isLotusLive = false
            AppPreferences.myLotusScore = 0
            doAsync {
                Realm.getDefaultInstance().use { realm ->
                    val myLotus = realm.where(Lotus::class.java).equalTo("isLive", true).findFirst()
                    realm.executeTransaction {
                        myLotus?.isLive = false
                        myLotus?.score = 0
                        myLotus?.updateTime = Date()
                    }
                }
            }
        }
        return AppPreferences.isLotusLive
    }
}
