/*
 * Classifies the current connection and turns it into a display name or an availability check.
 * getNetworkType2 asks ConnectivityManager for the active network and uses -101 for Wi-Fi and -1
 * for no connection. For a mobile network it takes the TelephonyManager subtype. toNetworkType
 * maps the result to 1, 2 or 3 for 2G, 3G or 4G, or to 0 otherwise. getNetworkTypeName turns that
 * code into text, and isNetworkAvailable rejects 2G with a toast before checking the active
 * network.
 */
package com.allalia.amituofo.util

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.widget.Toast

import com.allalia.amituofo.entity.MyApplication

object NetworkHelper {
    @JvmField val instance = this
    @JvmField val Companion = this
    private fun toNetworkType(netType: Int): Int {

        // The -101 and -1 markers pass straight through before the telephony mapping.
        when (netType) {
            -101 -> return -101
            -1 -> return -1
        }

        when (netType) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA
                , TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> return 1 //2G
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A
                , TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA
                , TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP -> return 2 //3G
            TelephonyManager.NETWORK_TYPE_LTE -> return 3 //4G
        }

        // Unlisted subtypes, including NETWORK_TYPE_UNKNOWN, end up as 0 and are named "未知"
        // (unknown).
        return 0
    }


    private fun getNetworkType2(): Int {
        // Stays 0 for connected transports other than Wi-Fi or mobile, and when an exception is
        // caught.
        var simpleType = 0
        try {
            val connectivityManager = MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val networkInfo = connectivityManager.activeNetworkInfo

            if (networkInfo != null && networkInfo.isAvailable && networkInfo.isConnected) {
                val netType = networkInfo.type
                if (netType == ConnectivityManager.TYPE_WIFI) {
                    simpleType = -101
                } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                    val telephonyManager = MyApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val nt = telephonyManager.networkType
                    simpleType = nt
                }
            } else {
                // No active network, or a network that is not available or not connected, counts
                // as none ("无").
                simpleType = -1
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return toNetworkType(simpleType)

    }

    fun getNetworkTypeName(): String {
        var type = getNetworkType2()
        var simpleType = type

        val name: String
        when (simpleType) {
            -101 -> name = "Wi-Fi"
            -1 -> name = "无"
            1 -> name = "2G"
            2 -> name = "3G"
            3 -> name = "4G"
            else -> name = "未知"
        }

        return name
    }

    fun isNetworkAvailable(context: Context?): Boolean {
        if (context != null) {
            // The classification uses the application context; the argument is used only for the
            // null check and the later ConnectivityManager lookup.
            val type = getNetworkTypeName()
            if(type == "2G") {
                val mToast = Toast.makeText(
                    MyApplication.getAppContext(),
                    ChineseConverter.toLocalChinese("您当前正使用2G网络。为避免卡顿，请切换到4G或关闭网络来使用App"), Toast.LENGTH_LONG
                )
                mToast.show()

                // A 2G connection is reported as unavailable even though it is connected.
                return false
            }

            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            if (activeNetworkInfo != null) {
                // Only isAvailable is checked here, whereas getNetworkType2 also requires
                // isConnected.
                return activeNetworkInfo.isAvailable
            }
        }
        return false
    }
}
