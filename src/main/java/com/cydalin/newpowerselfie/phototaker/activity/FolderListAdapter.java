/*
 * Supplies the rows of the album list from the activity's albums. Each row shows the folder name,
 * the picture count in parentheses, the directory of the cover image and the cover thumbnail.
 * Thumbnails come only from the shared bitmap cache. A row shows the placeholder until the loader
 * has cached the cover, and a later redraw picks the bitmap up.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;

import java.io.File;
import java.lang.ref.SoftReference;

class FolderListAdapter extends BaseAdapter {
	final PhotoLoadPictureActivity activity;

	FolderListAdapter(final PhotoLoadPictureActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return this.activity.albums.size();
	}

	@Override
	public Object getItem(final int i) {
		return this.activity.albums.get(i);
	}

	@Override
	public long getItemId(final int n) {
		return n;
	}

	@Override
	public View getView(final int i, View inflate, final ViewGroup viewGroup) {
		FolderViewHolder tag;
		if (inflate == null) {
			// The holder is built once per inflated row and stored as its tag, so a recycled row
			// skips the findViewById lookups.
			tag = new FolderViewHolder(this);
			inflate = this.activity.inflater.inflate(R.layout.folder_item, (ViewGroup) null);
			tag.nameView = (TextView) inflate.findViewById(R.id.folderNameText);
			tag.countView = (TextView) inflate.findViewById(R.id.picCountText);
			tag.thumbView = (ImageView) inflate.findViewById(R.id.logoImg);
			tag.pathView = (TextView) inflate.findViewById(R.id.folderPathText);
			inflate.setTag(tag);
			final ViewGroup.LayoutParams layoutParams = tag.thumbView.getLayoutParams();
			final int width = layoutParams.width;
			final int height = layoutParams.height;
			// The thumbnail gets 75% of the grid cell size, but never less than the layout's own
			// size. For example, a columnWidth of 200 with a layout width of 120 gives 150, while
			// a layout width of 160 keeps 160.
			layoutParams.width = (int) (this.activity.columnWidth * 0.75);
			layoutParams.height = (int) (this.activity.itemSize * 0.75);
			layoutParams.width = ((layoutParams.width >= width) ? layoutParams.width : width);
			layoutParams.height = ((layoutParams.height >= height) ? layoutParams.height : height);
			tag.thumbView.setLayoutParams(layoutParams);
		} else {
			tag = (FolderViewHolder) inflate.getTag();
		}
		// Guards against a position past the end of albums; the row is then returned without new
		// content.
		if (i < this.activity.albums.size()) {
			final PicFolderInfo picFolderInfo = (PicFolderInfo) this.activity.albums.get(i);
			final String folderName = picFolderInfo.getFolderName();
			tag.nameView.setText((CharSequence) folderName);
			tag.countView.setText((CharSequence) ("(" + String.valueOf(picFolderInfo.getPicCount()) + ")"));
			final String logoSourcePath = picFolderInfo.getLogoSourcePath();
			if (logoSourcePath != null) {
				// Shows only the directory part of the cover path, so "/a/b/c.jpg" displays
				// "/a/b".
				tag.pathView.setText((CharSequence) logoSourcePath.substring(0, logoSourcePath.lastIndexOf(File.separator)));
			}
			SoftReference softReference = null;
			if (this.activity.bitmapCache != null && logoSourcePath != null) {
				softReference = (SoftReference) this.activity.bitmapCache.get(logoSourcePath);
			}
			// Falls back to the placeholder when there is no cover path, no cache entry, or the
			// soft reference has been cleared.
			if (softReference == null || softReference.get() == null) {
				tag.thumbView.setImageBitmap(this.activity.placeholderBitmap);
			} else {
				tag.thumbView.setImageBitmap((Bitmap) softReference.get());
			}
		}
		return inflate;
	}
}
