/*
 * Shows one staff member's profile from a Staff2Obj passed in the launching intent under
 * "staff2Obj". onCreate fills the name, title, hours, description, services and four product
 * slots, and loads the profile and product pictures with Picasso. It also decides which booking
 * action the appointment button offers by combining the app's stored booking types with the staff
 * member's show flag and request type. Finally it fills the static lists in GalleryUrlActivity,
 * which the portfolio button opens. The static staff2Obj field holds the profile on screen and is
 * read again by the button handlers, the chooser dialog and the product handler.
 */
package com.fenvarix.evesalon;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.evesalon.bookonline.BookOnline;
import com.fenvarix.evesalon.cache.CircleImageView;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.constants.Keys;
import com.fenvarix.evesalon.gallery.GalleryUrlActivity;
import com.fenvarix.evesalon.header.Header;
import com.fenvarix.evesalon.integration.BookLogin;
import com.fenvarix.evesalon.integration.CustomLogin;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class Staff2 extends DynamicPermissionsActivity implements View.OnClickListener {
	Context ctx;
	/**
	 * Static, so it stays reachable after onCreate; each onCreate replaces it with the object from
	 * its own intent, so the most recently opened profile is the one every handler sees.
	 */
	public static Staff2Obj staff2Obj;
	TextView staff_name;
	TextView staff_title;
	TextView hours;
	TextView shours;
	TextView staff_desc;
	TextView prod1;
	TextView prod2;
	TextView prod3;
	TextView prod4;
	EditText staffServices;

	ImageView prod1_image;
	ImageView prod2_image;
	ImageView prod3_image;
	ImageView prod4_image;
	Button portfolio;
	Button requestApptButton;
	Button call;
	ImageView profile_pic;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.newmyprofile);

		ctx = this;
		// Everything below dereferences this object, so the caller must put a Staff2Obj under this
		// key or onCreate fails.
		staff2Obj = (Staff2Obj) getIntent().getSerializableExtra("staff2Obj");

		Header header = (Header) this.findViewById(R.id.header);
		header.setActivityAndTitle(this, staff2Obj.getName());

		staff_name = (TextView) findViewById(R.id.staff_name);
		staff_title = (TextView) findViewById(R.id.staff_title);


		hours = (TextView) findViewById(R.id.days);
		shours = (TextView) findViewById(R.id.shours);

		staff_desc = (TextView) findViewById(R.id.staff_desc);
		prod1 = (TextView) findViewById(R.id.prod_text1);
		prod2 = (TextView) findViewById(R.id.prod_text2);
		prod3 = (TextView) findViewById(R.id.prod_text3);
		prod4 = (TextView) findViewById(R.id.prod_text4);
		staffServices = (EditText) findViewById(R.id.staff_services);
		prod1_image = (ImageView) findViewById(R.id.prod_image1);
		prod2_image = (ImageView) findViewById(R.id.prod_image2);
		prod3_image = (ImageView) findViewById(R.id.prod_image3);
		prod4_image = (ImageView) findViewById(R.id.prod_image4);
		// Cast to CircleImageView before being stored as an ImageView, so the layout view with
		// this id has to be a CircleImageView.
		profile_pic = (CircleImageView) findViewById(R.id.profile_pic);

		portfolio = (Button) findViewById(R.id.portfolio);
		requestApptButton = (Button) findViewById(R.id.request_appt);
		call = (Button) findViewById(R.id.call);
		Globals.log(this,"Globals.getBookingTypes(this) : "+Globals.getBookingTypes(this));
		// The button is hidden only when the flag equals "No" in any letter case; any other value
		// goes on to the booking checks.
		if (staff2Obj.show_staff_request_appt.equalsIgnoreCase("No")){
			requestApptButton.setVisibility(View.GONE);
		}else{
			requestApptButton.setVisibility(View.VISIBLE);
			// Branches are tried in order and the first match wins. Example: booking types holding
			// both the book-online and request entries with request type "3" give "Request
			// Service"; with book-online listed, type "1" or "3" gives "Book Online"; with only
			// the request entry, type "2" or "3" gives "Request a new Appt"; any other mix hides
			// the button.
			if (Globals.getBookingTypes(this).contains(Keys.BOOK_ONLINE)&& Globals.getBookingTypes(this).contains(Keys.REQUEST_A_NEW_APPT) && staff2Obj.requestApptType.equals("3")) {
				 requestApptButton.setText("Request Service");
				// Passes the list activity that Staff2List keeps statically, and tags the request
				// with "staff@" followed by the staff name.
				requestApptButton.setOnClickListener(v -> Globals.appts(Staff2List.staffactivity, this, ctx, false, "staff@" + staff2Obj.getName(), "", ""));
			}else if (Globals.getBookingTypes(this).contains(Keys.BOOK_ONLINE) &&(staff2Obj.requestApptType.equals("1")||staff2Obj.requestApptType.equals("3"))) {
				requestApptButton.setText("Book Online");
				requestApptButton.setOnClickListener(view->{
					// A non-empty stored appt_url opens in a web view; an empty one falls back to
					// bookOnline, which picks the native booking or login screen.
					String url = Globals.loadPreferences(ctx, "appt_url");
					if (url.length() > 0) SpaHome.loadUrlInWebView(ctx, "Book Online", url);
					else bookOnline();
				});
			} else if (Globals.getBookingTypes(this).contains(Keys.REQUEST_A_NEW_APPT)&&(staff2Obj.requestApptType.equals("2")||staff2Obj.requestApptType.equals("3"))) {
				requestApptButton.setText("Request a new Appt");
				requestApptButton.setOnClickListener(view->{
					Intent intent = new Intent(ctx, Reservation.class);
					intent.putExtra("stylist_name", staff2Obj.getName());
					startActivity(intent);
				});

			}
			else{
				requestApptButton.setVisibility(View.GONE);
			}
		}


		staff_name.setText(staff2Obj.getName());
		staff_title.setText(staff2Obj.getDesignation());

		// Non-empty staff hours show under "My Hours"; a null or empty value falls back to the
		// salon-wide hours with the "Salon Hours" label.
		if (staff2Obj != null && !TextUtils.isEmpty(staff2Obj.getHours())) {

			shours.setText("My Hours");
			hours.setText(staff2Obj.getHours());

		} else {
			shours.setText("Salon Hours");
			hours.setText(Globals.getSalonHours(this));
		}

		// The description is parsed as HTML, so tags in it render as formatting instead of
		// appearing as text.
		staff_desc.setText(Html.fromHtml(staff2Obj.getDescription()));
		staffServices.setText(staff2Obj.getStaff_services());
		prod1.setText(staff2Obj.getProduct1_name());
		prod2.setText(staff2Obj.getProduct2_name());
		prod3.setText(staff2Obj.getProduct3_name());
		prod4.setText(staff2Obj.getProduct4_name());

		// Each picture loads only when its URL is non-blank after trimming; otherwise the view
		// keeps its layout image. The profile picture is cropped to fill 500x500, and the product
		// pictures are fitted inside 200x200.
		if (staff2Obj.getImage().trim().length() > 0) {
			Picasso.with(ctx)
					.load(staff2Obj.getImage())
					.placeholder(R.drawable.loading_icon).resize(500, 500)
					.centerCrop().into(profile_pic);
		}
		if (staff2Obj.getProduct1().trim().length() > 0) {
			Picasso.with(ctx)
					.load(staff2Obj.getProduct1())
					.placeholder(R.drawable.loading_icon).resize(200, 200)
					.centerInside().into(prod1_image);
		}
		if (staff2Obj.getProduct2().trim().length() > 0) {
			Picasso.with(ctx)
					.load(staff2Obj.getProduct2())
					.placeholder(R.drawable.loading_icon).resize(200, 200)
					.centerInside().into(prod2_image);
		}
		if (staff2Obj.getProduct3().trim().length() > 0) {
			Picasso.with(ctx)
					.load(staff2Obj.getProduct3())
					.placeholder(R.drawable.loading_icon).resize(200, 200)
					.centerInside().into(prod3_image);
		}
		if (staff2Obj.getProduct4().trim().length() > 0) {
			Picasso.with(ctx)
					.load(staff2Obj.getProduct4())
					.placeholder(R.drawable.loading_icon).resize(200, 200)
					.centerInside().into(prod4_image);
		}
		String gallery_url = staff2Obj.getGallery_url();
		// A blank string gives no items instead of one empty entry. Example: "a.jpg,b.jpg" gives
		// two items, each with an empty name and an empty description.
		String[] gallery_images = gallery_url.trim().isEmpty() ? new String[0] : gallery_url.split(",");
		// Replaces the static lists that GalleryUrlActivity reads, so the gallery shows this staff
		// member's images; the loop keeps all three lists the same length.
		GalleryUrlActivity.items = new ArrayList<>();
		GalleryUrlActivity.itemNames = new ArrayList<>();
		GalleryUrlActivity.itemdesc = new ArrayList<>();
		for (int i = 0; i < gallery_images.length; i++) {
			GalleryUrlActivity.items.add(gallery_images[i]);
			GalleryUrlActivity.itemNames.add("");
			GalleryUrlActivity.itemdesc.add("");
		}
		portfolio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no gallery items an alert is shown instead of opening an empty gallery.
				if (GalleryUrlActivity.items.size() != 0) {
					Intent galleryIntent = new Intent(Staff2.this, GalleryUrlActivity.class);
					startActivity(galleryIntent);
				} else {
					Globals.showAlert(Staff2.this, "My Works", "No Gallery found.");
				}
			}
		});
		call.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Call().call(ctx);
			}
		});
	}
	@Override
	protected void addRequiredPermissions(LinkedHashSet<String> permissionsSet) {
		permissionsSet.add(Manifest.permission.READ_CONTACTS);
		permissionsSet.add(Manifest.permission.CALL_PHONE);
	}
	/**
	 * A non-blank stored slc_id opens BookOnline directly. Otherwise a login screen is chosen by
	 * LOGIN_SCREEN_TYPE: 1 gives BookLogin and any other value gives CustomLogin. LOGIN_TYPE is
	 * set to 3 before either screen starts.
	 */
	void bookOnline() {
		Globals.LOGIN_TYPE = 3;
		String slcidStr = Globals.loadPreferences(ctx, "slc_id");
		if (slcidStr.trim().length() > 0) {
			startActivity(new Intent(ctx, BookOnline.class));
		} else {
			if (Globals.LOGIN_SCREEN_TYPE == 1) {
				startActivity(new Intent(ctx, BookLogin.class));
			} else {
				startActivity(new Intent(ctx, CustomLogin.class));
			}
		}
	}
	/**
	 * Opens the stored appt_url in a web view through Globals, and does nothing when that value is
	 * empty.
	 */
	public void requestAppt() {
		String url = Globals.loadPreferences(ctx, "appt_url");
		if (url.length() != 0) {
			Globals.loadUrlInWebView(ctx, "Book Online", url);
		}
	}
	/**
	 * Offers both booking paths in a list dialog. Index 0 follows the same web-or-native logic as
	 * the Book Online button, and index 1 opens Reservation with the staff name.
	 */
	void multiOnlineAppt() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("Please choose one");
		builder.setItems(new CharSequence[]{"Book Online", "Request a new Appt"
				},
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position
						// of the selected item
						switch (which) {
							case 0:
								String bookUrl = Globals.loadPreferences(ctx,
										"appt_url");
								if (bookUrl.length() > 0) {
									SpaHome.loadUrlInWebView(ctx, "BookOnline",
											bookUrl);
								} else {
									bookOnline();
								}
								break;
							case 1:
								Intent intent = new Intent(ctx,
										Reservation.class);
								intent.putExtra("stylist_name",
										staff2Obj.getName());
								startActivity(intent);
								break;

						}
					}
				});
		builder.create().show();
	}
	@Override
	public void onClick(View v) {
		// Maps each product image id to its slot and passes that slot's URL, name and a slot
		// number from "1" to "4"; other ids do nothing.
		switch (v.getId()) {
			case R.id.prod_image1:
				showProduct(staff2Obj.getProduct1(),
						staff2Obj.getProduct1_name(), "1");
				break;
			case R.id.prod_image2:
				showProduct(staff2Obj.getProduct2(),
						staff2Obj.getProduct2_name(), "2");
				break;
			case R.id.prod_image3:
				showProduct(staff2Obj.getProduct3(),
						staff2Obj.getProduct3_name(), "3");
				break;
			case R.id.prod_image4:
				showProduct(staff2Obj.getProduct4(),
						staff2Obj.getProduct4_name(), "4");
				break;
			default:
				break;
		}
	}
	/**
	 * Opens StaffProduct only for a non-empty image URL, passing the URL, the name, the trimmed
	 * slot number and this staff member's id; an empty URL does nothing.
	 */
	void showProduct(String imageUrl, String name, String id) {
		if (imageUrl.length() != 0) {
			Intent intent = new Intent(this, StaffProduct.class);
			intent.putExtra("image", imageUrl);
			intent.putExtra("prod_name", name);
			intent.putExtra("prod_id", id.trim());
			intent.putExtra("staff_id", staff2Obj.getStaff_id());
			startActivity(intent);
		}
	}
	/**
	 * getPackageInfo throws NameNotFoundException when no package has this name, and that
	 * exception maps to false.
	 */
	private boolean appInstalledOrNot(String uri) {
		PackageManager pm = getPackageManager();
		boolean app_installed;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Same check as appInstalledOrNot, with false preset and the exception swallowed.
	 */
	private boolean appInstalledOrNot1(String uri) {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri,
					PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {

		}

		return app_installed;
	}

	/**
	 * Tries to launch two fixed packages in turn. A null launch intent is turned into
	 * NameNotFoundException, so the catch logs it and the second attempt still runs.
	 */
	private void openApp() {
		PackageManager manager = getPackageManager();
		Intent intent;
		try {

			intent = manager.getLaunchIntentForPackage("com.instagram.android");
			if (intent == null) {
				Log.d("MainActivity", "intent==null");
				throw new PackageManager.NameNotFoundException();
			}
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			startActivity(intent);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try {

			intent = manager.getLaunchIntentForPackage("com.facebook.android");
			if (intent == null) {
				Log.d("MainActivity", "intent==null");
				throw new PackageManager.NameNotFoundException();
			}
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			startActivity(intent);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns false, so the touch is not consumed.
	 */
	public boolean onTouchEvent(TextView widget, Spannable text, MotionEvent event) {
		String url = text.toString();

		return false;

	}

}
