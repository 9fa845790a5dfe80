/*
 * Moves app settings between the Realm Preference table and the live preference stores, records
 * daily recitation milestones, and writes text files under the app's files directory before
 * handing them to the cloud uploaders. The object keeps no state of its own. It shares Realm,
 * AppPreferences, the keys read and written through PreferenceDelegate, and the filesDir tree with
 * the rest of the app. Each write helper puts its file at exactly the path its matching upload
 * helper reads back: writeFileAndUpload pairs with uploadFile, and writeFojingFile pairs with
 * uploadFojingFile. When isCover is set, the uploaders delete any existing remote object before
 * uploading.
 */
package com.allalia.amituofo.cloud

import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.google.gson.JsonParser
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.PrefsStore.INSTANCE as PrefsStore
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppPreferences
import com.allalia.amituofo.entity.StudyRecordRepository
import com.allalia.amituofo.entity.UserData
import com.allalia.amituofo.entity.MyApplication
import com.allalia.amituofo.model.Preference
import com.allalia.amituofo.model.Resource
import com.allalia.amituofo.model.UploadDataTimeModel
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.DateHelper
import com.allalia.amituofo.util.NetworkHelper
import com.allalia.amituofo.util.PreferenceDelegate
import com.allalia.amituofo.util.StringUtils
import com.allalia.amituofo.util.UuidHelper
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import io.realm.Realm
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.util.regex.Pattern

object DataSyncHelper {
    /**
     * Exposes the object itself to Java callers under the field name Companion, so they can use
     * DataSyncHelper.Companion.method().
     */
    @JvmField val Companion = this

    /**
     * Clears PrefsStore first, then refills preferences from Realm rows. A bad stored number makes
     * toInt/toFloat/toLong throw out of this method, and use still closes the Realm.
     */
    fun loadPreferences(appType: Int) {
        PrefsStore.clear2()
        Realm.getDefaultInstance().use { realm ->
            if (appType == 1) {
                restorePreferences(realm)
            } else {
                val preferenceList = realm.where(Preference::class.java)
                preferenceList.equalTo("appType", 0)
                // The type column selects the value kind: 0 String, 1 Int, 2 Boolean, 3 Float, 4
                // Long. Rows with any other type are skipped.
                preferenceList.findAll().forEach { item ->
                    when (item.type) {
                        0 -> PreferenceDelegate(item.key, "").saveValue(item.value)
                        1 -> PreferenceDelegate(item.key, 0).saveValue(item.value.toInt())
                        2 -> PreferenceDelegate(item.key, false).saveValue(item.value.toBoolean())
                        3 -> PreferenceDelegate(item.key, 0f).saveValue(item.value.toFloat())
                        4 -> PreferenceDelegate(item.key, 0L).saveValue(item.value.toLong())
                        else -> {
                        }
                    }
                }
                // Applies the same rule as the IS_PLUS_TEN_CHECKED branch of restorePreferences:
                // while the ten flag is on, the count size is forced to 10.
                if (AppPreferences.isTenChecked)
                    AppPreferences.setCountSize(10)
            }
        }
    }

    // Applies the settings stored with appType 1 to the current preferences
    private fun restorePreferences(realm: Realm) {
        val preferenceList = realm.where(Preference::class.java)
        preferenceList.equalTo("appType", 1)
        // Each row passes through both the key-pattern chain below and the exact-key when, so one
        // key can be written twice.
        for (preference in preferenceList.findAll()) {
            if (preference.key.contains("_INDEX")) {
                PreferenceDelegate(preference.key, 0).saveValue(preference.value.toInt())
            } else if (preference.key.contains("NANWUAMITUOFU_500")) {
                PreferenceDelegate(preference.key, "").saveValue(preference.value)
            } else if (preference.key.contains("_1000") || preference.key.contains("_LESSONS_REMIND")) {
                PreferenceDelegate(normalizeKey(preference.key), "").saveValue(preference.value)
            } else if (preference.key.contains("_LISTENING_TIMES")) {
                PreferenceDelegate(normalizeKey(preference.key), 3f).saveValue(preference.value.toFloat())
            } else if (preference.key.contains("_ONE_RECORD_TIMES")) {
                // The stored value is scaled by 1000 before it is saved as a Long, so "1.5"
                // becomes 1500.
                PreferenceDelegate(normalizeKey(preference.key), 20171218L)
                        .saveValue((preference.value.toDouble() * 1000).toLong())
            }
            when (preference.key) {
                "APP_BACKGROUND_COLOR" -> AppPreferences.setBackgroundColor(preference.value)
                "BACK_CONTENT" -> AppPreferences.setBackContentTips(preference.value)
                "BACK_PEOPLE" -> AppPreferences.setBackPeopleTips(preference.value)
                "BACK_TO_PURE_LAND_TIPS" -> AppPreferences.setBackToPureLandTips(preference.value)
                "COUNT_SIZE" -> AppPreferences.setCountSize(preference.value.toInt())
                "COUNT_DOWN_CURRENT_NUM" -> AppPreferences.setCountDownCurrentNum(preference.value.toInt())
                "COUNT_DOWN_INIT_NUM" -> AppPreferences.setCountDownInitNum(preference.value.toInt())
                "COUNT_DOWN_ALARM_MINUTES" -> AppPreferences.setCountDownAlarmMinutes(preference.value.toInt())
                "EVENING_PUNCH_DATE" -> AppPreferences.setEveningPunchDate(preference.value)
                "EVENING_REMIND_TIME" -> AppPreferences.setEveningRemindTime(preference.value)
                "GET_SCORE_TIME" -> AppPreferences.setGetScoreTime(preference.value.toInt())
                "GONG_XIU_REMINDER_NUM" -> AppPreferences.setGongXiuReminderNum(preference.value.toInt())
                "HELP_REMINDER_NUM" -> AppPreferences.setHelpReminderNum(preference.value.toInt())
                "IS_CHI_ZHONG_JIN_LIANG_READ" -> AppPreferences.setUnread5(!preference.value.toBoolean())
                "IS_COUNT_VIBRATE" -> AppPreferences.setCountVibrate(preference.value.toBoolean())
                "IS_DA_JING_JIE_READ" -> AppPreferences.setDaJingJieUnread(!preference.value.toBoolean())
                "IS_NIAN_FO_ALONE" -> AppPreferences.setNianFoAlone(preference.value.toBoolean())
                "IS_LIGHT_CHECKED" -> AppPreferences.setLightOff(preference.value.toBoolean())
                "IS_LOGIN_USER" -> AppPreferences.setLoginUser(preference.value.toBoolean())
                "IS_LOTUS_LIVE" -> AppPreferences.setLotusLive(preference.value.toBoolean())
                "IS_LOTUS_TIPS_CHECKED" -> AppPreferences.setHideGetLotusTips(preference.value.toBoolean())
                "IS_MEI_RI_JIAN_WEN_READ" -> AppPreferences.setMeiRiJianWenUnread(!preference.value.toBoolean())
                "IS_MU_YU_CHECKED" -> AppPreferences.setPlayMuYuOneTime(preference.value.toBoolean())
                "IS_PLUS_TEN_CHECKED" -> {
                    AppPreferences.setTenChecked(preference.value.toBoolean())
                    if (AppPreferences.isTenChecked)
                        AppPreferences.setCountSize(10)
                }
                "IS_READ_AN_1" -> AppPreferences.setUnread1(!preference.value.toBoolean())
                "IS_READ_AN_2" -> AppPreferences.setUnread2(!preference.value.toBoolean())
                "IS_READ_AN_3" -> AppPreferences.setUnread3(!preference.value.toBoolean())
                "IS_READ_AN_4" -> AppPreferences.setUnread4(!preference.value.toBoolean())
                "IS_SHENG_XIAN_LU_READ" -> AppPreferences.setJingTuShengXianLuUnread(!preference.value.toBoolean())
                "IS_SHOW_FO_XIANG_CHECKED" -> AppPreferences.setShowFoXiang(preference.value.toBoolean())
                "IS_STUDY_TOGETHER_FO_HAO_CHECKED" -> AppPreferences.setStudyTogetherFoHaoVoice(preference.value.toBoolean())
                "IS_WEN_CHAO_READ" -> AppPreferences.setWenChaoUnread(!preference.value.toBoolean())
                "IS_ZHI_YIN_SHI_GUO_READ" -> AppPreferences.setZhiYinShiGuoUnread(!preference.value.toBoolean())
                "IS_YIN_GUO_READ" -> AppPreferences.setYinGuoUnread(!preference.value.toBoolean())
                "LESSON_BACK_REMINDER_NUM" -> if (preference.value.toInt() > 0) AppPreferences.setLessonBackReminderNum(1)
                "LOGIN_USER_NAME" -> AppPreferences.setLoginName(preference.value)
                "LOTUS_SCORE_LATITUDE" -> AppPreferences.setLotusScoreLatitude(preference.value)
                "LOTUS_SCORE_LONGITUDE" -> AppPreferences.setLotusScoreLongitude(preference.value)
                "MORNING_PUNCH_DATE" -> AppPreferences.setMorningPunchDate(preference.value)
                "MORNING_REMIND_TIME" -> AppPreferences.setMorningRemindTime(preference.value)
                "MY_LOTUS_COLOR" -> AppPreferences.setMyLotusColor(preference.value.toInt())
                "MY_LOTUS_SCORE" -> AppPreferences.setMyLotusScore(preference.value.toInt())
                "NET_QIAN_UPDATE_TIME" -> AppPreferences.setNetQianUpdateTime(preference.value.toInt())
                "NIAN_FO_ALONE_NUM" -> AppPreferences.setNianFoAloneNum(preference.value.toInt())
                "NIAN_JING_COUNT_REMINDER_NUM" -> if (preference.value.toInt() > 0) AppPreferences.setNianJingCountReminderNum(1)
                "PASSWORD" -> AppPreferences.setPassword(preference.value)
                "SEARCH_FO_JING_REMINDER_NUM" -> if (preference.value.toInt() > 0) AppPreferences.setFoJingLibReminderNum(1)
                "SYSTEM_FONT_SIZE" -> {
                    // Only the three sizes listed are remapped, for example 27 becomes 30f. Any
                    // other stored size leaves the font size unchanged.
                    val fontSize = when (preference.value.toInt()) {
                        22 -> 20f
                        27 -> 30f
                        32 -> 38f
                        else -> null
                    }
                    if (fontSize != null)
                        AppPreferences.setFontSize(fontSize)
                }
                "UPLOAD_UUID" -> AppPreferences.setUploadUUID(preference.value)
                "USER_ID" -> AppPreferences.setUserId(preference.value)
                "USER_NAME" -> AppPreferences.setUserName(preference.value)
                "ZERO_SCORE_UPLOAD_DATE" -> AppPreferences.setZeroScoreUploadDate(preference.value)
                "ZHI_YIN_SHI_GUO_READ_TIME" -> AppPreferences.setYinGuoReadTime(preference.value.toInt())
            }
        }
    }

    /**
     * Runs once per threshold passed in as oldSize. It returns early when newSize has not reached
     * that threshold or when the date under "<pinyin>_<oldSize>" is already today. Example with
     * newSize 15000: the 1000 call takes the >=10000 branch and stamps both _1000 and _10000 with
     * today. The 10000 call then finds _10000 equal to today and returns. The 100000 call returns
     * because 15000 < 100000. So only one report is sent.
     */
    private fun recordMilestones(foHao: String, foHaoPinYin: String, newSize: Int, oldSize: Int) {
        try {
            val finishFoHaoDate by PreferenceDelegate(foHaoPinYin + "_" + oldSize, "")
            val today = DateHelper.today()
            // finishFoHaoDate reads the same key that the matching *Tips delegate below writes,
            // which is what stops repeat reports on the same day.
            if (newSize < oldSize || today == finishFoHaoDate) return
            // This default tip is used for the 1000 tier. The higher tiers replace it.
            var tip = MyApplication.getAppContext().getString(R.string.finish_lian_nian)
            if (newSize >= 100000) {
                tip = MyApplication.getAppContext().getString(R.string.finish_lian_nian_100000)
                var thousandTips by PreferenceDelegate(foHaoPinYin + "_1000", "")
                // Each tier stamps every lower tier's key with today as well, and scores 1, 2 or 3
                // points for the 1000, 10000 and 100000 marks respectively.
                if (thousandTips != today) {
                    thousandTips = today
                    countRecitation(foHao, 1)
                }

                var tenThousandTips by PreferenceDelegate(foHaoPinYin + "_10000", "")
                if (tenThousandTips != today) {
                    tenThousandTips = today
                    countRecitation(foHao, 2)
                }

                var oneHundredThousandTips by PreferenceDelegate(foHaoPinYin + "_100000", "")
                if (oneHundredThousandTips != today) {
                    oneHundredThousandTips = today
                    countRecitation(foHao, 3)
                }
            } else if (newSize >= 10000) {
                tip = MyApplication.getAppContext().getString(R.string.finish_lian_nian_10000)
                var thousandTips by PreferenceDelegate(foHaoPinYin + "_1000", "")
                if (thousandTips != today) {
                    thousandTips = today
                    countRecitation(foHao, 1)
                }

                var tenThousandTips by PreferenceDelegate(foHaoPinYin + "_10000", "")
                if (tenThousandTips != today) {
                    tenThousandTips = today
                    countRecitation(foHao, 2)
                }
            } else if (newSize >= 1000) {
                var thousandTips by PreferenceDelegate(foHaoPinYin + "_1000", "")
                if (thousandTips != today) {
                    thousandTips = today
                    countRecitation(foHao, 1)
                }
            }
            // The report is written and uploaded only when a network is available. The object name
            // is keyed by today's date with isCover false, so no existing object is deleted first.
            if (NetworkHelper.instance.isNetworkAvailable(MyApplication.getAppContext())) {
                val uploadFileName = "$today.txt"
                val uploadObjectName = "rankingList/$uploadFileName"
                val content = StringBuilder(MyApplication.getAppContext()
                        .getString(R.string.top_up_download_num))
                content.append(FoJingDataManager.getPhoneNumber().trim())
                content.append(MyApplication.getAppContext().getString(R.string.finish_cooperate))
                content.append(tip)
                content.append(MyApplication.getAppContext().getString(R.string.for_some_nian))
                // Spaces are stripped from the name and newlines are turned into spaces, which
                // keeps the report entry on one line.
                content.append(foHao.replace(" ", "").replace("\n", " "))
                content.append("】\n")
                writeFojingFile(uploadFileName, ChineseConverter.toSimplified(content.toString()), uploadObjectName, false)
                // The server request is sent only when AppConfig.count is 2. It has no retries
                // (retry count 0) and a 10 second timeout, and any error is only logged.
                if (AppConfig.count == 2) {
                    val stringRequest = StringRequest(Request.Method.POST,
                            AppConfig.serverUrl("http://cloud.server.example/nianfo/app/studyAlone/" + content),
                            Response.Listener<String> { }, Response.ErrorListener { error ->
                        Log.d("Volley", "Error!")
                    }).also { request ->
                        request.retryPolicy = DefaultRetryPolicy(10000, 0, 1f)
                    }
                    AppConfig.getVolleyManager().addToRequestQueue(stringRequest)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun countRecitation(name: String, count: Int) {
        val fojingName = ChineseConverter.toSimplified(name)
        // The name is converted to simplified Chinese first, so traditional-script names also
        // match these four names.
        if (fojingName.contains("阿弥陀佛") || fojingName.contains("观音菩萨") ||
                fojingName.contains("观世音菩萨") || fojingName.contains("大势至菩萨"))
            StudyRecordRepository.recordScore(count)
    }

    /**
     * Checks the three thresholds in ascending order. The order matters because a lower call
     * stamps the higher keys that the later calls test.
     */
    fun recordRecitation(foHao: String, foHaoPinYin: String, newSize: Int) {
        recordMilestones(foHao, foHaoPinYin, newSize, 1000)
        recordMilestones(foHao, foHaoPinYin, newSize, 10000)
        recordMilestones(foHao, foHaoPinYin, newSize, 100000)
    }

    /**
     * Writes a small JSON document holding the current upload UUID and overwrites
     * "<userId>/upload_uuid.txt". downloadUploadData reads the same object back.
     */
    private fun uploadUuid() {
        val uploadFileName = "upload_uuid.txt"
        val uploadObjectName = AppConfig.getUserId() + "/" + uploadFileName
        val json = "{\"phoneType\":\"0\"," +
                "\"uploadUUID\":\"" + AppPreferences.getUploadUUID() + "\"}"
        writeFojingFile(uploadFileName, json, uploadObjectName, true)
    }

    /**
     * Fetches the object that uploadUuid writes and maps it to UploadDataTimeModel. It returns
     * null on any client, service, IO or parse failure.
     */
    fun downloadUploadData(): UploadDataTimeModel? {
        try {
            val getObjectRequest = GetObjectRequest(AppConfig.BUCKET_NAME,
                    AppConfig.getUserId() + "/" + "upload_uuid.txt")
            try {
                val result = AppConfig.ossClient.getObject(getObjectRequest)
                val inputStream = result.objectContent
                val jsonElement = JsonParser().parse(InputStreamReader(inputStream))
                inputStream.close()
                return AppConfig.gson.fromJson<UploadDataTimeModel>(jsonElement, UploadDataTimeModel::class.java)
            } catch (e: ClientException) {
                e.printStackTrace()
            } catch (e: ServiceException) {
                Log.e("RequestId", e.requestId)
                Log.e("ErrorCode", e.errorCode)
                Log.e("HostId", e.hostId)
                Log.e("RawMessage", e.rawMessage)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Removes the object only if the file store reports it exists. A missing object is a no-op.
     */
    fun deleteCloudObject(appendObject: String) {
        if (FileUtils.fileStore.exists(appendObject))
            FileUtils.fileStore.delete(appendObject)
    }

    /**
     * Saves a user text only if no type-1 Resource with that name exists and the name is not among
     * FoJingDataManager's names. Otherwise it just shows the "already exists" toast.
     */
    fun saveFoJing(name: String, foJingContents: String) {
        val realm = Realm.getDefaultInstance()
        val query = realm.where(Resource::class.java)
        query.equalTo("name", name)
        query.equalTo("type", 1)
        if (query.findFirst() == null && !FoJingDataManager.getFoJingNames().contains(name)) {
            val userId = AppConfig.getUserId()
            // Users without an id store their texts under "fojing/temp/".
            val objectName = "fojing/" + (if (TextUtils.isEmpty(userId)) "temp" else userId) + "/" + name + ".txt"
            // The write and upload happen before the Realm transaction. If they throw, the Realm
            // is closed, the error is rethrown, and no Resource or record is created.
            try {
                writeFojingFile("$name.txt", foJingContents, objectName, true)
            } catch (e: Exception) {
                realm.close()
                throw e
            }
            realm.beginTransaction()
            // The Resource and its record are written together in one transaction, and the
            // Resource is flagged as stored in the cloud.
            val resource = FoJingDataManager.createResource(1, name, objectName)
            resource.isCloud = true
            realm.copyToRealm(resource)
            realm.copyToRealm(FoJingDataManager.createRecord(name, 1))
            realm.commitTransaction()
            val toast = Toast.makeText(MyApplication.getAppContext(),
                    R.string.upload_fojing_success, Toast.LENGTH_SHORT)
            toast.show()
            realm.close()
            return
        }
        realm.close()
        val toast = Toast.makeText(MyApplication.getAppContext(),
                R.string.fojing_already_exists, Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * Does nothing offline. Otherwise it runs only when forced, or when countStudyTogether() is
     * greater than 3.
     */
    fun initializeSettings(coercionLoad: Boolean) {
        if (!NetworkHelper.instance.isNetworkAvailable(MyApplication.getAppContext())) return
        if (coercionLoad || StudyRecordRepository.countStudyTogether() > 3)
            try {
                // A fresh UUID is stored before uploadUuid runs, because uploadUuid reads it from
                // AppPreferences.
                AppPreferences.setUploadUUID(UuidHelper.instance.generateUuid())
                uploadUuid()
                // Default settings are saved only until an "IS_INITIALIZE" row exists in the Realm
                // Preference table.
                if (!hasPreference("IS_INITIALIZE"))
                    saveDefaultSettings()
                UserData.instance.load()
                copyDataDirectory()
            } catch (e: Exception) {
                e.printStackTrace()
            }
    }

    private fun saveDefaultSettings() {
        // Each PrefsStore entry is saved with its own value as both the default and the stored
        // value, so the stored type follows the value's runtime type.
        for ((key, value) in PrefsStore.getAll2()) {
            PreferenceDelegate(key, value).saveValue(value)
        }
    }

    /**
     * Blank keys become "". Other keys are uppercased, and NANWUAMITUOFU is rewritten to
     * NANWUAMITUOFO, so "nanwuamituofu_listening_times" becomes "NANWUAMITUOFO_LISTENING_TIMES".
     */
    private fun normalizeKey(key: String): String {
        if (key.isBlank()) return ""

        var key = key.toUpperCase()
        if (key.contains("NANWUAMITUOFU")) {
            key = key.replace("NANWUAMITUOFU", "NANWUAMITUOFO")
        }
        return key
    }

    private fun hasPreference(key: String): Boolean {
        val realm = Realm.getDefaultInstance()
        Log.d("FileHelper", "realm get instance")
        try {
            return realm.where(Preference::class.java).equalTo("key", key)
                    .findFirst() != null
        } finally {
            realm.close()
            Log.d("FileHelper", "realm closed")
        }
    }

    /**
     * Copies the cloud object "<userId>/<fileName>" to the same file name inside UserData's
     * directory.
     */
    private fun copyDataDirectory() {
        val sourceFileName = AppConfig.getUserId() + "/" + UserData.instance.fileName()
        val fileName = UserData.instance.directory().toString() + "/" + UserData.instance.fileName()
        FileDateReader.cloud.copyFile(sourceFileName, fileName)
    }

    /**
     * Deletes only the direct children of dir. A non-empty subdirectory cannot be deleted by
     * File.delete, so it remains. Any error is printed and swallowed.
     */
    fun clearDirectory(dir: String) {
        try {
            if (StringUtils.isNullOrEmpty(dir)) return
            val file = File(dir)
            if (!file.exists()) return
            if (file.listFiles().size == 0) return

            for (child in file.listFiles())
                child.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Appends '\n' after every line, including the last one. On a read error it returns whatever
     * text was read so far, which is "" if nothing was read.
     */
    fun readFileText(file: File): String {
        val text = StringBuilder()
        try {
            val br = BufferedReader(FileReader(file))
            var line = br.readLine()
            while (line != null) {
                text.append(line)
                text.append('\n')
                line = br.readLine()
            }
            br.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return text.toString()
    }

    fun writeFileAndUpload(fileName: String, contents: String, appendObject: String, isCover: Boolean) {
        try {
            val filePath = MyApplication.getAppContext().filesDir.toString() + "/"
            val dir = File(filePath)
            val file = File(filePath + fileName)
            dir.mkdir()
            // Deleting first makes the append-mode stream below behave as an overwrite.
            file.delete()
            val out = FileOutputStream(file, true)
            out.write(contents.toByteArray())
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The upload runs even if the local write failed, so the uploaded file may be stale or
        // missing.
        uploadFile(fileName, appendObject, isCover)
    }

    /**
     * Unlike writeFileAndUpload, this method lets write errors propagate, and it writes under
     * filesDir/fojing/.
     */
    fun writeFojingFile(fileName: String, contents: String, appendObject: String, isCover: Boolean) {
        val filePath = MyApplication.getAppContext().filesDir.toString() + "/fojing/"
        val subDir = File(filePath)
        subDir.mkdir()
        val file = File(filePath + fileName)
        // Rejects any name that does not resolve to a direct child of the fojing folder, for
        // example "../x.txt" or "a/b.txt", by throwing an IOException before anything is written.
        if (file.canonicalFile.parentFile != subDir.canonicalFile)
            throw IOException("Invalid file name: $fileName")
        file.writeText(contents)
        uploadFojingFile(fileName, appendObject, isCover)
    }

    /**
     * Creates nested folders as needed and replaces any existing file. Errors are only printed.
     */
    fun writeFile(fileDir: String, fileName: String, str: String) {
        try {
            val dir = File(MyApplication.getAppContext().filesDir.toString() + "/" + fileDir)
            val file = File(dir, fileName)
            dir.mkdirs()
            file.delete()
            val out = FileWriter(file)
            out.write(str)
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Offline, it shows a toast and returns without uploading. The local path is
     * filesDir/<fileName>, which matches what writeFileAndUpload writes.
     */
    fun uploadFile(fileName: String, appendObject: String, isCover: Boolean) {
        if (!NetworkHelper.instance.isNetworkAvailable(MyApplication.getAppContext())) {
            val toast = Toast.makeText(MyApplication.getAppContext(),
                    R.string.not_network, Toast.LENGTH_SHORT)
            toast.show()
            return
        }

        val filePath = MyApplication.getAppContext().filesDir.toString() + "/" + fileName
        if (isCover && FileUtils.fileStore.exists(appendObject))
            FileUtils.fileStore.delete(appendObject)
        FileDateReader.cloud.uploadFile(appendObject, filePath)
    }

    /**
     * Works like uploadFile, but reads from filesDir/fojing/<fileName>, which writeFojingFile
     * fills, and uploads through uploadFojing.
     */
    fun uploadFojingFile(fileName: String, appendObject: String, isCover: Boolean) {
        if (!NetworkHelper.instance.isNetworkAvailable(MyApplication.getAppContext())) {
            val toast = Toast.makeText(MyApplication.getAppContext(),
                    R.string.not_network, Toast.LENGTH_SHORT)
            toast.show()
            return
        }

        val filePath = MyApplication.getAppContext().filesDir.toString() + "/fojing/" + fileName
        if (isCover && FileUtils.fileStore.exists(appendObject))
            FileUtils.fileStore.delete(appendObject)
        FileDateReader.cloud.uploadFojing(appendObject, filePath)
    }

    /**
     * Lists only the names of regular files directly inside path. The extension match is
     * case-sensitive, so "a.PNG" is left out.
     */
    fun listImageNames(path: String): List<String> {
        val imagesPath = File(path)

        return imagesPath.walk().maxDepth(1)
                .filter { it.isFile }
                .filter { it.extension in listOf("png", "jpg", "jpeg") }
                .map { it.name }
                .toList()
    }

    /**
     * Takes fileName as a full local path and has no network check, unlike uploadFile.
     */
    fun uploadLocalFile(fileName: String, appendObject: String, isCover: Boolean) {
        if (isCover && FileUtils.fileStore.exists(appendObject))
            FileUtils.fileStore.delete(appendObject)
        FileDateReader.cloud.uploadFile(appendObject, fileName)
    }

    /**
     * Accepts exactly 11 digits starting with 1, such as "12345678901". Spaces, a leading "+" or a
     * country prefix make the match fail.
     */
    fun isValidPhoneNumber(str: String): Boolean {
        val pattern = Pattern.compile("^1[0-9]{10}$")
        val matcher = pattern.matcher(str)

        return matcher.matches()
    }
}
