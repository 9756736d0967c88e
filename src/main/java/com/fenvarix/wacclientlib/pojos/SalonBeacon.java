/*
 * Holds one beacon's proximity UUID, major, minor and check-in flag as strings that Gson fills;
 * there are getters but no setters. toString joins the four values in that order, which makes the
 * object readable in logs.
 */
package com.fenvarix.wacclientlib.pojos;

/**
 * One beacon of the salon config's "beacons" array. isCheckInBeacon "1" marks a check-in beacon.
 */
public class SalonBeacon {
    private String proximityUUID;
    private String major;
    private String minor;
    private String isCheckInBeacon;

    public String getProximityUUID() {
        return proximityUUID;
    }

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    public String getIsCheckInBeacon() {
        return isCheckInBeacon;
    }

    @Override
    public String toString() {
        return "SalonBeacon{" + proximityUUID + ", " + major + ", " + minor + ", " + isCheckInBeacon + "}";
    }
}
