/*
 * Loads effect overlay bitmaps from the app's assets, picked by effect id through a fixed
 * id-to-path table. loadBitmap decodes the table's path as is. loadPreviewBitmap first reads the
 * "preview_aspect_ratio" preference and, for "1:1", inserts "4x3" before the extension. Both open
 * the asset, decode it as ARGB_8888 and close the stream, and they return null when the id is
 * unknown, the asset cannot be opened or decoding runs out of memory.
 */
package com.cydalin.newpowerselfie.effectengineserver;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.cydalin.newpowerselfie.PowerCamApplication;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;

import java.io.IOException;
import java.io.InputStream;

public class EffectBitmapProvider {

	/**
	 * Every key lies between 2049 and 4117, so EffectRequirements.needsExtraParam is true for each
	 * id listed here. Several ids share one path.
	 */
	private static final SparseArray<String> ASSET_PATHS = new SparseArray<String>();
	static {
	    ASSET_PATHS.append(2074, "effect/pf_bubble2.png");
        ASSET_PATHS.append(2097, "effect/pf_lightning1.png");
        ASSET_PATHS.append(2072, "effect/color_explosion.png");
        ASSET_PATHS.append(2100, "effect/pf_star_light1.png");
        ASSET_PATHS.append(2197, "effect/dark.png");
        ASSET_PATHS.append(2207, "effect/ColorTuneCircle01.png");
        ASSET_PATHS.append(2212, "effect/ColorTuneCircle01.png");
        ASSET_PATHS.append(2214, "effect/ColorTuneCircle01.png");
        ASSET_PATHS.append(2208, "effect/ColorTuneCircle01.png");
        ASSET_PATHS.append(2198, "effect/dark.png");
        ASSET_PATHS.append(2211, "effect/ColorTuneCircle01.png");
        ASSET_PATHS.append(2216, "effect/ColorTuneCircle01.png");
	}
	
	/**
	 * Returns the suffix from the last dot onward, e.g. ".png" for "effect/dark.png", or null when
	 * there is no dot. The search runs over the whole path, so a dot in a directory name also
	 * counts.
	 */
	private static String getExtension(String filePath) {
		int index = filePath.lastIndexOf(".");

		return (index != -1) ? filePath.substring(index) : null;
	}

	/**
	 * Returns everything before the last dot, e.g. "effect/dark", or null when there is no dot.
	 */
	private static String stripExtension(String filePath) {
		int index = filePath.lastIndexOf(".");

		return (index != -1) ? filePath.substring(0, index) : null;
	}
	
	public static Bitmap loadPreviewBitmap(int effectId) {
		
		String assetPath = null;
		
		// The preference defaults to "1:1", so an unset preference also takes the renamed-asset
		// branch.
		if ("1:1".equals(SharedPrefsUtil.getString("preview_aspect_ratio", "1:1"))) {
			assetPath = ASSET_PATHS.get(effectId);
			if (assetPath != null) {
				String mime = stripExtension(assetPath);
				String ext = getExtension(assetPath);
				if (mime != null && ext != null) {
					// Worked example: "effect/dark.png" becomes "effect/dark" + "4x3" + ".png" =
					// "effect/dark4x3.png". Without a dot the table path is used unchanged.
					assetPath = mime + "4x3" + ext;
				}
			}
		} else {
			assetPath = ASSET_PATHS.get(effectId);
		}
		
		InputStream in = null;
		if (assetPath != null) {
			// A missing asset throws IOException, which is only printed, so in stays null and the
			// method returns null.
			try {
				in = PowerCamApplication.getAppContext().getAssets().open(assetPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (in != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;	
			
			Bitmap result = null;
			
			try {
				result = BitmapFactory.decodeStream(in, null, options);
			} catch (OutOfMemoryError error) {}
			
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}  
		return null;
	}

	/**
	 * Same steps as loadPreviewBitmap but with no preference check. EffectTask uses it for the
	 * merge bitmap.
	 */
	public static Bitmap loadBitmap(int effectId) {

		String assetPath = ASSET_PATHS.get(effectId);
		InputStream in = null;
		if (assetPath != null) {
			try {
				in = PowerCamApplication.getAppContext().getAssets().open(assetPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (in != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			Bitmap result = null;
			
			try {
				result = BitmapFactory.decodeStream(in, null, options);
			} catch (OutOfMemoryError error) {}
			
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}
		return null;
	}
}
