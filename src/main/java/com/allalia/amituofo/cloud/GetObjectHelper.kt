/*
 * Reads objects from the app's OSS bucket through AppConfig.ossClient and either returns their
 * content as text or writes it under the app's files directory. Each method builds a
 * GetObjectRequest for AppConfig.bucketName, opens the object's stream, consumes and closes it,
 * and logs client, service and I/O failures instead of throwing, so callers get an empty or
 * partial result. syncFoxiang and syncFojing compare object URLs listed by ObjectLister with what
 * is already stored locally and pass only the new keys to downloadObject. syncFojing also records
 * each new item in Realm before downloading it.
 */
package com.allalia.amituofo.cloud

import android.util.Log
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.allalia.amituofo.cloud.ObjectLister.INSTANCE as ObjectLister
import com.allalia.amituofo.entity.FoJingDataManager
import com.allalia.amituofo.entity.MyApplication
import com.allalia.amituofo.entity.UserData
import com.allalia.amituofo.model.GiftsModel
import com.allalia.amituofo.model.Record
import com.allalia.amituofo.model.Resource
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.NetworkHelper
import com.google.gson.JsonParser
import io.realm.Realm
import io.realm.RealmResults
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

object GetObjectHelper{
    /**
     * Exposes the object itself under the name Companion, so Java callers can write
     * GetObjectHelper.Companion as they would for a companion object.
     */
    @JvmField val Companion = this
    /**
     * Parses the JSON object "apk/gifts.txt" as GiftsModel and returns one of its text fields,
     * chosen by type 0 to 5; for example, type 3 yields guanYinRankingList. An unknown type, a
     * null field, no network or any failure all yield "".
     */
    fun getGiftRankingText(type: Int): String {
        if (!NetworkHelper.instance.isNetworkAvailable(MyApplication.getAppContext())) {
            return ""
        }
        try {
           val getObjectRequest = GetObjectRequest(AppConfig.bucketName, "apk/gifts.txt")
           try {
               val getObjectResult = AppConfig.ossClient.getObject(getObjectRequest)
               val inputStream = getObjectResult.objectContent
               val element = try {
                   JsonParser().parse(InputStreamReader(inputStream))
               } finally {
                   inputStream.close()
               }
               val config = AppConfig.gson.fromJson(element, GiftsModel::class.java)
               return when (type) {
                   0 -> config.nianFoRankingList
                   1 -> config.lotusPondRankingList
                   2 -> config.studyTogetherRankingList
                   3 -> config.guanYinRankingList
                   4 -> config.inviteRespectfullyInfo
                   5 -> config.diZangRankingList
                   else -> ""
               } ?: ""
           } catch (e: ClientException) {
               e.printStackTrace()
           } catch (oe: ServiceException) {
               Log.e("RequestId", oe.requestId)
               Log.e("ErrorCode", oe.errorCode)
               Log.e("HostId", oe.hostId)
               Log.e("RawMessage", oe.rawMessage)
           } catch (e: IOException) {
               e.printStackTrace()
           }
       } catch (e: Exception) {
           e.printStackTrace()
       }
        return ""
    }

    /**
     * Replaces the local copy of the user's config file with the object stored at userId + "/" +
     * the file store's name. The local file is deleted before the request, so if the download
     * fails no local file is left.
     */
    fun downloadConfigFile() {
        val userObject = AppConfig.userId + "/" + UserData.fileStore.fileName
        val get = GetObjectRequest(AppConfig.bucketName, userObject)
        try {
            UserData.fileStore.dir.mkdirs()
            val dir = File(UserData.fileStore.dir, UserData.fileStore.fileName)
            dir.delete()
            val getResult = AppConfig.ossClient.getObject(get)
            saveContent(getResult.objectContent, dir)
        } catch (e: ClientException) {
            e.printStackTrace()
        } catch (oe: ServiceException) {
            Log.e("RequestId", oe.requestId)
            Log.e("ErrorCode", oe.errorCode)
            Log.e("HostId", oe.hostId)
            Log.e("RawMessage", oe.rawMessage)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /** Copies the object's content into the file in 2048-byte chunks, then closes both. */
    private fun saveContent(objectContent: InputStream, file: File) {
        objectContent.use { FileOutputStream(file).use { out -> objectContent.copyTo(out, 2048) } }
    }

    /**
     * Downloads the user's images under "foxiang/<userName>/" that the local foxiang folder does
     * not yet hold, matching them by file name without extension. Failures inside downloadObject
     * are logged there and the loop goes on. Any exception thrown outside it ends the loop and is
     * only printed.
     */
    fun syncFoxiang(userName: String) {
        try {
            val foxiangExists = DataSyncHelper.listImageNames(MyApplication.getAppContext().filesDir.toString() + "/" + "foxiang/")
            val userFoxiang = ObjectLister.listObjectUrls("foxiang/$userName/")
            if (userFoxiang != null) {
                for (objectKey in userFoxiang) {
                    // objectKey is a full URL. Only files whose name has a "." after its first
                    // character pass. The name is the file name up to its first ".".
                    if (objectKey.substringAfterLast("/").indexOf(".") > 0) {
                        val name = objectKey.substringAfterLast("/").substringBefore(".")
                        if (!foxiangExists.contains(name)) {
                            // Cuts the URL at the first occurrence of userName, so
                            // ".../foxiang/u1/a.png" becomes "u1/a.png" and the request key is
                            // rebuilt as "foxiang/u1/a.png".
                            val object_foxiang = objectKey.substring(objectKey.indexOf(userName))
                            downloadObject("foxiang/$object_foxiang", "foxiang")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Saves object myObject under filesDir/downloadDirectory, using the part of the key after its
     * first "/" as the relative path; for "fojing/u1/b.txt" the file is fojing/u1/b.txt. The
     * target file is created empty before the request, and an existing file is overwritten.
     */
    fun downloadObject(myObject: String, downloadDirectory: String) {
        val get = GetObjectRequest(AppConfig.bucketName, myObject)
        try {
            val downdir = File(MyApplication.getAppContext().filesDir.toString() + "/" + downloadDirectory)
            val filename = myObject.substring(myObject.indexOf("/") + 1)
            val dir = File(downdir, filename)
            if (!downdir.exists()) {
                downdir.mkdirs()
            }
            if (!dir.exists()) {
                dir.createNewFile()
            }
            val getResult = AppConfig.ossClient.getObject(get)
            saveContent(getResult.objectContent, dir)
        } catch (e: ClientException) {
            e.printStackTrace()
        } catch (oe: ServiceException) {
            Log.e("RequestId", oe.requestId)
            Log.e("ErrorCode", oe.errorCode)
            Log.e("HostId", oe.hostId)
            Log.e("RawMessage", oe.rawMessage)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Holds the last query of local scripture resources (type 1). It is only assigned in
     * syncFojing, from a Realm instance that is closed when that call ends.
     */
    private lateinit var foJingList: RealmResults<Resource>
    /**
     * Registers each of the user's cloud scriptures that is not yet known locally as a Resource of
     * type 1 marked isCloud, adds a Record if none with that name exists, then downloads its file.
     * The Realm instance is opened per call and closed in finally, so the whole call must run on
     * one thread. Exceptions from listing propagate to the caller.
     */
    fun syncFojing(userName: String) {
        val realmThread = Realm.getDefaultInstance()
        Log.d("GetObjectHelper", "realm get instance")
        try {
            foJingList = realmThread.where(Resource::class.java).equalTo("type", 1).findAll()
            // Null names become "", so known names are compared as plain strings.
            val fojingExists = foJingList.map { resource -> resource.name?:"" }

            val userFojing = ObjectLister.listObjectUrls("fojing/$userName/")
            if (userFojing != null) {
                for (objectKey in userFojing) {
                    if (objectKey.substringAfterLast("/").indexOf(".") > 0) {
                        val fojingName = objectKey.substringAfterLast("/").substringBefore(".")
                        if (!fojingExists.contains(fojingName)) {
                            realmThread.beginTransaction()
                            val resource = FoJingDataManager.createResource(1, fojingName, objectKey)
                            resource.isCloud = true
                            realmThread.copyToRealmOrUpdate(resource)
                            val recordQuery = realmThread.where(Record::class.java)
                            recordQuery.equalTo("name", fojingName)
                            if (recordQuery.findAll().size <= 0) {
                                realmThread.copyToRealmOrUpdate(FoJingDataManager.createRecord(fojingName, 1))
                            }
                            // The transaction is committed before the network download, so the
                            // write is not held open while the object is fetched.
                            realmThread.commitTransaction()
                            val object_fojing = objectKey.substring(objectKey.indexOf(userName))
                            downloadObject("fojing/$object_fojing", "fojing")
                        }
                    }
                }
            }
        } finally {
            realmThread.close()
            Log.d("GetObjectHelper", "realm closed")
        }
    }

    /**
     * Returns the object's whole text by appending its lines without separators, so line breaks
     * are dropped. After any logged failure it returns what was read so far, often "".
     */
    fun readObjectAsText(userObject: String): String {
        val result = StringBuilder()
        val get = GetObjectRequest(AppConfig.bucketName, userObject)
        try {
            val getResult = AppConfig.ossClient.getObject(get)
            val objectContent = getResult.objectContent
            try {
                val reader = BufferedReader(InputStreamReader(objectContent))
                var line: String? = ""
                while (reader.readLine().also { line = it } != null) {
                    result.append(line)
                }
            } finally {
                objectContent.close()
            }
        } catch (e: ClientException) {
            e.printStackTrace()
        } catch (oe: ServiceException) {
            Log.e("RequestId", oe.requestId)
            Log.e("ErrorCode", oe.errorCode)
            Log.e("HostId", oe.hostId)
            Log.e("RawMessage", oe.rawMessage)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return result.toString()
    }

    /**
     * Returns the object's lines in order, each passed through ChineseConverter.toLocalChinese. A
     * failure midway keeps the lines already read, and the content stream is closed in finally
     * whether or not reading succeeded.
     */
    fun readObjectLines(myObject: String): Array<String> {
        val result: MutableList<String> = ArrayList(10)
        val get = GetObjectRequest(AppConfig.bucketName, myObject)
        var getResult: GetObjectResult? = null
        try {
            getResult = AppConfig.ossClient.getObject(get)
            val objectContent = getResult.objectContent
            val reader = BufferedReader(InputStreamReader(objectContent))
            var line: String? = ""
            while (reader.readLine().also { line = it } != null) {
                result.add(ChineseConverter.toLocalChinese(line!!))
            }
        } catch (e: ClientException) {
            e.printStackTrace()
        } catch (e: com.alibaba.sdk.android.oss.ServiceException) {
            OSSLog.logError("RequestId", e.requestId)
            OSSLog.logError("ErrorCode", e.errorCode)
            OSSLog.logError("HostId", e.hostId)
            OSSLog.logError("RawMessage", e.rawMessage)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                getResult?.objectContent?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result.toTypedArray()
    }
}
