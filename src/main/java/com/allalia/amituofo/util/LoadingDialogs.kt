package com.allalia.amituofo.util

import android.app.ProgressDialog
import android.content.Context

object LoadingDialogs {

    /** A spinning "loading" dialog, not yet shown; the caller shows and dismisses it. */
    @JvmStatic
    fun createLoadingDialog(context: Context): ProgressDialog {
        val dialog = ProgressDialog(context)
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        dialog.setMessage(ChineseConverter.toLocalChinese("正在加载，请稍候……"))
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
}
