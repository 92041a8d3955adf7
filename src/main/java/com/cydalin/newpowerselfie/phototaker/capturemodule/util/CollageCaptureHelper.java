package com.cydalin.newpowerselfie.phototaker.capturemodule.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The pictures of a collage or multi-shot capture, as the preview screen gets them.
 */
public class CollageCaptureHelper {

	/**
	 * True for an effect that is made of several shots. No effect of the filter table is one, so
	 * a single picture always takes the single-photo path.
	 */
	public static boolean isMultiPhotoEffect(int effectId) {
		return false;
	}

	/** One picture, sent to PhotoPreviewActivity in the "imagePaths" list. */
	public static class PictureItem implements Parcelable {
		public String path;
		public int effectId;
		public int frameId;
		public int rotation;

		public PictureItem() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(path);
			dest.writeInt(effectId);
			dest.writeInt(frameId);
			dest.writeInt(rotation);
		}

		public static final Parcelable.Creator<PictureItem> CREATOR = new Parcelable.Creator<PictureItem>() {
			@Override
			public PictureItem createFromParcel(Parcel in) {
				PictureItem item = new PictureItem();
				item.path = in.readString();
				item.effectId = in.readInt();
				item.frameId = in.readInt();
				item.rotation = in.readInt();
				return item;
			}

			@Override
			public PictureItem[] newArray(int size) {
				return new PictureItem[size];
			}
		};
	}
}
