package com.cydalin.newpowerselfie.phototaker.location;

/**
 * The place service a GeoAddress came from.
 */
public enum GeoProviderType {
    /**
     * GeoAddress parcels this by name() and reads it back with valueOf.
     */
    BAIDU
}
