/*
 * Holds one place result and carries it through a Parcel, so it can travel between screens as an
 * extra. Every field is a nullable string except the provider type, which goes over the Parcel as
 * its constant name. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them.
 */
package com.cydalin.newpowerselfie.phototaker.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place found by a GeoProvider. Coordinates are kept as the strings the service sent. It is
 * passed between screens as the "location" extra.
 */
public class GeoAddress implements Parcelable {
    public String id;
    public String name;
    public String address;
    public String type;
    public String latitude;
    public String longitude;
    public GeoProviderType providerType;

    public GeoAddress() {
    }

    /**
     * The read order matches writeToParcel field for field; reordering either side shifts every
     * value into the wrong field.
     */
    GeoAddress(Parcel in) {
        id = in.readString();
        name = in.readString();
        address = in.readString();
        type = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        String provider = in.readString();
        // A null name stands for a missing provider; any other name must match a GeoProviderType
        // constant, or valueOf throws.
        providerType = provider == null ? null : GeoProviderType.valueOf(provider);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(type);
        dest.writeString(latitude);
        dest.writeString(longitude);
        // The enum travels as its name(), so renaming a constant breaks reading parcels written
        // with the old name.
        dest.writeString(providerType == null ? null : providerType.name());
    }

    public static final Parcelable.Creator<GeoAddress> CREATOR = new Parcelable.Creator<GeoAddress>() {
        @Override
        public GeoAddress createFromParcel(Parcel in) {
            return new GeoAddress(in);
        }

        @Override
        public GeoAddress[] newArray(int size) {
            return new GeoAddress[size];
        }
    };
}
