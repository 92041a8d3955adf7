/*
 * Parcelable wrapper around a non-null file path, used for the input and output images in binder
 * calls. The parcel carries only the path string.
 */
package com.cydalin.newpowerselfie.effectengineserver;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageFile implements Parcelable {
    private final String path;

    public ImageFile(String filepath) {
        // Rejecting null here means a null string read back from a parcel also throws.
        if (filepath == null) {
            throw new NullPointerException("filepath must not be null");
        }

        this.path = filepath;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Parcelable.Creator CREATOR = new ImageFileCreator();

}
