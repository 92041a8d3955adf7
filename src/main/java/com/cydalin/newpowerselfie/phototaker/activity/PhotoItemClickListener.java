/*
 * Handles taps on both the album list and the picture grid of the picker. Tapping an album makes
 * it current and refills the grid for it. Tapping a picture reads the file's dimensions and opens
 * PhotoPreviewActivity with a one-item collage list and a capture session naming the path. It
 * waits for a result under request code 1000.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.phototaker.camera.Size;
import com.cydalin.newpowerselfie.phototaker.capturemodule.ImageItem;
import com.cydalin.newpowerselfie.phototaker.capturemodule.util.CollageCaptureHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

class PhotoItemClickListener implements AdapterView.OnItemClickListener {
	final PhotoLoadPictureActivity activity;

	PhotoItemClickListener(final PhotoLoadPictureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {
		if (adapterView == this.activity.albumList) {
			this.activity.currentAlbumIndex = position;
			// The grid is emptied before showAlbum fills it for the new album.
			this.activity.pictureGrid.setAdapter(null);
			this.activity.showAlbum(this.activity.currentAlbumIndex);
		} else if (adapterView == this.activity.pictureGrid) {
			final String path = (String) this.activity.pictureAdapter.getItem(position);
			// A null size means the file's dimensions could not be read; the user gets a toast and
			// nothing opens.
			final Size imageSize = BitmapUtils.getImageSize(path);
			if (imageSize == null) {
				Toast.makeText(this.activity, R.string.gallery_no_files, 0).show();
				return;
			}
			SoftReference softReference = null;
			if (this.activity.bitmapCache != null && path != null) {
				softReference = (SoftReference) this.activity.bitmapCache.get(path);
			}
			boolean canOpen = false;
			// A picture opens if a live, unrecycled bitmap is cached, or if it has at most
			// 5,242,880 pixels. For example, 2048×2560 is exactly 5,242,880 and opens, while
			// 3000×2000 is 6,000,000 and opens only when cached.
			if (softReference != null && softReference.get() != null && !((Bitmap) softReference.get()).isRecycled()) {
				canOpen = true;
			} else if (imageSize != null && imageSize.width * imageSize.height <= 5242880) {
				canOpen = true;
			}
			if (canOpen) {
				if (imageSize != null) {
					final CollageCaptureHelper.PictureItem collageItem = new CollageCaptureHelper.PictureItem();
					collageItem.rotation = 0;
					collageItem.effectId = 0;
					collageItem.path = path;
					final ArrayList collageList = new ArrayList();
					collageList.add(collageItem);
					final Intent intent = new Intent(this.activity, PhotoPreviewActivity.class);
					// The preview receives the path under "imagePaths", with zero effect, flip and
					// rotation, and marked as an external image.
					intent.putParcelableArrayListExtra("imagePaths", collageList);
					intent.putExtra("effectid", 0);
					intent.putExtra("flip", 0);
					intent.putExtra("rotate", 0);
					intent.putExtra("imageExternal", true);
					final ImageItem imageItem = ImageItem.create();
					imageItem.setPath(path);
					// The static session is set before the activity starts, so the preview can
					// read it on launch.
					PhotoPreviewActivity.captureSession = imageItem;
					this.activity.startActivityForResult(intent, 1000);
				}
			}
		}
	}
}
