/*
 * Loads the image at the "image" URL with Picasso into a full-screen ImageView, where a pinch
 * zooms and a drag pans. Both gestures edit one shared Matrix, which is applied to the view after
 * every touch event. The image starts as FIT_CENTER. The first touch copies that fitted transform
 * into the matrix and switches to MATRIX, so later scales and moves build on where the image
 * already sits.
 */
package com.fenvarix.evesalon.cache;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * A full-screen image (extra "image", its URL) that pinches to zoom and drags to pan.
 */
public class TouchImageViewActivity extends Activity {
    /**
     * The matrix accumulates every gesture; postScale and postTranslate apply each step after all
     * the earlier ones.
     */
    private final Matrix matrix = new Matrix();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(image);
        Picasso.with(this).load(getIntent().getStringExtra("image")).into(image);

        final ScaleGestureDetector pinch = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is relative to the previous scale event, so factors multiply:
                // 1.1 twice gives 1.21. The focus point stays fixed on screen while scaling.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        final GestureDetector drag = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the distance scrolled since the last call and are positive when
                // the finger moves left or up. Negating them moves the image with the finger.
                matrix.postTranslate(-dx, -dy);
                return true;
            }
        });
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first touch starts from where FIT_CENTER put the image.
                if (image.getScaleType() != ImageView.ScaleType.MATRIX) {
                    matrix.set(image.getImageMatrix());
                    image.setScaleType(ImageView.ScaleType.MATRIX);
                }
                // Every event goes to both detectors, so a two-finger pinch can also pan.
                pinch.onTouchEvent(event);
                drag.onTouchEvent(event);
                image.setImageMatrix(matrix);
                // Consuming every event keeps the rest of each gesture coming to this listener.
                return true;
            }
        });
    }
}
