/*
 * Collects the details of a gift-card purchase (amount, quantity, recipient, sender, message,
 * delivery date, card image and shipping address), checks them, prices the order and hands off to
 * a billing screen or to the PayPal payment screen. On creation it starts GetDropDownValues, which
 * fetches the amount choices, discount tiers, shipping cost, image names and payment gateway
 * settings, and the Next button stays unclickable until that load ends. Form values are copied
 * into static fields of GiftcardV2Model, GiftcardGive2 and GiftcardPreview, which later screens
 * read, so onCreate resets the ones this screen owns because static values outlive the activity.
 * Images come from the camera or gallery through a temp file and a crop step in onActivityResult,
 * or from the server list, which onRestart picks up. A PayPal result also returns through
 * onActivityResult and starts the server submit.
 */
package com.fenvarix.evesalon.giftcard2;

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
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.squareup.picasso.Picasso;
import com.fenvarix.evesalon.GCSImageProvider;
import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.constants.Constants;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.giftcards.GiftcardGive2;
import com.fenvarix.evesalon.giftcards.GiftcardGlobals;
import com.fenvarix.evesalon.giftcards.GiftcardImageList;
import com.fenvarix.evesalon.giftcards.GiftcardObj;
import com.fenvarix.evesalon.giftcards.GiftcardPreview;
import com.fenvarix.evesalon.header.HeaderTransparent;
import com.fenvarix.evesalon.imagecrop.CropImage;
import com.fenvarix.evesalon.pickerwidget.DateTimePicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every button on the layout routes through the single onClick switch below, keyed on view id.
 */
public class EmailGiftCardV2 extends Activity implements View.OnClickListener {
    private static final String TAG = "SEKHAR";
    HeaderTransparent headerTransparent;
    EditText rname, remail, e_giftcard_value, e_giftcard_quantity, shp_fname,
            shp_lname, shp_address, shp_city, shp_state, shp_zipcode,
            shp_phone, message, name, email, delivery_date,promo_code;
    ImageView giftcard_image;
    LinearLayout next, shipping_layout, your_information, delivery_date_lyt,
            name_layout, giftcard_image_lyt, message_lyt, promo_code_lyt;
    TextView rect_text,post_the_promo_code;
    CharSequence[] charSequenceItems;
    Context context;
    /**
     * Static so that code outside this instance can reach the current screen; it is overwritten on
     * each onCreate.
     */
    static Activity activity;
    ArrayList<String> valuesStr, quantity_values;
    ArrayList<GiftcardObj> discounts;
    /**
     * Contact name and email from the last contact pick; static, so a name can carry over from an
     * earlier pick when the new contact has no name row.
     */
    static String addrName = null;
    static String addrEmail = null;
    /**
     * forwhom is 1 for buying for someone else and 0 for yourself, switched in onClick;
     * typeOfGiftcard comes from the launch intent as 1 email, 2 pickup or 3 mail, matching the
     * delivery_method values set in onCreate.
     */
    int forwhom = 1, typeOfGiftcard;
    /**
     * promocode holds the server's flag from the loader, not the typed code, and the promo field
     * is shown only when it equals YES; shppingCost and discount are raw strings from the same
     * response, and shppingCost is parsed as a float in onNext for mail orders.
     */
    String giftcard_image_url = "", shppingCost, discount,promocode = "";
	/**
	 * Scratch image file shared by the camera, the gallery copy and the cropper; assigned at the
	 * end of onCreate, so it must exist before any image request starts.
	 */
	private File mFileTemp;

    /**
     * Delivery date and time; starts at the current moment and is replaced by the picker's
     * calendar when Set is pressed.
     */
    Calendar c;
    RelativeLayout mDateTimeDialogView;
    DateTimePicker mDateTimePicker;
    /**
     * Payments started from this screen run against PayPal's live environment, so they are real
     * charges.
     */
    private static final String CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_LIVE;
    PayPalPayment thingToBuy;
    /**
     * Promo discount percent from ApplyPromoCode; reset to 0 on create, when the promo field is
     * emptied and on any rejected or unreadable reply, then passed to billing as an extra or into
     * the PayPal amount.
     */
    public static int promocode_percentage = 0;


    /**
     * Server image names gathered by the loader from top_image and event_images, skipping entries
     * equal to no_image.png.
     */
    public static ArrayList<String> imagesList;
    /**
     * Request codes for onActivityResult; 0 is used for the PayPal payment and 1 is handled as a
     * contact pick, so neither may be reused here.
     */
    public static final int REQUEST_CODE_GALLERY      = 0x2;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x3;
	public static final int REQUEST_CODE_CROP_IMAGE   = 0x4;

	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * selectedImageName is a server image name and userselectedImageName is the Base64 PNG of the
     * user's cropped photo; the crop result clears the first, and onRestart shows the server image
     * only while the second is empty.
     */
    public static String selectedImageName = "", userselectedImageName = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_gift_card_v2);

        c=Calendar.getInstance();


        context = this;
        activity = this;
        valuesStr = new ArrayList<String>();
        quantity_values = new ArrayList<String>();
        imagesList = new ArrayList<>();
        // Static state from a previous visit would otherwise satisfy the image check in onNext or
        // leave an old discount applied.
        selectedImageName = userselectedImageName = GiftcardV2Model.g_image = "";
        promocode_percentage = 0;

        headerTransparent = (HeaderTransparent) findViewById(R.id.header);
        headerTransparent.connectThisActivityAndTitle(this, "E-GIFTCARD");
        rect_text = (TextView) findViewById(R.id.rect_text);

        giftcard_image_lyt = (LinearLayout) findViewById(R.id.gift_image_lyt);
        LinearLayout buy = (LinearLayout) findViewById(R.id.some_one_else);

        // The someone-else tab starts selected, matching the default forwhom of 1.
        setbuttonColor(true, buy);
        LinearLayout fv = (LinearLayout) findViewById(R.id.for_me);
        setbuttonColor(false, fv);

        name_layout = (LinearLayout) findViewById(R.id.name_shp_lyt);

        // An intent without the extra gives 0, which matches none of the branches below, so every
        // section stays visible.
        typeOfGiftcard = getIntent().getIntExtra("type_of_giftcard", 0);

        rname = (EditText) findViewById(R.id.recipientName);

        promo_code_lyt = (LinearLayout) findViewById(R.id.promo_code_lyt);
        promo_code = (EditText) findViewById(R.id.promo_code);

        post_the_promo_code = (TextView) findViewById(R.id.post_the_promo_code);

        remail = (EditText) findViewById(R.id.recipientEmail);
        e_giftcard_quantity = (EditText) findViewById(R.id.giftcardquantity);
        e_giftcard_value = (EditText) findViewById(R.id.giftcardValue);

        message = (EditText) findViewById(R.id.message);

        shp_fname = (EditText) findViewById(R.id.shp_f_name);
        shp_lname = (EditText) findViewById(R.id.shp_l_name);
        shp_address = (EditText) findViewById(R.id.shp_address);
        shp_city = (EditText) findViewById(R.id.shp_city);
        shp_state = (EditText) findViewById(R.id.shp_state);
        shp_zipcode = (EditText) findViewById(R.id.shp_zipcode);
        shp_phone = (EditText) findViewById(R.id.shp_phone);
        delivery_date = (EditText) findViewById(R.id.delivery_date);

        shipping_layout = (LinearLayout) findViewById(R.id.shipping_information);
        your_information = (LinearLayout) findViewById(R.id.your_information);

        next = (LinearLayout) findViewById(R.id.next_lyt);
        delivery_date_lyt = (LinearLayout) findViewById(R.id.delivery_date_lyt);
        message_lyt = (LinearLayout) findViewById(R.id.message_lyt);

        name = (EditText) findViewById(R.id.your_name);
        email = (EditText) findViewById(R.id.your_email);

        giftcard_image = (ImageView) findViewById(R.id.gift_image);

        // The lookup runs only for a non-empty code; the result sets promocode_percentage
        // asynchronously, so Next can be pressed before it arrives.
        post_the_promo_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(promo_code.getText().toString().length()>0) {
                    new ApplyPromoCode().execute();
                }else{
                    Globals.showAlert(EmailGiftCardV2.this,"","Please enter Promo Code");
                }

            }
        });

        promo_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Clearing the field drops any percentage already granted, so a removed code cannot
            // still discount the order.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()==0){
                    promocode_percentage = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                if(s.length()==0){
                    promocode_percentage = 0;
                }
            }
        });

        // Next is disabled in the task's onPreExecute, so the amount list, discounts and gateway
        // choice are loaded before onNext can read them.
        new GetDropDownValues().execute();
        // Email cards need no shipping address; pickup hides date, image and message; mail hides
        // date and image but keeps the message.
        if (typeOfGiftcard == 1) {
            GiftcardGive2.delivery_method = "email";
            shipping_layout.setVisibility(View.GONE);
        } else if (typeOfGiftcard == 2) {
            GiftcardGive2.delivery_method = "pickup";
            delivery_date_lyt.setVisibility(View.GONE);
            giftcard_image_lyt.setVisibility(View.GONE);
            message_lyt.setVisibility(View.GONE);
        } else if (typeOfGiftcard == 3) {
            GiftcardGive2.delivery_method = "mail";
            delivery_date_lyt.setVisibility(View.GONE);
            giftcard_image_lyt.setVisibility(View.GONE);
        }

		// The temp photo goes to external storage when it is mounted, otherwise to app-private
		// storage, and takePicture makes the same check to choose its output target.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
    }

    /**
     * The PayPal service is started by the loader only for the PayPal gateway, so it is stopped
     * under the same condition.
     */
    @Override
    public void onDestroy() {
        if (Globals.PAYMENT_METHOD == Constants.PAYPAL_CONST) {
            stopService(new Intent(this, PayPalService.class));
        }
        super.onDestroy();
    }
    /**
     * Starts the camera with an output target so the full photo lands in mFileTemp; without a
     * camera app the failure is only logged and nothing else happens.
     */
    void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			Uri mImageCaptureUri = null;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(mFileTemp);
			} else {
				// Without mounted storage the camera writes through the app's content provider,
				// since an app-private file cannot be handed to another app by file URI.
				mImageCaptureUri = GCSImageProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "cannot take picture", e);
		}
	}
	/**
	 * Starts a system image picker; the chosen content URI is copied into mFileTemp in
	 * onActivityResult before cropping.
	 */
	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}

    /**
     * Opens the cropper on mFileTemp with a fixed 3:2 box and scaling on; the result comes back
     * under REQUEST_CODE_CROP_IMAGE.
     */
    private void startCropImage() {
		Intent intent = new Intent(EmailGiftCardV2.this, CropImage.class);
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; neither stream is closed here, so the caller
	 * must close both, as the gallery branch does.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

    /**
     * Builds a custom date and time dialog seeded from c; only Set writes back, because the cancel
     * button is hidden and Reset only changes the picker.
     */
    private void showDateTimeDialog(){
        final Dialog mDateTimeDialog = new Dialog(this);
        mDateTimeDialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.date_time_dialog, null);

        mDateTimePicker = (DateTimePicker)mDateTimeDialogView.findViewById(R.id.DateTimePicker);
        mDateTimePicker.updateDateTime(c);

        Button setDateTime = (Button)mDateTimeDialogView.findViewById(R.id.SetDateTime);
        setDateTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDateTimePicker.clearFocus();
                        // c now refers to the picker's own calendar object, so the next dialog
                        // opens on the last chosen moment.
                        c = mDateTimePicker.mCalendar;
                        delivery_date.setText(getDateTimeStr(c));
                        mDateTimeDialog.dismiss();
                    }
                });
        Button cancelDialog = (Button)mDateTimeDialogView.findViewById(R.id.CancelDialog);
        cancelDialog.setVisibility(View.INVISIBLE);
        Button resetDateTime = (Button)mDateTimeDialogView.findViewById(R.id.ResetDateTime);
        resetDateTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDateTimePicker.reset();
                    }
                });

        mDateTimePicker.setIs24HourView(false);

        mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDateTimeDialog.setContentView(mDateTimeDialogView);
        mDateTimeDialog.show();
    }

    /**
     * Formats only the date as MM/dd/yyyy; the hour and minute are read but left out of the
     * returned string.
     */
    static String getDateTimeStr(Calendar c){
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        // Calendar months are zero-based, so index 2 becomes 3 and, once padded, the string reads
        // 03/05/ for day 5 followed by the four-digit year.
        mMonth= mMonth+1;
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
        int mHour = c.get(Calendar.HOUR_OF_DAY); // current hour
        int mMinute = c.get(Calendar.MINUTE); // current minute

        String mnth = String.valueOf(mMonth);
        String day = String.valueOf(mDay);
        // Pads single digits so month and day are always two characters wide.
        if(mnth.length()==1)
            mnth = "0"+mnth;
        if(day.length()==1)
            day = "0"+day;

        String date = mnth+"/"+day+"/"+mYear;

        if(mHour>12){
            mHour = mHour-12;
        }
        return date;
    }

    /**
     * Handles the tabs, the amount picker, the date field, the three image sources and Next.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.some_one_else:
                forwhom = 1;
                rect_text.setText("RECIPIENT INFORMATION");
                // The visibility rules per card type here match those in onCreate, plus the sender
                // section, which the someone-else tab shows and the for-me tab hides.
                setbuttonColor(true, (LinearLayout) v);
                LinearLayout fv = (LinearLayout) findViewById(R.id.for_me);
                setbuttonColor(false, fv);
                if (typeOfGiftcard == 1) {
                    shipping_layout.setVisibility(View.GONE);
                    your_information.setVisibility(View.VISIBLE);
                } else if (typeOfGiftcard == 2) {
                    delivery_date_lyt.setVisibility(View.GONE);
                    giftcard_image_lyt.setVisibility(View.GONE);
                    your_information.setVisibility(View.VISIBLE);
                    name_layout.setVisibility(View.VISIBLE);
                    message_lyt.setVisibility(View.GONE);
                } else if (typeOfGiftcard == 3) {
                    delivery_date_lyt.setVisibility(View.GONE);
                    giftcard_image_lyt.setVisibility(View.GONE);
                    your_information.setVisibility(View.VISIBLE);
                    name_layout.setVisibility(View.VISIBLE);
                    shipping_layout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.for_me:
                // For yourself the recipient fields hold your own details, and onNext copies them
                // into the sender fields too.
                forwhom = 0;
                rect_text.setText("YOUR INFORMATION");
                setbuttonColor(true, (LinearLayout) v);
                LinearLayout foe = (LinearLayout) findViewById(R.id.some_one_else);
                setbuttonColor(false, foe);

                if (typeOfGiftcard == 1) {
                    shipping_layout.setVisibility(View.GONE);
                    your_information.setVisibility(View.GONE);
                } else if (typeOfGiftcard == 2) {
                    delivery_date_lyt.setVisibility(View.GONE);
                    giftcard_image_lyt.setVisibility(View.GONE);
                    your_information.setVisibility(View.GONE);
                    name_layout.setVisibility(View.GONE);
                    message_lyt.setVisibility(View.GONE);
                } else if (typeOfGiftcard == 3) {
                    delivery_date_lyt.setVisibility(View.GONE);
                    giftcard_image_lyt.setVisibility(View.GONE);
                    your_information.setVisibility(View.GONE);
                    name_layout.setVisibility(View.GONE);
                    shipping_layout.setVisibility(View.GONE);
                    your_information.setVisibility(View.GONE);
                }
                break;
            // Offers the amounts loaded from the server; when the load failed or has not ended the
            // list is empty and no dialog opens.
            case R.id.giftcardValue:
                try {
                    charSequenceItems = valuesStr
                            .toArray(new CharSequence[valuesStr.size()]);
                    Log.d("size", "" + charSequenceItems.length);
                    if (charSequenceItems.length > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                context);
                        builder.setTitle("Choose an option to continue");
                        builder.setItems(charSequenceItems,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        e_giftcard_value
                                                .setText(valuesStr.get(which));

                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.delivery_date:
                showDateTimeDialog();
                break;

            case R.id.selfie:
				takePicture();
                break;
            case R.id.choose_from_phone:
				openGallery();
                break;
            case R.id.select_from_gallery:
                // The chosen server image comes back through the static selectedImageName and is
                // shown in onRestart when this screen returns.
                startActivity(new Intent(this,GiftcardImageList.class));
                break;
            case R.id.next_lyt:
                onNext();
                break;
            default:
                break;
        }
    }
	
	/**
	 * Runs when returning from the server image list; loads that image by URL only if the user has
	 * no cropped photo of their own, and marks the preview as using the server image.
	 */
	@Override
	protected void onRestart() {
			
		super.onRestart();
		if (userselectedImageName.length() == 0 && selectedImageName.length() > 0) {
			GiftcardPreview.whichImage = 0;

			giftcard_image.setVisibility(View.VISIBLE);
			Picasso.with(context).load(Globals.URL_GIFTCARD_IMAGES + selectedImageName)
					.placeholder(R.drawable.loading_icon).into(giftcard_image);
		}

	}

    /**
     * Recolours the tab's background in place; the background must be a GradientDrawable or the
     * cast throws.
     */
    public void setbuttonColor(boolean enable, LinearLayout linearLayout) {
        GradientDrawable bgShape = (GradientDrawable) linearLayout
                .getBackground();
        if (enable) {
            bgShape.setColor(Color.parseColor("#d60a7d"));
        } else {
            // The eight-digit colour form carries an alpha channel, giving the unselected tab a
            // mostly transparent fill.
            bgShape.setColor(Color.parseColor("#13fafafa"));
        }
    }

    /**
     * Handles camera, gallery, crop, contact pick and PayPal results, chosen by request code and
     * then result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        // Leaves only when the result is not OK and the code is not 0, so a cancelled or failed
        // PayPal payment (code 0) still reaches the logging and alert branches at the end.
        if (resultCode != Activity.RESULT_OK && requestCode != 0) {
            return;
        }
		if (requestCode == REQUEST_CODE_GALLERY) {
			try {
				// The picked image is copied into mFileTemp because the cropper works on a file
				// path, not a content URI.
				InputStream inputStream = getContentResolver().openInputStream(intent.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
				copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();
				startCropImage();
			} catch (Exception e) {
				Log.e(TAG, "Error while creating temp file", e);
			}
		} else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
			// The camera already wrote into mFileTemp through EXTRA_OUTPUT, so the cropper can
			// open it directly.
			startCropImage();
		} else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
			try {
				// The returned path only signals that cropping finished; the image is then read
				// from mFileTemp itself, the same path given to the cropper.
				String path = intent.getStringExtra("image-path");
				if (path == null) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
			// load the image information into the view
            GiftcardPreview.bmp = bitmap;
            GiftcardPreview.whichImage = 1;
            selectedImageName = "";
            // The same Base64 PNG goes to the selection check, the shared model and the local URL
            // field, and clearing selectedImageName makes the user photo the active image.
            userselectedImageName = BitMapToString(bitmap);
            GiftcardV2Model.g_image = BitMapToString(bitmap);
            giftcard_image_url = BitMapToString(bitmap);

            giftcard_image.setVisibility(View.VISIBLE);

			giftcard_image.setImageBitmap(bitmap);
		} else if (requestCode == 1 && resultCode == RESULT_OK && intent != null) {
			addUserFromContactData(intent);
		} else if (resultCode == RESULT_OK) {
			// Any other OK result, including the PayPal payment on code 0, is read as a payment
			// confirmation; with no confirmation extra nothing happens.
			PaymentConfirmation confirm = intent.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
            if (confirm != null) {
                try {
                    Log.i("paymentExample", confirm.toJSONObject().toString(4));
                    JSONObject confirmation = confirm.toJSONObject();
                    String transantion_id = "";
                    // The transaction id is read only when the confirmation text holds a response
                    // object, otherwise an empty id is stored.
                    if (confirmation.toString().contains("response")) {
                        transantion_id = confirmation.getJSONObject("response").getString("id");
                        Log.v("srinu", transantion_id);
                    }
                    GiftcardV2Model.transantion_id = transantion_id;

                    // The submit to the server starts only after a confirmed payment; a malformed
                    // confirmation shows an alert instead.
                    new BillingActivity.SendToServerV2(this).execute("");

                } catch (JSONException e) {
                    Globals.showAlert(this, "", "Error processing the payment, please try again!");

                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.i("paymentExample", "The user canceled.");
        } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
            Globals.showAlert(this, "", "Error processing the payment, please try later");
        }
    }

    /**
     * Looks up the picked contact's display name and first email, using the last segment of the
     * returned URI as the contact id in both queries.
     */
    private void addUserFromContactData(Intent data) {
        Uri contactData = data.getData();
        CursorLoader nameLoader = new CursorLoader(this);
        nameLoader.setProjection(new String[]{ContactsContract.Contacts.DISPLAY_NAME});
        nameLoader.setUri(ContactsContract.Contacts.CONTENT_URI);
        nameLoader.setSelection(ContactsContract.Contacts._ID + " = ?");
        nameLoader.setSelectionArgs(new String[]{
                contactData.getLastPathSegment()
        });

        CursorLoader emailLoader = new CursorLoader(this);
        emailLoader.setProjection(new String[]{ContactsContract.CommonDataKinds.Email.DATA});
        emailLoader.setUri(ContactsContract.CommonDataKinds.Email.CONTENT_URI);
        emailLoader.setSelection(ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?");
        emailLoader.setSelectionArgs(new String[]{
                contactData.getLastPathSegment()
        });

        // loadInBackground runs the query right away on the calling thread, here the main thread.
        Cursor nameCursor = nameLoader.loadInBackground();
        Cursor emailCursor = emailLoader.loadInBackground();
        int nameColumnIndex = nameCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        int emailColumnIndex = emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

        // When the contact has no name row the previous static addrName is kept.
        if (nameCursor.moveToFirst()) {
            addrName = nameCursor.getString(nameColumnIndex);
        }

        if (emailCursor.moveToFirst()) {
            addrEmail = emailCursor.getString(emailColumnIndex);
        } else {
            addrEmail = null;
            Toast.makeText(context, "There is no email address associated with the selected contact.", Toast.LENGTH_SHORT).show();
        }

        nameCursor.close();
        emailCursor.close();
        // Recipient fields are filled only when both name and email are non-empty.
        if (addrName != null && addrEmail != null && addrName.length() > 0 && addrEmail.length() > 0) {
            rname.setText(addrName);
            remail.setText(addrEmail);
        }
    }

    /**
     * Encodes the bitmap as lossless PNG and then as Base64 text; the quality value 100 has no
     * effect for PNG.
     */
    public String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Checks the fields required for the current card type and tab, copies them into
     * GiftcardV2Model, prices the order and starts payment; if any check fails only a toast is
     * shown.
     */
    public void onNext() {
        // Seeds the model with the raw server values; both are overwritten below once the checks
        // pass.
        GiftcardV2Model.giftcard_special_discount = discount;
        GiftcardV2Model.giftcard_shipping_charges = shppingCost;

        boolean checkDeliveryMethod = false;
        String r_name = rname.getText().toString();
        String r_email = remail.getText().toString();
        String gift_value = e_giftcard_value.getText().toString();
        String s_message = message.getText().toString();
        String g_date = delivery_date.getText().toString();
        String y_name = name.getText().toString();
        String y_email = email.getText().toString();
        String g_amount_qty = e_giftcard_quantity.getText().toString();

        String shp_f_name = shp_fname.getText().toString();
        String shp_l_name = shp_lname.getText().toString();
        String shp__address = shp_address.getText().toString();
        String shp__city = shp_city.getText().toString();
        String shp__state = shp_state.getText().toString();
        String shp__zipcode = shp_zipcode.getText().toString();
        String shp__phone = shp_phone.getText().toString();

        // Email cards need names and emails of at least three characters, a value, a quantity, a
        // message, a date and an image, either a user photo longer than four characters or a
        // server name longer than three.
        if (typeOfGiftcard == 1) {
            if (forwhom == 1) {// for Someone else
                if (r_name.length() > 2 && r_email.length() > 2
                        && y_name.length() > 2 && y_email.length() > 2
                        && gift_value.length() > 0 && s_message.length() > 0
                        && g_date.length() > 0 && g_amount_qty.length() > 0
                        && 	(userselectedImageName.length() > 4 || selectedImageName.length() > 3)) {
                    checkDeliveryMethod = true;
                    GiftcardV2Model.r_name = r_name;
                    GiftcardV2Model.r_email = r_email;
                    GiftcardV2Model.giftcard_value = gift_value;
                    GiftcardV2Model.giftcard_quantity = g_amount_qty;
                    GiftcardV2Model.g_message = s_message;
                    GiftcardV2Model.g_delivery_date = g_date;
                    // Unused address fields are set to a single space rather than left empty.
                    GiftcardV2Model.shp_f_name = " ";
                    GiftcardV2Model.shp_l_name = " ";
                    GiftcardV2Model.shp_address = " ";
                    GiftcardV2Model.shp_city = " ";
                    GiftcardV2Model.shp_state = " ";
                    GiftcardV2Model.shp_zipcode = " ";
                    GiftcardV2Model.shp_phone = " ";
                    GiftcardV2Model.y_name = y_name;
                    GiftcardV2Model.y_email = y_email;

                } else {
                    Toast.makeText(context, "Please fill all fields",
                            Toast.LENGTH_LONG).show();
                }

            } else {
                // for Self
                if (r_name.length() > 2 && r_email.length() > 2
                        && gift_value.length() > 0 && s_message.length() > 0
                        && g_date.length() > 0 && g_amount_qty.length() > 0
                        && 	(userselectedImageName.length() > 4 || selectedImageName.length() > 3)) {
                    checkDeliveryMethod = true;
                    GiftcardV2Model.r_name = r_name;
                    GiftcardV2Model.r_email = r_email;
                    GiftcardV2Model.giftcard_value = gift_value;
                    GiftcardV2Model.giftcard_quantity = g_amount_qty;
                    GiftcardV2Model.g_message = s_message;
                    GiftcardV2Model.g_delivery_date = g_date;
                    GiftcardV2Model.shp_f_name = " ";
                    GiftcardV2Model.shp_l_name = " ";
                    GiftcardV2Model.shp_address = " ";
                    GiftcardV2Model.shp_city = " ";
                    GiftcardV2Model.shp_state = " ";
                    GiftcardV2Model.shp_zipcode = " ";
                    GiftcardV2Model.shp_phone = " ";
                    // For yourself the sender is the same person as the recipient.
                    GiftcardV2Model.y_name = r_name;
                    GiftcardV2Model.y_email = r_email;
                } else {
                    Toast.makeText(context, "Please fill all fields",
                            Toast.LENGTH_LONG).show();
                }
            }

        } else if (typeOfGiftcard == 2) {
            if (forwhom == 1) {// for Someone else
                // Pickup for someone else needs both names, a full address, a zip of at least five
                // characters and a phone of exactly ten characters, but no message, date or image.
                if (r_name.length() > 2 && r_email.length() > 2
                        && gift_value.length() > 0
                        && g_amount_qty.length() > 0 && shp_f_name.length() > 2
                        && shp_l_name.length() > 2
                        && shp__address.length() > 2 && shp__city.length() > 1
                        && shp__state.length() > 1
                        && shp__zipcode.length() > 4
                        && shp__phone.length() == 10 && y_name.length() > 2 && y_email.length() > 2) {
                    checkDeliveryMethod = true;
                    GiftcardV2Model.r_name = r_name;
                    GiftcardV2Model.r_email = r_email;
                    GiftcardV2Model.giftcard_value = gift_value;
                    GiftcardV2Model.giftcard_quantity = g_amount_qty;

                    GiftcardV2Model.g_message = " ";
                    GiftcardV2Model.g_delivery_date = " ";
                    GiftcardV2Model.shp_f_name = shp_f_name;
                    GiftcardV2Model.shp_l_name = shp_l_name;
                    GiftcardV2Model.shp_address = shp__address;
                    GiftcardV2Model.shp_city = shp__city;
                    GiftcardV2Model.shp_state = shp__state;
                    GiftcardV2Model.shp_zipcode = shp__zipcode;
                    GiftcardV2Model.shp_phone = shp__phone;
                    GiftcardV2Model.y_name = y_name;
                    GiftcardV2Model.y_email = y_email;

                } else {
                    Toast.makeText(context, "Please fill all fields",
                            Toast.LENGTH_LONG).show();
                }

            } else {// for self
                // Pickup for yourself drops the shipping name fields from the check and stores
                // single spaces for them.
                if (r_name.length() > 2 && r_email.length() > 2
                        && gift_value.length() > 0
                        && g_amount_qty.length() > 0
                        && shp__address.length() > 2 && shp__city.length() > 1
                        && shp__state.length() > 1
                        && shp__zipcode.length() > 4
                        && shp__phone.length() == 10) {
                    checkDeliveryMethod = true;
                    GiftcardV2Model.r_name = r_name;
                    GiftcardV2Model.r_email = r_email;
                    GiftcardV2Model.y_email = r_email;
                    GiftcardV2Model.y_name = r_name;
                    GiftcardV2Model.g_message = " ";
                    GiftcardV2Model.g_delivery_date = " ";
                    GiftcardV2Model.giftcard_value = gift_value;
                    GiftcardV2Model.giftcard_quantity = g_amount_qty;
                    GiftcardV2Model.shp_f_name = GiftcardV2Model.shp_l_name = " ";
                    GiftcardV2Model.shp_address = shp__address;
                    GiftcardV2Model.shp_city = shp__city;
                    GiftcardV2Model.shp_state = shp__state;
                    GiftcardV2Model.shp_zipcode = shp__zipcode;
                    GiftcardV2Model.shp_phone = shp__phone;

                } else {
                    Toast.makeText(context, "Please fill all fields",
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (typeOfGiftcard == 3) {
            // Mail for someone else needs the message plus the same address and phone rules as
            // pickup; the delivery date is stored empty.
            if (forwhom == 1) {
                // for Someone else
                if (r_name.length() > 2 && r_email.length() > 2
                        && gift_value.length() > 0 && s_message.length() > 0
                        && g_amount_qty.length() > 0
                        && shp_f_name.length() > 2
                        && shp_l_name.length() > 2
                        && shp__address.length() > 2 && shp__city.length() > 1
                        && shp__state.length() > 1
                        && shp__zipcode.length() > 4
                        && shp__phone.length() == 10 && y_name.length() > 2 && y_email.length() > 2) {
                    checkDeliveryMethod = true;
                    GiftcardV2Model.r_name = r_name;
                    GiftcardV2Model.r_email = r_email;
                    GiftcardV2Model.g_message = s_message;
                    GiftcardV2Model.giftcard_value = gift_value;
                    GiftcardV2Model.giftcard_quantity = g_amount_qty;

                    GiftcardV2Model.shp_f_name = shp_f_name;
                    GiftcardV2Model.shp_l_name = shp_l_name;
                    GiftcardV2Model.shp_address = shp__address;
                    GiftcardV2Model.shp_city = shp__city;
                    GiftcardV2Model.shp_state = shp__state;
                    GiftcardV2Model.shp_zipcode = shp__zipcode;
                    GiftcardV2Model.shp_phone = shp__phone;
                    GiftcardV2Model.y_name = y_name;
                    GiftcardV2Model.y_email = y_email;
                    GiftcardV2Model.g_delivery_date = "";
                } else {
                    Toast.makeText(context, "Please fill all fields",
                            Toast.LENGTH_LONG).show();
                }

            } else {
                // for Self
                if (r_name.length() > 2 && r_email.length() > 2
                        && gift_value.length() > 0
                        && g_amount_qty.length() > 0 && s_message.length() > 0) {
                    checkDeliveryMethod = true;
                    GiftcardV2Model.shp_f_name = " ";
                    GiftcardV2Model.shp_l_name = " ";
                    GiftcardV2Model.shp_address = " ";
                    GiftcardV2Model.shp_city = " ";
                    GiftcardV2Model.shp_state = " ";
                    GiftcardV2Model.shp_zipcode = " ";
                    GiftcardV2Model.shp_phone = " ";
                    GiftcardV2Model.y_name = r_name;
                    GiftcardV2Model.y_email = r_email;
                    GiftcardV2Model.g_delivery_date = " ";
                    GiftcardV2Model.r_name = r_name;
                    GiftcardV2Model.r_email = r_email;
                    GiftcardV2Model.giftcard_value = gift_value;
                    GiftcardV2Model.giftcard_quantity = g_amount_qty;
                    GiftcardV2Model.g_message = s_message;
                } else {
                    Toast.makeText(context, "Please fill all fields",
                            Toast.LENGTH_LONG).show();
                }
            }
        }


        // The value and quantity must parse as integers here; any other text throws
        // NumberFormatException, which nothing in this method catches.
        if (checkDeliveryMethod) {
            Log.d("VRV","GiftcardGive2.amount     " +Integer.parseInt(gift_value)*Integer.parseInt(g_amount_qty));
            // The total before discount is value times quantity, so a value of 50 and quantity 2
            // store 100.
            GiftcardV2Model.giftcard_total_price = ""+Integer.parseInt(gift_value)*Integer.parseInt(g_amount_qty);
            double selectedAmount = Double.parseDouble(gift_value);
            float totalVal = (float) selectedAmount, discountVal = 0.0F;

            int percntg;
            // Scans the greater_than tiers and then the equal_to tiers; an exact amount match
            // always applies, a lower tier amount applies unless it is the last list entry, and
            // the last hit wins. With tiers 50 at 5%, 100 at 10% and 100 at 12%, a 100 card gets
            // 5, then 10, then 12.
            for (int i = 0; i < discounts.size(); i++) {
                try {
                    double val = Double.parseDouble(discounts.get(i).getAmount());
                    percntg= Integer.parseInt(discounts.get(i).getPercentage());
                    if (val == selectedAmount) {
                        discountVal = percntg;
                    } else if (selectedAmount > val) {
                        if(i!=discounts.size()-1){
                            discountVal = percntg;
                        }
                    }
                } catch (Exception e) {
                    // A tier whose amount or percentage does not parse drops the discount to 0,
                    // though a later tier may still set it again.
                    discountVal = 0.0F;
                    Log.v("srinu", "Exception:::" + e.getMessage());
                }
            }
            float discountedVal ;

            // Only mail orders add the server shipping cost; other methods store a shipping charge
            // of 0.
            if(GiftcardGive2.delivery_method.equals("mail")){
                GiftcardV2Model.giftcard_shipping_charges = shppingCost;
                Log.d("VRV","shipping cost        "+GiftcardV2Model.giftcard_shipping_charges);
                // Total is shipping plus quantity times value less the percentage; value 50,
                // quantity 2, discount 10 and shipping 5 give 5 + 100 - 10 = 95.
                discountedVal = Float.parseFloat(shppingCost) + Float.parseFloat(g_amount_qty)*totalVal - (Float.parseFloat(g_amount_qty) * totalVal * discountVal) / 100.0F;
                Log.d("VRV","discountedVal        "+discountedVal);
            }else{
                GiftcardV2Model.giftcard_shipping_charges = "0";
                discountedVal = Float.parseFloat(g_amount_qty)*totalVal - (Float.parseFloat(g_amount_qty) * totalVal * discountVal) / 100.0F;
            }

            // Rounds to cents: 94.996 becomes 9499.6, rounds to 9500 and divides back to 95.0.
            discountedVal = ((float)Math.round(discountedVal * 100)) / 100;

            // From here the special discount field holds the chosen percentage and the amount
            // field holds the final total, not a discount amount.
            GiftcardV2Model.giftcard_special_discount = String.valueOf(discountVal);
            GiftcardV2Model.giftcard_special_discount_amount = String.valueOf(discountedVal);
            // Non-PayPal gateways move to the billing screen with the promo percentage as an
            // extra; PayPal builds the charge here.
            if (Globals.PAYMENT_METHOD != Constants.PAYPAL_CONST) {
                Log.d("SEKHAR", "onNext: images bitmap"+ userselectedImageName+ "    url: " + selectedImageName);

                startActivity(new Intent(this, BillingActivity.class).putExtra("promocode",promocode_percentage));
            } else {
                // The charge in US dollars comes from the total, the shipping charge and the promo
                // percentage combined by GiftcardGlobals.withPromo, and the description names the
                // salon.
                thingToBuy = new PayPalPayment(new BigDecimal(GiftcardGlobals.withPromo(GiftcardV2Model.giftcard_special_discount_amount,
                        GiftcardV2Model.giftcard_shipping_charges, promocode_percentage)), "USD", "Giftcard Purchase from " + Globals.SALON_NAME,
                        PayPalPayment.PAYMENT_INTENT_SALE);
                Intent intent = new Intent(this, PaymentActivity.class);
                intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
                // Request code 0 routes the result to the payment branch of onActivityResult.
                startActivityForResult(intent, 0);
            }
        }
    }

    /**
     * Loads the screen's server settings off the main thread: amount choices, discount tiers,
     * images, shipping cost, promo flag and payment gateway details.
     */
    class GetDropDownValues extends AsyncTask<Void, Integer, String> {
        ProgressDialog pd;
        String txt, mailEnabled, pickupEnabled;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Next stays unclickable while loading, because onNext reads the discounts, shipping
            // cost and gateway set by this task.
            next.setClickable(false);
            pd = new CustomProgressDialog(EmailGiftCardV2.this);
            pd.setMessage("Loading..");
            pd.show();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.cancel();
            next.setClickable(true);


            // onPostExecute already runs on the main thread, so this only posts the promo field
            // change to run a moment later.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(promocode.equals("YES")){
                        promo_code_lyt.setVisibility(View.VISIBLE);
                    }else{
                        promo_code_lyt.setVisibility(View.GONE);
                    }
                }
            });

            // A null result means the JSON could not be read or a key was missing, and an empty
            // one means no amounts; both show an alert and leave the screen.
            if (result == null) {
                    Globals.showAlertAndGoBack(context,"","Error occured. Please try again later");
            }else if ( result.length() == 0 ) {
                Globals.showAlertAndGoBack(context,"", "Error, please try again later");
            }else{
                // Splits the space-stripped amount string on commas, so 25,50,100 gives three
                // choices.
                List<String> wordList = Arrays.asList(result.split(","));
                valuesStr = new ArrayList<String>(wordList);
            }

            // The PayPal service starts only when that gateway was chosen and a client id arrived.
            if (Globals.PAYMENT_METHOD == Constants.PAYPAL_CONST && GiftcardGlobals.clientId != null && GiftcardGlobals.clientId.length() > 0) {
                PayPalConfiguration config = new PayPalConfiguration().environment(CONFIG_ENVIRONMENT).clientId(GiftcardGlobals.clientId).merchantName(Globals.SALON_NAME);
                Intent intent = new Intent(EmailGiftCardV2.this, PayPalService.class);
                intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
                startService(intent);
            }

        }

        @Override
        protected String doInBackground(Void... params) {
            // Any JSON failure, including a missing key since getString throws for it, returns
            // null, and the settings read before that point stay set.
            String urlStr = ServerMethod.getSourceCode(Globals.URL_GIFTCARD_DROPDOWN);
            try {
                JSONObject jObject = new JSONObject(urlStr);
                mailEnabled = jObject.getString("shipping_enabled");
                pickupEnabled = jObject.getString("pickup_enabled");
                txt = jObject.getString("amount_values");
                // Spaces are removed so each comma-separated amount is a clean number string for
                // the picker and for parsing in onNext.
                txt = txt.replaceAll(" ", "");

                String top_image = jObject.getString("top_image");
                String event_image = jObject.getString("event_images");
                // A new list replaces the old one, so the tiers are always those of the latest
                // load.
                discounts = new ArrayList<GiftcardObj>();

                JSONArray discountGr = jObject.getJSONArray("greater_than");
                JSONArray discountEq = jObject.getJSONArray("equal_to");

                // Both tier arrays go into one list, greater_than first, and onNext relies on that
                // order when it skips the last entry.
                for (int i=0 ; i<discountGr.length();i++){
                    GiftcardObj obj = new GiftcardObj();
                    JSONObject jObj = discountGr.getJSONObject(i);
                    String amount = jObj.getString("amount");
                    String percentage = jObj.getString("percentage");
                    obj.setAmount(amount);
                    obj.setPercentage(percentage);
                    discounts.add(obj);
                }

                for (int i=0 ; i<discountEq.length();i++){
                    GiftcardObj obj = new GiftcardObj();
                    JSONObject jObj = discountEq.getJSONObject(i);
                    String amount = jObj.getString("amount");
                    String percentage = jObj.getString("percentage");
                    obj.setAmount(amount);
                    obj.setPercentage(percentage);
                    discounts.add(obj);
                }

            // The placeholder name no_image.png is never added to the image list.
            if (top_image != null && top_image.length() > 0 && !top_image.equals("no_image.png")) {
                imagesList.add(top_image);
            }

            // event_images is a comma-separated list of names split into separate entries.
            if (event_image != null && event_image.length() > 0) {

                String[] temp = event_image.split(",");
                for (String tem:
                     temp) {
                    if (!tem.equals("no_image.png")) {
                        imagesList.add(tem);
                    }
                }
            }
            // These values are read after the images are added, so a missing key here still leaves
            // the images in the list.
            shppingCost = jObject.getString("shipping_cost");
            discount = jObject.getString("discount");
            discount = discount==null?"0.0":discount;
            String payment_gateway = jObject.getString("gateway_type")
                    .toLowerCase();
            promocode = jObject.getString("promocode");

            Log.d("VRV","Promo Code   "+promocode);

                // Gateways are matched by substring in this order, so a type containing both cpay
                // and stripe maps to CPAY, and an unknown type falls back to CPAY too.
                if (payment_gateway.contains("cpay")) {
                    Globals.PAYMENT_METHOD = Constants.CPAY_CONST;
                } else if (payment_gateway.contains("stripe")) {
                    Globals.PAYMENT_METHOD = Constants.STRIPE_CONST;
                } else if (payment_gateway.contains("blue")) {
                    Globals.PAYMENT_METHOD = Constants.BLUEFIN_CONST;
                } else if (payment_gateway.contains("paypal")) {
                    Globals.PAYMENT_METHOD = Constants.PAYPAL_CONST;
                } else if (payment_gateway.contains("auth")) {
                    Globals.PAYMENT_METHOD = Constants.AUTH_NET_CONST;
                } else {
                    Globals.PAYMENT_METHOD = Constants.CPAY_CONST;
                }
                // Each gateway copies only its own account fields into GiftcardGlobals, and a
                // missing field ends the load through the JSON exception.
                if (Globals.PAYMENT_METHOD == Constants.BLUEFIN_CONST) {
                    GiftcardGlobals.BLUEFIN_API_KEY = jObject
                            .getString("access_key");
                    GiftcardGlobals.BLUEFIN_ACCOUNT_ID = jObject
                            .getString("account_number");
                }
                if (Globals.PAYMENT_METHOD == Constants.PAYPAL_CONST) {
                    GiftcardGlobals.paypalEmail = jObject
                            .getString("account_email");
                    GiftcardGlobals.clientId = jObject.getString("client_id");
                }
                if (Globals.PAYMENT_METHOD == Constants.STRIPE_CONST) {
                    // The secret key stays on the server; the app keeps only the publishable one.
                    GiftcardGlobals.STRIPE_PUBLISH_KEY = jObject
                            .getString("publishable_key");
                }
                return txt;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

    }

    /**
     * Posts the typed promo code with the salon id and stores the granted percentage, showing the
     * server's message either way.
     */
    private class ApplyPromoCode extends AsyncTask<Void,Integer,String>{
        ProgressDialog pd;
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.cancel();
            Log.d("VRV","Promo Response      "+s);
            try {
                JSONObject job =new JSONObject(s);

                // A status of 1 accepts the code; any other status clears the percentage.
                if(job.getString("status").equals("1")){
                     String perc = job.getString("promocode_percentage");
                    if(perc.contains("%")){
                        perc = perc.replace("%","");
                    }
                    // A reply such as 15% becomes 15; a non-numeric value throws and the catch
                    // below resets the percentage to 0.
                    promocode_percentage = Integer.parseInt(perc);

                    Log.d("VRV","promocode_percentage response           "+promocode_percentage);

                    String messae = job.getString("message");
                    // A doubled percent sign in the server message is shown as a single one.
                    if(messae.contains("%%")){
                        messae = messae.replace("%%","%");
                    }

                    Globals.showAlert(EmailGiftCardV2.this,"",""+messae);
                }else{
                    promocode_percentage = 0;
                    String messae = job.getString("message");
                    if(messae.contains("%%")){
                        messae = messae.replace("%%","%");
                    }

                    Globals.showAlert(EmailGiftCardV2.this,"",""+messae);
                }

            } catch (Exception e) {
                // A null or non-JSON reply also lands here, so a failed lookup always leaves no
                // promo discount.
                promocode_percentage = 0;
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(EmailGiftCardV2.this);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The code is sent as typed, without trimming, along with the salon id as a string.
            ArrayList<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("promocode",promo_code.getText().toString()));
            pairs.add(new BasicNameValuePair("salon_id",""+Globals.SALON_ID));
            return ServerMethod.postParams(Globals.PROMO_APPLY,pairs);
        }
    }
}
