/*
 * Keeps a captured photo bitmap, plus an effect copy once an effect is chosen, and edits both in
 * place with flips, rotations, an overlay and an edge tint. The constructor replays the session's
 * flip, rotation and effect type, samples background colors and makes a square thumbnail. compose
 * turns the current bitmap into a watermarked preview, optionally scaled over a border background,
 * and shows it. refresh sends the accumulated settings and the full image size to an
 * ImageProcessor for the final render.
 */
package com.cydalin.newpowerselfie.phototaker.preview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.phototaker.camera.Size;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.jni.BitmapEngine;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoPreviewActivity;

import java.io.IOException;

public class PhotoRenderer extends BasePreview {
	/**
	 * When true, the constructor zeroes the edge width and tint color and reads the rotation from
	 * the file's EXIF data; refresh also passes this flag to the processor.
	 */
	protected boolean keepOriginal = false;
	private Bitmap sourceBitmap;
	/**
	 * A mutable RGB565 copy of the source with the chosen effect applied. compose uses it in place
	 * of the source when present, and rotate, flip and applyTint edit it alongside the source.
	 */
	private Bitmap effectBitmap;
	private int textureIndex;

	public PhotoRenderer(PhotoPreviewActivity activity, ImageView img, ImageView img2, Bitmap source, float d,
			boolean shared) {
		super(activity, img, img2, d);
		keepOriginal = shared;
		if (keepOriginal) {
			borderWidth = 0;
			lineColor = 0;
			// The EXIF angle replaces the session rotation before applyPreviewState reads it.
			PhotoPreviewActivity.captureSession.rotation = readExifRotation(PhotoPreviewActivity.captureSession
					.getPath());
		}
		sourceBitmap = source;
		imageWidth = source.getWidth();
		imageHeight = source.getHeight();
		applyPreviewState();
	}

	/**
	 * Maps the EXIF orientation to 90, 180 or 270 degrees; normal, mirrored or missing tags and
	 * unreadable files give 0.
	 */
	private int readExifRotation(String filePath) {
		int isn = 0;
		try {
			ExifInterface exif = new ExifInterface(filePath);
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				isn = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				isn = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				isn = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isn;
	}

	/**
	 * The order matters: flip and rotate run first so the overlay branch sees the final rotation,
	 * then the overlay is drawn, then colors are sampled from the finished image. The thumbnail is
	 * a center crop as wide as the shorter side; for example, 3000x4000 gives 3000x3000. applyTint
	 * with size 0 gives zero scales.
	 */
	private void applyPreviewState() {
		int mode = PhotoPreviewActivity.captureSession.filterId;
		int angle = PhotoPreviewActivity.captureSession.rotation;
		textureIndex = PhotoPreviewActivity.captureSession.effectType;

		flip(mode);
		rotate(angle);

		drawOverlayBitmap();

		sampleColors(sourceBitmap);

		activity.setBackgroundColor(sampleColor1, sampleColor2, sampleColor3);
		try {
			int edge = 0;
			if (imageHeight > imageWidth) {
				edge = imageWidth;
			} else {
				edge = imageHeight;
			}
			thumbnail = BitmapUtils.cropCenterScaled(sourceBitmap, edge, edge);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		applyTint(0, borderWidth, lineColor);
	}

	/**
	 * Stretches the session bitmap over the source. At any rotation other than 90, a reoriented
	 * copy is drawn instead: 0 uses ROTATE_270, 270 uses ROTATE_180, 180 uses ROTATE_90, and other
	 * angles use tag 0. Running out of memory while reorienting means nothing is drawn.
	 */
	private void drawOverlayBitmap() {
		if (PhotoPreviewActivity.captureSession.bitmap != null) {
			Canvas canvas = new Canvas(sourceBitmap);
			PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
					| Paint.FILTER_BITMAP_FLAG);
			canvas.setDrawFilter(filter);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			Matrix m = new Matrix();
			Bitmap overlayNew = null;
			if (rotation != 90) {
				try {
					Bitmap overlay = PhotoPreviewActivity.captureSession.bitmap;
					int angleBetweenOriAndViewfinder = 0;
					switch (rotation) {
					case 0:
						angleBetweenOriAndViewfinder = ExifInterface.ORIENTATION_ROTATE_270;
						break;
					case 270:
						angleBetweenOriAndViewfinder = ExifInterface.ORIENTATION_ROTATE_180;
						break;
					case 180:
						angleBetweenOriAndViewfinder = ExifInterface.ORIENTATION_ROTATE_90;
						break;
					}
					overlayNew = BitmapUtils.applyExifOrientation(overlay, angleBetweenOriAndViewfinder);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					BitmapUtils.recycleBitmap(overlayNew);
					overlayNew = null;
					return;
				}
				// Stretch factors map the overlay onto the source; for example, a 720x1280 overlay
				// on a 1440x2560 source scales by 2 on both axes.
				m.preScale(sourceBitmap.getWidth() * 1.0f / overlayNew.getWidth(),
						sourceBitmap.getHeight() * 1.0f / overlayNew.getHeight());
				canvas.drawBitmap(overlayNew, m, null);
				BitmapUtils.recycleBitmap(overlayNew);
				overlayNew = null;
			} else {
				Bitmap overlay = PhotoPreviewActivity.captureSession.bitmap;
				m.preScale(sourceBitmap.getWidth() * 1.0f / overlay.getWidth(),
						sourceBitmap.getHeight() * 1.0f / overlay.getHeight());
				canvas.drawBitmap(overlay, m, paint);
			}
		}
	}

	@Override
	public void compose() {
		Bitmap oldPreviewBitmap = previewBitmap;
		Bitmap source = null;

		if (effectBitmap != null) {
			source = effectBitmap;
		} else {
			source = sourceBitmap;
		}
		if (source != null) {
			// The watermark is rebuilt when it is absent or when the stored water_mark preference
			// differs from watermarkType.
			if (watermarkBitmap == null || watermarkType != SharedPrefsUtil.getInt("water_mark", 1)) {
				watermarkBitmap = createWatermark(source.getWidth(), source.getHeight());
			}
			try {
				// A mutable copy is needed so the watermark can be drawn on it; if memory runs
				// out, a half-size scaled copy is used instead.
				previewBitmap = source.copy(Bitmap.Config.RGB_565, true);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
				previewBitmap = Bitmap.createScaledBitmap(source, imageWidth / 2, imageHeight / 2, true);
			}

			if (watermarkBitmap != null) {
				try {
					Canvas canvas = new Canvas(previewBitmap);
					// The watermark goes in the bottom-right corner, inset 5px plus the edge width.
					float wx = previewBitmap.getWidth() - watermarkBitmap.getWidth() - 5 - borderWidth;
					float wy = previewBitmap.getHeight() - watermarkBitmap.getHeight() - 5 - borderWidth;
					canvas.drawBitmap(watermarkBitmap, wx, wy, null);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

			if (oldPreviewBitmap != previewBitmap) {
				BitmapUtils.recycleBitmap(oldPreviewBitmap);
			}

			// With a border, a screen-fitted scaled copy is rebuilt on each call and shown over
			// the border background.
			if (borderType != 0) {
				BitmapUtils.recycleBitmap(scaledBitmap);
				scaledBitmap = null;

				final int previewWidth = previewBitmap.getWidth();
				final int previewHeigth = previewBitmap.getHeight();
				if (previewWidth > previewHeigth) {
					int screenW = ScreenUtil.getScreenWidth();
					// The longer side is fitted to the screen width, then scaled by scalePercent
					// percent; for example, a 2000x1000 preview on a 1080 screen at 90 gives
					// 972x486.
					int screenH = ScreenUtil.getScreenWidth() * previewBitmap.getHeight() / previewBitmap.getWidth();
					scaledBitmap = Bitmap.createScaledBitmap(previewBitmap, screenW * scalePercent / 100, screenH
							* scalePercent / 100, true);
				} else {
					// Portrait previews fit their height to the screen width instead; for example,
					// 1000x2000 on a 1080 screen gives 540x1080 before scalePercent.
					int screenW = previewWidth * ScreenUtil.getScreenWidth() / previewHeigth;
					int screenH = ScreenUtil.getScreenWidth();
					scaledBitmap = Bitmap.createScaledBitmap(previewBitmap, screenW * scalePercent / 100, screenH
							* scalePercent / 100, true);
				}

				// When animated, the view switches from the full preview to the bordered copy; the
				// branch without a border switches the other way.
				if (animated && scaledBitmap != null && previewBitmap != null) {
					switchImage(imageView, previewBitmap, scaledBitmap);
				} else {
					imageView.setImageBitmap(scaledBitmap);
				}

				backgroundView.setImageBitmap(backgroundBitmap);
			} else {
				if (animated && scaledBitmap != null && previewBitmap != null) {
					switchImage(imageView, scaledBitmap, previewBitmap);
				} else {
					imageView.setImageBitmap(previewBitmap);
				}
				backgroundView.setImageBitmap(null);
			}
		}
	}

	@Override
	public void rotate(int delta) {
		// busy drops a call that overlaps another rotate or flip. Rotation adds up modulo 360, so
		// 270 plus 180 gives 90; a negative delta can leave a negative value, because Java's
		// remainder keeps the sign.
		if (!busy) {
			rotation = (rotation + delta) % 360;
			busy = true;
			sourceBitmap = BitmapRotator.rotateBitmap(sourceBitmap, delta);
			if (effectBitmap != null) {
				effectBitmap = BitmapRotator.rotateBitmap(effectBitmap, delta);
			}
			// For flipMode 1, ~1 & 3 is 2, and 2 becomes 1; modes 0 and 3 stay the same.
			if (Math.abs(delta) == 90 || Math.abs(delta) == 270) {
				// a quarter turn swaps horizontal and vertical flips
				flipMode = flipMode == 1 || flipMode == 2 ? ~flipMode & 3
						: flipMode;
			}
			imageWidth = sourceBitmap.getWidth();
			imageHeight = sourceBitmap.getHeight();
			busy = false;
		}
	}

	@Override
	public void flip(int param) {
		if (!busy) {
			busy = true;
			// XOR toggles the flip bits, so flipping twice with the same param restores the mode;
			// for example, 1 ^ 1 is 0.
			flipMode ^= param;
			if (sourceBitmap != null) {
				BitmapEngine.flip(sourceBitmap, param);
			}
			if (effectBitmap != null) {
				BitmapEngine.flip(effectBitmap, param);
			}
			busy = false;
		}
	}

	/**
	 * Stores the tint color and derives the edge scales from sz, then paints both bitmaps in
	 * place. Alpha is dropped because a is reused for the RGB565 value; for example, opaque red
	 * 0xFFFF0000 packs to 0xF800.
	 */
	public void applyTint(int sz, int fr, int color) {
		lineColor = color;
		final int w = sourceBitmap.getWidth();
		final int h = sourceBitmap.getHeight();
		// sz is a percentage of half the inner size; for example, sz 50 on a 1000px wide image
		// with edge width 0 gives 250.
		scaleX = sz * 1.0f * (w - borderWidth * 2) / 200;
		scaleY = sz * 1.0f * (h - borderWidth * 2) / 200;
		try {
			int a = Color.alpha(lineColor);
			int r = Color.red(lineColor);
			int g = Color.green(lineColor);
			int b = Color.blue(lineColor);
			// pack as RGB565
			a = ((r >> 3) << 11) & 0xf800 | ((g >> 2) << 5) & 0x7e0 | ((b >> 3)) & 0x1f;
			BitmapEngine.roundEdgeColor(sourceBitmap, scaleX, scaleY, borderWidth, a);
			if (effectBitmap != null) {
				BitmapEngine.roundEdgeColor(effectBitmap, scaleX, scaleY, borderWidth, a);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * The processor is created once and reused. A null session or an unreadable image size reports
	 * failure with onResult(null, false); otherwise preview-space values are multiplied by
	 * scaleFactor to give output pixels before rendering starts.
	 */
	@Override
	public void refresh() {
		if (processor == null) {
			processor = new ImageProcessor(activity, PhotoPreviewActivity.captureSession, activity);
		}

		if (PhotoPreviewActivity.captureSession == null) {
			activity.onResult(null, false);
		} else {

			Size size = BitmapUtils.getImageSize(PhotoPreviewActivity.captureSession.getPath());
			if (size == null) {
				activity.onResult(null, false);
			} else {
				processor.setKeepOriginal(keepOriginal);
				processor.setOutputSize(size.width, size.height);
				processor.setFilter(flipMode);
				processor.setRotation(rotation);
				// The tint color and the edge width are passed through these offset setters.
				processor.setOffsetY(lineColor);
				processor.setOffsetX((int) (borderWidth * scaleFactor));
				processor.setScale(scaleX * scaleFactor, scaleY * scaleFactor);
				// The watermark inset matches compose's 5 pixels plus the edge width, scaled to
				// the output size.
				processor.setWatermark(true, (int) ((borderWidth + 5) * scaleFactor));

				if (borderType == 3) {
					textureBitmap = activity.getTextureBitmap();
					float ratio;
					// The texture scale is the shorter side over the screen width for 1:1 and the
					// longer side otherwise, passed as a percent; a 3000x4000 image at 1:1 on a
					// 1080 screen gives 277.
					if ("1:1".equals(SharedPrefsUtil.getString("preview_aspect_ratio", "1:1"))) {
						ratio = (size.width < size.height ? size.width : size.height) * 1.0f
								/ ScreenUtil.getScreenWidth();
					} else {
						ratio = (size.width > size.height ? size.width : size.height) * 1.0f
								/ ScreenUtil.getScreenWidth();
					}
					processor.setSourceBitmap(textureBitmap, (int) (ratio * 100.0f));
				}

				if (borderType == 1) {
					processor.setOverlayBitmap(backgroundBitmap);
				}
				processor.setBorder(borderType, scalePercent, borderColor, blurRadius);
				processor.startRender();
			}
		}
	}

	@Override
	public void release() {
		super.release();
		BitmapUtils.recycleBitmap(sourceBitmap);
		sourceBitmap = null;
		System.gc();
	}

	/**
	 * index is drawn as an ARGB color into a square background as wide as the screen, which is
	 * created on first use and reused after that.
	 */
	@Override
	public void setBorderColor(int index) {
		borderColor = index;
		int edge = ScreenUtil.getScreenWidth();
		if (backgroundBitmap == null) {
			backgroundBitmap = Bitmap.createBitmap(edge, edge, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(backgroundBitmap);
		canvas.drawColor(index);
	}

	/**
	 * Tiles b over the square background from the top-left corner. Each axis gets (size + edge) /
	 * size tiles; for example, a 100-pixel tile on a 1080 screen gives 11, with the last one
	 * clipped.
	 */
	@Override
	public void setTexturePattern(Bitmap b) {
		textureType = SharedPrefsUtil.getInt("type_texture_index", 0);
		int edge = ScreenUtil.getScreenWidth();
		int w = (b.getWidth() + edge) / b.getWidth();
		int h = (b.getHeight() + edge) / b.getHeight();
		if (backgroundBitmap == null) {
			backgroundBitmap = Bitmap.createBitmap(edge, edge, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(backgroundBitmap);
		for (int i = 0; i < h; ++i) {
			for (int j = 0; j < w; ++j) {
				canvas.drawBitmap(b, j * b.getWidth(), i * b.getHeight(), null);
			}
		}
	}

	/**
	 * position picks an effect index, and a repeated index is ignored. The effect is rebuilt on a
	 * fresh copy of the current source, so effects do not stack, and the session records the
	 * choice before compose shows the result.
	 */
	@Override
	public void setOpacity(int position) {
		if (textureIndex != position) {
			textureIndex = position;
			PhotoPreviewActivity.captureSession.effectType = position;
			if (effectBitmap != null) {
				BitmapUtils.recycleBitmap(effectBitmap);
			}
			effectBitmap = sourceBitmap.copy(Bitmap.Config.RGB_565, true);
			BitmapEngine.applyEffect(effectBitmap, null, textureIndex);
			compose();
		}
	}
}
