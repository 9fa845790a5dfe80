package com.allalia.amituofo.cloud

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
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

        fun exists(key: String): Boolean {
            try {
                return AppConfig.ossClient.doesObjectExist(AppConfig.bucketName, key)
            } catch (e: ClientException) {
                e.printStackTrace()
            } catch (e: ServiceException) {
                FileDateReader.logServiceException(e)
            }
            return false
        }

        fun delete(key: String) {
            try {
                AppConfig.ossClient.deleteObject(DeleteObjectRequest(AppConfig.bucketName, key))
            } catch (e: ClientException) {
                e.printStackTrace()
            } catch (e: ServiceException) {
                FileDateReader.logServiceException(e)
            }
        }
    }
}
