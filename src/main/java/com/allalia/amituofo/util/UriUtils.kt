package com.allalia.amituofo.util

import android.content.ContentResolver
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import com.allalia.amituofo.entity.MyApplication
import java.io.File

/**
 * Local file paths for the file:// and content:// URIs a picker returns.
 */
object UriUtils {

    /**
     * The file's path, or null when the URI has none and its content cannot be read. A content
     * URI without a file path is copied into the app's files dir (imported/<name>) first.
     */
    @JvmStatic
    fun getFilePath(uri: Uri): String? {
        val context = MyApplication.appContext
        when (uri.scheme) {
            null, ContentResolver.SCHEME_FILE -> return uri.path
            ContentResolver.SCHEME_CONTENT -> {
                try {
                    context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            val path = cursor.getString(0)
                            if (path != null && File(path).canRead()) return path
                        }
                    }
                } catch (e: Exception) {
                    // No _data column: the content is copied below.
                }
                return try {
                    val input = context.contentResolver.openInputStream(uri) ?: return null
                    val dir = File(context.filesDir, "imported")
                    dir.mkdirs()
                    val file = File(dir, displayName(uri))
                    input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
                    file.path
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            else -> return null
        }
    }

    /** As getFilePath; a URI without a readable file gives its own text. */
    @JvmStatic
    fun getPathFromUri(uri: Uri): String = getFilePath(uri) ?: uri.toString()

    private fun displayName(uri: Uri): String {
        try {
            MyApplication.appContext.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val name = cursor.getString(0)
                    if (!name.isNullOrEmpty()) return File(name).name
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return File(uri.lastPathSegment ?: "file").name
    }
}
