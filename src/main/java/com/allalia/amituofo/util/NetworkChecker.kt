package com.allalia.amituofo.util

import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import com.allalia.amituofo.entity.VolumeCountService

/**
 * Login is refused while the app's volume-key counter (the accessibility service
 * VolumeCountService) is switched on in the system settings.
 */
object NetworkChecker {

    /** True when the system lists VolumeCountService among the enabled accessibility services. */
    @JvmStatic
    fun check(context: Context): Boolean {
        val resolver = context.contentResolver
        if (Settings.Secure.getInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) return false
        val enabled = Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
                ?: return false
        val ours = ComponentName(context, VolumeCountService::class.java)
        return enabled.split(':').any { ComponentName.unflattenFromString(it) == ours }
    }
}
