/*
 * Serves a single fixed file, temp_photo.jpg in the app's private files directory, through a
 * content URI, so another app such as the camera can write a photo there and this app can read it
 * back. Only openFile does real work. Every URI gets the same file and the same JPEG type, and the
 * other provider operations return null or zero.
 */
package com.fenvarix.evesalon;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the camera write its photo into the app's files when no SD card is mounted: CONTENT_URI
 * opens getFilesDir()/temp_photo.jpg, the file the gift-card screens then crop.
 */
public class GCSImageProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.fenvarix.evesalon.gcsimageprovider/temp_photo.jpg");

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(getContext().getFilesDir(), "temp_photo.jpg");
        // Any mode containing "w" opens as "rwt": read-write, created if missing, and truncated,
        // so a new photo never keeps the tail of a longer earlier one. Any other mode opens
        // read-only and throws FileNotFoundException if the file is missing.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode.contains("w") ? "rwt" : "r"));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
