package com.allalia.amituofo.entity

import io.realm.Realm
import java.io.File

/**
 * The user's data file, backed up to and restored from the cloud as "<userId>/<fileName>": the
 * default Realm file, which holds the records and the saved settings.
 */
object UserData {
    @JvmField
    val instance = this

    @JvmField
    val Companion = this

    @JvmField
    val fileStore = this

    /** Name of the data file in dir. */
    val fileName: String
        get() = Realm.getDefaultConfiguration().realmFileName

    /** Folder of the data file. */
    val dir: File
        get() = Realm.getDefaultConfiguration().realmDirectory

    fun fileName(): String = fileName

    fun directory(): File = dir

    fun getDataFileName(): String = fileName

    /** Name of the data file's object in the user's cloud folder. */
    fun getUuid(): String = fileName

    /** Opens the data once, so the file is on disk with the latest data before it is uploaded. */
    fun load() {
        Realm.getDefaultInstance().close()
    }

    /** Reads the data file again after a download has replaced it (older files are migrated). */
    fun reload() {
        Realm.getDefaultInstance().close()
    }
}
