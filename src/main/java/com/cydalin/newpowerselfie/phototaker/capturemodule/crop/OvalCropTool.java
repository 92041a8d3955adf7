/*
 * Oval crop selection kept as a pixel rectangle in view space. CropTool passes one-finger drags to
 * moveBy and two-finger spreads to resize. Each keeps the rectangle inside the view and redraws
 * only when it changed. getInfo turns the rectangle into view-relative values, and applyInfo turns
 * them back. cropRect stays null until setup or applyInfo runs.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

class OvalCropTool extends CropTool {
	private  boolean showMask = false ;
	
	private RectF cropRect;
	private float[] points = new float[4];
	private Paint overlayPaint;
	public OvalCropTool(boolean mask) {
		super(mask);
		showMask = mask ;
		
	}

	@Override
	void setup() {
		// Default oval covers 60% of each side, centred; a 1000x2000 view gives a 600x1200
		// rectangle at (200, 400).
		float w = viewWidth * 0.6f,
			  h = viewHeight * 0.6f;
		float l = (viewWidth - (w)) / 2.0f;
		float t = (viewHeight - (h)) / 2.0f;
		cropRect = new RectF(l, t, l + w, t + h);
		overlayPaint = new Paint();
		overlayPaint.setAntiAlias(true);
	}

	@Override
	void applyInfo(CropInfo info) {
		// Width and height are fractions but the centre is a percent, so only the centre is
		// divided by 100; centre 50 and width 0.6 on a 1000-wide view give left 200 and right 800.
		float w = info.widthRatio * viewWidth;
        float h = info.heightRatio * viewHeight;
		float wd2 = w / 2.0f;
		float hd2 = h / 2.0f;
		
        float cx = info.centerXPercent * viewWidth / 100.0f;
        float cy = info.centerYPercent * viewHeight / 100.0f;
        cropRect = new RectF(cx - wd2, cy - hd2, cx + wd2, cy + hd2);
		
		overlayPaint = new Paint();
		overlayPaint.setAntiAlias(true);
	}

	@Override
	public void draw(Canvas canvas) {
		if(showMask){
			// Mask mode builds a fresh full-view overlay bitmap on every draw.
			Bitmap overlay = Bitmap.createBitmap(viewWidth, viewHeight,Bitmap.Config.ARGB_8888);
			Canvas canvasNew = new Canvas(overlay);

			overlayPaint = new Paint();
			overlayPaint.setColor(1694498815);
			canvasNew.drawRect(new RectF(0,0,viewWidth,viewHeight), overlayPaint);

			// cut the oval out of the translucent overlay
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			// With DST_OUT and FILL, the oval clears the overlay where it is drawn, leaving a
			// see-through hole.
			paint.setStyle(Paint.Style.FILL);
			canvasNew.drawOval(cropRect, paint);

			canvas.drawBitmap(overlay, new Matrix(), new Paint());
		}else{
			canvas.drawOval(cropRect, paint);
		}
		
	}

	@Override
	protected boolean moveBy(float oldX, float oldY, float currentX, float currentY) {
		float dx = currentX - oldX;
		float dy = currentY - oldY;
		
		// Returning false keeps CropTool's old touch point, so sub-pixel moves add up until one
		// axis passes the threshold.
		if(Math.abs(dx) > MINIMUM_MOVE_TO_UPDATE ||
		   Math.abs(dy) > MINIMUM_MOVE_TO_UPDATE) {
			
			// Saved so the code can tell whether clamping cancelled the whole move.
			float top = cropRect.top;
			float left = cropRect.left;
			
			float width = cropRect.width();
			float height = cropRect.height();
			
			cropRect.top += dy;
			cropRect.left += dx;
			
			// Clamping shifts the rectangle back inside the view while keeping its size.
			if(cropRect.top < 0) {
				cropRect.top = 0;
			}
			if(cropRect.top + height > viewHeight) {
				cropRect.top = viewHeight - height;
			}
			
			if(cropRect.left < 0) {
				cropRect.left = 0;
			}
			if(cropRect.left + width > viewWidth) {
				cropRect.left = viewWidth - width;
			}
			
			// Bottom and right follow from the saved size only when top or left moved.
			if(top != cropRect.top || left != cropRect.left) {
				cropRect.bottom = cropRect.top + height;
				cropRect.right = cropRect.left + width;
				invalidateView();
			}
			return true;
		}
		return false;
	}

	@Override
	boolean resize(float oldX1, float oldY1, float currentX1, float currentY1, float oldX2, float oldY2, float currentX2, float currentY2) {
		// Growth of the finger spread, whichever finger is on the left; fingers at 100 and 300
		// moving to 80 and 330 give (330-300)+(100-80)=50.
		float dx = oldX1 < oldX2 ? (currentX2 - oldX2) + (oldX1 - currentX1) : (currentX1 - oldX1) + (oldX2 - currentX2);
		float dy = oldY1 < oldY2 ? (currentY2 - oldY2) + (oldY1 - currentY1) : (currentY1 - oldY1) + (oldY2 - currentY2);
		if(Math.abs(dx) > MINIMUM_MOVE_TO_UPDATE ||
		   Math.abs(dy) > MINIMUM_MOVE_TO_UPDATE) {
		
			RectF tmp = new RectF(cropRect);
			
			// Half the growth goes to each side, so the centre stays put.
			cropRect.left -= (dx / 2);
			cropRect.right += (dx / 2);
			
			cropRect.top -= (dy / 2);
			cropRect.bottom += (dy / 2);
			
			// A width below 5% of the view undoes this axis's change; height is checked the same
			// way.
			if((cropRect.right - cropRect.left) < (viewWidth * MINIMUM_CROP_REGION_PERCENT)) {
				cropRect.left += (dx / 2);
				cropRect.right -= (dx / 2);
			}
			
			if((cropRect.bottom - cropRect.top) < (viewHeight * MINIMUM_CROP_REGION_PERCENT)) {
				cropRect.top += (dy / 2);
				cropRect.bottom -= (dy / 2);
			}
			
			// Edge clamping can move the centre and shrink the oval.
			if(cropRect.top < 0) {
				cropRect.top = 0;
			}
			if(cropRect.left < 0) {
				cropRect.left = 0;
			}
			if(cropRect.bottom > viewHeight) {
				cropRect.bottom = viewHeight;
			}
			if(cropRect.right > viewWidth) {
				cropRect.right = viewWidth;
			}
			
			// An empty rectangle after clamping is rolled back to the previous one.
			if(cropRect.isEmpty()) {
				cropRect.set(tmp);
			}
			
			if(!cropRect.equals(tmp)) {
				invalidateView();
			}
			return true;
		}
		return false;
	}

	@Override
	public CropInfo getInfo() {
		float cx = cropRect.centerX();
		float cy = cropRect.centerY();
		
		CropInfo ret = new CropInfo(CropToolFactory.OVAL);
		ret.widthRatio = cropRect.width() / viewWidth;
		ret.heightRatio = cropRect.height() / viewHeight;
		
		ret.centerXPercent = (100 * cx) / viewWidth;
		ret.centerYPercent = (100 * cy) / viewHeight;
		// Size is the width as a truncated percent of the longer view side.
		ret.size = (int)((100 * cropRect.width()) / Math.max(viewWidth, viewHeight));
		// The ratio is width/height in mask mode but height/width otherwise; a 600x1200 oval gives
		// 0.5 or 2.
		if(showMask)
			ret.aspectRatio = (cropRect.width())/(cropRect.height());
		else
			ret.aspectRatio = (cropRect.height())/(cropRect.width());
		ret.kind = CropToolFactory.OVAL;
		return ret;
	}
}
