/*
 * Installs itself as the process's default uncaught-exception handler and, on a crash, uploads a
 * report, shows a toast, writes a local log and then kills the process. getContext stores the
 * context and the previous default handler. uncaughtException then calls handleException, which
 * runs reportCrash, starts the toast thread and calls writeCrashLog, in that order. reportCrash
 * fills the shared extraInfo map with version name and code, and writeCrashLog prints that map at
 * the top of the log file. The previous handler is used only when handleException returns false,
 * which happens only for a null throwable, and only if a previous handler was saved.
 */
package com.allalia.amituofo.entity

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.telephony.TelephonyManager
import android.util.Log
import android.widget.Toast
import com.allalia.amituofo.R
import com.allalia.amituofo.cloud.DataSyncHelper
import com.allalia.amituofo.util.DateHelper
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Process-wide crash handler. getContext must run before any crash, because uncaughtException
 * reads the lateinit context field.
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {
    /**
     * Set by getContext to whatever handler was installed before this one, so uncaughtException
     * can still hand a crash on to it.
     */
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null
    /**
     * Written by reportCrash and read by writeCrashLog, so reportCrash must run first for version
     * lines to appear in the log; entries are overwritten on each report and never removed.
     */
    private val extraInfo = HashMap<String, String>()
    /**
     * Gives dash-separated fields from year down to second, so crash log names sort by time.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
    private lateinit var context: Context

    /**
     * Saves the current default handler before replacing it, so it can still be reached from
     * uncaughtException.
     */
    fun getContext(context: Context) {
        this.context = context
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        // handleException returns false only for a null throwable; every other crash takes the
        // else branch and ends the process here.
        if (!handleException(ex) && defaultHandler != null) {
            //            default System handler to handle
            defaultHandler!!.uncaughtException(thread, ex)
        } else {
            //            give the toast time to show, then end the process
            try {
                Thread.sleep(3000)
            } catch (e1: InterruptedException) {
                Log.e(TAG, "error : ", e1)
            }

            // killProcess is followed by System.exit(1) as a second way to stop the process.
            android.os.Process.killProcess(android.os.Process.myPid())
            System.exit(1)
        }
    }

    /**
     * stackTrace into String
     */
    private fun stackTraceToString(throwable: Throwable?): String {
        // Walks the cause chain and prints each throwable's full trace in turn into one string,
        // which reportCrash sends as ExceptionsStackDetail.
        var exception = throwable
        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        while (exception != null) {
            exception.printStackTrace(printWriter)
            exception = exception.cause
        }
        val result = writer.toString()
        printWriter.close()
        return result
    }

    /**
     * Calendar.MONTH is zero-based, so 1 is added: a Calendar month value of 2 is written as 3
     * before DateHelper.padLeadingZero is applied. The name is ERROR_ followed by the year, month
     * and day, an underscore, then hour, minute and second, and .TXT.
     */
    private fun createLogFileName(): String {
        val millis = Calendar.getInstance()
        val year = millis.get(Calendar.YEAR)
        val month = "" + (millis.get(Calendar.MONTH) + 1)
        val day = "" + millis.get(Calendar.DAY_OF_MONTH)
        val hour = "" + millis.get(Calendar.HOUR_OF_DAY)
        val minute = "" + millis.get(Calendar.MINUTE)
        val second = "" + millis.get(Calendar.SECOND)
        val logFileName = ("ERROR_" + year + DateHelper.padLeadingZero(month) + DateHelper.padLeadingZero(day) + "_"
                + DateHelper.padLeadingZero(hour) + DateHelper.padLeadingZero(minute) + DateHelper.padLeadingZero(second) + ".TXT")
        return logFileName
    }

    /**
     * handles the exception: reports device info, shows a toast and writes the crash log
     *
     * @param throwable the exception, may be null
     * @return true if exception processed, false if it was null
     */
    private fun handleException(throwable: Throwable?): Boolean {
        // A null throwable counts as unhandled, so the caller can fall back to the previous
        // handler.
        if (throwable == null) {
            return false
        }

        // The upload runs on the crashing thread before the toast and the local log.
        reportCrash(context, throwable)

        // Toast needs a thread with a Looper. This thread prepares its own, and loop() does not
        // return, so the thread lives until the process is killed.
        object : Thread() {
            override fun run() {
                Looper.prepare()
                Toast.makeText(context, R.string.app_crash, Toast.LENGTH_SHORT).show()
                Looper.loop()
            }
        }.start()

        writeCrashLog(throwable)
        return true
    }

    /**
     * write crash info to file
     *
     * @param ex exception
     * @return file name after storing info to file
     */
    private fun writeCrashLog(ex: Throwable): String? {
        // Log body: one key=value line per extraInfo entry, then the traces of ex and each of its
        // causes.
        val sb = StringBuffer()

        for (entry in extraInfo.entries) {
            sb.append(entry.key + "=" + entry.value + "\n")
        }

        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        var cause: Throwable? = ex
        while (cause != null) {
            cause.printStackTrace(printWriter)
            cause = cause.cause
        }
        printWriter.close()
        val result = writer.toString()
        sb.append(result)

        try {
            val timestamp = System.currentTimeMillis()
            val time = dateFormat.format(Date())
            // Joins the formatted time and the raw millis, so two crashes in the same second still
            // get different names.
            val fileName = "crash-$time-$timestamp.log"
            // The file is written only while external storage is mounted; when it is not, no file
            // is created but fileName is still returned.
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                val dir = File(crashDir)
                if (!dir.exists()) {
                    dir.mkdirs()
                }

                // crashDir ends with a slash, so plain concatenation forms the path; use closes
                // the stream even if the write throws.
                FileOutputStream(crashDir + fileName).use { fos ->
                    fos.write(sb.toString().toByteArray())
                }
            }

            return fileName
        } catch (e: Exception) {
            Log.e(TAG, "an error occured while writing file...", e)
        }

        // null means writing threw; handleException ignores the return value either way.
        return null
    }

    /**
     * Stores version info in extraInfo, then builds a params map of page, exception, app, device,
     * network and memory details and passes its toString text to
     * DataSyncHelper.writeFileAndUpload. Each of the two try blocks prints its exception and
     * swallows it, so the caller goes on to the toast and the local log.
     */
    fun reportCrash(ctx: Context, ex: Throwable) {
        val pm: PackageManager = ctx.packageManager
        try {
            val pi: PackageInfo? = pm.getPackageInfo(ctx.packageName, PackageManager.GET_ACTIVITIES)
            if (pi != null) {
                // A null versionName is stored as the text "null" because the map holds only
                // non-null strings.
                val versionName: String = if (pi.versionName == null) "null" else pi.versionName
                val versionCode: String = pi.versionCode.toString() + ""
                extraInfo.put("versionName", versionName)
                extraInfo.put("versionCode", versionCode)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val params = HashMap<String, String>()
        try {
            val manager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // PageName records the runtime class of ctx, which is the crashing screen only if ctx
            // is that screen.
            val className = ctx.javaClass.name
            val info = ActivityManager.MemoryInfo()
            manager.getMemoryInfo(info)
            // availMem and threshold are byte counts taken from ActivityManager.MemoryInfo.
            val mi = "Memory info:" + info.availMem + ",app holds:" + info.threshold + ",Low Memory:" + info.lowMemory
            ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
            val appVersion = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName

            params["PageName"] = className
            val exceptionName = ex.javaClass.name
            params["ExceptionName"] = exceptionName
            params["ExceptionType"] = "1"
            params["ExceptionsStackDetail"] = stackTraceToString(ex)
            params["AppVersion"] = appVersion
            val osVersion = Build.VERSION.RELEASE
            params["OSVersion"] = osVersion
            val deviceModel = Build.MODEL
            params["DeviceModel"] = deviceModel
            params["DeviceId"] = getDeviceId(ctx)
            // Network type is 1 for Wi-Fi and 0 otherwise; see queryNetworkType.
            params["NetWorkType"] = queryNetworkType(context).toString()
            params["ClientType"] = "100"
            params["MemoryInfo"] = mi
            val content = params.toString()
            // The same generated name serves as the upload file name and as the last part of the
            // crash/ directory path.
            val fileName = createLogFileName()
            val directory = "crash/$fileName"

            DataSyncHelper.writeFileAndUpload(fileName, content, directory, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Created eagerly when the companion initializes, so getInstance returns this object from
         * its first call.
         */
        private var instance: CrashHandler? = CrashHandler()
        private val TAG = "CrashHandler"
        /**
         * Computed once, when the companion initializes, from MyApplication.context, so that
         * context must be set before CrashHandler is first used.
         */
        private val crashDir = MyApplication.context.filesDir.toString() + "/crash/"

        fun getInstance(): CrashHandler? {
            if (instance == null) {
                instance = CrashHandler()
            }
            return instance
        }

        /**
         * Starts from ANDROID_ID and replaces it with the telephony device ID only when
         * READ_PHONE_STATE is granted. An exception from the telephony calls leaves the ANDROID_ID
         * value in place.
         */
        fun getDeviceId(context: Context): String {
            var deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            try {
                val telManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val PERMISSION_IMEI = "android.permission.READ_PHONE_STATE"
                val permissionCheck = ContextCompat.checkSelfPermission(MyApplication.context, PERMISSION_IMEI)
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    return deviceId
                }
                deviceId = telManager.deviceId
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return deviceId
        }

        /**
         * Returns 1 only when there is an active network and its type is Wi-Fi; having no active
         * network, or any other type, gives 0.
         */
        private fun queryNetworkType(context: Context): Int {
            var type = 0
            val conn = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info: NetworkInfo? = conn.activeNetworkInfo
            if (info == null || info.type != ConnectivityManager.TYPE_WIFI) {
                type = 0
            } else {
                type = 1
            }
            return type
        }
    }
}
