/*
 * Stand-in for the Estimote beacon SDK's com.estimote.coresdk.service.BeaconManager (not served on
 * Maven Central): the Bluetooth scanner. There is no radio here, so a scan is what the host or a
 * test feeds in: BeaconManager.feed(beacons) is one scan cycle with those beacons in range. Every
 * connected manager then reports, for each region it ranges, the beacons of that region, and, for
 * each region it monitors, entering (first scan with beacons of the region) and exiting (first
 * scan without). Scans are not timed, so the scan periods are taken and not used.
 */
package com.estimote.coresdk.service;

import android.content.Context;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BeaconManager {
    private static final List<BeaconManager> connected = new ArrayList<BeaconManager>();

    private final List<BeaconRegion> ranged = new ArrayList<BeaconRegion>();
    /** Monitored regions, and whether the last scan found beacons of each. */
    private final Map<BeaconRegion, Boolean> monitored = new LinkedHashMap<BeaconRegion, Boolean>();
    private BeaconRangingListener rangingListener;
    private BeaconMonitoringListener monitoringListener;

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface BeaconRangingListener {
        void onBeaconsDiscovered(BeaconRegion region, List<Beacon> beacons);
    }

    public interface BeaconMonitoringListener {
        void onEnteredRegion(BeaconRegion region, List<Beacon> beacons);

        void onExitedRegion(BeaconRegion region);
    }

    public BeaconManager(Context context) {
    }

    /** Binds to the scanner; it is ready at once. */
    public void connect(ServiceReadyCallback callback) {
        synchronized (connected) {
            if (!connected.contains(this)) connected.add(this);
        }
        callback.onServiceReady();
    }

    public void setForegroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
    }

    public void setBackgroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
    }

    public void setRangingListener(BeaconRangingListener listener) {
        rangingListener = listener;
    }

    public void setMonitoringListener(BeaconMonitoringListener listener) {
        monitoringListener = listener;
    }

    public void startRanging(BeaconRegion region) {
        ranged.add(region);
    }

    public void startMonitoring(BeaconRegion region) {
        monitored.put(region, false);
    }

    /** One scan cycle: the given beacons are in range. Listeners run on the caller's thread. */
    public static void feed(Beacon... inRange) {
        List<BeaconManager> managers;
        synchronized (connected) {
            managers = new ArrayList<BeaconManager>(connected);
        }
        for (BeaconManager manager : managers) manager.scan(Arrays.asList(inRange));
    }

    private void scan(List<Beacon> inRange) {
        for (BeaconRegion region : new ArrayList<BeaconRegion>(ranged)) {
            if (rangingListener != null) rangingListener.onBeaconsDiscovered(region, inRegion(region, inRange));
        }
        for (Map.Entry<BeaconRegion, Boolean> entry : new ArrayList<Map.Entry<BeaconRegion, Boolean>>(monitored.entrySet())) {
            List<Beacon> found = inRegion(entry.getKey(), inRange);
            boolean inside = !found.isEmpty();
            if (inside == entry.getValue()) continue;
            monitored.put(entry.getKey(), inside);
            if (monitoringListener == null) continue;
            if (inside) monitoringListener.onEnteredRegion(entry.getKey(), found);
            else monitoringListener.onExitedRegion(entry.getKey());
        }
    }

    private static List<Beacon> inRegion(BeaconRegion region, List<Beacon> inRange) {
        List<Beacon> found = new ArrayList<Beacon>();
        for (Beacon beacon : inRange) if (region.contains(beacon)) found.add(beacon);
        return found;
    }
}
