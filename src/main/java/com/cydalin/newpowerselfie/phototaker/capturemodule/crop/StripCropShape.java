/*
 * Straight crop strip spanning the view, horizontal for orientations 0 and 180 and vertical for 90
 * and 270. offset and size place it on the cross axis, and updateCorners rebuilds its corners from
 * them after each change and reports the new CropInfo. Drags slide the strip and two-finger
 * gestures change its thickness about its middle. When the orientation switches axis,
 * updateCorners rescales size and offset.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

class StripCropShape extends CropTool {
	private boolean inverted = false;
	
	private int orientation = 0;
	private float size;
	/**
	 * Near edge's distance from the top for 0 and 180, from the right for 90 and from the left for
	 * 270.
	 */
	private float offset;
	/**
	 * Thickness as a share of the cross axis, kept for rescaling after an axis switch; 0 until
	 * first computed.
	 */
	private float ratio = 0;
	private int lastOrientation = 0;
	/**
	 * Four x, y pairs traced as the outline; points one to two and three to four are the long
	 * edges.
	 */
	private float[] corners = new float[8];
	
	private Paint overlayPaint;
	
	public StripCropShape(boolean inverted) {
		super(inverted);
		this.inverted = inverted;
		updateCorners();
	}

	@Override
	void setup() {
		// Default strip is 80 pixels thick, less on short views, and vertically centred: offset
		// 260 on a 600-high view.
		size = Math.min(viewHeight, 80);
		offset = (viewHeight - size) / 2.0f;
		overlayPaint = new Paint();
		overlayPaint.setAntiAlias(true);
		updateCorners();
	}

	@Override
	void applyInfo(CropInfo info) {
		size = (info.size * Math.max(viewHeight, viewWidth)) / 100.0f;
		// The centre percentage becomes the near-edge offset; for 90 it counts from the right, so
		// 60% on a 1000-wide view with size 100 gives 350.
		if (orientation == 90)
			offset = viewWidth - ((info.centerXPercent * viewWidth) / 100.0f) - (size / 2.0f);
		else if (orientation == 270)
			offset = ((info.centerXPercent * viewWidth) / 100.0f) - (size / 2.0f);
		else
			offset = ((info.centerYPercent * viewHeight) / 100.0f) - (size / 2.0f);
		overlayPaint = new Paint();
		overlayPaint.setAntiAlias(true);
		updateCorners();
	}
	
	public void draw(Canvas canvas) {
		
		if(inverted) {
			Bitmap overlay = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
			Canvas overlayCanvas = new Canvas(overlay);
			overlayPaint.setColor(0x64FFFFFF);
			overlayCanvas.drawRect(new RectF(0, 0, viewWidth, viewHeight), overlayPaint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			paint.setStyle(Paint.Style.FILL);
			Path path = new Path();
			path.moveTo(corners[0], corners[1]);
			path.lineTo(corners[2], corners[3]);
			path.lineTo(corners[4], corners[5]);
			path.lineTo(corners[6], corners[7]);
			path.close();
			overlayCanvas.drawPath(path, paint);
			canvas.drawBitmap(overlay, new Matrix(), new Paint());
		}
		else {
			canvas.drawLine(corners[0], corners[1], corners[2], corners[3], paint);
			canvas.drawLine(corners[4], corners[5], corners[6], corners[7], paint);
		}
	}
	
	public void updateCorners() {
		switch(orientation) {
			case 0:
			case 180:
				// When the orientation moves to the other axis the thickness keeps its share of it, and the
				// offset is scaled from one axis to the other.
				if(ratio != 0 && orientation % 180 != lastOrientation % 180) {
					if(size != 80)
						size = ratio * viewHeight;
					
					if(size < 80)
						size = 80;
					
					offset = (offset * viewHeight) / viewWidth;
				}
				if (offset + size > viewHeight)
					offset = viewHeight - size;
				corners[0] = 0;
				corners[1] = offset;
				corners[2] = viewWidth;
				corners[3] = offset;
				corners[4] = viewWidth;
				corners[5] = offset + size;
				corners[6] = 0;
				corners[7] = offset + size;
				
				if(viewHeight != 0)
					ratio = size / viewHeight;
			break;
			
			case 90:
				// From a horizontal strip 120 thick (ratio 0.2) at offset 240 on 1000 x 600 this
				// gives size 200 and offset 400; a strip at the 80 minimum stays 80.
				if(ratio != 0 && orientation % 180 != lastOrientation % 180) {
					if(size != 80)
						size = ratio * viewWidth;
					
					if(size < 80)
						size = 80;
					
					offset = (offset * viewWidth) / viewHeight;
				}
				if (offset + size > viewWidth)
					offset = viewWidth - size;
				// Offset counts from the right, so the strip spans viewWidth - offset - size to
				// viewWidth - offset.
				corners[0] = viewWidth - offset - size;
				corners[1] = 0;
				corners[2] = viewWidth - offset - size;
				corners[3] = viewHeight;
				corners[4] = viewWidth - offset;
				corners[5] = viewHeight;
				corners[6] = viewWidth - offset;
				corners[7] = 0;
				
				if(viewWidth != 0)
					ratio = size / viewWidth;
			break;
			
			case 270:
				if(ratio != 0 && orientation % 180 != lastOrientation % 180) {
					if(size != 80)
						size = ratio * viewWidth;
					
					if(size < 80)
						size = 80;
					
					offset = (offset * viewWidth) / viewHeight;
				}
				if (offset + size > viewWidth)
					offset = viewWidth - size;
				corners[0] = offset;
				corners[1] = viewHeight;
				corners[2] = offset;
				corners[3] = 0;
				corners[4] = offset + size;
				corners[5] = 0;
				corners[6] = offset + size;
				corners[7] = viewHeight;
				
				if(viewWidth != 0)
					ratio = size / viewWidth;
			break;
		}
		
		// Every rebuild, including those from the constructor and setRotation, reports the current
		// info when a listener is set.
		CropInfo info = this.getInfo();
		
		if (listener != null && info != null)
			listener.onInfoChanged(info);
		
		// Recorded last so the next call can tell whether the axis changed.
		lastOrientation = orientation;
	}
	
	@Override
	public void setRotation(int total, int view, int preview) {
		this.orientation = view;
		updateCorners();
	}

	@Override
	protected boolean moveBy(float oldX, float oldY, float newX, float newY) {
		boolean moved = false;
		float dY = newY - oldY;
		
		// Picks the motion across the strip; for 90 the offset grows leftward, hence oldX - newX.
		if(orientation == 270)
			dY = newX - oldX;
		
		if (orientation == 90)
			dY = oldX - newX;
		
		if (Math.abs(dY) > 1) {
			moved = true;
			float prevOffset = offset;
			offset += dY;
			
			// Keeps the strip within the cross axis; motion past one pixel is reported even when
			// clamping holds it still.
			if (offset < 0)
				offset = 0;
			
			if (orientation == 0 || orientation == 180) {
				if (offset + size > viewHeight)
					offset = viewHeight - size;
			}
			else
				if (offset + size > viewWidth)
					offset = viewWidth - size;
			
			if (prevOffset != offset) {
				updateCorners();
				invalidateView();
			}
		}

		return moved;
	}

	@Override
	boolean resize(float firstDownX, float firstDownY, float firstMoveX, float firstMoveY, float secondDownX,
			float secondDownY, float secondMoveX, float secondMoveY) {
		boolean applied = false;
		
		float dTouchMoveY;

		// Spread change along the cross axis, positive when the fingers part: first at y 100
		// moving to 90 and second at 300 moving to 320 gives 30. Vertical strips use x.
		if(firstDownY < secondDownY) {
			dTouchMoveY = secondMoveY - secondDownY + firstDownY - firstMoveY;
		}
		else {
			dTouchMoveY = firstMoveY - firstDownY + secondDownY - secondMoveY;
		}
		if (orientation == 90 || orientation == 270) {
			if(firstDownX < secondDownX)
				dTouchMoveY = firstDownX - firstMoveX + secondMoveX - secondDownX;
			else
				dTouchMoveY = secondDownX - secondMoveX + firstMoveX - firstDownX;
		}

		if (Math.abs(dTouchMoveY) > 1) {
			float prevOffset = offset;
			float prevSize = size;
			size += dTouchMoveY;
			int baseline = viewHeight;
			
			if (orientation == 90 || orientation == 270) {
				baseline = viewWidth;
			}
			// The ceiling of axis minus 160 is checked only when the floor did not apply.
			if (size < Math.min(baseline, 80))
				size = Math.min(baseline, 80);
			else
				if (size > baseline - 160)
					size = baseline - 160;
			
			// Moves the near edge back by half the growth so the strip widens about its middle:
			// growing by 30 shifts the offset by 15.
			offset -= (size - prevSize)/2.0f;
			
			if (offset < 0)
				offset = 0;
			
			if (offset + size > baseline)
				offset = baseline - size;
			
			if (prevSize != size || prevOffset != offset) {
				updateCorners();
				invalidateView();
			}
			applied = true;
		}

		return applied;
	}

	@Override
	public CropInfo getInfo() {
		// Thickness goes out as a percentage of the larger side; horizontal strips report angle 0
		// and vertical ones 90, each with its own CropInfo type code.
		if (orientation == 0 || orientation == 180) {
			CropInfo info = new CropInfo((byte) 5);
			float posX = viewWidth / 2.0f;
			float posY = offset + (size / 2.0f);
			info.centerXPercent = (100.0f * posX) / (float) viewWidth;
			info.centerYPercent = (100.0f * posY) / (float) viewHeight;
			info.size = (int) ((100.0f * size) / Math.max(viewHeight, viewWidth));
			info.kind = 0;
			info.angle = 0;
			return info;
		}
		else
		{
			CropInfo info = new CropInfo((byte) 4);
			float posX, posY;
			if(orientation == 270) {
				posX = offset + (size / 2.0f);
				posY = viewHeight / 2.0f;
			}
			else {
				posX = viewWidth - (offset + (size / 2.0f));
				posY = viewHeight / 2.0f;
			}
			info.centerXPercent = (100.0f * posX) / (float) viewWidth;
			info.centerYPercent = (100.0f * posY) / (float) viewHeight;
			info.size = (int) ((100.0f * size) / Math.max(viewHeight, viewWidth));
			info.kind = 0;
			info.angle = 90;
			return info;
		}
	}
}
