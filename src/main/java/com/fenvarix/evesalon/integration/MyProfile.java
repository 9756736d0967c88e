/*
 * Shows the signed-in client's salon profile and lets them edit the name, email, phone and photo.
 * onCreate wires the views and starts GetClientProfile, which fills the fields from the server.
 * The Edit button unlocks the fields and shows Save and the photo button. Save checks the text and
 * runs PutClientProfile, which sends the fields and the shared bitmap bm, then locks the form
 * again on success. Picking a photo goes through selectImage and onActivityResult, which decode a
 * downscaled image into bm and show it before any save.
 */
package com.fenvarix.evesalon.integration;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.fenvarix.evesalon.DynamicPermissionsActivity;
import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.header.Header;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.LinkedHashSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfile extends DynamicPermissionsActivity {
    EditText Efname,Elname,Ephone,Eemail;
    Button edit_data,save_data,edit_profile;
    ImageView profile;
    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell a camera
     * capture (1) from a gallery pick (2).
     */
    int REQUEST_CAMERA = 1;
    int SELECT_FILE = 2;
    /**
     * Stays null until onActivityResult decodes a picked or captured image, and PutClientProfile
     * uploads whatever it holds at save time.
     */
    Bitmap bm = null;
    /**
     * Both are read from saved preferences in onCreate and sent with every profile request.
     */
    String slcid,clientId;
    Context ctx;
    /**
     * Filled from the text fields in the Save handler just before PutClientProfile starts, so the
     * background thread reads these copies rather than the views.
     */
    String fname,lname,phone,email;
    /**
     * Request code 500 used with the direct permission request at the end of onCreate.
     */
    public static final int MY_PERMISSIONS_REQUEST = 500;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        ctx = this;

        Header header = findViewById(R.id.header);
        header.setActivityAndTitle(this, "My Profile");

        slcid = Globals.loadPreferences(ctx, "slc_id");
        clientId = Globals.loadPreferences(ctx, "client_id");
        Efname = findViewById(R.id.entry0);
        Elname = findViewById(R.id.entry01);
        Eemail = findViewById(R.id.entry1);
        Ephone = findViewById(R.id.entry2);
        edit_profile = findViewById(R.id.edit_photo);
        edit_data = findViewById(R.id.edit_data);
        save_data = findViewById(R.id.save_data);
        profile = findViewById(R.id.profile_image);

        // The screen opens read-only; the Edit button enables these fields and a successful save
        // disables them again.
        Efname.setEnabled(false);
        Elname.setEnabled(false);
        Eemail.setEnabled(false);
        Ephone.setEnabled(false);

        // Switches to edit mode: Edit hides while Save and the photo button appear, and the same
        // four fields are reversed in PutClientProfile.onPostExecute.
        edit_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_data.setVisibility(View.GONE);
                save_data.setVisibility(View.VISIBLE);
                edit_profile.setVisibility(View.VISIBLE);
                Efname.setEnabled(true);
                Elname.setEnabled(true);
                Eemail.setEnabled(true);
                Ephone.setEnabled(true);

            }
        });

        save_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fname = Efname.getText().toString();
                lname = Elname.getText().toString();
                email = Eemail.getText().toString();
                phone = Ephone.getText().toString();

                // Minimum lengths, checked in order: first name 3, last name 1, email 3, phone 3.
                // For example "Al" as a first name fails and only shows the toast, so no request
                // is sent.
                if(fname.length()>=3&&lname.length()>=1&&email.length()>=3&&phone.length()>=3) {
                new PutClientProfile().execute();
                }
                else {
                    Toast.makeText(MyProfile.this, "Please enter valid data", Toast.LENGTH_LONG).show();
                }

            }
        });

        edit_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();

            }
        });

        // The profile load starts before the permission request below, so both run while the
        // screen is opening.
        new GetClientProfile().execute();

       ActivityCompat.requestPermissions(this, new String[]  { android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST );

    }

    @Override
    protected void addRequiredPermissions(LinkedHashSet<String> permissionsSet) {
         permissionsSet.add(Manifest.permission.READ_EXTERNAL_STORAGE);
         permissionsSet.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
         permissionsSet.add(Manifest.permission.CAMERA);
    }
    /**
     * Loads the profile in the background behind a non-cancelable progress dialog, then copies the
     * JSON reply into the fields and the image view.
     */
    class GetClientProfile extends AsyncTask<String,String,String>
    {
        ProgressDialog pd;
        protected void onPreExecute()
        {
            super.onPreExecute();
            pd = new ProgressDialog(MyProfile.this);
            pd.setMessage("Loading..");
            pd.setCancelable(false);
            Log.d("res",""+ Globals.GET_MY_PROFILE);
            if (pd != null && !pd.isShowing()) {
                pd.show();
            }
        }
        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; the reply string comes from ServerMethod.getMyProfile for
            // the stored slc_id and the salon id.
            return ServerMethod.getMyProfile(Globals.GET_MY_PROFILE,slcid,""+ Globals.SALON_ID);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is closed before parsing, so it goes away even when the reply cannot be
            // parsed.
            pd.cancel();
            Log.d("MyPoints",s);
            try {
               JSONObject jsonObject = new JSONObject(s);
                String firstName=null,lastName=null;
                // Names are read in their own try, so a reply without firstname or lastname still
                // fills the other fields; whichever name failed is set as null.
                try {
                     firstName = jsonObject.getString("firstname");
                     lastName = jsonObject.getString("lastname");
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // A missing phone, email or image key throws to the outer catch, which skips every
                // setText below and leaves the fields as they were.
                String phoneText = jsonObject.getString("phone");
                String emailText = jsonObject.getString("email");
                String imageUrl = jsonObject.getString("image");

                Efname.setText(firstName);
                Elname.setText(lastName);
                Eemail.setText(emailText);
                Ephone.setText(phoneText);
                if(imageUrl !=null)
                {

                    try {
                        // Picasso loads the URL asynchronously, shows the placeholder meanwhile,
                        // and scales the result to fit inside 200 by 200 pixels.
                        Picasso.with(ctx).load(imageUrl)
                                .placeholder(R.drawable.profile_picture).resize(200,200).centerInside().into(profile);

                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the edited fields and bm to the server, and returns the form to read-only mode only
     * when the reply's status is true.
     */
    class PutClientProfile extends AsyncTask<String,String,String>
    {
        ProgressDialog pd;
        protected void onPreExecute()
        {
            super.onPreExecute();
            pd = new ProgressDialog(MyProfile.this);
            pd.setMessage("Updating..");
            pd.setCancelable(false);
            Log.d("res", "" + Globals.PUT_MY_PROFILE);
            pd.show();
        }
        @Override
        protected String doInBackground(String... params) {
            // Uses the field copies taken by the Save handler plus bm, which is null if no new
            // photo was chosen.
            String res = ServerMethod.putMyProfile(Globals.PUT_MY_PROFILE,clientId,slcid,""+ Globals.SALON_ID,fname,lname,email,phone,bm);
            Log.d("res", "" + Globals.PUT_MY_PROFILE);
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            try {
                // A null reply is parsed as an empty string, which throws JSONException; the catch
                // only prints it, so no toast appears and the form stays editable.
                JSONObject jsonObject = new JSONObject(s == null ? "" : s);
                boolean status = jsonObject.getBoolean("status");
                // On success the visibility and enabled states set by the Edit handler are undone;
                // on a false status the form stays open for another try.
                if(status) {
                    Toast.makeText(MyProfile.this, "Updated profile successfully", Toast.LENGTH_LONG).show();
                    edit_data.setVisibility(View.VISIBLE);
                    save_data.setVisibility(View.GONE);
                    edit_profile.setVisibility(View.GONE);
                    Efname.setEnabled(false);
                    Elname.setEnabled(false);
                    Eemail.setEnabled(false);
                    Ephone.setEnabled(false);
                } else {
                    Toast.makeText(MyProfile.this, "Something went wrong/ Please try again ", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Offers three choices in a dialog; the two photo choices start activities whose results
     * arrive in onActivityResult.
     */
    private void selectImage() {
        final CharSequence[] items = {"Selfie", "Our Gallery",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(MyProfile.this);
        builder.setTitle("Pick Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Choices are matched by their label text, so renaming an entry in items also
                // requires changing the matching string here.
                if (items[item].equals("Selfie")) {
                    Intent intent = new Intent(
                            android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera app writes its picture to temp.jpg in the external storage root,
                    // the same name onActivityResult looks for.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                            .fromFile(new File(Environment
                                    .getExternalStorageDirectory(), "temp.jpg")));
                    startActivityForResult(intent, REQUEST_CAMERA);
                } else if (items[item].equals("Our Gallery")) {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, so bm and the shown image keep their previous
        // values.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                File f = new File(Environment.getExternalStorageDirectory()
                        .toString());
                // Scans the external storage root for temp.jpg; if no entry matches, f remains the
                // root directory itself.
                for (File temp : f.listFiles()) {
                    if (temp.getName().equals("temp.jpg")) {
                        f = temp;
                        break;
                    }
                }
                try {
                    try {
                        BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                        // read only the bounds first to pick a sample size
                        btmapOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(new FileInputStream(f), null,
                                btmapOptions);

                        // Calculate inSampleSize
                        int inSampleSize = 1;
                        // Doubles the sample size while halving again would still leave both sides
                        // at least 70 pixels. For a 640 by 480 photo: 1 to 2 (320, 240), 2 to 4
                        // (160, 120), then 80 by 60 fails, so it decodes at 4, giving 160 by 120.
                        while (btmapOptions.outWidth / inSampleSize / 2 >= 70
                                && btmapOptions.outHeight / inSampleSize / 2 >= 70) {
                            inSampleSize *= 2;
                        }

                        // New options are needed because inJustDecodeBounds left true would again
                        // return no bitmap.
                        btmapOptions = new BitmapFactory.Options();
                        btmapOptions.inSampleSize = inSampleSize;

                        bm = BitmapFactory.decodeStream(new FileInputStream(f),
                                null, btmapOptions);
                    } catch (FileNotFoundException e) {
                    }

                    profile.setImageBitmap(bm);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == SELECT_FILE) {
                // The gallery result is a content Uri, which getPath turns into a file path so it
                // can be opened with FileInputStream.
                Uri selectedImageUri = data.getData();

                // MEDIA GALLERY
                String selectedImagePath = getPath(selectedImageUri, MyProfile.this);
                // An image that is not a local media file has no path; the shown image stays.
                if (selectedImagePath == null) return;
                BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                // read only the bounds first to pick a sample size
                btmapOptions.inJustDecodeBounds = true;
                try {
                    BitmapFactory.decodeStream(new FileInputStream(new File(
                            selectedImagePath)), null, btmapOptions);

                    // Calculate inSampleSize
                    int inSampleSize = 1;
                    // Same power-of-two sizing as the camera branch, keeping both decoded sides at
                    // least 70 pixels.
                    while (btmapOptions.outWidth / inSampleSize / 2 >= 70
                            && btmapOptions.outHeight / inSampleSize / 2 >= 70) {
                        inSampleSize *= 2;
                    }

                    btmapOptions = new BitmapFactory.Options();
                    btmapOptions.inSampleSize = inSampleSize;

                    bm = BitmapFactory.decodeStream(new FileInputStream(new File(
                            selectedImagePath)), null, btmapOptions);

                } catch (FileNotFoundException e) {
                    // A file that cannot be opened gives no picture; the shown image stays.
                    return;
                }

                profile.setImageBitmap(bm);
            }
        }

    }

    /**
     * Queries the media provider for the Uri's DATA column and returns the first row's value as
     * the file path.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // managedQuery ties the cursor to this activity's lifecycle, so the cursor is not closed
        // here.
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    // Uploads the profile image as a multipart post
    class ExecuteMultipartPost extends AsyncTask<String, String, String>
    {
        /**
         * Compresses bm to JPEG in memory and posts it with client_id and a fixed filename as
         * multipart parts, returning the reply body as text.
         */
        @Override
        protected String doInBackground(String... params) {
            try
            {
                // Setting the values as bytes
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Quality 0 is the lowest setting the JPEG encoder takes.
                bm.compress(Bitmap.CompressFormat.JPEG,0, bos);
                byte[] data = bos.toByteArray();

                // creating client object
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost postRequest = new HttpPost("https://photo-service.example/wsimagesharing/imageInsert");

                ByteArrayBody bab = new ByteArrayBody(data, "temp.jpg");
                // BROWSER_COMPATIBLE mode writes the parts in a browser-style form upload, with
                // the byte array sent as a file named temp.jpg.
                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                reqEntity.addPart("image", bab);
                reqEntity.addPart("client_id", new StringBody(clientId));
                reqEntity.addPart("filename", new StringBody("profile_image.jpg"));

                postRequest.setEntity(reqEntity);
                HttpResponse response = httpClient.execute(postRequest);
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

                String line;
                StringBuilder s = new StringBuilder();

                // Lines are joined with no separator, which does not matter for a JSON reply.
                while ((line = reader.readLine()) != null)
                {
                    s = s.append(line);
                }
                System.out.println("Response: " + s);
                return s.toString();
            }
            catch(Exception e)
            {
                Log.e(e.getClass().getName(), "" + e.getMessage());
                // Any failure, from compression to reading the reply, ends here and yields null
                // instead of a reply.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("TAG", "onPostExecute: "+s);
            try {
                // A reply without a boolean status field is printed and ignored, so no toast
                // appears.
                JSONObject jsonObject = new JSONObject(s);
                boolean status = jsonObject.getBoolean("status");
                if(status) {
                Toast.makeText(MyProfile.this, "Updated profile image successfully", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MyProfile.this, "Something went wrong/ Please try again ", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
