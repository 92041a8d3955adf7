/*
 * Circular crop region kept inside the view: a drag moves the centre and a two-finger pinch
 * changes the radius, both clamped to the view edges. draw renders an outline or, when inverted, a
 * clear disc punched from a translucent white veil. getInfo and applyInfo express the circle as
 * centre percentages and a diameter as a percentage of the larger side.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.FloatMath;

class CircleCropShape extends CropTool {

	private boolean inverted = false;

	private float centerX;
	private float centerY;
	private float radius;

	private Paint overlayPaint;
	
	public CircleCropShape(boolean inverted) {
		super(inverted);
		this.inverted = inverted;
	}

	@Override
	void setup() {
		centerX = viewWidth / 2;
		centerY = viewHeight / 2;
		// Starts centred with a radius of 40% of the shorter side.
		radius = (Math.min(viewWidth, viewHeight) * 0.4f);
		overlayPaint = new Paint();
		overlayPaint.setAntiAlias(true);
	}

	@Override
	void applyInfo(CropInfo info) {
		centerX = (info.centerXPercent * viewWidth) / 100.0f;
		centerY = (info.centerYPercent * viewHeight) / 100.0f;
		// size is the diameter as a percentage of the larger side, matching getInfo: on 1000 x 600
		// a radius of 240 is stored as 48 and read back as 240.
		radius = (info.size * Math.max(viewWidth, viewHeight)) / 200.0f;
		overlayPaint = new Paint();
		overlayPaint.setAntiAlias(true);
	}

	public void draw(Canvas canvas) {
		if (inverted) {
			Bitmap overlay = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
			Canvas overlayCanvas = new Canvas(overlay);
			overlayPaint = new Paint();
			overlayPaint.setColor(0x64FFFFFF);
			overlayCanvas.drawRect(new RectF(0, 0, viewWidth, viewHeight), overlayPaint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			paint.setStyle(Paint.Style.FILL);
			overlayCanvas.drawCircle(centerX, centerY, radius, paint);
			canvas.drawBitmap(overlay, new Matrix(), new Paint());
		} else {
			canvas.drawCircle(centerX, centerY, radius, paint);
		}
	}

	@Override
	protected boolean moveBy(float x1, float y1, float x2, float y2) {
		float dX = x2 - x1;
		float dY = y2 - y1;
		boolean moved = false;

		if (Math.abs(dX) > 1 || Math.abs(dY) > 1) {
			moved = true;
			float prevY = centerY;
			float prevX = centerX;
			centerY += dY;
			centerX += dX;

			// Keeps the whole circle inside; when the radius exceeds half a side, the bottom or
			// right clamp runs last and wins.
			if (centerY < radius)
				centerY = radius; // Top

			if (centerY + radius > viewHeight)
				centerY = viewHeight - radius; // Bottom

			if (centerX < radius)
				centerX = radius; // Left

			if (centerX + radius > viewWidth)
				centerX = viewWidth - radius; // Right

			if (prevY != centerY || prevX != centerX) {
				invalidateView();
			}
		}
		return moved;
	}

	@Override
	boolean resize(float oldX1, float oldY1, float currentX1, float currentY1, float oldX2,
			float oldY2, float currentX2, float currentY2) {
		boolean applied = false;

		// The change in distance between the two touch points becomes the radius change, one pixel
		// per pixel.
		float previousDistance = distance(oldX1, oldY1, oldX2, oldY2);
		float currentDistance = distance(currentX1, currentY1, currentX2, currentY2);
		float amountDiff = currentDistance - previousDistance;

		if (Math.abs(amountDiff) > 1) {
			float prevRadius = radius;
			radius += amountDiff;

			// The minimum is 10% of the shorter side, then each edge clamp cuts the radius to the
			// centre's distance from that edge, so later clamps can go below the minimum.
			if (radius < (Math.min(viewWidth, viewHeight) * 0.1f))
				radius = (Math.min(viewWidth, viewHeight) * 0.1f);

			if (centerY < radius)
				radius = centerY; // Top

			if (centerX + radius > viewWidth)
				radius = viewWidth - centerX; // Right

			if (centerX < radius)
				radius = centerX; // Left

			if (centerY + radius > viewHeight)
				radius = viewHeight - centerY; // Bottom

			if (prevRadius != radius) {
				invalidateView();
			}

			// Reported as applied whenever the pinch passes one pixel, even if clamping kept the
			// radius.
			applied = true;
		}

		return applied;
	}

	@Override
	public CropInfo getInfo() {
		CropInfo info = new CropInfo((byte) 3);
		info.centerXPercent = (100.0f * centerX) / (float) viewWidth;
		info.centerYPercent = (100.0f * centerY) / (float) viewHeight;
		info.size = (int) ((200.0f * radius) / Math.max(viewWidth, viewHeight));
		info.kind = 3;
		return info;
	}

	private static float distance(float x1, float y1, float x2, float y2) {
		float x = x1 - x2;
		float y = y1 - y2;
		return FloatMath.sqrt((x * x) + (y * y));
	}
}
