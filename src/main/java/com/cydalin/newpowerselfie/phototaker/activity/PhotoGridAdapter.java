/*
 * Supplies the cells of the picture grid from the currentPictures paths. Each cell shows the
 * cached bitmap for its path, or the placeholder when none is cached. Every cell is sized to the
 * activity's columnWidth by itemSize.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

class PhotoGridAdapter extends BaseAdapter {
	final PhotoLoadPictureActivity activity;

	PhotoGridAdapter(final PhotoLoadPictureActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return this.activity.currentPictures.size();
	}

	@Override
	public Object getItem(final int i) {
		return this.activity.currentPictures.get(i);
	}

	@Override
	public long getItemId(final int n) {
		return n;
	}

	@Override
	public View getView(int n, View view, ViewGroup viewGroup) {
		ImageView imageView = null;
		if (view != null) {
			// Recycled views are cast straight to ImageView, since this adapter only creates
			// ImageViews.
			imageView = (ImageView) view;
		} else {
			imageView = new ImageView(this.activity);
		}
		
		// FIT_XY stretches the bitmap to fill the whole cell, whatever its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setAdjustViewBounds(true);

		Bitmap bitmap = this.activity.placeholderBitmap;
		String s = (String) this.activity.currentPictures.get(n);
		SoftReference softReference = null;
		// A null path, a missing cache entry or a cleared reference shows the placeholder until
		// the grid is redrawn after loading.
		if (this.activity.bitmapCache != null && s != null) {
			softReference = (SoftReference) this.activity.bitmapCache.get(s);
		}
		if (softReference == null || softReference.get() == null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap((Bitmap) softReference.get());
		}

		// A new ImageView has no layout params until it is attached, so the first call creates
		// AbsListView params. A recycled view has its params updated in place, in case the sizes
		// have changed.
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.width = this.activity.columnWidth;
			layoutParams.height = this.activity.itemSize;
			imageView.setLayoutParams(layoutParams);
		} else {
			imageView.setLayoutParams(new AbsListView.LayoutParams(this.activity.columnWidth, this.activity.itemSize));
		}
		return (View) imageView;
	}
}
