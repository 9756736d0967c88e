/*
 * Downloads a staff member's image in the background, then offers it for sharing through a system
 * chooser. onPreExecute shows a progress dialog, and doInBackground fetches the bitmap from the
 * staff object's image URL. onPostExecute closes the dialog, saves the bitmap to get a Uri, and
 * builds a SEND intent carrying that Uri, a subject and a message with the staff name, app name
 * and page URL. A null bitmap only closes the dialog, with no chooser.
 */
package com.fenvarix.wacclientlib.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.fenvarix.wacclientlib.R;
import com.fenvarix.wacclientlib.constants.LibGlobals;
import com.fenvarix.wacclientlib.pojos.Staff2Obj;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * Created inside the UI runnable in onPreExecute and read in onPostExecute, hence the null
     * check before dismissing.
     */
    ProgressDialog pd;
    private Activity activity;
    private Staff2Obj staff2Obj;

    public DownloadImageTask(Activity a, Staff2Obj obj) {
        this.activity = a;
        this.staff2Obj = obj;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        LibGlobals.log(this, "onPreExecute().");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                pd = new ProgressDialog(activity);
                pd.setMessage("Please wait..");
                LibGlobals.log(this, "onPreExecute() before pd.show().");
                pd.show();
            }
        });
    }

    @Override
    protected Bitmap doInBackground(String... url) {
        // The arguments passed to execute are not read; the URL always comes from staff2Obj.
        return LibGlobals.getBitmapFromURL(staff2Obj.getImage());
    }


    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        LibGlobals.log(this, "????? - result : " + result);
        if (pd != null) {
            pd.dismiss();
        }
        // Sharing happens only for a non-null bitmap.
        if (result != null) {
            Uri bmpUri = LibGlobals.saveBitmapImage(result);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, bmpUri);   // attach the saved image
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, LibGlobals.SALON_NAME);
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi,\nYou can view the page of " + staff2Obj.getName() + " at " + activity.getResources().getString(R.string.app_name) + "\n\n" + staff2Obj.getUrl());

            // The chooser lists any app that accepts an image/png send, and the user picks one.
            emailIntent.setType("image/png");
            activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        }
    }

}
