package com.allalia.amituofo.together

import com.allalia.amituofo.cloud.DataSyncHelper
import com.allalia.amituofo.cloud.FileUtils

/** The day files on the server that the group screens share with other users (needs the launcher's set-up first). */
object TogetherApp {

    /** Empties a day file on the server (an object of the OSS stand-in), as on a fresh day. */
    fun clear(vararg keys: String) = keys.forEach { FileUtils.fileStore.delete(it) }

    /** Appends a line to an object on the server, as another user's app does. */
    fun upload(key: String, line: String) = DataSyncHelper.writeFojingFile("other_user.txt", line + "\n", key, false)
}
