package com.cydalin.newpowerselfie.phototaker.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.jni.BitmapEngine;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoPreviewActivity;

/**
 * The editor behind the preview screen: PhotoRenderer shows one photo, CollagePreview a grid. It
 * holds the edit state (rotation, flip, background type, scale, blur, colour, edge) that compose()
 * shows on the screen and refresh() hands to ImageProcessor for the saved file.
 */
public abstract class BasePreview {
	protected PhotoPreviewActivity activity;
	/** The photo, and the background square behind it. */
	protected ImageView imageView;
	protected ImageView backgroundView;
	/** File pixels per preview pixel. */
	protected float scaleFactor;
	protected ImageProcessor processor;
	protected boolean busy;

	protected int rotation;
	protected int flipMode;
	protected int imageWidth;
	protected int imageHeight;

	/** Background: 0 none, 1 blur, 2 colour, 3 texture. */
	protected int borderType;
	/** Size of the photo on the background, in percent of the screen width. */
	protected int scalePercent;
	protected int blurRadius;
	protected int borderColor;
	protected int textureType;
	/** Edge width in preview pixels and its colour. */
	protected int borderWidth;
	protected int lineColor;
	/** Corner radii. */
	protected float scaleX;
	protected float scaleY;
	/** True while the background type changes: compose() then fades to the new image. */
	protected boolean animated;

	protected Bitmap previewBitmap;
	protected Bitmap scaledBitmap;
	protected Bitmap markedBitmap;
	protected Bitmap watermarkBitmap;
	/** The watermark choice (pref water_mark) that watermarkBitmap was made for. */
	protected int watermarkType;
	/** The background square shown behind the photo, screen width wide. */
	protected Bitmap backgroundBitmap;
	/** The texture tile picked in the activity. */
	protected Bitmap textureBitmap;
	/** Square centre crop of the photo, the source of the blurred background. */
	protected Bitmap thumbnail;
	protected int sampleColor1;
	protected int sampleColor2;
	protected int sampleColor3;

	private boolean saved = false;

	public BasePreview(PhotoPreviewActivity activity, ImageView imageView, ImageView backgroundView, float scaleFactor) {
		this.activity = activity;
		this.imageView = imageView;
		this.backgroundView = backgroundView;
		this.scaleFactor = scaleFactor;
		// When the prefs are unset: scale 50 percent, blur radius 5, texture 0.
		scalePercent = SharedPrefsUtil.getInt("type_scale_size", 50);
		blurRadius = SharedPrefsUtil.getInt("type_blur_size", 5);
		textureType = SharedPrefsUtil.getInt("type_texture_index", 0);
	}

	/** Builds the preview from the current state and shows it. */
	public abstract void compose();

	public abstract void rotate(int degrees);

	/** Bit 1 mirrors left to right, bit 2 top to bottom. */
	public abstract void flip(int mode);

	/** Renders the full-size file in the background; the activity hears of it through onResult. */
	public abstract void refresh();

	public abstract void setBorderColor(int color);

	public abstract void setTexturePattern(Bitmap pattern);

	public abstract void setOpacity(int value);

	public int getBackgroundType() {
		return borderType;
	}

	public void setBackgroundType(int type) {
		borderType = type;
	}

	public void setBackgroundScale(int percent) {
		scalePercent = percent;
	}

	public void setTypeChanging(boolean changing) {
		animated = changing;
	}

	/** Draws the blurred background square from the thumbnail. */
	public void setBlurRadius(int radius) {
		blurRadius = radius;
		// Without a usable thumbnail only the radius is kept, and nothing is drawn.
		if (thumbnail != null && !thumbnail.isRecycled()) {
			int edge = ScreenUtil.getScreenWidth();
			if (backgroundBitmap == null) {
				// The square is made once and redrawn in place on later calls.
				backgroundBitmap = Bitmap.createBitmap(edge, edge, Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(backgroundBitmap);
			// The thumbnail is stretched, with filtering, over the whole square before the blur.
			canvas.drawBitmap(thumbnail, null, new Rect(0, 0, edge, edge), new Paint(Paint.FILTER_BITMAP_FLAG));
			// Blurs the square in place, so each call starts again from the thumbnail.
			BitmapEngine.nativeBlur(backgroundBitmap, radius);
		}
	}

	public boolean isSaved() {
		return saved;
	}

	public void onImageSaved() {
		saved = true;
	}

	public void release() {
		// The views let go of the bitmaps before they are recycled. textureBitmap is not recycled
		// here.
		imageView.setImageBitmap(null);
		backgroundView.setImageBitmap(null);
		BitmapUtils.recycleBitmap(previewBitmap);
		BitmapUtils.recycleBitmap(scaledBitmap);
		BitmapUtils.recycleBitmap(markedBitmap);
		BitmapUtils.recycleBitmap(watermarkBitmap);
		BitmapUtils.recycleBitmap(backgroundBitmap);
		BitmapUtils.recycleBitmap(thumbnail);
		previewBitmap = null;
		scaledBitmap = null;
		markedBitmap = null;
		watermarkBitmap = null;
		backgroundBitmap = null;
		thumbnail = null;
	}

	/**
	 * The watermark of pref water_mark, 15% of the shorter side of a width x height image wide, as
	 * ImageProcessor draws it into the file; null for choice 0 (no watermark).
	 */
	protected Bitmap createWatermark(int width, int height) {
		// The previous watermark is recycled first, so no one may still draw it.
		BitmapUtils.recycleBitmap(watermarkBitmap);
		watermarkBitmap = null;
		// Choice 1 when the pref is unset. The choice indexes thumbnailResIds directly.
		watermarkType = SharedPrefsUtil.getInt("water_mark", 1);
		if (watermarkType == 0) {
			return null;
		}
		Bitmap mark = BitmapFactory.decodeResource(activity.getResources(), PhotoPreviewActivity.thumbnailResIds[watermarkType]);
		if (mark == null) {
			return null;
		}
		// A 3000x4000 image and a mark 300 wide give 3000*0.15/300 = 1.5, so the mark becomes 450
		// wide. The height is scaled by the same factor.
		float scale = (width > height ? height : width) * 0.15f / mark.getWidth();
		// Each side is kept at least 1, since createScaledBitmap rejects a zero size.
		Bitmap scaled = Bitmap.createScaledBitmap(mark, Math.max(1, (int) (mark.getWidth() * scale)),
				Math.max(1, (int) (mark.getHeight() * scale)), true);
		// createScaledBitmap can return the source itself when the size is unchanged. Recycling it
		// then would recycle the result.
		if (scaled != mark) {
			mark.recycle();
		}
		return scaled;
	}

	/** Picks three colours of the photo for the first background swatches. */
	protected void sampleColors(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Points on the diagonal at a quarter, a half and three quarters. A 400x300 photo gives
		// (100,75), (200,150) and (300,225).
		sampleColor1 = bitmap.getPixel(w / 4, h / 4);
		sampleColor2 = bitmap.getPixel(w / 2, h / 2);
		sampleColor3 = bitmap.getPixel(w * 3 / 4, h * 3 / 4);
	}

	/** Shows to in view, fading in from from. */
	protected void switchImage(ImageView view, Bitmap from, Bitmap to) {
		TransitionDrawable fade = new TransitionDrawable(new Drawable[] {
				new BitmapDrawable(activity.getResources(), from), new BitmapDrawable(activity.getResources(), to) });
		view.setImageDrawable(fade);
		// A 300 ms fade. Both bitmaps must stay unrecycled while it runs.
		fade.startTransition(300);
	}
}
