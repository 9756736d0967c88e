package com.fenvarix.evesalon.imagegallery;

import android.content.Context;

import java.io.File;

/**
 * Image loader of the gallery screens; it keeps its files in the app's cache directory.
 */
public class ImageLoader {
    final File cacheDir;

    public ImageLoader(Context context) {
        cacheDir = context.getCacheDir();
    }
}
