/*
 * Turns a picked uri into a file path: a file uri gives its own path, and any other uri is looked
 * up in the content resolver's DATA column.
 */
package com.wc.wzl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriParseUtil {

    /** The file path of a picked file:// or content:// uri; "" when it names no file. */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // The cursor is closed by try-with-resources; a null cursor, no row or a null value
            // all give the empty string.
            return cursor != null && cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        }
    }
}
