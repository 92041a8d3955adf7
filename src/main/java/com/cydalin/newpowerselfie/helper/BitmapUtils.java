/*
 * Decodes, sizes, crops, scales, rotates and mirrors Android bitmaps read from file paths, streams
 * and byte arrays. Size probes decode only the bounds (inJustDecodeBounds) through the same decode
 * wrappers, and those wrappers print OutOfMemoryError and other exceptions and return null instead
 * of throwing. The loading methods first derive an inSampleSize from the probed dimensions, then
 * decode, then fit or center-crop the result. They recycle the intermediate bitmap only when a
 * different object came back. loadBitmapScaled chains these steps with a native crop for very
 * large images, a MediaStoreHelper lookup for an alternative file, and EXIF orientation
 * correction.
 */
package com.cydalin.newpowerselfie.helper;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.Log;

import com.cydalin.newpowerselfie.PowerCamApplication;
import com.cydalin.newpowerselfie.jni.BitmapEngine;
import com.cydalin.newpowerselfie.jni.EditEngine;
import com.cydalin.newpowerselfie.phototaker.camera.Size;
import com.cydalin.newpowerselfie.phototaker.mediastore.ImageInfo;
import com.cydalin.newpowerselfie.phototaker.mediastore.MediaStoreHelper;
import com.cydalin.util.FileUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * bitmap util
 * 
 */
public class BitmapUtils {
	
	/**
	 * recycleCachedBitmaps casts each entry to String keys with WeakReference values holding
	 * Bitmaps, so any other value shape stored here throws ClassCastException there.
	 */
	public static Map bitmapCache = new HashMap();

    /**
     * Null-safe and idempotent: an already recycled bitmap is left alone.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * False when the file is missing or its header can't be decoded, because getImageSize then
     * returns null.
     */
    public static boolean isValidImage(String imagePath) {
        Size size = getImageSize(imagePath);
        return ((size != null) && (size.width > 0) && (size.height > 0));
    }
    
    /**
     * A bounds-only decode still reads from the stream and advances its position, so the caller
     * must reset or reopen the stream before decoding pixels.
     */
    public static Size readImageSize(InputStream is) {
        if (is == null) return null;
        Size size = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        // With inJustDecodeBounds set, the decode returns no bitmap and only fills outWidth and
        // outHeight, so the return value is ignored.
        decodeStreamWithOptions(is, opts);
        if (opts.outWidth > 0 && opts.outHeight > 0) {
            size = new Size(opts.outWidth, opts.outHeight);
        }
        return size;
    }
    
    public static Size readImageSize(byte[] buf) {
        if (buf == null) return null;
        Size size = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        decodeByteArrayWithOptions(buf, opts);
        if (opts.outWidth > 0 && opts.outHeight > 0) {
            size = new Size(opts.outWidth, opts.outHeight);
        }
        return size;
    }

    /**
     * Returns null when decodeFileWithOptions finds no file or the header yields no positive
     * dimensions.
     */
    public static Size getImageSize(String path) {
        Size size = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        decodeFileWithOptions(path, opts);
        if (opts.outWidth > 0 && opts.outHeight > 0) {
            size = new Size(opts.outWidth, opts.outHeight);
        }
        return size;
    }

    /**
     * Returns 0 when the size can't be read.
     */
    public static long getPixelCount(String path) {
        long count = 0;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        decodeFileWithOptions(path, opts);
        if (opts.outWidth > 0 && opts.outHeight > 0) {
            count = opts.outWidth * opts.outHeight;
        }
        return count;
    }

    /**
     * Mode 0 sample-decodes the file, then center-crops and scales it to exactly width x height.
     */
    public static Bitmap loadBitmapCropped(String path, int width, int height, Config config) {
        return decodeWithMode(path, width, height, config, 0);
    }

	/**
	 * Mode 1 fits the image inside width x height and keeps its aspect ratio, so one side of the
	 * result can come out smaller than requested.
	 */
	public static Bitmap loadBitmapFitted(String path, int width, int height, Config config) {
		return decodeWithMode(path, width, height, config, 1);
	}

    /**
     * Cuts the largest centered region that has the target's aspect ratio, without scaling it.
     * Example: a 400x300 source with a 100x100 target gives 400*100 > 100*300, so x=300 and y=300
     * at left 50, top 0. Returns null for a null source or a non-positive target.
     */
    public static Bitmap cropCenter(Bitmap oldbm, int width, int height) {
        Bitmap bm = null;
        if ((oldbm != null) && (height > 0) && (width > 0)) {
            int src_w = oldbm.getWidth();   // width
            int src_h = oldbm.getHeight();  // height
            int x, y;                       // crop size
            // Cross-multiplying compares aspect ratios without float division: a relatively wider
            // source keeps its full height and narrows the width.
            if ((src_w * height) > (width * src_h)) {
                x = (src_h * width) / height;
                y = src_h;
            } else {
                x = src_w;
                y = (src_w * height) / width;
            }
            // createBitmap may hand back the source itself when the region covers all of it, which
            // is why callers compare references before recycling.
            bm = Bitmap.createBitmap(oldbm, (src_w - x) / 2, (src_h - y) / 2, x, y);
        }
        return bm;
    }

    /**
     * Uses the same centered region as cropCenter and scales it to exactly width x height in one
     * filtered createBitmap. Example: 400x300 to 200x200 takes the 300x300 region at (50,0) and
     * scales it by 200/300 on both axes. Returns null on OutOfMemoryError or any exception.
     */
    public static Bitmap cropCenterScaled(Bitmap oldbm, int width, int height) {
        Bitmap bm = null;
        if ((oldbm != null) && (height > 0) && (width > 0)) {
            int src_w = oldbm.getWidth();   // width
            int src_h = oldbm.getHeight();  // height
            int x, y;                       // crop size
            if ((src_w * height) > (width * src_h)) {
                x = (src_h * width) / height;
                y = src_h;
            } else {
                x = src_w;
                y = (src_w * height) / width;
            }
            int left = (src_w - x) / 2;
            int top = (src_h - y) / 2;
            Matrix matrix = new Matrix();
            matrix.setScale((width * 1f) / x, (height * 1f) / y);
            try {
				bm = Bitmap.createBitmap(oldbm, left, top, x, y, matrix, true);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return bm;
    }

    /**
     * Shrinks one target side so the result fits inside the box with the source's aspect ratio.
     * Example: 400x300 into 200x200 gives 80000 >= 60000, so height becomes 200*300/400 = 150, for
     * 200x150. When no scaling is needed it returns a mutable copy, so the result is never the
     * source and decodeWithMode can recycle the source safely.
     */
    public static Bitmap fitBitmapKeepCopy(Bitmap src, int width, int height) {
        Bitmap bitmap = null;
        if ((src != null) && (height > 0) && (width > 0)) {
            int src_w = src.getWidth();     // width
            int src_h = src.getHeight();    // height
            if ((src_w * height) < (width * src_h)) {
                width = (height * src_w) / src_h;
            } else {
                height = (width * src_h) / src_w;
            }
            if (width == src_w && height == src_h) {
            	bitmap = src.copy(src.getConfig(), true);
            } else {
				try {
					bitmap = Bitmap.createScaledBitmap(src, width, height,
							true);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        }
        return bitmap;
    }

    /**
     * The reverse comparison of fitBitmapKeepCopy: the result covers the box, with one side equal
     * to the target and the other larger. Example: 400x300 to 200x200 gives width 200*400/300 =
     * 266, for 266x200.
     */
    public static Bitmap fitBitmapScale(Bitmap src, int width, int height) {
        Bitmap bitmap = null;
        if ((src != null) && (height > 0) && (width > 0)) {
            int src_w = src.getWidth();     // width
            int src_h = src.getHeight();    // height
            if ((src_w * height) > (width * src_h)) {
                width = (height * src_w) / src_h;
            } else {
                height = (width * src_h) / src_w;
            }
			try {
				bitmap = Bitmap.createScaledBitmap(src, width, height,
						true);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return bitmap;
    }

    /**
     * size is a byte budget and pixelSize is bytes per pixel. Sampling divides each side, so the
     * factor is roughly the ceiling of the square root of the overshoot. Example: 4000x3000 at 4
     * bytes is 48,000,000 bytes; against a 12,000,000 budget, ss=4, and (int)(2+0.9999) = 2. An
     * overshoot of 5 gives 3. Returns null when the size can't be read.
     */
    public final static BitmapFactory.Options createSampleOptions(String path, long size, int pixelSize) {
        BitmapFactory.Options opts = null;
        Size imageSize = getImageSize(path);
        if (imageSize != null) {
            long load_size = imageSize.height * imageSize.width * pixelSize;
            opts = new BitmapFactory.Options();
            opts.inPurgeable = true;
            if (load_size > size) {
              float ss = (load_size * 1.0f) / size;
              opts.inSampleSize = (int) (Math.sqrt(ss) + 0.9999f);
            } 
        }
        return opts;
    }

    /**
     * The sample factor is the integer ratio of the source's relatively shorter side to the
     * matching target side. Integer division floors, so the decoded image stays at least
     * target-sized on that side. Example: 4000x3000 to 1000x1000 takes the else branch, 3000/1000
     * = 3, which decodes to about 1333x1000. A source smaller than the target gives 0, which the
     * decoder treats as no sampling. A zero-area target skips sampling entirely.
     */
    public final static BitmapFactory.Options createSizeOptions(String path, int width, int height) {
        BitmapFactory.Options opts = null;
        Size imageSize = getImageSize(path);
        if (imageSize != null) {
            opts = new BitmapFactory.Options();
            opts.inPurgeable = true;
            if (width * height != 0) {
                if ((imageSize.width * height) < (imageSize.height * width)) {
                    opts.inSampleSize = imageSize.width / width;
                } else {
                    opts.inSampleSize = imageSize.height / height;
                }
            }
        }
        return opts;
    }

    /**
     * Modes: 0 scales a center crop, 1 fits inside the box, 2 covers the box. Any other mode
     * leaves newBm null, recycles the decode, and returns null.
     */
    private static Bitmap decodeWithMode(String path, int width, int height, Config config, int mode) {
        Bitmap bm = null;
        Bitmap newBm = null;
        BitmapFactory.Options opts = createSizeOptions(path, width, height);
        if (opts != null) {
            opts.inPreferredConfig = config;
            opts.inPurgeable = true;
			opts.inInputShareable = true;
			bm = decodeFileWithOptions(path, opts);
            if (bm != null) {
            	if (mode == 1) {
            		newBm = fitBitmapKeepCopy(bm, width, height);
            	} else if (mode == 2) {
            		newBm = fitBitmapScale(bm, width, height);
            	} else if (mode == 0) {
            		newBm = BitmapUtils.cropCenterScaled(bm, width, height);
            	}
                // The decode is recycled whenever the helper returned another object, including
                // null after a failure. A result that is the decoded bitmap itself stays usable.
                if (bm != newBm) {
                    bm.recycle();
                }
            }
        }
        return newBm;
    }

    /**
     * Bytes per pixel come from config (4 for ARGB_8888, 2 for RGB_565, 1 otherwise), and
     * createSampleOptions samples the decode to roughly fit within size bytes. Returns null when
     * the image size is unreadable.
     */
    public static Bitmap decodeWithMemoryLimit(String path, long size, Config config) {
        Bitmap bitmap = null;
        int pixel_size = 1;
        if (config == Config.ARGB_8888)
            pixel_size = 4;
        else if (config == Config.RGB_565)
            pixel_size = 2;
        BitmapFactory.Options opts = createSampleOptions(path, size, pixel_size);
        if (opts != null) {
            opts.inPreferredConfig = config;
            bitmap = decodeFileWithOptions(path, opts);
        }
        return bitmap;
    }

    /**
     * Sample-only decode with no crop or scale, so the result is about the target size or larger.
     */
    public static Bitmap decodeSized(String path, int width, int height, Config config) {
        Bitmap bitmap = null;
        if (FileUtils.fileExists(path)) {
            BitmapFactory.Options opts = createSizeOptions(path, width, height);
            if (opts != null) {
                opts.inPreferredConfig = config;
                bitmap = decodeFileWithOptions(path, opts);
            }
        }
        return bitmap;
    }

    public static Bitmap decodeFile(String path, Config config) {
        Bitmap bitmap = null;
        if (FileUtils.fileExists(path)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPurgeable = true;
            opts.inPreferredConfig = config;
            bitmap = decodeFileWithOptions(path, opts);
        }
        return bitmap;
    }

    /**
     * Every file decode in this class goes through here. It returns null for a missing file, a
     * failed decode or OutOfMemoryError, and prints the error instead of throwing. Bounds-only
     * probes also get null back but read the filled opts.
     */
    public static Bitmap decodeFileWithOptions(String path, BitmapFactory.Options opts) {
        Bitmap bitmap = null;
        if (FileUtils.fileExists(path)) {
        	try {
				bitmap = BitmapFactory.decodeFile(path, opts);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return bitmap;
    }

    /**
     * Same contract as decodeFileWithOptions, for a stream. A null stream returns null.
     */
    public static Bitmap decodeStreamWithOptions(InputStream is, BitmapFactory.Options opts) {
        Bitmap bm = null;
        if (is != null) {
        	try {
				bm = BitmapFactory.decodeStream(is, null, opts);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return bm;
    }

    /**
     * Same contract as decodeFileWithOptions, for a whole byte array. A null array returns null.
     */
    public static Bitmap decodeByteArrayWithOptions(byte[] buf, BitmapFactory.Options opts) {
        Bitmap bm = null;
        if (buf != null) {
        	try {
				bm = BitmapFactory.decodeByteArray(buf, 0, buf.length, opts);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return bm;
    }

    /**
     * Rotates first and then mirrors in the rotated frame, because setRotate comes before
     * postScale. Mirror codes are 0 none, 1 left-right, 2 up-down, 3 both. Returns the input
     * itself when the matrix is identity or allocation fails, so callers compare references before
     * recycling.
     */
    public static Bitmap rotateMirror(Bitmap oldbm, int degree, int mirror) {
        Bitmap bm = oldbm;
        if (oldbm != null) {
            Matrix matrix = new Matrix();
            if (degree != 0) {
                matrix.setRotate(degree);
            }
            if (mirror == 0) {
                // nothing to do.
            } else if (mirror == 1) {
                // left-right
                matrix.postScale(-1f, 1f);
            } else if (mirror == 2) {
                // up-down
                matrix.postScale(1f, -1f);
            } else if (mirror == 3) {
                // left-right up-down
                matrix.postScale(-1f, -1f);
            }
            try {
                // Skipping an identity matrix avoids an allocation and keeps the input as the
                // result.
                if (!matrix.isIdentity()) {
					bm = Bitmap.createBitmap(oldbm, 0, 0, oldbm.getWidth(),
							oldbm.getHeight(), matrix, true);
                }
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
        }
        return bm;
    }

    /**
     * Mirrors first and then rotates, the opposite order to rotateMirror, and takes its arguments
     * as (mirror, degree). A recycled input is returned unchanged. Mirror 3 equals a 180-degree
     * rotation, so the order only changes the result for codes 1 and 2 combined with a nonzero
     * degree.
     */
    public static Bitmap flipAndRotate(Bitmap oldBmp, int mirror, int degree) {
        Bitmap bm = oldBmp;
        if ((oldBmp != null) && !oldBmp.isRecycled()) {
            Matrix matrix = new Matrix();
            if (mirror == 0) {
                // no mirror.
            } else if (mirror == 1) {
                // left-right
                matrix.setScale(-1f, 1f);
            } else if (mirror == 2) {
                // up-down
                matrix.setScale(1f, -1f);
            } else if (mirror == 3) {
                // up-down left-right
                matrix.setScale(-1f, -1f);
            }
            if (degree != 0) {
                matrix.postRotate(degree);
            }
            try {
                if (!matrix.isIdentity()) {
					bm = Bitmap.createBitmap(oldBmp, 0, 0, oldBmp.getWidth(),
							oldBmp.getHeight(), matrix, true);
                }
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
        }
        return bm;
    }

	/**
	 * Maps an EXIF orientation to rotateMirror arguments. ROTATE_180 is expressed as flipping both
	 * axes, TRANSPOSE as a 90-degree rotation plus a left-right flip, and TRANSVERSE as a
	 * 90-degree rotation plus an up-down flip. 0, NORMAL and unknown values produce an identity
	 * matrix, so the same bitmap comes back.
	 */
	public static Bitmap applyExifOrientation(Bitmap bm, int exifOrientation) {
		int m, d;
		switch (exifOrientation) {
        case ExifInterface.ORIENTATION_NORMAL: 
			m = 0;
			d = 0;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180: 
			m = 3;
			d = 0;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270: 
			m = 0;
			d = 270;
			break;
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: 
			m = 1;
			d = 0;
			break;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL: 
			m = 2;
			d = 0;
			break;
		case ExifInterface.ORIENTATION_TRANSPOSE: 
			m = 1;
			d = 90;
			break;
		case ExifInterface.ORIENTATION_TRANSVERSE: 
			m = 2;
			d = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_90: 
			m = 0;
			d = 90;
			break;
		default: 
			m = 0;
			d = 0;
			break;
		}
		return BitmapUtils.rotateMirror(bm, d, m);
	}

	/**
	 * Visits exactly size() entries and recycles each referent that is still alive and not yet
	 * recycled. The entries stay in the map.
	 */
	public static void recycleCachedBitmaps() {
		int len = bitmapCache.size();
		Iterator it = bitmapCache.entrySet().iterator();
		for (int i = 0; i < len; ++i) {
			Entry<String, WeakReference> entry = (Entry<String, WeakReference>) it
					.next();
			WeakReference wref = entry.getValue();
			if (wref != null && wref.get() != null
					&& !((Bitmap) wref.get()).isRecycled()) {
				((Bitmap) wref.get()).recycle();
			}
		}
		System.gc();
	}

	/**
	 * Returns exactly width x height when the source is larger than the target on both sides. A
	 * smaller source gets an unscaled center crop, and a 90 or 270 degree EXIF orientation swaps
	 * the final sides.
	 */
	public static Bitmap loadBitmapScaled(String path, int width, int height) {
		Bitmap bitmap = null;
		// A zero side returns early, which also keeps the divisions by width and height below from
		// dividing by zero.
		if (width * height == 0)
			return null;
		
		// Files whose reported byte size is under 1 or above half the maximum heap are rejected
		// before any decode.
		long limitMemSize = Runtime.getRuntime().maxMemory() / 2;
		long srcSize = FileUtils.fileSize(path);
		if (srcSize > limitMemSize || srcSize < 1) {
			Log.v("BitmapHelper", path + " size is not support : " + srcSize);
			return null;
		}
		Size sourceSize = getImageSize(path);
		if (sourceSize == null)
			return null;
		
		//limit system memory
		//25% of max memory size, at least 5M pixels
		int maxBufSize = 5 * 1024 * 1024;	//5M
		// The threshold is max(maxMemory/4, 5*1024*1024) and is compared against a pixel count.
		// Example: a 64 MB heap gives 16,777,216, so a 5000x4000 image (20,000,000 pixels) takes
		// the native crop path.
		long bufferSizeLimit = Runtime.getRuntime().maxMemory() / 4;	
		if (bufferSizeLimit < maxBufSize) {
			bufferSizeLimit = maxBufSize;
		}
		if ((sourceSize.width * sourceSize.height) > bufferSizeLimit) {
			// larger than the limit, decode only the centered region.
			Rect rect = new Rect();
			int x, y;
			// Computes the same centered aspect region as cropCenter, as a Rect in source
			// coordinates. Example: 6000x4000 to 1000x1000 gives x=y=4000 and the rect
			// (1000,0,5000,4000).
			if ((sourceSize.width * height) > (sourceSize.height * width)) {
				x = (sourceSize.height * width) / height;
				y = sourceSize.height;
			} else {
				x = sourceSize.width;
				y = (sourceSize.width * height) / width;
			}
			rect.left = (sourceSize.width - x) / 2; // start x.
			rect.top = (sourceSize.height - y) / 2; // start y.
			rect.right = rect.left + x; // end x
			rect.bottom = rect.top + y; // end y
			Bitmap clipedBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// A zero result is treated as success, with the preallocated width x height bitmap as
			// the output. Any other result recycles it and falls through to the normal decode
			// below.
			int result = BitmapEngine.cropToFile(path, clipedBmp, rect);
			//if can decode
			if (result == 0) {
				// EXIF orientation is applied here because this path returns early. The unrotated
				// buffer is recycled only if a new bitmap came back.
				bitmap = applyExifOrientation(clipedBmp, ExifHelper.readOrientation(path));
				if (bitmap != clipedBmp) {
					clipedBmp.recycle();
				}
				return bitmap;
			} else {
				//can't decode 
				clipedBmp.recycle();
			}
		}

		// A nativeGetType of 1 selects RGB_565, which halves the per-pixel memory compared with
		// ARGB_8888.
		Config config = Bitmap.Config.ARGB_8888;
		if (EditEngine.nativeGetType(path) == 1)
			config = Bitmap.Config.RGB_565;
		Bitmap srcBitmap = null;
		// For sources above 1024*1024 pixels, it first tries a full decode of the file path that
		// MediaStoreHelper reports, but only when that image has at least as many pixels as the
		// target.
		if (bitmap == null && sourceSize.width*sourceSize.height > 1024*1024) {			
			ImageInfo imageInfo = MediaStoreHelper.findImageInfo(PowerCamApplication.getAppContext(), path);
			if (imageInfo != null && imageInfo.path != null) {
				if (imageInfo.width*imageInfo.height >= width*height) {
					srcBitmap = BitmapUtils.decodeFile(imageInfo.path, config);
				}
			}
		}
		
		// Runs when no alternative was found or its decode failed. It samples the original with
		// the same floor rule as createSizeOptions.
		if (srcBitmap == null) {
			//decode file
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			//sample down towards the requested size
			if ((sourceSize.width * height) < (sourceSize.height * width)) {
				options.inSampleSize = sourceSize.width / width;
			} else {
				options.inSampleSize = sourceSize.height / height;
			}
			options.inPreferredConfig = config;
			srcBitmap = BitmapUtils.decodeFileWithOptions(path, options);
		}
		
		//pan to center & clip image
		Bitmap cropedBmp = null;
		// Only when both sides exceed the target is the crop scaled. Otherwise the aspect region
		// is returned unscaled, for example an 800x600 source and a 1000x1000 target give 600x600.
		if (srcBitmap != null) {
			if (srcBitmap.getWidth() > width
					&& srcBitmap.getHeight() > height) {
				cropedBmp = BitmapUtils.cropCenterScaled(srcBitmap, width, height);
				// The source is recycled whenever another object came back, including null after a
				// failed crop.
				if (cropedBmp != srcBitmap) {
					srcBitmap.recycle();
				}
			} else {
				cropedBmp = BitmapUtils.cropCenter(srcBitmap, width, height);
				if (cropedBmp != srcBitmap) {
					srcBitmap.recycle();
				}
			}

		}
		
		bitmap = cropedBmp;
		if (bitmap != null) {
			// Orientation is read from the original path even when the pixels came from the
			// MediaStoreHelper file.
			int orientation = ExifHelper.readOrientation(path);
			Bitmap rotateBmp = applyExifOrientation(bitmap, orientation);
			bitmap = rotateBmp;
			if (bitmap != cropedBmp) {
				cropedBmp.recycle();
			}
		}

		return bitmap;
	}
}
