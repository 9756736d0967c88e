/*
 * Loads beacon definitions when Bluetooth is on, stores them, then has an Estimote BeaconManager
 * range and monitor one region per stored beacon. Each discovery, from ranging or from entering a
 * monitored region, is matched by major and minor against the stored beacons. A check-in beacon
 * triggers one check-in call and any other beacon one specials lookup, each at most once per
 * tracker and only if enabled through its setter. The enable setters must therefore be called
 * before discoveries arrive. The specials lookup is also limited to once per day through a saved
 * date.
 */
package com.fenvarix.wacclientlib;

import android.content.Context;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.service.BeaconManager;
import com.fenvarix.wacclientlib.async.GetBeaconInfo;
import com.fenvarix.wacclientlib.async.GetBeaconsData;
import com.fenvarix.wacclientlib.constants.LibGlobals;
import com.fenvarix.wacclientlib.interfaces.ServiceResponseListener;
import com.fenvarix.wacclientlib.pojos.BeaconData;
import com.fenvarix.wacclientlib.pojos.NormalResponseVo;
import com.fenvarix.wacclientlib.pojos.SalonBeacon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BeaconTracker implements GetBeaconsData.BeaconDataReceivedListener {
    private final Context context;
    private boolean enableSpecialBeacon;
    private boolean enableCheckInBeacon;
    /**
     * Once-per-instance latches; they are set after the first call and never cleared.
     */
    private boolean specialBeaconIdentified;
    private boolean checkInBeaconIdentified;
    /**
     * Preference key holding the day (yyyy/MM/dd) of the last specials lookup.
     */
    private static final String LAST_LAUNCH_DATE = "LAST_LAUNCH_DATE";


    public BeaconTracker(Context context) {
        this.context = context;
        if (LibGlobals.isBluetoothEnabled()) {
            // The tracker is passed as the listener; with Bluetooth off nothing else starts
            // scanning, so the tracker stays idle.
            new GetBeaconsData(context, this).execute();
        } else {
            LibGlobals.log(this, "Please Enable Bluetooth to detect Beacons.");
            LibGlobals.toast(context, "Please Enable Bluetooth to detect Beacons.");
        }
    }

    @Override
    public void onBeaconDataReceived(ArrayList<SalonBeacon> salonBeaconArrayList) {
        // Stored before scanning starts because setRangingAndMonitoring and
        // performBeaconOperations read the beacons back through getBeaconsDataHM rather than from
        // this list.
        LibGlobals.saveBeaconsDataToSp(context, new BeaconData(LibGlobals.getSalonId(), salonBeaconArrayList));
        initializeBeacon();
    }

    public void enableSpecialBeacon(boolean enableSpecialBeacon) {
        this.enableSpecialBeacon = enableSpecialBeacon;
    }

    public void enableCheckInBeacon(boolean enableCheckInBeacon) {
        this.enableCheckInBeacon = enableCheckInBeacon;
    }

    private void initializeBeacon() {

        //Beacons
        final BeaconManager beaconManager = new BeaconManager(context);

        // Regions are registered only inside onServiceReady, once the manager's service connection
        // is up.
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                LibGlobals.log(this, "beaconManager.connect() - onServiceReady()");
                setRangingAndMonitoring(beaconManager);
            }
        });
        // Scan for 5000 ms, then wait 5000 ms, while in the foreground.
        beaconManager.setForegroundScanPeriod(5000, 5000);
        beaconManager.setRangingListener(new BeaconManager.BeaconRangingListener() {
            @Override
            public void onBeaconsDiscovered(BeaconRegion region, List<Beacon> list) {
                performBeaconOperations(region, list);
            }
        });
        beaconManager.setBackgroundScanPeriod(5000, 5000);
        // Entering a region runs the same matching as ranging; exits are ignored.
        beaconManager.setMonitoringListener(new BeaconManager.BeaconMonitoringListener() {
            @Override
            public void onEnteredRegion(BeaconRegion beaconRegion, List<Beacon> list) {
                performBeaconOperations(beaconRegion, list);
            }

            @Override
            public void onExitedRegion(BeaconRegion beaconRegion) {
            }
        });
    }


    /**
     * Compares every stored beacon of every salon with every discovered beacon, so the cost is
     * salons × stored beacons × discovered beacons. The region is only logged; matching ignores
     * the UUID.
     */
    private void performBeaconOperations(BeaconRegion beaconRegion, List<Beacon> list) {
        LibGlobals.log(this, "SpaHome - setRangingListener()");
        LibGlobals.log(this, "onBeaconsDiscovered()");
        LibGlobals.log(this, "region : " + beaconRegion);
        LibGlobals.log(this, "????? - list.size() : " + list.size());
        LibGlobals.log(this, "list : " + list);

        HashMap<String, BeaconData> beaconDataHM = LibGlobals.getBeaconsDataHM(context);
        for (String salonId : beaconDataHM.keySet()) {
            BeaconData beaconData = beaconDataHM.get(salonId);
            ArrayList<SalonBeacon> salonBeaconArrayList = beaconData.getSalonBeaconArrayList();
            for (int i = 0; i < salonBeaconArrayList.size(); i++) {
                SalonBeacon salonBeacon = salonBeaconArrayList.get(i);

                LibGlobals.log(this, "region.getProximityUUID().toString() : " + beaconRegion.getProximityUUID().toString());
                LibGlobals.log(this, "region : " + beaconRegion);
                LibGlobals.log(this, "salonBeacon : " + salonBeacon);

                for (Beacon b : list) {
                    // Integer.parseInt throws NumberFormatException if a stored major or minor is
                    // not numeric.
                    if (b.getMajor() == Integer.parseInt(salonBeacon.getMajor()) && b.getMinor() == Integer.parseInt(salonBeacon.getMinor())) {
                        LibGlobals.log(this, "????? - Beacon Matched.");
                        LibGlobals.log(this, "region : " + beaconRegion);
                        LibGlobals.log(this, "salonBeacon : " + salonBeacon);
                        LibGlobals.log(this, "checkInBeaconIdentified : " + checkInBeaconIdentified);
                        LibGlobals.log(this, "enableCheckInBeacon : " + enableCheckInBeacon);

                        // A stored flag of "1" marks a check-in beacon; any other value is treated
                        // as a specials beacon by the next check.
                        if (salonBeacon.getIsCheckInBeacon().equals("1") && !checkInBeaconIdentified && enableCheckInBeacon) {
                            callCheckIn(salonBeacon.getMajor(), salonBeacon.getMinor());
                            checkInBeaconIdentified = true;
                        }
                        LibGlobals.log(this, "specialBeaconIdentified : " + specialBeaconIdentified);
                        LibGlobals.log(this, "enableSpecialBeacon : " + enableSpecialBeacon);
                        if (!salonBeacon.getIsCheckInBeacon().equals("1") && !specialBeaconIdentified && enableSpecialBeacon) {
                            callSpecials(salonBeacon.getMajor(), salonBeacon.getMinor());
                            specialBeaconIdentified = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Formats today as yyyy/MM/dd and skips when it equals the saved value, so only the first
     * matching specials beacon of a day starts GetBeaconInfo.
     */
    private void callSpecials(String major, String minor) {
        LibGlobals.log(this, "Call Specials");
        LibGlobals.log(this, "LibGlobals.loadPreferences(context, LAST_LAUNCH_DATE) : " + LibGlobals.loadPreferences(context, LAST_LAUNCH_DATE));
        String today = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
        if (LibGlobals.loadPreferences(context, LAST_LAUNCH_DATE).equals(today)) {
            LibGlobals.log(this, "Date matches. Already We Showed up Offer once today. So do nothing.");
        } else {
            new GetBeaconInfo(context, major, minor).execute();
            // Today is saved as soon as the lookup is started, independent of what the lookup
            // returns.
            LibGlobals.savePreferences(context, LAST_LAUNCH_DATE, new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date()));
        }
    }

    /**
     * Registers one region per stored beacon, keyed "salonId :: index" (salon "12", third beacon
     * gives "12 :: 2"). The same region is used for ranging and monitoring, pinned to its exact
     * UUID, major and minor. UUID.fromString throws IllegalArgumentException on a malformed UUID.
     */
    private void setRangingAndMonitoring(BeaconManager beaconManager) {
        // Read only for logging; the regions come from getBeaconsDataHM.
        String beaconDataStr = LibGlobals.loadPreferences(context, "beacons");
        LibGlobals.log(this, "setMonitor()");
        LibGlobals.log(this, "beaconDataStr : " + beaconDataStr);
        HashMap<String, BeaconData> beaconDataHM = LibGlobals.getBeaconsDataHM(context);
        for (String salonId : beaconDataHM.keySet()) {
            BeaconData beaconData = beaconDataHM.get(salonId);
            ArrayList<SalonBeacon> salonBeaconArrayList = beaconData.getSalonBeaconArrayList();
            for (int i = 0; i < salonBeaconArrayList.size(); i++) {
                SalonBeacon salonBeacon = salonBeaconArrayList.get(i);
                beaconManager.startRanging(new BeaconRegion(beaconData.getSalonId() + " :: " + i,
                        UUID.fromString(salonBeacon.getProximityUUID()),
                        Integer.parseInt(salonBeacon.getMajor()),
                        Integer.parseInt(salonBeacon.getMinor())));
                beaconManager.startMonitoring(new BeaconRegion(beaconData.getSalonId() + " :: " + i,
                        UUID.fromString(salonBeacon.getProximityUUID()),
                        Integer.parseInt(salonBeacon.getMajor()),
                        Integer.parseInt(salonBeacon.getMinor())));
            }
        }
    }

    /**
     * Checks the logged-in client in at the salon (CHECK_IN) and toasts the server's answer.
     */
    private void callCheckIn(String major, String minor) {
        LibGlobals.log(this, "Call Check In");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("slc_id", LibGlobals.getSlcId(context));
        params.put("client_id", LibGlobals.getClientId(context));
        params.put("salon_id", LibGlobals.getSalonId());
        // 12-hour time with Locale.US, so the AM/PM marker is always English.
        params.put("checkInTime", new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(new Date()));
        params.put("major", major);
        params.put("minor", minor);
        LibServerMethod.makeServiceCall(null, LibGlobals.CHECK_IN, params, new ServiceResponseListener() {
            @Override
            public void onServiceResponse(String response) {
                String msg = LibGlobals.getSpecificVo(response, NormalResponseVo.class).getMessage();
                // A response without a message shows no toast.
                if (msg != null) LibGlobals.toast(context, msg);
            }
        });
    }

}
