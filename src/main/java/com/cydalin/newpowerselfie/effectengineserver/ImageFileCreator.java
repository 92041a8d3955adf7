/*
 * Rebuilds an ImageFile by reading the single path string that writeToParcel wrote. A null string
 * makes the constructor throw NullPointerException.
 */
package com.cydalin.newpowerselfie.effectengineserver;

import android.os.Parcel;
import android.os.Parcelable;

final class ImageFileCreator implements Parcelable.Creator<ImageFile> {
    public ImageFile createFromParcel(Parcel in) {
        String filepath = in.readString();
        return new ImageFile(filepath);
    }

    public ImageFile[] newArray(int size) {
        return new ImageFile[size];
    }
}
