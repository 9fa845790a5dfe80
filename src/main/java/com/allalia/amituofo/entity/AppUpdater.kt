/*
 * Checks a remote version file, applies its settings, and then may show a promotion dialog, an
 * update dialog, or an in-app APK download followed by the system installer. checkUpdate fetches
 * and parses the JSON on a background task and copies its values into AppConfig and AppSettings.
 * It then picks one dialog on the UI thread. The download runs on DownloadThread, which reports to
 * the main thread through handler using the progress field. The cancelled flag is shared with the
 * dialog's cancel button. versionName and savePath together decide the APK file name and folder,
 * so a download started before any check uses the default name "1.0".
 */
package com.allalia.amituofo.entity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import com.allalia.amituofo.entity.AppPreferences.INSTANCE as AppSettings
import com.bumptech.glide.Glide
import com.allalia.amituofo.R
import com.allalia.amituofo.activity.ShowAdActivity
import com.allalia.amituofo.cloud.DataSyncHelper
import com.allalia.amituofo.util.AppConfig
import com.allalia.amituofo.util.ChineseConverter
import com.allalia.amituofo.util.DateHelper
import com.allalia.amituofo.util.NetworkHelper
import com.allalia.amituofo.util.StringUtils
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.text.MessageFormat

class AppUpdater(private val context: Context) {

    /**
     * Assigned in showDownloadDialog before the download thread starts, because handler writes to
     * it on every progress message.
     */
    private lateinit var progressBar: ProgressBar
    private lateinit var downloadDialog: Dialog
    /**
     * Stays null until DownloadThread finds external storage mounted; apkFile builds the APK path
     * from it.
     */
    private var savePath: String? = null
    /**
     * Percentage from 0 to 100, written by the download thread and read by handler on the main
     * thread.
     */
    private var progress: Int = 0
    /**
     * Set by the cancel button and checked after each buffer is written; showDownloadDialog resets
     * it to false so an earlier cancel cannot stop a new download.
     */
    private var cancelled = false
    private var adPicUrl: String = ""
    private var adTitle: String = ""
    private var versionJson: JSONObject? = null
    /**
     * Doubles as the APK file name through apkFile(), so a successful checkUpdate changes where
     * the download is saved.
     */
    private var versionName: String = "1.0"
    private var versionCode = 0
    /**
     * 0:不处理 ;   1:显示活动
     */
    private var adMode = 0


    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates it, so
     * the progress bar and installer updates run on that thread.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == PROGRESS_WHAT) {
                progressBar.progress = progress
            } else if (msg.what == DONE_WHAT) {
                // Sent once the stream reports end of data, so the installer opens only after a
                // complete read, not after a cancel.
                openApkFile()
            }
        }
    }

    /**
     * fromType is only written into the download log record, to tell apart the places that open
     * this dialog.
     */
    fun showNewAppDialog(fromType: Int = 0) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(ChineseConverter.toLocalChinese("新App上线"))
        builder.setMessage(ChineseConverter.toLocalChinese("【念佛计数】作者最新App【大数据速记】上线各大手机应用商店啦~~~记账、记睡眠、记修行，感恩下载使用！"))
        builder.setPositiveButton(ChineseConverter.toLocalChinese("下载")) { di, _ ->

            if (NetworkHelper.isNetworkAvailable(context)) {


                // This try only covers submitting the task; exceptions inside the doAsync block
                // are thrown later on another thread and do not reach this catch.
                try {
                    doAsync {
                        var fileName = "download_" + DateHelper.today + ".txt"
                        val cloudFile = "fastRecord/downloadRecord/$fileName"
                        // One JSON object per line, with a trailing newline, for each tap; the
                        // file name changes with each day.
                        val content = "{\"userId\":\"${FoJingDataManager.getUniqueId()}\",\"userName\":\"${ChineseConverter.toSimplified(FoJingDataManager.getPhoneNumber())}\",\"downloadTime\":\"${DateHelper.currentTimeString()}\",\"fromType\":\"$fromType\"}\n"
                        DataSyncHelper.writeFojingFile(fileName, content, cloudFile, false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            di.dismiss()
            // Runs whether or not the network check passed; only the logging depends on
            // connectivity.
            showDownloadDialog(AppConfig.getFastRecordApkUrl())
        }
        builder.setNeutralButton(ChineseConverter.toLocalChinese("不需要")) { di, _ -> di.dismiss() }
        builder.create().show()
    }

    /**
     * 检测软件更新
     */
    fun checkUpdate(manual: Boolean) {
        if (!NetworkHelper.isNetworkAvailable(MyApplication.getAppContext())) {
            if (manual) {
                val toast = Toast.makeText(MyApplication.getAppContext(), R.string.text_hint_detect_net_not_available, Toast.LENGTH_SHORT)
                toast.show()
            }
            return
        }

        try {
            // Errors from fetching or parsing go to this handler instead of the outer catch; a
            // failed automatic check stays silent.
            doAsync({ e ->
                e.printStackTrace()
                if (manual) postToast("检查更新失败")
            }) {
                val url = URL(MessageFormat.format("${AppConfig.ossBaseUrl}apk/nian_fo_version.json"))
                // readText blocks until the whole body is read, which is safe here because doAsync
                // runs it off the main thread.
                val content = url.readText()

                // getInt and getString throw when a key is missing, and that ends the block at
                // that point. versionCode and versionName may already be updated, while the
                // settings that follow them are not.
                versionJson = JSONObject(content)
                versionCode = versionJson!!.getInt("versionCode")
                versionName = versionJson!!.getString("versionName")
                val currentYear = versionJson!!.getString("currentYear")
                val showLoginInfo = versionJson!!.getInt("showLoginInfo")

                val light = versionJson!!.getInt("light")

                val domainName = versionJson!!.getString("domainName")
                val eatVegetarianDiet = versionJson!!.getString("eatVegetarianDiet")
                val downloadUrl = versionJson!!.getString("downloadUrl")
                val fastUrl = versionJson!!.getString("fastUrl")
                val activity = versionJson!!.getString("activity")

                val isAudit = versionJson!!.getInt("isAudit")
                // Every setting below is written only when it differs from the stored value, and
                // each string is skipped when empty, so a blank field keeps the old value.
                if (light != AppConfig.getSortOrder()) {
                    AppConfig.setSortOrder(light)
                }


                if (StringUtils.isNotEmpty(currentYear) && AppConfig.getYear() != currentYear) {
                    AppConfig.setYear(currentYear)
                }

                if (StringUtils.isNotEmpty(domainName) && AppConfig.getWebsiteUrl() != domainName) {
                    AppConfig.setWebsiteUrl(domainName)
                }

                if (StringUtils.isNotEmpty(downloadUrl) && AppConfig.getApkUrl() != downloadUrl) {
                    AppConfig.setApkUrl(downloadUrl)
                }

                if (StringUtils.isNotEmpty(fastUrl) && AppConfig.getFastRecordApkUrl() != fastUrl) {
                    AppConfig.setFastRecordApkUrl(fastUrl)
                }

                if (StringUtils.isNotEmpty(eatVegetarianDiet) && AppConfig.getShopUrl() != eatVegetarianDiet) {
                    AppConfig.setShopUrl(eatVegetarianDiet)
                }

                if (StringUtils.isNotEmpty(activity)) {
                    // Expects space-separated parts: date, title, item URL and picture path. For
                    // example, "<today> Sale u p.png" sets adMode to 1. A title therefore cannot
                    // contain spaces, and parts after the fourth are ignored.
                    val arry = activity.split(" ")
                    if (arry.size >= 4) {
                        var activityDate = arry[0]
                        if (activityDate == DateHelper.today) {
                            adMode = 1
                            adTitle = arry[1]
                            AppConfig.setItemUrl(arry[2])
                            adPicUrl = arry[3]
                        }
                    }
                }

                if (isAudit != AppConfig.getIndexValue()) {
                    AppConfig.setIndexValue(isAudit)
                }

                if (AppSettings.getShowLoginInfo() != showLoginInfo) {
                    AppSettings.setShowLoginInfo(showLoginInfo)
                }

                // Read here on the background thread and captured for the UI block below.
                val curCode = FoJingDataManager.getVersionCode()
                uiThread {


                    // The promotion dialog takes priority: when it is due, no update prompt or
                    // toast appears for this check.
                    if (adMode == 1 && AppSettings.getActivityToast() != DateHelper.today) {
                        showAdDialog()
                        return@uiThread
                    }

                    // Example: skip 0, remote 12, installed 10 gives the update dialog. If skip
                    // equals 12, a manual check shows the skipped-version toast. Remote 10 with
                    // installed 10 shows the no-new-version toast, but only for a manual check.
                    if (AppSettings.getSkipVersion() != versionCode && versionCode > curCode) {
                        showUpdateDialog(light)
                    } else if (manual && AppSettings.getSkipVersion() == versionCode) {
                        val toast = Toast.makeText(context, R.string.soft_update_no, Toast.LENGTH_SHORT)
                        toast.show()
                    } else if (manual) {
                        val toast = Toast.makeText(context, R.string.text_hint_not_new_version, Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 下载apk
     *
     * @param url
     */
    private fun downloadApk(url: String) {
        DownloadThread(url).start()
    }


    /**
     * 显示更新对话框
     */
    private fun showUpdateDialog(light: Int) {
        val builder: AlertDialog.Builder
        // When light is 0, the dialog only points the user to app stores. Any other value offers
        // an in-app download from the stored APK URL. Both negative buttons store versionCode as
        // skipped.
        if (light == 0) {
            builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.soft_update_title)
            builder.setMessage(ChineseConverter.toLocalChinese("检测到新版本，请到各大手机应用商店更新下载。"))
            builder.setPositiveButton(ChineseConverter.toLocalChinese("关闭")) { di, _ -> di.dismiss() }
            builder.setNegativeButton(ChineseConverter.toLocalChinese("跳过提醒")) { di, _ ->
                di.dismiss()
                AppSettings.setSkipVersion(versionCode)
            }
        } else {
            builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.soft_update_title)
            builder.setMessage(R.string.soft_update_info)
            builder.setPositiveButton(R.string.soft_update_updatebtn) { dialog, i ->
                dialog.dismiss()
                showDownloadDialog(AppConfig.getApkUrl())
            }
            builder.setNegativeButton(R.string.soft_update_later) { dialog, i ->
                dialog.dismiss()
                AppSettings.setSkipVersion(versionCode)
            }
        }
        builder.create().show()
    }

    /**
     * 显示下载进度对话框
     */
    private fun showDownloadDialog(url: String) {
        //      创建下载对话框
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.soft_updating)
        //      给对话框添加进度条
        val v = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null)
        // Must be assigned before downloadApk starts the thread, since progress messages reach
        // handler right away.
        progressBar = v.findViewById(R.id.update_progress)
        builder.setView(v)
        //     添加取消按钮
        builder.setNegativeButton(R.string.cancel) { dialog, _ ->
            dialog.dismiss()
            cancelled = true
        }
        cancelled = false
        downloadDialog = builder.create()
        downloadDialog.show()
        downloadApk(url)
    }


    /**
     * 下载线程
     */
    private inner class DownloadThread(private val url: String) : Thread() {

        override fun run() {
            var conn: HttpURLConnection? = null
            var `is`: InputStream? = null
            var fos: FileOutputStream? = null
            try {
                // If storage is not mounted, nothing is fetched and no toast is shown; the dialog
                // is still dismissed at the end of run.
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {

                    savePath = Environment.getExternalStorageDirectory().toString()
                    //                  下载 apk 文件
                    val url = URL(url)
                    conn = url.openConnection() as HttpURLConnection
                    conn.connect()
                    // contentLength is -1 when the server does not send a size, and the progress
                    // formula then keeps reporting 0.
                    val length = conn.contentLength
                    `is` = conn.inputStream
                    val dir = File(savePath)
                    if (!dir.exists()) {
                        dir.mkdir()
                    }
                    val outfile = apkFile() ?: throw IOException("Invalid file name: $versionName")
                    fos = FileOutputStream(outfile)
                    var count = 0
                    val buffer = ByteArray(1024)
                    // Example: with length 2048 and two reads of 1024 bytes, progress goes 50,
                    // then 100. A cancel ends the loop without sending DONE_WHAT.
                    do {
                        val numread = `is`.read(buffer)
                        count += numread
                        progress = if (length > 0) (count.toFloat() / length * 100).toInt() else 0
                        handler.sendEmptyMessage(PROGRESS_WHAT)
                        // read returns -1 at end of stream; this branch is checked before writing,
                        // so -1 is never passed to write.
                        if (numread <= 0) {
                            handler.sendEmptyMessage(DONE_WHAT)
                            break
                        }
                        fos.write(buffer, 0, numread)
                    } while (!cancelled)
                    fos.close()
                    `is`.close()
                }
            } catch (e: MalformedURLException) {
                e.printStackTrace()
                postToast("下载失败")
            } catch (e: IOException) {
                e.printStackTrace()
                postToast("下载失败")
            } finally {
                // These closes cover the exception paths; on success the streams were already
                // closed inside the try.
                try { fos?.close() } catch (e: IOException) { e.printStackTrace() }
                try { `is`?.close() } catch (e: IOException) { e.printStackTrace() }
                conn?.disconnect()
            }

            downloadDialog.dismiss()
        }
    }

    /**
     * 安装 apk 文件
     */
    private fun openApkFile() {
        // Uses the same name rule as the download, so it finds the file only if versionName has
        // not changed since the download.
        val apkfile = apkFile() ?: return
        if (!apkfile.exists()) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        val uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.allalia.amituofo.fileProvider", apkfile)

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            uri = Uri.fromFile(apkfile)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        context.startActivity(intent)
    }

    private fun apkFile(): File? {
        // Keeps only the last path element, so "../x/1.2" becomes "1.2"; empty, "." and ".." are
        // rejected so the file stays inside savePath.
        val name = File(versionName).name
        if (name.isEmpty() || name == "." || name == "..") {
            return null
        }
        return File(savePath, name)
    }

    private fun postToast(text: String) {
        // Posting through handler lets the download thread and background tasks show toasts on
        // handler's thread.
        handler.post { Toast.makeText(context, ChineseConverter.toLocalChinese(text), Toast.LENGTH_SHORT).show() }
    }

    private fun showAdDialog() {

        // These two guards repeat the caller's checks, so the method is also safe to call
        // directly.
        if (adMode == 0) {
            return
        }

        if (AppSettings.getActivityToast() == DateHelper.today) {
            return
        }

        // The date is stored before the dialog is shown, so the promotion appears at most once per
        // day even if the user dismisses it.
        AppSettings.setActivityToast(DateHelper.today)

        val builder = AlertDialog.Builder(context)
        builder.setTitle(ChineseConverter.toLocalChinese("最新活动"))
        builder.setMessage(ChineseConverter.toLocalChinese(adTitle))
        val v = LayoutInflater.from(context).inflate(R.layout.alert_dialog_ad, null)
        val image = v.findViewById<ImageView>(R.id.ad_pic_image)

        // adPicUrl is a path relative to the same base URL that serves the version file.
        Glide.with(context)
            .load("${AppConfig.ossBaseUrl}$adPicUrl")
            .into(image)

        builder.setView(v)
        builder.setPositiveButton(ChineseConverter.toLocalChinese("查看")) { di, _ ->


            if (NetworkHelper.isNetworkAvailable(context)) {


                try {
                    doAsync {
                        var fileName = "look_" + DateHelper.today + ".txt"
                        val cloudFile = "activity/record/$fileName"
                        val content = "{\"userId\":\"${FoJingDataManager.getUniqueId()}\",\"userName\":\"${ChineseConverter.toSimplified(FoJingDataManager.getPhoneNumber())}\",\"lookTime\":\"${DateHelper.currentTimeString()}\"}\n"
                        DataSyncHelper.writeFojingFile(fileName, content, cloudFile, false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            di.dismiss()
            AnkoInternals.internalStartActivity(context, ShowAdActivity::class.java, emptyArray())
        }
        builder.setNeutralButton(ChineseConverter.toLocalChinese("不需要")) { di, _ -> di.dismiss() }
        builder.create().show()
    }

    companion object {

        /**
         * Message codes shared between DownloadThread and handler.
         */
        private val PROGRESS_WHAT = 1
        private val DONE_WHAT = 2
    }

}
