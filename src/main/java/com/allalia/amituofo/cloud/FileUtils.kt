package com.allalia.amituofo.cloud

import com.alibaba.sdk.android.oss.model.DeleteObjectRequest
import com.allalia.amituofo.util.AppConfig

/**
 * Existence tests and deletes of objects in the app's OSS bucket. Every call blocks.
 */
object FileUtils {

    /** True when the object key exists; false when it does not or the bucket cannot be asked. */
    fun exists(key: String): Boolean = fileStore.exists(key)

    val fileStore = FileStore()

    class FileStore {

        fun exists(key: String): Boolean =
            FileDateReader.ossRequest { AppConfig.ossClient.doesObjectExist(AppConfig.bucketName, key) } == true

        fun delete(key: String) {
            FileDateReader.ossRequest { AppConfig.ossClient.deleteObject(DeleteObjectRequest(AppConfig.bucketName, key)) }
        }
    }
}
