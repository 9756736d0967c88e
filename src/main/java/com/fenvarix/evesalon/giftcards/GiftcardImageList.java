/*
 * Lists the stock gift-card images by name from whichever purchase screen loaded them, using
 * GiftcardGive1's list and falling back to EmailGiftCardV2's. Each row downloads its picture with
 * Picasso. A tap writes the name into both screens' selectedImageName and blanks both user photo
 * names, so the next order sends the stock image, and then the screen finishes.
 */
package com.fenvarix.evesalon.giftcards;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.giftcard2.EmailGiftCardV2;
import com.fenvarix.evesalon.header.Header;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The salon's stock gift-card images (the imagesList GiftcardGive1 or EmailGiftCardV2 loaded; both
 * hold the same server list). A pick becomes selectedImageName of both purchase screens, clears
 * their own photo, and closes this screen.
 */
public class GiftcardImageList extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.giftcard_image_list);
        ((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Gift card images");
        final List<String> images = GiftcardGive1.imagesList != null && !GiftcardGive1.imagesList.isEmpty()
                ? GiftcardGive1.imagesList : EmailGiftCardV2.imagesList;
        // When neither list has any images, the screen alerts and returns before an adapter or
        // click listener is set.
        if (images == null || images.isEmpty()) {
            Globals.showAlertAndGoBack(this, "Gift Cards", "No images available");
            return;
        }
        ListView list = (ListView) findViewById(R.id.gc_images);
        // The layout resource 0 is never used because getView inflates each cell itself.
        list.setAdapter(new ArrayAdapter<String>(this, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only a new row is inflated; a recycled one is rebound, and its ImageView gets
                // the picture for the new position.
                if (convertView == null)
                    convertView = getLayoutInflater().inflate(R.layout.giftcard_image_cell, parent, false);
                Picasso.with(getContext()).load(Globals.URL_GIFTCARD_IMAGES + getItem(position))
                        .placeholder(R.drawable.loading_icon).into((ImageView) convertView.findViewById(R.id.gc_image));
                return convertView;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GiftcardGive1.selectedImageName = EmailGiftCardV2.selectedImageName = images.get(position);
                GiftcardGive1.userselectedImageName = EmailGiftCardV2.userselectedImageName = "";
                finish();
            }
        });
    }
}
