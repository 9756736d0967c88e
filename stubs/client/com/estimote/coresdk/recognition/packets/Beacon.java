/*
 * Stand-in for the Estimote beacon SDK's com.estimote.coresdk.recognition.packets.Beacon (not served
 * on Maven Central): one iBeacon packet heard by the Bluetooth scanner. The scanner stand-in
 * (BeaconManager.feed) reports the beacons given to it.
 */
package com.estimote.coresdk.recognition.packets;

import java.util.UUID;

public class Beacon {
    private final UUID proximityUUID;
    private final int major, minor;

    public Beacon(UUID proximityUUID, int major, int minor) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    @Override
    public String toString() {
        return "Beacon{uuid=" + proximityUUID + ", major=" + major + ", minor=" + minor + "}";
    }
}
