/*
 * Reads object listings from the OSS bucket named in AppConfig, one directory level under a given
 * prefix, since each request sets "/" as its delimiter. countObjects pages through every result
 * using markers, while listObjectKeys and listObjectUrls use only the first page and return keys,
 * or keys placed after the OSS base URL. All three log client and service errors and return
 * whatever they had built instead of throwing.
 */
package com.allalia.amituofo.cloud;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.allalia.amituofo.util.AppConfig;
import com.allalia.amituofo.util.StringUtils;

/**
 * 获取OSS文件列表
 */
public final class ObjectLister {

    public static final ObjectLister INSTANCE = new ObjectLister();

    private ObjectLister() {

    }

    /**
     * Returns the summary count over all pages minus one, so three matching objects give 2, and an
     * empty listing or a failure before the first page gives -1.
     */
    public final int countObjects(String prefix) {
        ListObjectsRequest listObjects = new ListObjectsRequest(AppConfig.INSTANCE.getBucketName());
        listObjects.setPrefix(prefix);
        // With "/" as the delimiter, keys with a further slash after the prefix come back as
        // common prefixes rather than summaries, so they are not counted.
        listObjects.setDelimiter("/");
        listObjects.setMaxKeys(1000);
        ListObjectsResult objectListing = null;
        int tmpCount = 0;
        try {
            do {
                // The first pass sends no marker; each later pass resumes from the previous page's
                // next marker, and the loop ends once that marker is empty, meaning the last page
                // was read.
                listObjects.setMarker(objectListing != null ? objectListing.getNextMarker() : null);
                objectListing = AppConfig.INSTANCE.getOssClient().listObjects(listObjects);
                tmpCount += objectListing != null ? objectListing.getObjectSummaries().size() : 0;

            } while (StringUtils.isNotEmpty(objectListing != null ? objectListing.getNextMarker() : null));
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            Log.e("ErrorCode", e.getErrorCode());
            Log.e("RequestId", e.getRequestId());
            Log.e("HostId", e.getHostId());
            Log.e("RawMessage", e.getRawMessage());
        }
        return tmpCount - 1;
    }

    /**
     * Reads only the first page, so at most 1000 keys come back even when more objects share the
     * prefix.
     */
    public final String[] listObjectKeys(String prefix) {
        ListObjectsRequest listObjects = new ListObjectsRequest(AppConfig.INSTANCE.getBucketName());
        listObjects.setPrefix(prefix);
        listObjects.setDelimiter("/");
        listObjects.setMaxKeys(1000);

        // Starts empty, so a client or service error returns a zero-length array.
        String[] arr = new String[0];
        try {
            ListObjectsResult lor = AppConfig.INSTANCE.getOssClient().listObjects(listObjects);
            if (lor.getObjectSummaries().size() != 0) {
                arr = new String[lor.getObjectSummaries().size()];
                for (int i = 0; i < arr.length; i++) {
                    arr[i] = "";
                }
                for (int i = 0, length = lor.getObjectSummaries().size(); i < length; i++) {
                    arr[i] = lor.getObjectSummaries().get(i).getKey();
                }
            } else {
                return new String[0];
            }
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            Log.e("ErrorCode", e.getErrorCode());
            Log.e("RequestId", e.getRequestId());
            Log.e("HostId", e.getHostId());
            Log.e("RawMessage", e.getRawMessage());
        }
        return arr;
    }

    /**
     * No max-keys is set, so the page size is the service default and only that first page is
     * used.
     */
    public final String[] listObjectUrls(String prefix) {
        ListObjectsRequest listObjects = new ListObjectsRequest(AppConfig.INSTANCE.getBucketName());
        listObjects.setPrefix(prefix);
        listObjects.setDelimiter("/");
        // Starts as null, so a client or service error returns null here rather than an empty
        // array; callers must check for it.
        String[] arr = null;
        try {
            ListObjectsResult lor = AppConfig.INSTANCE.getOssClient().listObjects(listObjects);
            if (lor.getObjectSummaries().size() != 0) {
                arr = new String[lor.getObjectSummaries().size()];
                for (int i = 0; i < arr.length; i++) {
                    arr[i] = "";
                }
                for (int i = 0, length = lor.getObjectSummaries().size(); i < length; i++) {
                    // The key is appended directly to the base URL with no separator added between
                    // them.
                    arr[i] = AppConfig.INSTANCE.getOssBaseUrl() + lor.getObjectSummaries().get(i).getKey();
                }
            } else {
                return new String[0];
            }
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            Log.e("ErrorCode", e.getErrorCode());
            Log.e("RequestId", e.getRequestId());
            Log.e("HostId", e.getHostId());
            Log.e("RawMessage", e.getRawMessage());
        }
        return arr;
    }
}
