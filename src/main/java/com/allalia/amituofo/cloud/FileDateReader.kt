package com.allalia.amituofo.cloud

import android.util.Log
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.AppendObjectRequest
import com.alibaba.sdk.android.oss.model.HeadObjectRequest
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.allalia.amituofo.util.AppConfig
import java.util.Date

/**
 * Dates of, and uploads to, objects in the app's OSS bucket (AppConfig.ossClient and
 * AppConfig.bucketName). Every call blocks; callers run them off the main thread.
 */
object FileDateReader {

    /** The object's Last-Modified time, or null when it is absent or cannot be read. */
    fun readDate(key: String): Date? = ossRequest {
        AppConfig.ossClient.headObject(HeadObjectRequest(AppConfig.bucketName, key)).metadata.lastModified
    }

    fun readFileDate(key: String): Date? = readDate(key)

    /** Stores the local text file at localPath as the object key, replacing it. */
    fun saveText(key: String, localPath: String) {
        cloud.copyFile(key, localPath)
    }

    /** Uploads of local files. */
    val cloud = Cloud()

    class Cloud {

        /**
         * Appends the local file to the object key, which is made when absent. Callers that want
         * the file alone delete the object first.
         */
        fun uploadFile(key: String, localPath: String) {
            append(key, localPath, null)
        }

        /** As uploadFile, for UTF-8 text files. */
        fun uploadFojing(key: String, localPath: String) {
            val metadata = ObjectMetadata()
            metadata.contentType = "text/plain; charset=utf-8"
            append(key, localPath, metadata)
        }

        /** Stores the local file at localPath as the object key, replacing it. */
        fun copyFile(key: String, localPath: String) {
            ossRequest { AppConfig.ossClient.putObject(PutObjectRequest(AppConfig.bucketName, key, localPath)) }
        }

        private fun append(key: String, localPath: String, metadata: ObjectMetadata?) {
            val client = AppConfig.ossClient
            val bucket = AppConfig.bucketName
            ossRequest {
                // Appends go at the object's current end; an absent object (404) starts at 0.
                val position = try {
                    client.headObject(HeadObjectRequest(bucket, key)).metadata.contentLength
                } catch (e: ServiceException) {
                    if (e.statusCode != 404) throw e
                    0L
                }
                val request = if (metadata == null) AppendObjectRequest(bucket, key, localPath)
                else AppendObjectRequest(bucket, key, localPath, metadata)
                request.position = position
                client.appendObject(request)
            }
        }
    }

    /** Runs one OSS request; when the client or the service fails, logs why and gives null. */
    internal fun <T> ossRequest(request: () -> T): T? = try {
        request()
    } catch (e: ClientException) {
        e.printStackTrace()
        null
    } catch (e: ServiceException) {
        Log.e("RequestId", e.requestId ?: "")
        Log.e("ErrorCode", e.errorCode ?: "")
        Log.e("HostId", e.hostId ?: "")
        Log.e("RawMessage", e.rawMessage ?: "")
        null
    }
}
