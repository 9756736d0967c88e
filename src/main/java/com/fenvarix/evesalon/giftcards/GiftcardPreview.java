/*
 * Shows a gift card image picked by the static whichImage. A value of 0 loads a remote image by
 * name through Picasso; any other value shows the static bmp. Callers set these fields before
 * starting the activity.
 */
package com.fenvarix.evesalon.giftcards;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.header.Header;

public class GiftcardPreview extends Activity 
{
	ImageView preview_gc_image;
	
	public static Bitmap bmp;
	/**
	 * 0 means load GiftcardGive1.selectedImageName from Globals.URL_GIFTCARD_IMAGES; anything else
	 * means show bmp.
	 */
	public static int whichImage						=	0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.giftcard_preview);
		
		
		Header header		=	(Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "Preview of Giftcard");
		
		
		preview_gc_image	=	(ImageView) findViewById(R.id.gc_image);
		
		try
		{
			if(whichImage == 0)
			{
				Picasso.with(this).load(Globals.URL_GIFTCARD_IMAGES + GiftcardGive1.selectedImageName).into(preview_gc_image);
			}
			else
			{
				preview_gc_image.setImageBitmap(bmp);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
}
