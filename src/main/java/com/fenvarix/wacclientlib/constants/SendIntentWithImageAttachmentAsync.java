/*
 * Downloads an image from a given URL and, when that works, opens a share chooser with the saved
 * image attached plus the given subject and body. onPreExecute shows a progress dialog, and
 * doInBackground fetches the bitmap. onPostExecute closes the dialog and, for a non-null bitmap
 * only, saves it to get a Uri and starts an ACTION_SEND chooser. The class is package-private, so
 * only code in the constants package can create it.
 */
package com.fenvarix.wacclientlib.constants;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

class SendIntentWithImageAttachmentAsync extends AsyncTask<String, Void, Bitmap> {

    ProgressDialog pd;
    private Activity activity;
    private String imageUrl, subjectText, bodyText;

    SendIntentWithImageAttachmentAsync(Activity a, String imageUrl, String subjectText, String bodyText) {
        this.activity = a;
        this.imageUrl = imageUrl;
        this.subjectText = subjectText;
        this.bodyText = bodyText;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                pd = new ProgressDialog(activity);
                pd.setMessage("Please wait..");
                try {
                    // A failure to show is printed rather than thrown, so the download still
                    // proceeds.
                    pd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected Bitmap doInBackground(String... url) {
        // Uses the URL given to the constructor; the arguments passed to execute are not read.
        return LibGlobals.getBitmapFromURL(this.imageUrl);
    }


    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                pd.dismiss();
            }
        });
        // Sharing happens only for a non-null bitmap.
        if (result != null) {
            Uri bmpUri = LibGlobals.saveBitmapImage(result);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, bmpUri);   // attach the saved image
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
            emailIntent.putExtra(Intent.EXTRA_TEXT, bodyText);

            emailIntent.setType("image/png");
            activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        }
    }

}
