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
        // Without a cursor the URI's own path is used. With a cursor, at least one row holding the
        // DATA column is expected. A missing column gives index -1.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        String result;
        if (cursor == null) {
            result = uri.getPath();
        } else {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);

            cursor.close();
        }

        return result;
    }

    public static Uri getUriForNewPhoto(Context context) {
        // getExternalFilesDir can return null when external storage is unavailable.
        File pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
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
                    // After a failure the loop tries another name.
                    SPLog.v(ioex.toString());
                }
            }
        }

        return Uri.fromFile(newImage);
    }
}
