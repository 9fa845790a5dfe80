package com.allalia.amituofo.util

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * Offers to install iFlytek's speech service, which the local (offline) reader needs.
 */
class TtsHelper(private val activity: Activity) {

    /** Asks first; on yes opens the service app's page in the app store. */
    fun installTts() {
        AlertDialog.Builder(activity)
                .setMessage(ChineseConverter.toLocalChinese("本地朗读需要安装讯飞语音服务，是否前往下载？"))
                .setPositiveButton(ChineseConverter.toLocalChinese("前往下载")) { dialog, _ ->
                    dialog.dismiss()
                    try {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$SERVICE_PACKAGE")))
                    } catch (e: ActivityNotFoundException) {
                        // No app can open the store page; nothing more to do.
                    }
                }
                .setNegativeButton(ChineseConverter.toLocalChinese("取消")) { dialog, _ -> dialog.dismiss() }
                .show()
    }

    private companion object {
        /** iFlytek's speech-service app, which holds the local engines. */
        const val SERVICE_PACKAGE = "com.iflytek.speechcloud"
    }
}
