/*
 * Stand-in for the Estimote beacon SDK's com.estimote.coresdk.observation.region.beacon.BeaconRegion
 * (not served on Maven Central): the beacons a scan looks for, by proximity UUID and, when given,
 * major and minor.
 */
package com.estimote.coresdk.observation.region.beacon;

import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.UUID;

public class BeaconRegion {
    private final String identifier;
    private final UUID proximityUUID;
    private final Integer major, minor;

    public BeaconRegion(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    /** True when the beacon belongs to this region; a null UUID, major or minor matches any. */
    public boolean contains(Beacon beacon) {
        return (proximityUUID == null || proximityUUID.equals(beacon.getProximityUUID()))
                && (major == null || major == beacon.getMajor()) && (minor == null || minor == beacon.getMinor());
    }

    @Override
    public String toString() {
        return "BeaconRegion{identifier=" + identifier + ", proximityUUID=" + proximityUUID + ", major=" + major + ", minor=" + minor + "}";
    }
}
