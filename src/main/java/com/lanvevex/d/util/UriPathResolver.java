/*
 * Resolves a content Uri to the file path held in the MediaStore image DATA column, returning null
 * when no row matches or UTF-8 decoding fails.
 */
package com.lanvevex.d.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class UriPathResolver {
    public static String resolvePath(Context context, Uri uri) {
        String path = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = null;
        boolean ownCursor = false;
        try {
            // A decoded Uri with exactly three colon-separated parts, e.g. one ending in image:42,
            // has its third part used as the _id in a query on external images; any other Uri is
            // queried directly through managedQuery, which requires context to be an Activity.
            if(URLDecoder.decode(uri.toString(),"UTF-8").split(":").length ==3){
                cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, "_id=?", new String[]{URLDecoder.decode(uri.toString(),"UTF-8").split(":")[2]}, null);
                ownCursor = true;
            }else{
                cursor = ((Activity)context).managedQuery(uri, proj, null, null, null);
            }

            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                path = cursor.getString(column_index);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            // Only the directly queried cursor is closed here; a managedQuery cursor is left to
            // the Activity that manages it.
            if (ownCursor && cursor != null) {
                cursor.close();
            }
        }

        return path;
    }
}
