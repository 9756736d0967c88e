/*
 * Asks the system for a subclass's runtime permissions on every resume and acts on the answer.
 * onResume lets the subclass fill a set kept in a field, and requestDynamicPermissions then asks
 * only for the entries not yet granted. onRequestPermissionsResult walks the reply. A refusal that
 * still allows a rationale repeats the whole request, and a refusal without one shows a toast and
 * goes to settings. If neither happens, the stored listener is called.
 */
package com.fenvarix.evesalon;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.fenvarix.wacclientlib.constants.LibGlobals;

import java.util.LinkedHashSet;

/**
 * Base activity that asks for a subclass's runtime permissions each time it resumes. If one is
 * refused with no rationale to show, it sends the user to this app's settings page, once.
 */
public abstract class DynamicPermissionsActivity extends Activity{
    /**
     * Called on each resume with the same accumulated set, so adding an entry twice does nothing
     * and the insertion order is kept for the request.
     */
    protected abstract void addRequiredPermissions(LinkedHashSet<String> permissionsSet);
    /**
     * Request code that onRequestPermissionsResult matches, so results for other request codes are
     * ignored.
     */
    private final static int MY_PERMISSIONS = 888;

    private OnRequestedPermissionsGrantedListener onRequestedPermissionsGrantedListener;
    /**
     * Never cleared, so a permission added on one resume is checked again on every later one.
     */
    private LinkedHashSet<String> permissionsSet = new LinkedHashSet<>();
    /**
     * Set after the first settings launch and never reset for this activity instance.
     */
    private boolean settingsOpened;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();

        addRequiredPermissions(permissionsSet);

        // The listener given here is empty, so a full grant reached from onResume has no further
        // effect.
        requestDynamicPermissions(permissionsSet, new OnRequestedPermissionsGrantedListener() {
            @Override
            public void OnRequestedPermissionsGranted() {
            }
        });
    }
    void requestDynamicPermissions(LinkedHashSet<String> permissionsSet, OnRequestedPermissionsGrantedListener onRequestedPermissionsGrantedListener){
        // A null set is only logged, and the stored set and listener are left as they were.
        if (permissionsSet == null){
            LibGlobals.log(this, "permissionsSet should not be null");
            return;
        }
        // Merged into the field so that a repeated request from onRequestPermissionsResult uses
        // the same set; in onResume this is the field itself, which leaves it unchanged.
        this.permissionsSet.addAll(permissionsSet);
        this.onRequestedPermissionsGrantedListener = onRequestedPermissionsGrantedListener;
        LinkedHashSet<String> notGrantedPermissions = new LinkedHashSet<>();
        for (String permission : permissionsSet){
            LibGlobals.log(this, "permission : " + permission);
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED){
                notGrantedPermissions.add(permission);
            }
        }

        LibGlobals.log(this, "notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]) : "+ notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]));
        // When everything is already granted, no request is made and the listener is not called
        // from this path.
        if (notGrantedPermissions.size() != 0){
            ActivityCompat.requestPermissions(this,
                notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]),
                MY_PERMISSIONS);}

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS: {
                /*All requested permissions should be granted*/
                for (String permission : permissions){
                    // The first permission that can still show a rationale restarts the request
                    // for the whole set and ends the loop.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)){
                        requestDynamicPermissions(permissionsSet, onRequestedPermissionsGrantedListener);
                        return;
                    }else if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED){
                        LibGlobals.log(this, "permission : " + permission);
                        LibGlobals.toast(this, permission.replace("android.permission.", "").replace("_", " ") + "  Permission Required.");
                        /*Denied Request Permissions explicitly*/
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        // Opened once: back from it without the permission, each resume's request is
                        // refused at once, and opening it again would never let the user out.
                        if (!settingsOpened) startActivity(intent);
                        settingsOpened = true;

                        return;
                    }else {
                        LibGlobals.log(this, permission + " Granted.");
                    }
                }
                // Reached only when no permission caused a return, which includes an empty
                // permissions array.
                OnRequestedPermissionsGrantedListener listener = onRequestedPermissionsGrantedListener;
                if (listener != null){
                    listener.OnRequestedPermissionsGranted();
                }

            }
        }
    }

    /**
     * Callback stored by requestDynamicPermissions and run once the result loop finds nothing
     * still refused.
     */
    interface OnRequestedPermissionsGrantedListener{
        void OnRequestedPermissionsGranted();
    }
}
