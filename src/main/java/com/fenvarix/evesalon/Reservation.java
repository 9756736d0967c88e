/*
 * Runs the screen where a customer requests, edits or cancels a salon appointment. It collects
 * name, email, phone, a date and time from a picker dialog, and an optional photo stored as a
 * Base64 JPEG. Services and providers are picked in other screens through startActivityForResult,
 * then merged into selectedServices and selectedStaff by onActivityResult and redrawn as removable
 * rows. The static apptObj, statusInt and actionCurrent set the mode: no apptObj means a new
 * request with statusInt 1, statusInt 3 disables the inputs, and actionCurrent 3 turns the next
 * submit into a delete. DownloadFilesTask posts the form or the delete in the background and turns
 * the server's reply text into a dialog.
 */
package com.fenvarix.evesalon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.fenvarix.evesalon.appointments.ApptObj;
import com.fenvarix.evesalon.appointments.ReservObj;
import com.fenvarix.evesalon.constants.Constants;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.constants.ModuleModel;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.events.EventsList;
import com.fenvarix.evesalon.imagegallery.ImageAlbum;
import com.fenvarix.evesalon.modules.Menu;
import com.fenvarix.evesalon.modules.Specials;
import com.fenvarix.evesalon.network.VolleyRequester;
import com.fenvarix.evesalon.pickerwidget.DateTimePicker;
import com.fenvarix.evesalon.pojos.GetMedSpaSubMenuListVo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * onClick dispatches taps on the close, hours and microphone views by view id; the form buttons
 * use their own anonymous listeners set in onCreate.
 */
public class Reservation extends DynamicPermissionsActivity implements OnClickListener{
	
	Context			ctx;
	EditText		name,email,phone,req,info,providers;
	String			named,emaild,phoned,reqd,infod,provid;
	Button			send,clear,selectReq,provider,dateTime,mPreviewImage;
	/**
	 * Request codes for the photo results. They have to stay distinct from SERVICE_ONE (3),
	 * PROVIDERS (4) and REQ_CODE_SPEECH_INPUT (100), because onActivityResult branches on the code
	 * alone.
	 */
	int 			REQUEST_CAMERA=1, SELECT_FILE=2 ;
	/**
	 * These are static parallel structures that dyService rebuilds on each call. The name at index
	 * i in dynListItems belongs with the module id at index i in dynListvalues, and the dialog
	 * callbacks read both lists by the tapped position.
	 */
	static CharSequence[] 	dynCharSequenceItems;
	static List<String> dynListItems=new ArrayList<String>();
	static List<Integer> dynListvalues=new ArrayList<Integer>();
	/**
	 * statusInt is the screen mode. onCreate sets it to 1 when apptObj is null. A value of 2 fills
	 * the form from apptObj and parses its date. A value of 3 also fills the form, but disables
	 * the inputs.
	 */
	public static int statusInt;
	/**
	 * actionCurrent is 3 only after Clear is pressed outside mode 1. doInBackground checks for
	 * that value to send a Delete instead of an Add or Edit.
	 */
	static int actionCurrent;
	/**
	 * moduleType holds the type from the latest dyService call. The chooser callback reads this
	 * static field, not the local parameter.
	 */
	static String moduleType="";
	/**
	 * imageStr is the Base64 JPEG sent as the "image" pair. It is null when no photo has been
	 * picked or loaded, and Clear sets it back to null in mode 1.
	 */
	String imageStr;
	/**
	 * apptObj is the appointment being edited or viewed. It is static, so it is set before this
	 * screen starts and is cleared in onDestroy.
	 */
	public static ApptObj apptObj =	null;
	public static final String TEMP_PHOTO_FILE_NAME = "reqappt.jpg";
	/**
	 * onActivityResult treats all three SERVICE_* codes as a returned service selection. PROVIDERS
	 * is the code used by staff() for Staff2List.
	 */
	int SERVICE_ONE=3, SERVICE_TWO=200,SERVICE_THREE=300, PROVIDERS = 4;
	private final int REQ_CODE_SPEECH_INPUT = 100;
	File mImagePath=null;
	private ImageView profile;
	LinearLayout servicesLayout,providersLayout;
	TextView tv;
	/**
	 * Each row index in servicesLayout and providersLayout equals the matching list index. The
	 * row's delete button stores that index as its tag.
	 */
	List<ReservObj> selectedServices,selectedStaff;
	/**
	 * getMedSpaSubMenuListVos stays null until the sub-menu request answers. The providers click
	 * handler wraps its loop in try/catch, so a missing list counts as no match.
	 */
	private List<GetMedSpaSubMenuListVo> getMedSpaSubMenuListVos;
	/**
	 * menuId is set by the providers click handler and passed to Staff2List as "menu_id".
	 */
	private String menuId;
	private TextView headerTitle;
	String topTitle;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reserv);
		// These shared flags are reset on every entry, so values left by other screens do not
		// carry into the picker and the menu flow.
		Globals.fromApptorMenu = false; 
		selectedServices = new ArrayList<ReservObj>();
		selectedStaff = new ArrayList<ReservObj>();
		SpaHome.datePicker=0;
		Globals.addDayToCal=true;
		ctx = this; 
		servicesLayout = (LinearLayout)findViewById(R.id.services_layout);
		providersLayout = (LinearLayout)findViewById(R.id.providers_layout);

		
		name		=	(EditText)findViewById(R.id.name);
		email		=	(EditText)findViewById(R.id.email);
		phone		=	(EditText)findViewById(R.id.phone);
		req			=	(EditText)findViewById(R.id.request);
		info		=	(EditText)findViewById(R.id.info);
		providers	=	(EditText)findViewById(R.id.providers);
		mPreviewImage = (Button) findViewById(R.id.reqappt_pic);
		dateTime	=	(Button)findViewById(R.id.dateTime);
		clear		=	(Button)findViewById(R.id.clear);
		send		=	(Button)findViewById(R.id.send);
		selectReq	=	(Button)findViewById(R.id.request_ser);
		provider	=	(Button)findViewById(R.id.provider);
		profile		=	(ImageView)findViewById(R.id.profile);
		// The request starts here so the sub-menu titles can arrive before the user taps the
		// providers field.
		getMedSpaSubMenuList();


		// When an existing appointment has a stored image, it is downloaded here so that imageStr
		// gets filled. doInBackground returns an empty reply without posting if apptObj has an
		// image but imageStr is still null.
		if(apptObj !=null && apptObj.getImage() != null && !TextUtils.isEmpty(apptObj.getImage())){
			profile.setVisibility(View.VISIBLE);
			loadImageFromUrl();
		}
		// A "top_title" extra means the list rows are prefilled from apptObj. This branch reads
		// apptObj without checking it, so the caller must set it before passing this extra.
		topTitle = getIntent().getStringExtra("top_title");
		if (topTitle != null && topTitle.length() > 0) {
			headerTitle = (TextView) findViewById(R.id.header_title);
			headerTitle.setText(topTitle);

			// The first regex collapses runs of two or more '#' into one. Then '#' and '~' both
			// become ';' before the split. For example, "Cut##Color~Blow" becomes
			// "Cut#Color~Blow", then "Cut;Color;Blow", and finally the list [Cut, Color, Blow].
			ArrayList<String> servicesNames = new ArrayList<String>(Arrays.asList(apptObj.getService().replaceAll("(#)\\1{1,}", "$1").replaceAll("#", ";").replace("~", ";").split(";")));

			for (String servicesName : servicesNames) {
				ReservObj reservObj = new ReservObj();
				reservObj.setService(servicesName);
				selectedServices.add(reservObj);
			}
			servicesLayout.setVisibility(View.VISIBLE);
			resetServiceLayout();

			// A comma list such as "Ann,Bea" gives two staff rows. An empty string gives one empty
			// name, which resetProviderLayout keeps in the list but hides.
			ArrayList<String> servicesProvidersNames = new ArrayList<String>(Arrays.asList(apptObj.getServiceProviders().split(",")));

			for (String servicesProvidersName : servicesProvidersNames) {
				ReservObj reservObj = new ReservObj();
				reservObj.setService_provider(servicesProvidersName);
				selectedStaff.add(reservObj);

			}
			providersLayout.setVisibility(View.VISIBLE);
			resetProviderLayout();
		}

		// The same variable is reused to unhide each section title in turn.
		TextView hours = (TextView)findViewById(R.id.addl_title);
		hours.setVisibility(View.VISIBLE);
		hours = (TextView)findViewById(R.id.image_title);
		hours.setVisibility(View.VISIBLE);
		hours = (TextView)findViewById(R.id.note_title);
		hours.setVisibility(View.VISIBLE);

		hours = (TextView)findViewById(R.id.hours);
		hours.setVisibility(View.VISIBLE);
		
		mPreviewImage.setVisibility(View.VISIBLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Extras from the screen that opened this one preselect a single provider and/or service.
		// They are appended after any rows added from apptObj above.
		String providername = getIntent().getStringExtra("stylist_name");
		String serviceName = getIntent().getStringExtra("service_name");
		if (providername != null) {
			String stylist_name = getIntent().getStringExtra("stylist_name");
			ReservObj reservObj = new ReservObj();
			reservObj.setService_provider(stylist_name);
			reservObj.setMenuId(getIntent().getStringExtra("menu_id"));
			selectedStaff.add(reservObj);
			providersLayout.setVisibility(View.VISIBLE);
			resetProviderLayout();
		}

		if (serviceName != null) {
			String service_cat = getIntent().getStringExtra("requested_service_cat");
			ReservObj reservObj = new ReservObj();
			reservObj.setService(serviceName);
			// selectedServiceStr is later sent to Staff2List as "service_name".
			selectedServiceStr = serviceName;
			reservObj.setMenuId(getIntent().getStringExtra("menu_id"));
			reservObj.setService_type(service_cat);
			selectedServices.add(reservObj);
			servicesLayout.setVisibility(View.VISIBLE);
			resetServiceLayout();

		}

		
    	selectReq.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Opens the module chooser over Globals.menu. The chosen service comes back
				// through onActivityResult with code SERVICE_ONE.
				dyService("Service", Globals.menu, SERVICE_ONE);
				
			}
		});
    	
    	dateTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The picker is reset to one hour from now on every open, not to the previous
				// choice. For example, a tap at 10:15 starts the picker at 11:15.
				c = Calendar.getInstance();
				c.add(Calendar.MINUTE, 60);
				showDateTimeDialog(dateTime);
			}
		});
    	

    	
    	req.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
		
    	provider.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
    	providers.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// A provider can only be chosen after at least one service. Otherwise an alert is
				// shown.
				if (selectedServices.size() > 0) {


					// menuId becomes "11720" only if every selected service name equals some
					// sub-menu title. The first unmatched service sets it to "" and stops the
					// loop. For example, with services [A, B] and titles containing only A, A sets
					// "11720", then B sets "" and the loop breaks.
					for (ReservObj reservObj : selectedServices) {
						boolean serviceMatched = false;
						try {
							for (GetMedSpaSubMenuListVo getMedSpaSubMenuListVo : getMedSpaSubMenuListVos) {
							Globals.log(this, "reservObj.getService() : "+reservObj.getService());
							Globals.log(this, "getMedSpaSubMenuListVo.getMenuTitle() : "+getMedSpaSubMenuListVo.getSubMenuTitle());
								if (reservObj.getService().equals(getMedSpaSubMenuListVo.getSubMenuTitle())) {
									serviceMatched = true;
									break;

								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (!serviceMatched){
							menuId = "";
							break;

						} else{
							menuId = "11720";
						}
					}
					Globals.log(this, "menuId : "+menuId);

					// On the Staff path the code 1000 is not used for the result. dyService calls
					// staff(), which starts Staff2List with PROVIDERS.
					dyService("Staff", Globals.staff2, 1000);
				} else {
					Globals.showAlert(ctx, "", "Please select service");
				}
			}
		});
    	
    	mPreviewImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectImage();
				
			}
		});
    	
    	// New-request mode reloads the contact fields saved by the last send and shows the
    	// business-day notice once on entry.
    	if(apptObj==null){
			statusInt=1;
			actionCurrent=1;
			name.setText(Globals.loadPreferences(ctx, "reviewName"));
			email.setText(Globals.loadPreferences(ctx, "reviewEmail"));
			phone.setText(Globals.loadPreferences(ctx, "reviewPhone"));
			req.setVisibility(View.GONE);
			selectReq.setVisibility(View.VISIBLE);
			provider.setVisibility(View.GONE);
			providers.setVisibility(View.VISIBLE);
			Globals.showAlert(this, Globals.SALON_NAME, "Please note, Once you have submitted the Appointment request form, a representative will contact you within 1 business day to confirm your appointment.");
		}
		// Edit and view modes fill every field from apptObj. Later lines overwrite some of these
		// labels with placeholder text.
		if(statusInt==2||(statusInt==3&&apptObj!=null)){
			selectReq.setVisibility(View.VISIBLE);
			req.setVisibility(View.GONE);
			provider.setVisibility(View.GONE);
			providers.setVisibility(View.VISIBLE);
			name.setText(apptObj.getName());
			email.setText(apptObj.getEmail());
			phone.setText(apptObj.getPhone());
			req.setText(apptObj.getService());
			selectReq.setText(apptObj.getService());
			info.setText(apptObj.getAddlInfo());
			providers.setText(apptObj.getServiceProviders());
			dateTime.setText(apptObj.getApptDate());
			Picasso.with(this).load(Globals.IMAGE_UPLOAD+apptObj.getImage()).placeholder(R.drawable.loading_icon).into(profile);
			req.setText("Requested Service");

			// The split uses the same delimiter that the send handler joins with. This lets a
			// stored service string round-trip.
			String services[]=apptObj.getService().split(Constants.SERVICE_NAMES_DELIMITER);
			for (int i = 0; i < services.length; i++) {
				ReservObj reservObj = new ReservObj();
				reservObj.setService(services[i]);

				String serviceProvidersArray[]=apptObj.getServiceProviders().split(",");
				for (int j = 0; j < serviceProvidersArray.length; j++) {
					reservObj.setService_provider(serviceProvidersArray[j]);
				}

				// Mode 3 makes the screen view-only. The inputs are disabled, and Send and Clear
				// are hidden.
				if(statusInt==3){
					name.setEnabled(false);
					email.setEnabled(false);
					phone.setEnabled(false);
					req.setEnabled(false);
					info.setEnabled(false);
					providers.setEnabled(false);
					dateTime.setEnabled(false);
					send.setVisibility(View.GONE);
					clear.setVisibility(View.GONE);
				}
				// When the loop body runs, Clear is relabelled Cancel. Because statusInt is not 1
				// here, pressing Clear sends a Delete through DownloadFilesTask.
				actionCurrent=2;
				selectReq.setText("Select requested service");
				providers.setText("Requested Service Provider(s)");
				send.setText("Update");
				clear.setText("Cancel");
			}

		}
		

		
		send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				named=name.getText().toString().trim();
				emaild=email.getText().toString().trim();
				phoned=phone.getText().toString().trim();

        		// reqd and provid are rebuilt from the selection lists on every send, not from the
        		// text fields.
        		reqd = "";
				provid = "";

				if(selectedServices.size() > 0){

					ArrayList<String> serviceNamesAL = new ArrayList<>();
					for (ReservObj reservObj : selectedServices) {
						serviceNamesAL.add(reservObj.getService());
					}
					Globals.log(this, "serviceNamesAL : " + serviceNamesAL);
					// For example, services [Cut, Color] are joined with
					// Constants.SERVICE_NAMES_DELIMITER into one string for the "service" pair.
					reqd = TextUtils.join(Constants.SERVICE_NAMES_DELIMITER, serviceNamesAL);
					Globals.log(this, "reqd : "+reqd);

					ArrayList<String> staffNamesAL = new ArrayList<>();
					for (ReservObj reservObj : selectedStaff) {
						staffNamesAL.add(reservObj.getService_provider());
					}
					// This removes every null and every empty name. For example, ["Ann", "", null]
					// becomes ["Ann"], which joins to "Ann".
					staffNamesAL.removeAll(Arrays.asList(null, ""));
					Globals.log(this, "staffNamesAL : " + staffNamesAL);

					provid  = TextUtils.join(",", staffNamesAL);
					Globals.log(this, "provid : "+provid);

				} else {
					// When no service is selected, reqd stays "". The check below then also shows
					// "Please select requested service".
					Toast.makeText(Reservation.this, "Please select service", Toast.LENGTH_LONG).show();
				}

				infod=info.getText().toString().trim();
				// Contact details are saved before validation, so even invalid entries are
				// reloaded on the next new request.
				Globals.savePreferences(ctx, "reviewEmail", emaild);
				Globals.savePreferences(ctx, "reviewName", named);
				Globals.savePreferences(ctx, "reviewPhone", phoned);


		    	
				// Checks run in a fixed order: name, phone, email, service, date. Only the first
				// failure is shown. The date check looks for the "Select" text in the placeholder
				// that Clear puts on the button.
				if(named.equals("")){
					showToast("Please enter name.");
		    	
		    		}else if(phoned.equals("")||!Globals.isValidMobile(phoned)){
		    			
		    		showToast("Please enter valid phone number");
		    	
		    	}else if(emaild.equals("")||!Globals.emailValidate(emaild)){
		    		
		    		showToast("Please enter valid email");
		    	
		    	}else if(reqd.equals("")){
		    		showToast("Please select requested service");
		    		
		    	}else if(dateTime.getText().toString().contains("Select")){
		    		
		    		showToast("Please select date");
		    		
		    	}else{

					// With three nulls this returns only the trimmed info text, or "" when it is
					// empty.
					String finalInfo = concatinateInfoData(infod, null, null, null);

					// The argument order must match data[0] to data[5] in doInBackground: name,
					// email, phone, service, info, providers.
					new DownloadFilesTask().execute(named, emaild, phoned,reqd,finalInfo,provid);
				}
			}


		});
		
		clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Globals.log("statusInt : "+statusInt);
				Globals.log("actionCurrent : "+actionCurrent);

				// In new-request mode Clear only resets the form and both lists. In any other mode
				// it triggers a server delete.
				if(statusInt==1){
					name.setText("");
					email.setText("");
					phone.setText("");
					req.setText("");
					selectReq.setText("Select requested service");
					info.setText("");
					providers.setText("Requested Service Provider(s)");

					servicesLayout.setVisibility(View.GONE);
					selectedServices.clear();
					providersLayout.setVisibility(View.GONE);
					selectedStaff.clear();
					dateTime.setText("Select the date and time");
					profile.setVisibility(View.GONE);
					imageStr=null;
				}else{
					actionCurrent=3;
					// The Delete branch of doInBackground does not read data, so the single empty
					// argument is never used.
					new DownloadFilesTask().execute("");
				}
			}
		});
		// c is the shared calendar behind the date button. Only modes 1 and 2 adjust it before it
		// is formatted.
		c = Calendar.getInstance();	
		if(statusInt==2){
			Date date= new Date();
			try {
				// The pattern matches what getDateTimeStr produces, for example "03/07/2024 02:05
				// PM". If parsing fails, c keeps the current time.
				date = new SimpleDateFormat("MM/dd/yyyy hh:mm a",Locale.ENGLISH).parse(apptObj.getApptDate());
				c.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if (statusInt==1)
			c.add(Calendar.DATE, 1);
		dateTime.setText(getDateTimeStr(c));
		
		TextView selectDateLabel = (TextView) findViewById(R.id.select_date_text);
		selectDateLabel.setVisibility(View.VISIBLE);	
		
		if(Globals.loadPreferences(ctx, "slc_id").trim().length() > 0){
		}


	}
	/**
	 * selectedServiceStr holds the name of the last service added, from the intent extras or from
	 * a service result.
	 */
	String selectedServiceStr;
	@Override
	protected void addRequiredPermissions(LinkedHashSet<String> permissions) {
		// These permissions are requested for the camera capture and for reading the picked
		// gallery file.
		permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		permissions.add(Manifest.permission.CAMERA);
	}
	private void loadImageFromUrl() {
		try {
		// The progress dialog is created outside the Target. Each success or failure path
		// dismisses it.
		final ProgressDialog progressDialog = Globals.showProgressDialog(this);
		Globals.log(this, "Globals.IMAGE_UPLOAD+apptObj.getImage() : " +Globals.IMAGE_UPLOAD+ apptObj.getImage());

			Picasso.with(this).load(Globals.IMAGE_UPLOAD+apptObj.getImage()).placeholder(R.drawable.loading_icon).into(new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				// A successfully loaded bitmap becomes imageStr, so an Edit can resend the
				// existing picture.
				imageStr=BitMapToString(bitmap);

				profile.setImageBitmap(bitmap);
				progressDialog.dismiss();
			}
			@Override
			public void onBitmapFailed(Drawable arg0) {
				Globals.log(this,"onBitmapFailed().");
				progressDialog.dismiss();
				// Each failure schedules another full call a second later. That call creates its
				// own progress dialog and a new Picasso request.
				recursiveCall();
			}

			// retries the download after a second
			private void recursiveCall() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							loadImageFromUrl();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 1000);
			}

			@Override
			public void onPrepareLoad(Drawable arg0) {
				Globals.log(this,"onPrepareLoad().");
				// onPrepareLoad runs when the request starts, so the dialog closes at that point
				// rather than when the bitmap arrives.
				progressDialog.dismiss();

			}
		});
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	private void getMedSpaSubMenuList() {
		String url = "https://menus.example/wsmenu/sub_menu_list/826/10282/11720";
		// The request is sent with an empty parameter map. The response string goes to
		// handleGetMedSpaSubMenuList on the callback.
		new VolleyRequester(this).sendJsonObjectRequest(url, new HashMap<String, String>(), response -> handleGetMedSpaSubMenuList(response));
	}
	private void handleGetMedSpaSubMenuList(String response) {
		Globals.log(this, "response : "+response);
		// The reply is expected to be a JSON array. Each element is mapped to one
		// GetMedSpaSubMenuListVo, and the list replaces any earlier one.
		getMedSpaSubMenuListVos = new Gson().fromJson(response, new TypeToken<ArrayList<GetMedSpaSubMenuListVo>>() {
		}.getType());
	}

	/**
	 * Joins only the non-null, non-empty arguments with commas. For example, ("hi", null, "", "x")
	 * gives "hi,x", and all-empty input gives "".
	 */
	private String concatinateInfoData(String...concatinationStrings) {
		List<String> stringList = new ArrayList<>();
		for (String concatinationString : concatinationStrings) {
			if (concatinationString != null && concatinationString.length()>0) {
				stringList.add(concatinationString);
			}
		}
		return TextUtils.join(",", stringList);
	}

	/**
	 * Staff2List returns the chosen provider's "name" under PROVIDERS. The current service name
	 * and menuId are passed along to narrow its list.
	 */
	void staff(Context ctx, int moduleId){
		if (Globals.haveInternet(ctx)){
			Log.d("MainActivity", "staff: selectedServiceStr "+selectedServiceStr );
    	Intent intent = new Intent(Reservation.this, Staff2List.class)
		                   					.putExtra("fromStaff", false)
		                   					.putExtra("title", "Service Providers")
		                   					.putExtra("slc_id", "")
		                   					.putExtra("module_id", moduleId)
					.putExtra("service_name", selectedServiceStr)
					.putExtra("menu_id", menuId)
						.putExtra("fromTeamMenu",false);
    	startActivityForResult(intent, PROVIDERS);
    	}else {
    		Globals.showAlert(ctx, "", "Please check your internet connection.");
    	}
    }
	
	void showToast(String str){
		Toast.makeText(
		         ctx,
		         str,Toast.LENGTH_SHORT)
		             .show();
	}

    /**
     * Rebuilds the shared name and id lists from modules. With more than one module it shows a
     * chooser; with exactly one it acts on it directly; with none it shows a "Not found" alert
     * titled with the type. requestCode is used only when a Service screen is opened for a result.
     */
    void dyService(final String type, List<ModuleModel> modules, final int requestCode){
    	moduleType=type;
		Globals.fromApptorMenu = false;
    	dynListItems.clear();
   	 	dynListvalues.clear();
    	dynCharSequenceItems=null;
   	 	for(int count=0;count<modules.size();count++){
   	 		String moduleName=modules.get(count).getModule_name();
   	 		int moduleId=modules.get(count).getModule_id();

   	 		dynListItems.add(moduleName);
   	 		dynListvalues.add(moduleId);
   	 	}
   	 	
	   	
   	 		if(dynListItems.size()>0){

	   	 		// The list is converted to the CharSequence array that
	   	 		// AlertDialog.Builder.setItems takes.
	   	 		dynCharSequenceItems = dynListItems.toArray(new CharSequence[dynListItems.size()]);
	   	 		Log.d("size",""+dynCharSequenceItems.length);
	   	 		if(dynCharSequenceItems.length>1){
			   	 	AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle("Choose an option to continue");
					builder.setItems(dynCharSequenceItems, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {

					    	// The callback reads the static moduleType, so the most recent dyService
					    	// call decides what opens.
					    	if(moduleType.equals("Service")){
			    				Intent intent = new Intent(Reservation.this, Menu.class)
		                   					.putExtra("title", dynListItems.get(which).toString())
		                   					.putExtra("module_id", dynListvalues.get(which));
			    				startActivityForResult(intent, requestCode);
			    			} else if(moduleType.equals("Gallery")){
				    			// galleries are not opened from here
				    		}else if (moduleType.equals("Events")){
				    			ctx.startActivity(new Intent(ctx, EventsList.class)
		                   					.putExtra("title", dynListItems.get(which).toString())
		                   					.putExtra("module_id", dynListvalues.get(which)));
				    		} else if(moduleType.equals("Staff")){
				    			staff(ctx, dynListvalues.get(which));
				    			
				    		}else if(moduleType.equals("Specials")){

								ctx.startActivity(new Intent(Reservation.this, Specials.class)
										.putExtra("title", dynListItems.get(which).toString())
										.putExtra("module_id", dynListvalues.get(which)));
				    		}
				    		
					    }
					});

					AlertDialog dialog = builder.create();
					dialog.show();
	   	 		}else{
	   	 			// This single-module path uses the type parameter, while the chooser callback
	   	 			// above uses the static moduleType.
	   	 			if(type.equals("Service")){
						Intent intent = new Intent(ctx, Menu.class).putExtra("title", dynListItems.get(0).toString())
								.putExtra("module_id", dynListvalues.get(0));

						startActivityForResult(intent, requestCode);
	   	 			}else if(type.equals("Gallery")){
				    			// galleries are not opened from here
				    		}else if (type.equals("Events")){
				    			ctx.startActivity(new Intent(ctx, EventsList.class)
		                   					.putExtra("title", dynListItems.get(0).toString())
		                   					.putExtra("module_id", dynListvalues.get(0)));
				    		} else if(type.equals("Staff")){
				    			staff(ctx, dynListvalues.get(0));
				    			
				    		}else if(type.equals("Specials")){
				    			ctx.startActivity(new Intent(ctx, Specials.class)
		                   					.putExtra("title", dynListItems.get(0).toString())
		                   					.putExtra("module_id", dynListvalues.get(0)));
				    		}
	   	 		}
	   	 	}else{
	   	 		Globals.showAlert(ctx, moduleType, "Not found");
	   	 	}
    }
    
    /**
     * The chooser has three entries at indexes 0 to 2. The default case maps them to
     * Globals.currentMenuId 1, 2 and 3 before opening Menu for SERVICE_ONE.
     */
    void multiServices(){
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Please choose one");
		builder.setItems(new CharSequence[]
				{"Salon Menu", "Spa Menu", "HeadMapping\u00c2\u00ae Color Menu"},
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The 'which' argument contains the index position
				// of the selected item
				switch (which) {

				case 3:
					// other
					req.setVisibility(View.VISIBLE);
					req.setHint("Enter other requested service");
					selectReq.setText("Other");
					
					break;

				default:

					Globals.currentMenuId=(which+1);
		        	Globals.fromApptorMenu = false;
		    		req.setVisibility(View.GONE);
		    		Intent actionCat = new Intent(Reservation.this, Menu.class);
		    	   	
		    	   	startActivityForResult(actionCat, SERVICE_ONE);
		    		
		    		break;
		    		
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
    }
	

    /**
     * c is read by both date dialogs and by the send path, which uses the button text formatted
     * from it.
     */
    Calendar c;
    static final int TIME_DIALOG_ID = 0;
    static final int DATE_DIALOG_ID = 1;
    RelativeLayout mDateTimeDialogView;
    DateTimePicker mDateTimePicker;
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		 // Brings the picker in line with c before the dialog is shown. mDateTimePicker must
		 // already exist by then.
		 mDateTimePicker.updateDateTime(c);

    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Results other than RESULT_OK, such as a cancelled pick or capture, are ignored and
		 // leave the selections unchanged.
		 if (resultCode == RESULT_OK) {
				if (requestCode == REQ_CODE_SPEECH_INPUT) {
					if (data != null) {
						ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
						// The first and most likely recognition result goes into whichever
						// EditText promptSpeechInput stored in speak.
						speak.setText(result.get(0));
					}
				}else if(requestCode==SERVICE_ONE || requestCode==SERVICE_TWO || requestCode==SERVICE_THREE ){	        
	
					String cat = data.getStringExtra("requested_service_cat");

					selectedServiceStr = data.getStringExtra("requested_service");
					Log.d("selected data ", selectedServiceStr);
					int i = 0;
					boolean isAlreadyTrue = false;
					// Duplicates are found by exact service name. A repeat shows a toast and
					// returns without adding a row.
					for (i = 0; i < selectedServices.size(); i++) {

						if (selectedServices.get(i).getService().equals(selectedServiceStr)) {
							Toast.makeText(ctx, ""+selectedServices.get(i).getService() +" is already selected", Toast.LENGTH_LONG).show();
							isAlreadyTrue = true;
							break;
						}
					}
					if (isAlreadyTrue) {
						return;
					}

					ReservObj reservObj = new ReservObj();
					reservObj.setService(selectedServiceStr);
					reservObj.setMenuId(data.getStringExtra("menu_id"));
					reservObj.setService_type(cat);

					selectedServices.add(reservObj);
					
					servicesLayout.setVisibility(View.VISIBLE);
					resetServiceLayout();
				} else if(requestCode == PROVIDERS){
					String str = data.getStringExtra("name");
					Log.d("ProviderResult",str);
					
					boolean isAlreadyTrue = false;
					int i = 0;
					for (i = 0; i < selectedStaff.size(); i++) {
						// Providers are deduplicated by exact name, in the same way as services.
						if (selectedStaff.get(i).getService_provider().equals(str)) {
							Toast.makeText(ctx, ""+selectedStaff.get(i).getService_provider() +" is already selected", Toast.LENGTH_LONG).show();
							isAlreadyTrue = true;
							break;
						}
					}
					if (isAlreadyTrue) {
						return;
					}

					ReservObj reservObj = new ReservObj();
					reservObj.setService_provider(str);
					selectedStaff.add(reservObj);
					
					providersLayout.setVisibility(View.VISIBLE);
					resetProviderLayout();
				}else if(requestCode==REQUEST_CAMERA){
					// The camera was told to write "temp.jpg" in the external storage root. This
					// scan finds that file by name.
					File f = new File(Environment.getExternalStorageDirectory().toString());
		     for (File temp : f.listFiles()) {
					if (temp.getName().equals("temp.jpg")) {
						f = temp;
						break;
					}
				}
					if(Globals.isValidImageSize(this, f)){
				try {
					Bitmap bm = null;
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						bm = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
						BitmapFactory.Options o2=new BitmapFactory.Options();
						o2.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(new FileInputStream(f),null,o2);

						// Scale down by the ratio of the image to the screen size
						int width_tmp=o2.outWidth, height_tmp=o2.outHeight;
						WindowManager wm = (WindowManager) ctx.getSystemService(WINDOW_SERVICE);
						Display display = wm.getDefaultDisplay();
						int scale = 1;
						int h=height_tmp/display.getHeight(),w=width_tmp/display.getWidth();
						if (h > 1 || w > 1) {

							if (h>w){
								scale = h;

							}
							else{
								scale = w;

							}

						}

						//Decode with inSampleSize
						BitmapFactory.Options o3 = new BitmapFactory.Options();
						o3.inSampleSize=scale;
						bm = BitmapFactory.decodeStream(new FileInputStream(f), null, o3);

						int w1 = bm.getWidth();
						int h1 = bm.getHeight();
						Matrix mat = new Matrix();
						// The bitmap is rotated by the angle that ImageAlbum reports for the file,
						// so the preview and upload match the photo's orientation.
						mat.postRotate(ImageAlbum.getFileOrientation(f.getAbsolutePath()));

		        		// Create new bitmap with proper orientation
						bm = Bitmap.createBitmap(bm, 0, 0, w1, h1, mat, true);

					} catch (FileNotFoundException e) {
					}

					profile.setVisibility(View.VISIBLE);

					profile.setImageBitmap(bm);
					// The Base64 string replaces any earlier photo in imageStr and is sent with
					// the next Add or Edit.
					imageStr=BitMapToString(bm);
				} catch (Exception e) {
					e.printStackTrace();
				}

				}
	            
			} else if(requestCode==SELECT_FILE){
				Uri selectedImageUri = data.getData();
		        if(selectedImageUri != null) {
			        // The picked URI is resolved to a file path through the MediaStore DATA column
			        // before its size is checked.
			        String tempPath = getPath(selectedImageUri, this);
			        // An image that is not a local media file has no path; nothing is kept.
			        if (tempPath == null) return;
					Bitmap bm = null;
					try {
			    	BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds=true;

					File imageFile = new File(tempPath);
					// An image rejected by Globals.isValidImageSize is dropped, and the earlier
					// photo is kept.
					if(!Globals.isValidImageSize(this, imageFile)){
						return;
					}
			    	BitmapFactory.decodeStream(new FileInputStream(imageFile),null,options);

					// Scale down by the ratio of the image to the screen size
					int width_tmp=options.outWidth, height_tmp=options.outHeight;


					WindowManager wm = (WindowManager) ctx.getSystemService(WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					// This applies the same integer screen-ratio scaling as the camera branch, to
					// the gallery file's bounds.
					int s =1,h=height_tmp/display.getHeight(),w=width_tmp/display.getWidth();
					if (h > 1 || w > 1) {

						if (h>w){
							s = h;

						}
						else{
							s = w;

						}

					}

						//Decode with inSampleSize
						BitmapFactory.Options o2 = new BitmapFactory.Options();
					o2.inSampleSize=s;
					bm = BitmapFactory.decodeStream(new FileInputStream(new File(tempPath)), null, o2);

						int w1 = bm.getWidth();
						int h1 = bm.getHeight();
						Matrix mat = new Matrix();
						mat.postRotate(ImageAlbum.getGalleryOrientation(ctx, selectedImageUri));
						// Create new bitmap with proper orientation
						bm = Bitmap.createBitmap(bm, 0, 0, w1, h1, mat, true);

					} catch (FileNotFoundException e) {
						// A file that cannot be opened leaves no bitmap to show or send.
						return;
					}

					profile.setVisibility(View.VISIBLE);
					profile.setImageBitmap(bm);
					imageStr=BitMapToString(bm);
		        }
				
			}
		}
	}
	
	/**
	 * Queries the URI for its DATA column and returns the first row's value, which is a filesystem
	 * path or null.
	 */
	public  String getPath(Uri uri, Activity activity) {
	      String[] projection = { MediaStore.MediaColumns.DATA };
	      Cursor cursor = activity
	              .managedQuery(uri, projection, null, null, null);
	      int column_index = cursor
	              .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
	      cursor.moveToFirst();
	      return cursor.getString(column_index);
	}
	
	 /**
	  * Encodes at JPEG quality 100. Base64.DEFAULT wraps the output with line breaks, and this
	  * string is posted unchanged as the "image" field.
	  */
	 public String BitMapToString(Bitmap bitmap){
	      ByteArrayOutputStream baos = new  ByteArrayOutputStream();
	      bitmap.compress(Bitmap.CompressFormat.JPEG,100, baos);
	      byte [] b=baos.toByteArray();
	      return Base64.encodeToString(b, Base64.DEFAULT);
	}
	
	private void selectImage() {
		 
		final CharSequence[] items = { "Selfie", "Our Gallery","Cancel" };
 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Pick Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Selfie")) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The output file name here must match the "temp.jpg" that the REQUEST_CAMERA
					// branch searches for.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
					startActivityForResult(intent, REQUEST_CAMERA);
				} else if (items[item].equals("Our Gallery")) {
					Intent intent = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(
							Intent.createChooser(intent, "Select File"),
							SELECT_FILE);
				} else if (items[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}
	
	/**
	 * Rebuilds every service row from selectedServices. Each delete button's tag holds its
	 * position.
	 */
	void resetServiceLayout(){
		servicesLayout.removeAllViews();
		for (int i = 0; i < selectedServices.size(); i++) {
			View service = getLayoutInflater().inflate(R.layout.reserv_service_layout, null);
			TextView serviceName = (TextView)service.findViewById(R.id.service_name);
			serviceName.setText(selectedServices.get(i).getService());
			
			ImageView deleteService = (ImageView)service.findViewById(R.id.delete_service);
			deleteService.setTag(i);
			deleteService.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Unboxing to int makes remove use the position overload, not remove by
					// object. Rebuilding both layouts afterward renumbers every tag, so the stored
					// indexes always match the list.
					int deletePos = (Integer) v.getTag();
					
					selectedServices.remove(deletePos);
					v.setTag(null);
					resetServiceLayout();
					resetProviderLayout();
					
				}
			});
			servicesLayout.addView(service);
		}
	}
	
	void resetProviderLayout(){
		providersLayout.removeAllViews();
		for (int i = 0; i < selectedStaff.size(); i++) {
			View service = getLayoutInflater().inflate(R.layout.reserv_service_layout, null);
			TextView serviceName = (TextView)service.findViewById(R.id.service_name);
			serviceName.setText(selectedStaff.get(i).getService_provider());
			
			ImageView deleteService = (ImageView)service.findViewById(R.id.delete_service);
			deleteService.setTag(i);
			deleteService.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int deletePos = (Integer) v.getTag();
					
					selectedStaff.remove(deletePos);
					v.setTag(null);
					resetProviderLayout();
				}
			});
			
			// Rows for null, empty or "null" names are added but hidden. This keeps each view's
			// position aligned with its index in selectedStaff.
			if(selectedStaff.get(i).getService_provider()==null || selectedStaff.get(i).getService_provider().length()== 0 || selectedStaff.get(i).getService_provider().equals("null")){
				service.setVisibility(View.GONE);
			}
			
			providersLayout.addView(service);
		}
	}
	
	/**
	 * Lists the selected service names in a dialog. It logs the first entry's type, so it expects
	 * at least one selected service.
	 */
	void showSelectedServices(){
		
		List<String> categories = new ArrayList<String>();
		
		for (ReservObj rObj : selectedServices) {
			categories.add(rObj.getService());
		}
		 Log.d("datalist", "cat_id  "+selectedServices.get(0).getService_type());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Service to Choose Service Provider");
		builder.setItems(categories.toArray(new String[0]), 
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int selectedPos) {
				
				Intent intent = new Intent(Reservation.this, Staff2List.class)
											.putExtra("fromStaff", false)
                   					.putExtra("title", "Service Providers")
                   					.putExtra("slc_id", "")
                   					.putExtra("service_cat", selectedServices.get(selectedPos).getService_type())
                   					.putExtra("service", selectedServices.get(selectedPos).getService());
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	/**
	 * Posts the appointment form or a delete in the background. It maps the reply text to a
	 * message and decides whether to close the screen.
	 */
	private class DownloadFilesTask extends AsyncTask<String, Integer, String> { 
		ProgressDialog pd;
		@Override
		protected void onPostExecute(final String result_str) {
			super.onPostExecute(result_str);
			pd.cancel();
			AlertDialog.Builder builder = new AlertDialog.Builder(Reservation.this);
			String result = "";
			finishScreen=false;
			// Checks run in this order, so a reply containing "Inserted" or "Updated" counts as
			// success even if it also contains "not". The "cancelled" text is produced by
			// doInBackground from a "Deleted" reply.
			if(result_str.contains("Inserted") || result_str.contains("Updated")){
				result = "We will be in touch within 1 business day of receiving your request to confirm your appointment.";
				finishScreen=true;
			}else if(result_str.contains("not")||result_str.contains("Not")){
				result="Please call us to cancel or change this appointment.";
			}else if(result_str.contains("Salon Closed")){
				result = "Salon Closed. Please select another day";
			}else if (result_str.contains("cancelled")) {
				result = "Your appointment is cancelled";
				finishScreen=true;
			} else {
				result = "Error occured. Please try again.";
			}
			builder.setCancelable(false);
			builder.setMessage(result)
				   .setTitle(Globals.SALON_NAME)
				   .setCancelable(false)
				   .setNegativeButton("OK",
				           new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				                // The caller gets RESULT_OK after any "Updated" reply, or after
				                // any reply in mode 2, whether or not the screen closes.
				                if(result_str.contains("Updated")||statusInt==2){
									Intent returnIntent = new Intent();
									setResult(RESULT_OK,returnIntent);
								}
				                if (finishScreen) {
				                	
				                	finish();
								}
				           }
				       });
			AlertDialog alert = builder.create();
			alert.show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be dismissed by the user. onPostExecute cancels it before showing
			// the result.
			pd = new CustomProgressDialog(Reservation.this);
			pd.setCancelable(false);
			pd.setMessage("Loading..");
			pd.show();
			
		}
		/**
		 * finishScreen is reset on each post and set true only for a successful save or a
		 * cancellation.
		 */
		boolean finishScreen;	
		@Override
		protected String doInBackground(String... data) {
			
			String result = "";
			ServerMethod sm = new ServerMethod();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			if (actionCurrent!=3) {
			// Mode 1 sends an Add with an empty "appoinmentId". Any other mode sends an Edit keyed
			// by apptObj's "appointment_id".
			if (statusInt==1) {
				
				nameValuePairs.add(new BasicNameValuePair("action", "Add"));
				nameValuePairs.add(new BasicNameValuePair("appoinmentId", ""));
				
			} else {
				nameValuePairs.add(new BasicNameValuePair("action", "Edit"));
				nameValuePairs.add(new BasicNameValuePair("appointment_id", apptObj.getApptId()));
			}
			
			if(imageStr!=null){
				nameValuePairs.add(new BasicNameValuePair("image",imageStr));
			}else{
				// When there is no new image but apptObj has a stored one, nothing is posted. The
				// empty reply then shows the generic error.
				if(apptObj != null && apptObj.getImage() != null && !TextUtils.isEmpty(apptObj.getImage()))
					return "";
			}
			nameValuePairs.add(new BasicNameValuePair("name", data[0]));
			nameValuePairs.add(new BasicNameValuePair("email", data[1]));
			nameValuePairs.add(new BasicNameValuePair("phone", data[2]));
			nameValuePairs.add(new BasicNameValuePair("service", data[3]));
			// The date is taken from the button text, in the "MM/dd/yyyy hh:mm AM/PM" form built
			// by getDateTimeStr.
			nameValuePairs.add(new BasicNameValuePair("appdate", dateTime.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("info", data[4]));
			nameValuePairs.add(new BasicNameValuePair("user_device_type", "Android"));
			nameValuePairs.add(new BasicNameValuePair("service_providers", data[5]));

			nameValuePairs.add(new BasicNameValuePair("udid", ServerMethod.getUdid()));

			Log.d("!!!!!!!********", nameValuePairs+"");
			
			// Add, Edit and Delete all go to Globals.APPT_ADD_DYN followed by the saved "apptid"
			// preference and a slash.
			result = sm.addEditAppt(Globals.APPT_ADD_DYN+
					Globals.loadPreferences(ctx,"apptid")+"/", nameValuePairs);
			}else{
				nameValuePairs.add(new BasicNameValuePair("action","Delete"));
				nameValuePairs.add(new BasicNameValuePair("appdate", dateTime.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("appointment_id",apptObj.getApptId()));
				result=sm.cancelAppt(Globals.APPT_ADD_DYN+
						Globals.loadPreferences(ctx,"apptid")+"/", nameValuePairs);
				
				// Only a reply holding "Deleted" becomes "cancelled", which shows the cancellation
				// message and closes the screen. A refusal with "not" asks the user to call; any
				// other reply, or none, shows the generic error.
				if(result.contains("Deleted"))
					result="cancelled";
			}
			return result;
		}
	
	}
	
	//Calendar
	private void showDateTimeDialog() {
        // Create the dialog
        final Dialog mDateTimeDialog = new Dialog(this);
        // Inflate the root layout
        mDateTimeDialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.date_time_dialog, null);
        // Grab widget instance
        mDateTimePicker = (DateTimePicker) mDateTimeDialogView.findViewById(R.id.DateTimePicker);

        // The picker opens at the current value of c.
        mDateTimePicker.updateDateTime(c);
       
        Button setDateButton = (Button)mDateTimeDialogView.findViewById(R.id.SetDateTime);
        setDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDateTimePicker.clearFocus();
                // c now refers to the picker's own Calendar object rather than a copy.
                c = mDateTimePicker.mCalendar;
                dateTime.setText(getDateTimeStr(c));
                
                mDateTimeDialog.dismiss();
            }
        });
        
        Button cancelDialog = (Button)mDateTimeDialogView.findViewById(R.id.CancelDialog);

        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDateTimeDialog.cancel();

                
            }
        });
        
        Button resetDialog = (Button)mDateTimeDialogView.findViewById(R.id.ResetDateTime);

        resetDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
           	// Reset the TimePicker
                mDateTimePicker.reset();
                
            }
        });

        // The picker shows 12-hour time, matching the AM/PM text on the button.
        mDateTimePicker.setIs24HourView(false);

        // No title on the dialog window
        mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set the dialog content view
        mDateTimeDialog.setContentView(mDateTimeDialogView);
        // Display the dialog
        mDateTimeDialog.show();
    }
    //overload that takes the date button
    private void showDateTimeDialog(Button dateTime) {
        // Create the dialog
        final Dialog mDateTimeDialog = new Dialog(this);
        // Inflate the root layout
        mDateTimeDialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.date_time_dialog, null);
        // Grab widget instance
        mDateTimePicker = (DateTimePicker) mDateTimeDialogView.findViewById(R.id.DateTimePicker);

        mDateTimePicker.updateDateTime(c);
       
        Button setDateButton = (Button)mDateTimeDialogView.findViewById(R.id.SetDateTime);
        setDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             	 mDateTimePicker.clearFocus();
                 c = mDateTimePicker.mCalendar;
                 Reservation.this.dateTime.setText(getDateTimeStr(c));
                 
                 mDateTimeDialog.dismiss();
            }
        });
        
        Button cancelDialog = (Button)mDateTimeDialogView.findViewById(R.id.CancelDialog);

        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDateTimeDialog.cancel();

                
            }
        });
        
        Button resetDialog = (Button)mDateTimeDialogView.findViewById(R.id.ResetDateTime);

        resetDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
           // Reset the TimePicker
                mDateTimePicker.reset();
                
            }
        });

        mDateTimePicker.setIs24HourView(false);

        // No title on the dialog window
        mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set the dialog content view
        mDateTimeDialog.setContentView(mDateTimeDialogView);
        // Display the dialog
        mDateTimeDialog.show();
    }
    /**
     * Builds "MM/dd/yyyy hh:mm AM/PM". Hours 13 to 23 lose 12, so 14:05 gives "02:05 PM", 12:30
     * stays "12:30 PM" and 00:30 gives "12:30 AM".
     */
    static String getDateTimeStr(Calendar c){
        int mYear = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added. For example, March is 2 and is shown as
        // "03".
        int mMonth = c.get(Calendar.MONTH)+1;
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        
        
        String mnthString=String.valueOf(mMonth);
		String dayString=String.valueOf(mDay);
		String minString=String.valueOf(mMinute);
		
		if(mnthString.length()==1){
			mnthString="0"+mnthString;
		}
		if(dayString.length()==1){
			dayString="0"+dayString;
		}
        
        String d = mnthString
                +"/"
                + dayString
                +"/"
                +mYear;
        if(mHour > 12) {
        	mHour = mHour - 12;
        } else if(mHour == 0) mHour = 12;
        String hourString=String.valueOf(mHour);
		 if(hourString.length()==1){
			 hourString="0"+hourString;
	        }
		
		if(minString.length()==1){
			minString="0"+minString;
		}
		// The AM/PM suffix comes from Calendar.AM_PM, not from the adjusted hour, so 12:30
		// correctly reads "PM" and 00:30 reads "AM".
		String t = hourString + 
                ":" + minString + " " + (c.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
                
        return d + " " + t;    
        
    }
	 
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Clearing the static apptObj means the next launch without one starts in new-request
	    // mode.
	    apptObj =	null;
	}
	/**
	 * speak holds the EditText that receives the next speech result.
	 */
	EditText speak;

	/**
	 * Uses a free-form speech model in the device's default language. The hint is prefixed with
	 * "Say ", so "Your Name" becomes "Say Your Name".
	 */
	private void promptSpeechInput(EditText name,String speak_hint) {
		speak=name;
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say "+speak_hint);
		try {
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException a) {
			// Without a speech recognizer, the user gets a toast and the field is left unchanged.
			Toast.makeText(getApplicationContext(),
					getString(R.string.speech_not_supported),
					Toast.LENGTH_SHORT).show();
		}
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.close:
			finish();
			break;
		case R.id.hours:
			// Shows the saved "hours" text, or a fallback message when nothing has been stored.
			String hrs = Globals.loadPreferences(ctx, "hours");
			if(hrs.length()>0)
				Globals.showAlert(ctx, "", Globals.loadPreferences(ctx, "hours"));
			else
				Globals.showAlert(ctx, "", "No salon hours available.");
			break;
		case R.id.name_mic:
			promptSpeechInput(name, "Your Name");
			break;
		case R.id.phone_mic:
			promptSpeechInput(phone, "Phone Number");
			break;
		case R.id.email_mic:
			promptSpeechInput(email, "Email Address");
			break;
		case R.id.req_service_mic:
			promptSpeechInput(req, "Requested Service");
			break;
		case R.id.req_providers_mic:
			promptSpeechInput(providers, "Requested Service Provider(s)");
			break;
			case R.id.info_mic:
				promptSpeechInput(info, "Additional Information");
				break;
		}
	}
}
