/*
 * Tracks bitmaps in order from oldest to most recently added, within a byte budget. addBitmap
 * evicts from the front, and clear recycles every held bitmap.
 */
package com.cydalin.newpowerselfie.helper;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps recently used bitmaps up to a memory limit
 * and recycles them all on clear.
 */
public final class BitmapCache {
	private long maxSize = 0l;
	private long currentSize = 0l;
	private List bitmaps;
	{
		long max = Runtime.getRuntime().maxMemory();
		// Budget is the smaller of 8 MiB and one eighth of the maximum heap. With a 48 MiB heap,
		// for example, it is 6 MiB.
		maxSize = Math.min(8388608, max / 8);
		bitmaps = new ArrayList(40);
	}
	
	public void addBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		if (!bitmaps.contains(bitmap)) {
			// Bytes held are estimated as height times row stride.
			int bitmapSize = bitmap.getHeight() * bitmap.getRowBytes();
			// Evicts the oldest entries only while the total exceeds the budget plus the incoming
			// size. Evicted bitmaps are dropped from the list but not recycled.
			while (currentSize > maxSize + bitmapSize && bitmaps.size() > 0) {
				Bitmap last = (Bitmap) bitmaps.remove(0);
				if (last != null) {
					int lastSize = last.getHeight() * last.getRowBytes();
					currentSize -= lastSize;
				}
			}
			bitmaps.add(bitmap);
			currentSize += bitmapSize;
		} else {
			// Re-adding a known bitmap moves it to the newest end without changing currentSize.
			bitmaps.remove(bitmap);
			bitmaps.add(bitmap);
		}
	}
	
	public synchronized void clear() {
		if (bitmaps != null && bitmaps.size() > 0) {
			for (int i = 0; i < bitmaps.size(); i++) {
				Bitmap b = (Bitmap) bitmaps.get(i);
				if (b != null && !b.isRecycled()) {
					b.recycle();
					// The slot is nulled rather than removed, so the loop index stays valid; the
					// list is emptied afterwards.
					bitmaps.set(i, null);
				}
			}
		}
		bitmaps.clear(); 
		currentSize = 0l;
	}
}
