/*
 * Receives GCM push events for the app. On registration, the registration id is saved in Globals
 * and posted to the server on a background task together with the device id. Each incoming message
 * that carries a "type" extra becomes a system notification; tapping it opens SpaHome with the
 * message, its values and its type. The other callbacks only log or defer to the base class.
 */
package com.fenvarix.evesalon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.fenvarix.evesalon.constants.Globals;

public class GCMIntentService extends GCMBaseIntentService {

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    @SuppressWarnings("hiding")
    private static final String TAG = "Jordan";

    public static final String DISPLAY_MESSAGE_ACTION = "com.fenvarix.evesalon.SpaHome";

    public static final String EXTRA_MESSAGE = "message";
    AsyncTask<Void, Void, Void> mRegisterTask;

    public GCMIntentService() {
        super(SENDER_ID);
        try {
            // Loads the AsyncTask class when the service is constructed; if the class is not
            // found, the exception is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected void onRegistered(final Context context, final String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        // Kept in Globals so that other code can read the current id.
        Globals.RegistrationId = registrationId;
        mRegisterTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // The URL is PUSH_TOKEN followed by the id and "/2/"; for an id "abc" this gives
                // PUSH_TOKEN + "abc/2/". The device id is sent along with it.
                ServerMethod.postAndroidId(Globals.PUSH_TOKEN + registrationId + "/2/", Globals.getDeviceId(context));
                return null;
            }

            protected void onPostExecute(Void result) {
                // Drops the reference once the post has finished.
                mRegisterTask = null;
            }

        };
        mRegisterTask.execute(null, null, null);
    }

    /**
     * Method called on device unregistred.
     */
    @Override
    protected void onUnregistered(final Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
    }

    /**
     * Method called on Receiving a new message.
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        generateNotification(context, intent);

    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
    }

    /**
     * Method called on Error.
     */
    @Override
    public void onError(Context context, String errorId) {
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {

        return super.onRecoverableError(context, errorId);
    }

    private static void generateNotification(Context context, Intent intent) {
        // Assumes the message intent has extras, because getExtras() is dereferenced with no
        // check.
        String message = intent.getExtras().getString("message");
        String type = intent.getExtras().getString("type");
        String values = intent.getExtras().getString("values");
        // Messages without a "type" extra are dropped without showing anything.
        if (type != null) {
            try {
                // A missing or non-numeric salon_id throws inside this try, is only printed, and
                // still lets the notification be shown; -1 skips setIds.
                int salonId = Integer.parseInt(intent.getExtras().getString("salon_id"));
                if (salonId != -1) {
                    setIds(salonId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.icon)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(message)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true);
            Intent notificationIntent = new Intent(context, SpaHome.class);
            notificationIntent.putExtra("message", message);
            notificationIntent.putExtra("values", values);
            notificationIntent.putExtra("type", type);
            // CLEAR_TOP with SINGLE_TOP brings back a SpaHome that is already running instead of
            // stacking a new copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // A fixed request code of 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
            // replaces its extras. Together with notification id 1, this means each new message
            // replaces the previous one.
            PendingIntent pintent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pintent);
            // Gets an instance of the NotificationManager service
            NotificationManager mNotifyMgr =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Builds the notification and issues it.
            mNotifyMgr.notify(1, mBuilder.build());
        }
    }
    static void setIds(int salonid){
    }
}
