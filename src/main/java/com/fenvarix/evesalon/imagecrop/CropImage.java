package com.fenvarix.evesalon.imagecrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenvarix.evesalon.R;

import java.io.FileOutputStream;

/**
 * Crops the photo at extra "image-path" to the centred aspectX:aspectY frame and shows it. Save
 * writes the crop back over the same file and returns RESULT_OK with "image-path"; Cancel returns
 * RESULT_CANCELED and leaves the file alone.
 */
public class CropImage extends Activity {
    private static final int MAX_SIDE = 1024;

    String path;
    Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);
        path = getIntent().getStringExtra("image-path");
        cropped = path == null ? null : crop(decode(path), getIntent().getIntExtra("aspectX", 0), getIntent().getIntExtra("aspectY", 0));
        if (cropped == null) {
            Toast.makeText(this, "The image could not be loaded", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.crop_preview)).setImageBitmap(cropped);
        findViewById(R.id.crop_save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.crop_discard).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /** Decodes the file, sampled down so that its longer side is at most about MAX_SIDE. */
    static Bitmap decode(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while (Math.max(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= MAX_SIDE)
            o.inSampleSize *= 2;
        return BitmapFactory.decodeFile(path, o);
    }

    /** The largest centred part of bmp with the ratio ax:ay; the whole image without a ratio. */
    static Bitmap crop(Bitmap bmp, int ax, int ay) {
        if (bmp == null || ax <= 0 || ay <= 0)
            return bmp;
        int w = bmp.getWidth(), h = bmp.getHeight();
        int cw = Math.min(w, h * ax / ay), ch = Math.min(h, w * ay / ax);
        if (cw <= 0 || ch <= 0)
            return bmp;
        return Bitmap.createBitmap(bmp, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    void save() {
        try {
            FileOutputStream out = new FileOutputStream(path);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            Toast.makeText(this, "The image could not be saved", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("image-path", path));
        finish();
    }
}
