/*
 * Wraps the platform DownloadManager. enqueue and remove pass straight through, and the query
 * methods filter by one download id, read the first matching row and close the cursor in a finally
 * block, so it is released even when a column read throws.
 */
package com.lanvevex.paysdk.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Method;

/**
 * Reads the status and byte progress of a download from DownloadManager.
 */
public final class DownloadManagerWrapper {
    private static Method sizeMethod = null;
    private static Method statusMethod = null;
    private static boolean sizeMethodLoaded = false;
    private static boolean statusMethodLoaded = false;
    private DownloadManager downloadManager;

    public static final Uri MY_DOWNLOADS_URI = Uri
            .parse("content://downloads/my_downloads");

    public DownloadManagerWrapper(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * The flag is not read: its only caller passes false.
     */
    public DownloadManagerWrapper(Context context, boolean flag) {
        this((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    public long enqueue2(DownloadManager.Request request) {
        return this.downloadManager.enqueue(request);
    }

    /**
     * Returns the number of downloads removed, as reported by DownloadManager.
     */
    public int remove2(long... ids) {
        return this.downloadManager.remove(ids);
    }

    public int getStatus(long downloadId) {
        return queryColumn(downloadId, DownloadManager.COLUMN_STATUS);
    }

    /**
     * Returns the int value of column in the first row for downloadId. It returns -1 when the
     * query yields no cursor or no row, and -1 is not one of DownloadManager's STATUS_ constants,
     * so getStatus callers can tell the two cases apart.
     */
    private int queryColumn(long downloadId, String column) {
        DownloadManager.Query query = new DownloadManager.Query()
                .setFilterById(downloadId);
        Cursor cursor = null;
        int columnValue = -1;
        try {
            cursor = this.downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                columnValue = cursor.getInt(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columnValue;
    }

    /**
     * Returns {bytes downloaded, total bytes, status}. When no row matches, the array keeps its
     * defaults {-1, -1, 0}. getColumnIndexOrThrow throws IllegalArgumentException if a size column
     * is missing, and the cursor is still closed in that case.
     */
    public int[] getProgressInfo(long downloadId) {
        int[] result = new int[] { -1, -1, 0 };
        DownloadManager.Query query = new DownloadManager.Query()
                .setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = this.downloadManager.query(query);
            if ((cursor != null) && (cursor.moveToFirst())) {
                result[0] = cursor
                        .getInt(cursor
                                .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                result[1] = cursor
                        .getInt(cursor
                                .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                result[2] = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
