package com.allalia.amituofo.util

import android.content.Context
import android.content.SharedPreferences
import com.allalia.amituofo.entity.MyApplication
import kotlin.reflect.KProperty

/**
 * A property kept in the app's shared preferences ("heroesInfo", the file PrefsStore reads and
 * clears) under key. The type of default decides how the value is stored: Boolean, Int, Long,
 * Float or String.
 */
class PreferenceDelegate<T>(private val key: String, private val default: T) {

    private val prefs: SharedPreferences by lazy {
        MyApplication.appContext.getSharedPreferences("heroesInfo", Context.MODE_PRIVATE)
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = findValue()

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        saveValue(value)
    }

    @Suppress("UNCHECKED_CAST")
    private fun findValue(): T = with(prefs) {
        when (default) {
            is Boolean -> getBoolean(key, default)
            is Int -> getInt(key, default)
            is Long -> getLong(key, default)
            is Float -> getFloat(key, default)
            is String -> getString(key, default)
            else -> throw IllegalArgumentException("Unsupported preference type for $key")
        } as T
    }

    /** Stores value by its own runtime type. */
    fun saveValue(value: T) {
        with(prefs.edit()) {
            when (value) {
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                is String -> putString(key, value)
                else -> throw IllegalArgumentException("Unsupported preference type for $key")
            }
        }.apply()
    }

    fun save(value: T) = saveValue(value)
}
