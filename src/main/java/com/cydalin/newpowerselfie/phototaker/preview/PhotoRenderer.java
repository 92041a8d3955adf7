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
	protected boolean keepOriginal = false;
	private Bitmap sourceBitmap;
	private Bitmap effectBitmap;
	private int textureIndex;

	public PhotoRenderer(PhotoPreviewActivity host, ImageView img, ImageView img2, Bitmap source, float d,
			boolean shared) {
		super(host, img, img2, d);
		keepOriginal = shared;
		if (keepOriginal) {
			padding = 0;
			// In keepOriginal mode there is no border padding or tint, and rotation comes from the
			// file's EXIF tag instead of the session.
			tintColor = 0;
			PhotoPreviewActivity.captureSession.rotation = readExifRotation(PhotoPreviewActivity.captureSession
					.getFilePath());
		}
		sourceBitmap = source;
		sourceWidth = source.getWidth();
		sourceHeight = source.getHeight();
		applyPreviewState();
	}

	/**
	 * Returns 0, 90, 180 or 270. Other orientations, including mirrored ones, or a read failure
	 * give 0.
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

	private void applyPreviewState() {
		int mode = PhotoPreviewActivity.captureSession.flipMode;
		int angle = PhotoPreviewActivity.captureSession.rotation;
		textureIndex = PhotoPreviewActivity.captureSession.textureIndex;

		flip(mode);
		rotate(angle);

		drawOverlayBitmap();

		loadSource(sourceBitmap);

		host.bindViews(firstPanel, secondPanel, thirdPanel);
		try {
			int edge = 0;
			// Uses the shorter side so the center crop is the largest square in the source.
			if (sourceHeight > sourceWidth) {
				edge = sourceWidth;
			} else {
				edge = sourceHeight;
			}
			croppedBitmap = BitmapUtils.cropCenterScaled(sourceBitmap, edge, edge);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		applyTint(0, padding, tintColor);
	}

	private void drawOverlayBitmap() {
		if (PhotoPreviewActivity.captureSession.capturedBitmap != null) {
			Canvas canvas = new Canvas(sourceBitmap);
			PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
					| Paint.FILTER_BITMAP_FLAG);
			canvas.setDrawFilter(filter);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			Matrix m = new Matrix();
			Bitmap overlayNew = null;
			if (rotationAngle != 90) {
				try {
					Bitmap overlay = PhotoPreviewActivity.captureSession.capturedBitmap;
					int angleBetweenOriAndViewfinder = 0;
					switch (rotationAngle) {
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
				}
				m.preScale(sourceBitmap.getWidth() * 1.0f / overlayNew.getWidth(),
						sourceBitmap.getHeight() * 1.0f / overlayNew.getHeight());
				canvas.drawBitmap(overlayNew, m, null);
				// The reoriented copy is temporary, but the session's own bitmap is not recycled.
				BitmapUtils.recycleBitmap(overlayNew);
				overlayNew = null;
			} else {
				Bitmap overlay = PhotoPreviewActivity.captureSession.capturedBitmap;
				m.preScale(sourceBitmap.getWidth() * 1.0f / overlay.getWidth(),
						sourceBitmap.getHeight() * 1.0f / overlay.getHeight());
				canvas.drawBitmap(overlay, m, paint);
			}
		}
	}

	@Override
	public void compose() {
		// The old preview is recycled only after the new one is built, so the view never shows a
		// recycled bitmap.
		Bitmap oldPreviewBitmap = previewBitmap;
		Bitmap source = null;

		if (effectBitmap != null) {
			source = effectBitmap;
		} else {
			source = sourceBitmap;
		}
		if (source != null) {
			if (watermarkBitmap == null) {
				watermarkBitmap = createWatermark(source.getWidth(), source.getHeight());
			}
			try {
				previewBitmap = source.copy(Bitmap.Config.RGB_565, true);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
				// Fallback at half size to lower memory use; later drawing uses the result's own
				// size.
				previewBitmap = Bitmap.createScaledBitmap(source, sourceWidth / 2, sourceHeight / 2, true);
			}

			if (watermarkBitmap != null) {
				try {
					Canvas canvas = new Canvas(previewBitmap);
					// The watermark goes in the bottom-right corner, inset 5px plus the padding.
					float wx = previewBitmap.getWidth() - watermarkBitmap.getWidth() - 5 - padding;
					float wy = previewBitmap.getHeight() - watermarkBitmap.getHeight() - 5 - padding;
					canvas.drawBitmap(watermarkBitmap, wx, wy, null);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

			if (oldPreviewBitmap != previewBitmap) {
				BitmapUtils.recycleBitmap(oldPreviewBitmap);
			}

			if (layoutMode != 0) {
				BitmapUtils.recycleBitmap(scaledBitmap);
				scaledBitmap = null;

				final int previewWidth = previewBitmap.getWidth();
				final int previewHeigth = previewBitmap.getHeight();
				if (previewWidth > previewHeigth) {
					int screenW = ScreenUtil.getScreenWidth();
					// The longer side is fitted to the screen width, then scaled by borderWidth
					// percent; for example, a 2000x1000 preview on a 1080 screen at 90 gives
					// 972x486.
					int screenH = ScreenUtil.getScreenWidth() * previewBitmap.getHeight() / previewBitmap.getWidth();
					scaledBitmap = Bitmap.createScaledBitmap(previewBitmap, screenW * borderWidth / 100, screenH
							* borderWidth / 100, true);
				} else {
					int screenW = previewWidth * ScreenUtil.getScreenWidth() / previewHeigth;
					int screenH = ScreenUtil.getScreenWidth();
					scaledBitmap = Bitmap.createScaledBitmap(previewBitmap, screenW * borderWidth / 100, screenH
							* borderWidth / 100, true);
				}

				if (useBlend && scaledBitmap != null && previewBitmap != null) {
					showBlended(imageView, previewBitmap, scaledBitmap);
				} else {
					imageView.setImageBitmap(scaledBitmap);
				}

				overlayView.setImageBitmap(textureBitmap);
			} else {
				if (useBlend && scaledBitmap != null && previewBitmap != null) {
					showBlended(imageView, scaledBitmap, previewBitmap);
				} else {
					imageView.setImageBitmap(previewBitmap);
				}
				overlayView.setImageBitmap(null);
			}
		}
	}

	@Override
	public void rotate(int delta) {
		if (!busy) {
			// Java % keeps the sign, so a negative delta can give a negative angle.
			rotationAngle = (rotationAngle + delta) % 360;
			busy = true;
			sourceBitmap = BitmapRotator.rotateBitmap(sourceBitmap, delta);
			if (effectBitmap != null) {
				effectBitmap = BitmapRotator.rotateBitmap(effectBitmap, delta);
			}
			// Half turns leave the flip axes unchanged.
			if (Math.abs(delta) == 90 || Math.abs(delta) == 270) {
				// a quarter turn swaps horizontal and vertical flips
				flipMode = flipMode == 1 || flipMode == 2 ? ~flipMode & 3
						: flipMode;
			}
			sourceWidth = sourceBitmap.getWidth();
			sourceHeight = sourceBitmap.getHeight();
			busy = false;
		}
	}

	@Override
	public void flip(int param) {
		if (!busy) {
			busy = true;
			// Flip mode is a bitmask that is toggled, so applying the same param twice undoes it.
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

	public void applyTint(int sz, int fr, int color) {
		tintColor = color;
		final int w = sourceBitmap.getWidth();
		final int h = sourceBitmap.getHeight();
		// sz is a percentage of half the inner size; for example, sz 50 on a 1000px wide image
		// with padding 0 gives 250.
		scaleX = sz * 1.0f * (w - padding * 2) / 200;
		scaleY = sz * 1.0f * (h - padding * 2) / 200;
		try {
			int a = Color.alpha(tintColor);
			int r = Color.red(tintColor);
			int g = Color.green(tintColor);
			int b = Color.blue(tintColor);
			// pack as RGB565
			a = ((r >> 3) << 11) & 0xf800 | ((g >> 2) << 5) & 0x7e0 | ((b >> 3)) & 0x1f;
			BitmapEngine.roundEdgeColor(sourceBitmap, scaleX, scaleY, padding, a);
			if (effectBitmap != null) {
				BitmapEngine.roundEdgeColor(effectBitmap, scaleX, scaleY, padding, a);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refresh() {
		if (processor == null) {
			processor = new ImageProcessor(host, PhotoPreviewActivity.captureSession, host);
		}

		if (PhotoPreviewActivity.captureSession == null) {
			host.notifyResult(null, false);
		} else {

			Size size = BitmapUtils.getImageSize(PhotoPreviewActivity.captureSession.getFilePath());
			if (size == null) {
				host.notifyResult(null, false);
			} else {
				processor.setKeepOriginal(keepOriginal);
				processor.setOutputSize(size.width, size.height);
				processor.setFilter(flipMode);
				processor.setRotation(rotationAngle);
				// The tint color and the padding are passed through these offset setters.
				processor.setOffsetY(tintColor);
				processor.setOffsetX((int) (padding * density));
				processor.setScale(scaleX * density, scaleY * density);
				processor.setWatermark(true, (int) ((padding + 5) * density));

				// In mode 3 the second argument is a ratio from file pixels to screen width,
				// multiplied by 100.
				if (layoutMode == 3) {
					outputSize = host.getCanvasSize();
					float ratio;
					if ("1:1".equals(SharedPrefsUtil.getString("preview_aspect_ratio", "1:1"))) {
						ratio = (size.width < size.height ? size.width : size.height) * 1.0f
								/ ScreenUtil.getScreenWidth();
					} else {
						ratio = (size.width > size.height ? size.width : size.height) * 1.0f
								/ ScreenUtil.getScreenWidth();
					}
					processor.setOutputSize(outputSize, (int) (ratio * 100.0f));
				}

				if (layoutMode == 1) {
					processor.setOverlayBitmap(textureBitmap);
				}
				processor.setBorder(layoutMode, borderWidth, borderColor, borderRadius);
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

	@Override
	public void setBorderColor(int index) {
		borderColor = index;
		int edge = ScreenUtil.getScreenWidth();
		// The texture is created once, as a square the size of the screen width, and reused by
		// later calls.
		if (textureBitmap == null) {
			textureBitmap = Bitmap.createBitmap(edge, edge, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(textureBitmap);
		canvas.drawColor(index);
	}

	@Override
	public void setTexturePattern(Bitmap b) {
		textureType = SharedPrefsUtil.getInt("type_texture_index", 0);
		int edge = ScreenUtil.getScreenWidth();
		// The tile count is rounded up so the tiles cover the whole square; partial tiles at the
		// edge get clipped.
		int w = (b.getWidth() + edge) / b.getWidth();
		int h = (b.getHeight() + edge) / b.getHeight();
		if (textureBitmap == null) {
			textureBitmap = Bitmap.createBitmap(edge, edge, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(textureBitmap);
		for (int i = 0; i < h; ++i) {
			for (int j = 0; j < w; ++j) {
				canvas.drawBitmap(b, j * b.getWidth(), i * b.getHeight(), null);
			}
		}
	}

	@Override
	public void setOpacity(int position) {
		if (textureIndex != position) {
			textureIndex = position;
			PhotoPreviewActivity.captureSession.textureIndex = position;
			if (effectBitmap != null) {
				BitmapUtils.recycleBitmap(effectBitmap);
			}
			effectBitmap = sourceBitmap.copy(Bitmap.Config.RGB_565, true);
			BitmapEngine.applyEffect(effectBitmap, null, textureIndex);
			compose();
		}
	}
}
