/*
 * Adds a title bar, inflated from R.layout.header, that screens place in their layouts. The host
 * activity must call setActivity or setActivityAndTitle before any button is tapped, because every
 * click handler goes through mActivity. setActivityAndTitle also picks the visible buttons from
 * the activity's class. Share taps on image-based screens run DownloadImageTask, which fetches a
 * picture, saves it as a JPEG on external storage and sends it as an attachment. Other screens
 * share plain text built from Globals. The directions button opens navigation to the salon's
 * coordinates held in SpaHome.
 */
package com.fenvarix.evesalon.header;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvarix.evesalon.ContactUs;
import com.fenvarix.evesalon.DirectionsHome;
import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.SpaHome;
import com.fenvarix.evesalon.Staff2;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.modules.BlogDesc;
import com.fenvarix.evesalon.modules.BlogImage;
import com.fenvarix.evesalon.modules.SpecialsDesc;
import com.fenvarix.evesalon.modules.SpecialsImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Header extends LinearLayout {
	public TextView title;
	private ImageView info, share, directions;
	public TextView rightText;
	public TextView rightText2;
	private ImageView share1;
	private Activity mActivity;
	private LinearLayout back;
	Uri screenshotUri;
	String urlimage;
	String _mClassName;

	public Header(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.header, this, true);

		back = (LinearLayout) findViewById(R.id.abt_back);
		info = (ImageView) findViewById(R.id.abt_info);
		title = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightText);
		rightText2 = (TextView) findViewById(R.id.rightText2);
		share = (ImageView) findViewById(R.id.shareimage);
		share1 = (ImageView) findViewById(R.id.shareimage1);
		directions = (ImageView) findViewById(R.id.footer_directions);

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back closes the host activity.
				mActivity.finish();
			}
		});

		directions.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				directions();

			}
		});

		info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skips opening ContactUs when the host already is ContactUs.
				if (!mActivity.getClass().equals(ContactUs.class)) {
					Intent i = new Intent(mActivity, ContactUs.class);
					mActivity.startActivity(i);
				}
			}
		});

		share1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The work runs on a new Thread; SpecialsImage and Staff2 hosts share an image,
				// other hosts share blog text.
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						if ((mActivity.getClass().equals(SpecialsImage.class) || (mActivity
								.getClass().equals(Staff2.class)))) {
							new DownloadImageTask().execute();
						} else {

							Intent emailIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							emailIntent
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// HTML in Globals.Blog_Desc is converted to styled text by
							// Html.fromHtml before it is appended.
							emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
									"Check out the "
											+ Globals.SALON_NAME
											+ " Referral!");

							if (isKindleFire()) {
								emailIntent
										.putExtra(
												android.content.Intent.EXTRA_TEXT,
												"Check out the " + Globals.SALON_NAME
														+ "Whats New!"
														+ "\n\n"
														+ Globals.Blog_Title
														+ "\n"
														+ Html.fromHtml(Globals.Blog_Desc));

							} else {
								emailIntent
										.putExtra(
												android.content.Intent.EXTRA_TEXT,
												"Check out the " + Globals.SALON_NAME
														+ "Whats New!"
														+ "\n\n"
														+ Globals.Blog_Title
														+ "\n"
														+ Html.fromHtml(Globals.Blog_Desc));

							}
							emailIntent.setType("text/plain");
							mActivity
									.startActivity(Intent
											.createChooser(emailIntent,
													"Send email using"));
						}
					}

				});

				t.start();

			}
		});

		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For SpecialsImage, Staff2 and BlogImage hosts an image is downloaded and shared;
				// any other host shares the specials title and description as text.
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						if ((mActivity.getClass().equals(SpecialsImage.class)
								|| (mActivity.getClass().equals(Staff2.class))
								|| (mActivity.getClass()
										.equals(BlogImage.class)))) {
							new DownloadImageTask().execute();
						} else {

							Intent emailIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							emailIntent
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							emailIntent.putExtra(
									android.content.Intent.EXTRA_SUBJECT,
									"Check out the "
											+ Globals.SALON_NAME);

							if (isKindleFire()) {
								emailIntent
										.putExtra(
												android.content.Intent.EXTRA_TEXT,
												"Check out the " + Globals.SALON_NAME
														+ " special!"
														+ "\n\n"
														+ Globals.Specials_Title
														+ "\n"
														+ Globals.Specials_Desc);
							} else {
								emailIntent
										.putExtra(
												android.content.Intent.EXTRA_TEXT,
												"Check out the " + Globals.SALON_NAME
														+ " special!"
														+ "\n\n"
														+ Globals.Specials_Title
														+ "\n"
														+ Globals.Specials_Desc);
							}

							emailIntent.setType("text/plain");
							mActivity
									.startActivity(Intent
											.createChooser(emailIntent,
													"Send email using"));

						}
					}

				});

				t.start();

			}
		});

	}

	/**
	 * Compares Build.MANUFACTURER with "Amazon" exactly, so case matters.
	 */
	public static boolean isKindleFire() {

		return Build.MANUFACTURER.equals("Amazon");

	}

	/**
	 * Sets only the host; button visibility keeps the layout's defaults because enableButtons is
	 * not called.
	 */
	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Must come after inflation, since it writes the title and then sets button visibility from
	 * the host's class.
	 */
	public void setActivityAndTitle(Activity activity, String t) {
		mActivity = activity;
		title.setText(t);

		enableButtons();
	}

	/**
	 * Swaps the info button for the right-hand text view and returns it so the caller can set its
	 * text or listener.
	 */
	public TextView getRightTextView() {
		info.setVisibility(View.GONE);
		rightText.setVisibility(View.VISIBLE);
		return rightText;
	}

	public TextView getRightTextView2() {
		info.setVisibility(View.GONE);
		rightText2.setVisibility(View.VISIBLE);
		return rightText2;
	}

	void directions() {

		String url = SpaHome.lat + "," + SpaHome.lon;

		if (Globals.isKindleFire()) {
			url = "http://maps.google.com/?q=" + url;

		} else {
			url = "google.navigation:q=" + url;
		}

		Intent i = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse(url));
		mActivity.startActivity(i);
	}

	/**
	 * The first matching class wins. INVISIBLE keeps a button's space in the bar and GONE removes
	 * it; hosts not listed show info and hide share.
	 */
	void enableButtons() {
		if (mActivity.getClass().equals(Staff2.class)
				|| mActivity.getClass().equals(SpecialsDesc.class)
				|| mActivity.getClass().equals(SpecialsImage.class)
				|| mActivity.getClass().equals(BlogImage.class)) {
			info.setVisibility(View.GONE);
			share.setVisibility(View.VISIBLE);
		} else if (mActivity.getClass().equals(ContactUs.class)) {
			info.setVisibility(View.INVISIBLE);
			share.setVisibility(View.INVISIBLE);
		} else if (mActivity.getClass().equals(

				BlogDesc.class)) {
			info.setVisibility(View.INVISIBLE);
			share1.setVisibility(View.VISIBLE);
		} else if (mActivity.getClass().equals(DirectionsHome.class)) {
			directions.setVisibility(View.VISIBLE);
			share.setVisibility(View.INVISIBLE);
			info.setVisibility(View.GONE);
		} else {
			info.setVisibility(View.VISIBLE);
			share.setVisibility(View.GONE);
		}

	}

	/**
	 * Downloads the image for the host screen, saves it and opens a send chooser with it attached.
	 */
	class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ProgressDialog pd;

		/**
		 * onPreExecute runs on whichever thread calls execute, here the share button's background
		 * Thread, so the dialog is built and shown through runOnUiThread.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					
					pd = new ProgressDialog(mActivity);
					pd.setMessage("Please wait..");
					try {
						pd.show();
					} catch (Exception e) {
					e.printStackTrace();
				}
				}
				
			});

			
		}

		@Override
		protected Bitmap doInBackground(String... args) {
			Bitmap bitmap = null;
			if (mActivity.getClass().equals(BlogImage.class)) {

				System.out.println("blog image url: " + Globals.Blog_Image);
				if (!Globals.Blog_Image.isEmpty()) {
					System.out.println(Globals.Blog_Image);
					bitmap = getBitmapFromURL(Globals.Blog_Image);
				}
			} else if (mActivity.getClass().equals(Staff2.class)) {
				if (Staff2.staff2Obj != null) {
					bitmap = getBitmapFromURL(Staff2.staff2Obj.getImage());
				}

			} else {

				bitmap = getBitmapFromURL(Globals.Special_Image);
			}

			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					
					// The dialog is created by a posted runnable, so it may not exist yet when
					// this runs.
					if (pd != null) {
						pd.dismiss();
					}
					
				}
				
			});

			// A null bitmap, meaning a failed or skipped download, only dismisses the dialog and
			// shares nothing.
			if (result != null) {
				Uri shareImageUri = saveBitmapImage(result);
				Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				// Attaches the file URI returned by saveBitmapImage.
				emailIntent.putExtra(Intent.EXTRA_STREAM, shareImageUri);
				if (mActivity.getClass().equals(Staff2.class)) {
					emailIntent.putExtra(
							android.content.Intent.EXTRA_SUBJECT,
							getResources().getString(R.string.app_name)
									+ " share message");

					emailIntent.putExtra(
							android.content.Intent.EXTRA_TEXT,
							"Hi,"
									+ "\nYou can view the page of "
									+ Staff2.staff2Obj.getName()
									+ " at "
									+ getResources().getString(
											R.string.app_name) + "\n\n"
									+ Staff2.staff2Obj.getUrl());

				} else if (mActivity.getClass().equals(BlogImage.class)) {

					emailIntent.putExtra(
							android.content.Intent.EXTRA_SUBJECT,
							getResources().getString(R.string.app_name)
									+ " share message");

					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							Globals.LOYALITY_SHARE_TEXT);
				} else {
					emailIntent
							.putExtra(
									android.content.Intent.EXTRA_SUBJECT,
									"Check out the " + Globals.SALON_NAME
											+ " special!");

					if (isKindleFire()) {
						emailIntent
								.putExtra(
										android.content.Intent.EXTRA_TEXT,
										"Check out the " + Globals.SALON_NAME
												+ " special!"
												+ "\n\n"
												+ Globals.Specials_Title
												+ "\n" + Globals.Specials_Desc);
					} else {
						emailIntent
								.putExtra(
										android.content.Intent.EXTRA_TEXT,
										"Check out the " + Globals.SALON_NAME
												+ " special!"
												+ "\n\n"
												+ Globals.Specials_Title
												+ "\n" + Globals.Specials_Desc);
					}
				}
				emailIntent.setType("image/png");
				mActivity.startActivity(Intent.createChooser(emailIntent,
						"Send mail..."));
			}
		}
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG to special/image.jpg under external storage. A
	 * previous file is deleted first, so each share replaces the same file. On a write error the
	 * trace is printed and the URI is still returned.
	 */
	public static Uri saveBitmapImage(Bitmap mSaveBit) {
		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + "/special");
		myDir.mkdirs();
		String fname = "image.jpg";
		File imageFile = new File(myDir, fname);

		if (imageFile.exists()) {
			imageFile.delete();
		}

		FileOutputStream fo;
		try {
			fo = new FileOutputStream(imageFile);
			mSaveBit.compress(Bitmap.CompressFormat.JPEG, 100, fo);
			fo.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Uri.fromFile(imageFile);
	}

	/**
	 * Makes a blocking network call, so it must run off the UI thread. It returns null when an
	 * IOException occurs or when BitmapFactory cannot decode the stream.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
