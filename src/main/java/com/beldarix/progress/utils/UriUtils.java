package com.beldarix.progress.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.beldarix.progress.app.SPLog;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

public class UriUtils {
    public static String getPath(Context context, Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // Without a cursor, or without a row holding the DATA column (a missing column gives
        // index -1), the URI's own path is used.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        String result;
        if (cursor == null) {
            result = uri.getPath();
        } else {
            try {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                result = cursor.moveToFirst() && column_index >= 0
                        ? cursor.getString(column_index) : uri.getPath();
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * A new empty file for the camera's picture, or null when the storage can't hold one
     * (unavailable, or the file can't be created).
     */
    public static Uri getUriForNewPhoto(Context context) {
        // getExternalFilesDir can return null when external storage is unavailable.
        File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (pictures == null) {
            return null;
        }
        // The seed is only the current millisecond (0–999), so calls can repeat a name sequence.
        // The loop skips names already taken.
        Random rand = new Random(Calendar.getInstance().get(Calendar.MILLISECOND));
        File newImage = null;
        // try random names until a new file is created
        while (true) {
            // Names run from "0.jpg" to "2147483646.jpg".
            String fileName = String.valueOf(rand.nextInt(Integer.MAX_VALUE)) + ".jpg";
            newImage = new File(pictures.getAbsolutePath() + File.separator + fileName);
            if (!newImage.exists()) {
                try {
                    if (newImage.createNewFile()) {
                        break;
                    }
                } catch (IOException ioex) {
                    // The folder can't take a file under any name.
                    SPLog.v(ioex.toString());
                    return null;
                }
            }
        }

        return Uri.fromFile(newImage);
    }
}
