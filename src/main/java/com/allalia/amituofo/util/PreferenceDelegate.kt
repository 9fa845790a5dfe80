package com.allalia.amituofo.util

import android.content.Context
import android.content.SharedPreferences
import com.allalia.amituofo.entity.MyApplication
import com.allalia.amituofo.model.Preference
import io.realm.Realm
import kotlin.reflect.KProperty

/**
 * A property kept in the app's shared preferences ("heroesInfo", the file PrefsStore reads and
 * clears) under key. The type of default decides how the value is stored: Boolean, Int, Long,
 * Float or String.
 */
class PreferenceDelegate<T>(private val key: String, private val default: T) {

    /** Looked up on each use (the context keeps the one instance), so it follows the current application. */
    private val prefs: SharedPreferences
        get() = MyApplication.appContext.getSharedPreferences("heroesInfo", Context.MODE_PRIVATE)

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

    /**
     * Stores value by its own runtime type, and as the key's Preference row (appType 0, type code
     * 0 String, 1 Int, 2 Boolean, 3 Float, 4 Long) of the user's data, which the cloud backup
     * carries and DataSyncHelper.loadPreferences restores.
     */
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
        Realm.getDefaultInstance().use { realm ->
            val writeRow = {
                val row = realm.where(Preference::class.java).equalTo("key", key).equalTo("appType", 0).findFirst()
                        ?: realm.createObject(Preference::class.java).also { it.key = key }
                row.value = value.toString()
                row.type = when (value) {
                    is Int -> 1
                    is Boolean -> 2
                    is Float -> 3
                    is Long -> 4
                    else -> 0
                }
            }
            // A setter called inside a write transaction open on this thread writes within it
            if (realm.isInTransaction) writeRow() else realm.executeTransaction { writeRow() }
        }
    }

    fun save(value: T) = saveValue(value)
}
