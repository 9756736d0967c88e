package com.fenvarix.wacclientlib;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;

import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.service.BeaconManager;
import com.fenvarix.evesalon.HomeTestBase;
import com.fenvarix.evesalon.SpaHome;
import com.fenvarix.wacclientlib.constants.LibGlobals;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * After the config load SpaHome starts the beacon tracker (MyApplication.setMonitor); a scan
 * that hears the salon's special beacon shows its offer once a day, the check-in beacon checks the client in.
 */
public class BeaconJobsTest extends HomeTestBase {
    static final UUID SALON = UUID.fromString("5a4bcfce-174e-4bac-a814-092e77f6b7e5");

    /** The special beacon (100/1) shows its offer; the check-in beacon (100/2) checks the logged-in client in. */
    @Test
    public void offerAndCheckIn() throws Exception {
        SpaHome a = startTracking();
        LibGlobals.savePreferences(a, "slc_id", "5001");
        LibGlobals.savePreferences(a, "client_id", "9001");
        BeaconManager.feed(new Beacon(SALON, 100, 1));
        waitFor(() -> offer() != null);
        assertEquals("Spring Colour Offer", ((TextView) offer().findViewById(R.id.tv_title)).getText().toString());
        offer().findViewById(R.id.btn_ok).performClick();
        assertNull(offer());
        BeaconManager.feed(new Beacon(SALON, 100, 2));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("You are checked in"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You are checked in"));
    }

    /** The beacon rules: Bluetooth off tracks nothing; an offer already shown today isn't fetched again; check-in wants a login. */
    @Test
    public void onceADayAndRefusals() throws Exception {
        SpaHome a = start(null);
        assertEquals("Please Enable Bluetooth to detect Beacons.", ShadowToast.getTextOfLatestToast());
        assertTrue(LibGlobals.getBeaconsDataHM(a).isEmpty());
        LibGlobals.savePreferences(a, "LAST_LAUNCH_DATE", new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date()));
        startTracking();
        BeaconManager.feed(new Beacon(SALON, 100, 1), new Beacon(SALON, 100, 2));
        waitFor(() -> "Please log in to check in".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Please log in to check in", ShadowToast.getTextOfLatestToast());
        assertNull(offer());
    }

    /** SpaHome with Bluetooth on, once the tracker has saved the salon's beacons and started scanning. */
    SpaHome startTracking() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SpaHome a = start(null);
        waitFor(() -> !LibGlobals.getBeaconsDataHM(a).isEmpty());
        return a;
    }

    /** The offer dialog (layout beacon_alert) if one shows. */
    static Dialog offer() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.tv_title) != null ? d : null;
    }
}
