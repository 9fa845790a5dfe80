package com.allalia.amituofo.util

import android.content.ComponentName
import android.content.Context
import android.provider.Settings

/**
 * Login is refused while the app's volume-key counter (the accessibility service
 * VolumeCountService) is switched on in the system settings.
 */
object NetworkChecker {

    private const val SERVICE_CLASS = "com.allalia.amituofo.entity.VolumeCountService"

    /** True when the system lists VolumeCountService among the enabled accessibility services. */
    @JvmStatic
    fun check(context: Context): Boolean {
        val resolver = context.contentResolver
        if (Settings.Secure.getInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) return false
        val enabled = Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
                ?: return false
        val ours = ComponentName(context.packageName, SERVICE_CLASS)
        return enabled.split(':').any { ComponentName.unflattenFromString(it) == ours }
    }
}
