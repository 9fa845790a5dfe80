package com.allalia.amituofo.util

import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.allalia.amituofo.entity.MyApplication
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import java.util.Calendar
import java.util.Date

/**
 * The app's global state for the running process (nothing here is persisted).
 *
 * Callers reach several values both as a property (`AppConfig.appName`) and through
 * getX()/setX() calls. For those the property accessors get another JVM name, so the explicit
 * getX()/setX() functions below can exist beside them; both read and write the same field.
 */
object AppConfig {

    /** The name (fo hao, lesson) being counted. */
    @get:JvmName("appName") @set:JvmName("appName")
    var appName: String = ""

    /** ConstUtils' name for appName: the same value. */
    var currentFoHao: String
        get() = appName
        set(value) {
            appName = value
        }

    /** Record type of appName. */
    @get:JvmName("mode") @set:JvmName("mode")
    var mode: Int = 0

    @get:JvmName("userId") @set:JvmName("userId")
    var userId: String = ""

    @set:JvmName("latitude")
    var latitude: Double = 0.0

    @set:JvmName("longitude")
    var longitude: Double = 0.0

    /** The address of the last location fix. */
    @set:JvmName("token")
    var token: String = ""

    /** Reads dates also in the epoch-millisecond form the app writes to the cloud (qian.txt). */
    val gson: Gson = GsonBuilder().registerTypeAdapter(Date::class.java, JsonDeserializer { json, _, _ ->
        json.asString.toLongOrNull()?.let { Date(it) } ?: Gson().fromJson(json, Date::class.java)
    }).create()

    /** ConstUtils' name for gson. */
    val MY_GSON: Gson
        get() = gson

    /** Names of the lessons, as the spinners show them. */
    @get:JvmName("itemList") @set:JvmName("itemList")
    var itemList: ArrayList<String> = ArrayList()

    /** The date picked in the calendar, yyyy-MM-dd; empty means today. */
    var remark: String = ""

    /** Data source: 1 = OSS, 2 = the HTTP server. */
    var count: Int = 1

    private var client: OSSClient? = null

    /**
     * WelcomeActivity reads it before its start-up sync sets it (and sets it only when dataSource
     * is 1), so until then it is a client of the data host's bucket, the one ossBaseUrl serves.
     */
    var ossClient: OSSClient
        get() = client ?: OSSClient(MyApplication.appContext, ossBaseUrl.trimEnd('/'),
                OSSPlainTextAKSKCredentialProvider("YOUR_OSS_ACCESS_KEY_ID", "YOUR_OSS_ACCESS_KEY_SECRET")).also { client = it }
        set(value) {
            client = value
        }

    var bucketName: String = "amituofo"

    /** ConstUtils' upper-case name for bucketName: the same value. */
    val BUCKET_NAME: String
        get() = bucketName

    /** The data host's address, read through serverUrl. */
    var ossBaseUrl: String = "https://oss.app-data.example/"
        get() = serverUrl(field)

    /**
     * The address of one of the app's servers: [address] as the code names it, or, when the
     * system property `amituofo.server` is set (the launcher and the tests set it), the same path
     * on that server.
     */
    @JvmStatic
    fun serverUrl(address: String): String {
        val server = System.getProperty("amituofo.server") ?: return address
        return address.replaceFirst(Regex("^https?://[^/]+/"), server)
    }

    /** Advertised name of the Bluetooth counter; the search screen shows it as "智能计数器". */
    const val bleDeviceName = "amituofo"

    /** The Volley queue, made on first use. */
    @JvmField val volleyManager = VolleyManager()

    private var sortOrder = 0
    private var year = Calendar.getInstance().get(Calendar.YEAR).toString()
    private var websiteUrl = ""
    private var apkUrl = ""
    private var fastRecordApkUrl = ""
    private var indexValue = 0

    @get:JvmName("shopUrl") @set:JvmName("shopUrl")
    var shopUrl: String = ""

    @set:JvmName("itemUrl")
    var itemUrl: String = ""

    fun getAppName(): String = appName

    fun setAppName(value: String) {
        appName = value
    }

    fun setMode(value: Int) {
        mode = value
    }

    fun getUserId(): String = userId

    fun setUserId(value: String) {
        userId = value
    }

    fun setLatitude(value: Double) {
        latitude = value
    }

    fun setLongitude(value: Double) {
        longitude = value
    }

    fun setToken(value: String) {
        token = value
    }

    fun getItemList(): ArrayList<String> = itemList

    fun setItemList(value: ArrayList<String>) {
        itemList = value
    }

    fun getRequestQueue(): RequestQueue = volleyManager.requestQueue

    fun getVolleyManager(): VolleyManager = volleyManager

    fun getSortOrder(): Int = sortOrder

    fun setSortOrder(value: Int) {
        sortOrder = value
    }

    fun getYear(): String = year

    fun setYear(value: String) {
        year = value
    }

    fun getWebsiteUrl(): String = websiteUrl

    fun setWebsiteUrl(value: String) {
        websiteUrl = value
    }

    fun getApkUrl(): String = apkUrl

    fun setApkUrl(value: String) {
        apkUrl = value
    }

    fun getFastRecordApkUrl(): String = fastRecordApkUrl

    fun setFastRecordApkUrl(value: String) {
        fastRecordApkUrl = value
    }

    fun getShopUrl(): String = shopUrl

    fun setShopUrl(value: String) {
        shopUrl = value
    }

    fun setItemUrl(value: String) {
        itemUrl = value
    }

    /** The version file's isAudit flag. */
    fun getIndexValue(): Int = indexValue

    fun setIndexValue(value: Int) {
        indexValue = value
    }

    /**
     * Holds the app's one Volley RequestQueue, made with the application context on first use.
     */
    class VolleyManager {
        val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(MyApplication.appContext) }

        fun <T> add(request: Request<T>): Request<T> = requestQueue.add(request)

        fun <T> addToRequestQueue(request: Request<T>): Request<T> = add(request)
    }
}
