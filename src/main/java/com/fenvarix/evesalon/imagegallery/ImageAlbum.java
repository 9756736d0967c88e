/*
 * Before-and-after photo list built on JsonListActivity. onCreate hands load() the title, the
 * Globals.BEFORE_AFTER address and the text for an empty list. rowView then turns each JSON object
 * into a row with a title and two photos, and show() loads each photo with Picasso and opens it
 * full screen on tap. The two static orientation helpers stand apart from the list and turn an
 * EXIF tag or media-store data into degrees of rotation.
 */
package com.fenvarix.evesalon.imagegallery;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.evesalon.JsonListActivity;
import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.cache.TouchImageViewActivity;
import com.fenvarix.evesalon.constants.Globals;

import java.io.IOException;

import org.json.JSONObject;

/**
 * The before and after album (Globals.BEFORE_AFTER: title, before_image, after_image), one row a
 * pair; a tap on a photo opens it full screen. Also gives Reservation the rotation of a photo.
 */
public class ImageAlbum extends JsonListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        load("Before & After", Globals.BEFORE_AFTER, "There are no photos currently. Please check back later.");
    }

    /**
     * The rotation in degrees (0, 90, 180, 270) the EXIF orientation of the file asks for.
     */
    public static int getFileOrientation(String path) {
        try {
            // Flipped and transposed orientations, ORIENTATION_NORMAL and a missing tag all fall
            // through to the final 0, as does a read error caught below.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The rotation in degrees the media store keeps for a picked image, 0 when it has none.
     */
    public static int getGalleryOrientation(Context ctx, Uri uri) {
        Cursor cursor = null;
        try {
            // Only the orientation column is requested, so it is at index 0. A null cursor or one
            // with no rows gives 0.
            cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            // Any failure of the query gives 0 instead of an exception, and the finally block
            // closes the cursor after either return.
            return 0;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    @Override
    protected View rowView(JSONObject obj, ViewGroup parent) {
        // A new row is inflated on every call; no recycled view is passed in.
        View view = LayoutInflater.from(ctx).inflate(R.layout.album_row, parent, false);
        ((TextView) view.findViewById(R.id.al_title)).setText(obj.optString("title"));
        // optString gives "" for a missing key, and show() then leaves that photo blank with no
        // click handler.
        show((ImageView) view.findViewById(R.id.al_before), obj.optString("before_image"));
        show((ImageView) view.findViewById(R.id.al_after), obj.optString("after_image"));
        return view;
    }

    void show(ImageView image, final String url) {
        // An empty url returns before the Picasso call and the listener, so tapping that photo
        // opens nothing.
        if (url.length() == 0) return;
        Picasso.with(ctx).load(url).placeholder(R.drawable.loading_icon).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ctx, TouchImageViewActivity.class).putExtra("image", url));
            }
        });
    }
}
