/*
 * Pairs a salon id with that salon's beacon list in final fields. LibGlobals keys its stored map
 * by getSalonId, and Gson writes both fields into the preferences.
 */
package com.fenvarix.wacclientlib.pojos;

import java.util.ArrayList;

/**
 * One salon's beacons, as LibGlobals keeps them in the preferences.
 */
public class BeaconData {
    private final String salonId;
    private final ArrayList<SalonBeacon> salonBeaconArrayList;

    public BeaconData(String salonId, ArrayList<SalonBeacon> salonBeaconArrayList) {
        this.salonId = salonId;
        this.salonBeaconArrayList = salonBeaconArrayList;
    }

    public String getSalonId() {
        return salonId;
    }

    public ArrayList<SalonBeacon> getSalonBeaconArrayList() {
        return salonBeaconArrayList;
    }
}
