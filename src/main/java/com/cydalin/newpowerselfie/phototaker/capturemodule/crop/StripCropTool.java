/*
 * Straight strip crop that spans the whole view along one axis and moves and resizes along the
 * other, chosen by rotation. offset and stripWidth are pixels along the movable axis, and
 * updateCorners turns them into the four corners used by the mask drawing. Every move, resize,
 * setup or rotation change runs updateCorners, which also reports the new info to the listener
 * directly. ratio and lastRotation carry the strip's width across a rotation change.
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

class StripCropTool extends CropTool {
	/**
	 * offset is the strip's start along x at rotation 0/180 and along y at 90/270.
	 */
	private float offset, stripWidth;
	private boolean  showMask ;
	private Paint linePaint;
	private int rotation = 0;
	
	/**
	 * stripWidth as a fraction of the cross-axis length; zero until a view size is known.
	 */
	private float ratio = 0.0f;
	
	private float[] corners = new float[8];
	private int lastRotation = 0;
	
	public StripCropTool(boolean maskIs) {
		super(maskIs);
		showMask = maskIs ;
		// Runs before the factory attaches the listener and before any view size, so nothing is
		// reported and the corners start at zero.
		updateCorners();
	}

	@Override
	void setup() {
		// Default strip is 80 px, or the whole width if narrower, centred; a 1080-wide view gives
		// offset 500.
		stripWidth = Math.min(viewWidth, 80);
		offset = (viewWidth - stripWidth) / 2;
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		
		updateCorners();
	}
	
	@Override
	void applyInfo(CropInfo info) {
		// size is a percentage of the longer view side; e.g. size 10 on a 1080x1920 view gives 192
		// px. The offset puts the strip's centre at centerXPercent, or at centerYPercent at 90/270.
		stripWidth = (info.size * Math.max(viewHeight, viewWidth)) / 100.0f;
        if(rotation == 90 || rotation == 270) {
        	offset = (info.centerYPercent * viewHeight) / 100.0f - (stripWidth / 2.0f);
        } else {
        	offset = (info.centerXPercent * viewWidth) / 100.0f - (stripWidth / 2.0f);
        }
        linePaint = new Paint();
		linePaint.setAntiAlias(true);
		updateCorners();
	}

	@Override
	public void draw(Canvas canvas) {
		// Mask mode cuts the four-corner quadrilateral out of a translucent full-view overlay.
		if(showMask){
			Bitmap overlay = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
			Canvas  canNew = new Canvas(overlay);
			linePaint.setColor(1694498815);
			canNew.drawRect(new RectF(0,0,viewWidth,viewHeight), linePaint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			paint.setStyle(Paint.Style.FILL);
			Path path = new Path();
			path.moveTo(corners[0], corners[1]);
			path.lineTo(corners[2], corners[3]);
			path.lineTo(corners[4], corners[5]);
			path.lineTo(corners[6], corners[7]);
		    path.close();
			canNew.drawPath(path, paint);
			canvas.drawBitmap(overlay,new Matrix(),new Paint());
		}else{
			// Outline mode draws the strip's edges as vertical lines the height of the view.
			canvas.drawLine(offset, 0, offset, viewHeight, paint);
			canvas.drawLine(offset + stripWidth, 0, offset + stripWidth, viewHeight, paint);
		}
	}

	@Override
	public void setRotation(int height, int rotation, int width) {
		// Only rotation is used; the height and width arguments are ignored.
		this.rotation = rotation;
		/**
		 *  handle rotation change here.
		 */
		updateCorners();
	}
	
	/**
	 * lastRotation is updated only at the end, so each call compares against the rotation of the
	 * previous call. A rotation other than 0, 90, 180 or 270 matches no case and leaves the
	 * corners as they were.
	 */
	public void updateCorners() {
		switch(rotation) {
			case 0:
			case 180:
				// When the rotation moves to the other axis, the width is rescaled by the saved ratio to the new
				// cross axis and the offset is scaled by the view aspect, with 80 px as the floor.
				// A width of exactly 80 is kept as it is.
				if(ratio != 0 && rotation % 180 != lastRotation % 180) {
					if(stripWidth != 80) {
					stripWidth = ratio * viewWidth;
					}					
					if(stripWidth < 80) {
						stripWidth = 80;
					}
					// Coming from 90 on a 1080x1920 view, offset 400 becomes 400*1080/1920=225.
					offset = offset * viewWidth / viewHeight;
				}
				
				if(offset + stripWidth > viewWidth) {
					offset = viewWidth - stripWidth;
				}
			
				corners[0] = offset;
				corners[1] = 0;
			
				corners[2] = offset + stripWidth;
				corners[3] = 0;
			
				corners[4] = offset + stripWidth;
				corners[5] = viewHeight;
			
				corners[6] = offset;
				corners[7] = viewHeight;
				
				// Guarded because the constructor runs this before the view has a size.
				if(viewWidth != 0) {
					ratio = stripWidth / viewWidth;
				}
					break;
				
			case 90:
				// Same axis-change handling as rotation 0, but along the view height.
				if(ratio != 0 && rotation % 180 != lastRotation % 180) {
					if(stripWidth != 80) {
						stripWidth = ratio * viewHeight;
					}
					
					if(stripWidth < 80) {
						stripWidth = 80;
					}
					offset = offset * viewHeight / viewWidth;
				}
				
				if(offset + stripWidth > viewHeight) {
					offset = viewHeight - stripWidth;
				}
		
				// The corners run from the right edge at offset around to the left edge; rotation
				// 270 lists them in the opposite direction.
				corners[0] = viewWidth;
				corners[1] = offset;
		
				corners[2] = viewWidth;
				corners[3] = offset + stripWidth;
		
				corners[4] = 0;
				corners[5] = offset + stripWidth;

				corners[6] = 0;
				corners[7] = offset;
				
				if(viewHeight != 0) {
					ratio = stripWidth / viewHeight;
				}
					break;
						
			case 270:
				if(ratio != 0 && rotation % 180 != lastRotation % 180) {
					if(stripWidth != 80) {
						stripWidth = ratio * viewHeight;
					}
					
					if(stripWidth < 80) {
						stripWidth = 80;
					}
					offset = offset * viewHeight / viewWidth;
				}
				
				if(offset + stripWidth > viewHeight) {
					offset = viewHeight - stripWidth;
				}
		
				corners[0] = 0;
				corners[1] = offset + stripWidth;
		
				corners[2] = 0;
				corners[3] = offset;
		
				corners[4] = viewWidth;
				corners[5] = offset;

				corners[6] = viewWidth;
				corners[7] = offset + stripWidth;
				if(viewHeight != 0) {
					ratio = stripWidth / viewHeight;
				}
				break;
		}
		CropInfo info = getInfo();
		if(listener != null && info != null) {
			listener.onInfoChanged(info);
		}
		lastRotation = rotation;
	}

	@Override
	protected boolean moveBy(float oldX, float oldY, float currentX, float currentY) {
		// Only motion across the strip counts: x at 0/180, y at 90/270.
		float dx = currentX - oldX; 
		if(rotation == 90 || rotation == 270) {
			dx = currentY - oldY;
		}
		if(Math.abs(dx) > MINIMUM_MOVE_TO_UPDATE) {
			float lastOffset = offset;
			offset += dx;
			if(offset < 0) offset = 0;
			if(rotation == 0 || rotation == 180) {
				if(offset + stripWidth > viewWidth) {
					offset = viewWidth - stripWidth;
				}
			} else {
				if(offset + stripWidth > viewHeight) {
					offset = viewHeight - stripWidth;
				}
			}
			if(lastOffset != offset) {
				updateCorners();
				invalidateView();
			}
			return true;
		}
		return false;
	}

	@Override
	boolean resize(float oldX1, float oldY1, float currentX1, float currentY1, float oldX2, float oldY2, float currentX2, float currentY2) {
		float dx;
			// Growth of the finger spread along the active axis, whichever finger comes first.
			dx = oldX1 < oldX2 ? (currentX2 - oldX2) + (oldX1 - currentX1) : (currentX1 - oldX1) + (oldX2 - currentX2);
		if(rotation == 90 || rotation == 270) {
			dx = oldY1 < oldY2 ? (currentY2 - oldY2) + (oldY1 - currentY1) : (currentY1 - oldY1) + (oldY2 - currentY2);
		}
		
		if(Math.abs(dx) > MINIMUM_MOVE_TO_UPDATE) {
			float lastOffset = offset;
			float lastWidth = stripWidth;
			stripWidth += dx;
			int length = viewWidth;
			if(rotation == 90 || rotation == 270) {
				length = viewHeight;
			}
			// Width is held between min(length, 80) and length minus 160; on a 1080-wide view that
			// is 80 to 920.
			if(stripWidth < Math.min(length, 80)) {
				stripWidth = Math.min(length, 80);
			} else if(stripWidth > length - 80 * 2){
				stripWidth = length - 80 * 2;
			}
			
			// Offset moves back by half the growth so the centre stays put; width 200 growing to
			// 300 at offset 400 gives offset 350.
			offset -= (stripWidth - lastWidth) / 2.0f;
			
			if(offset < 0) {
				offset = 0;
			}
			
			if(offset + stripWidth > length) {
				offset = length - stripWidth;
			}
			if(lastWidth != stripWidth || lastOffset != offset) {
				updateCorners();
				invalidateView();
			}
			return true;
		}
		return false;
	}

	@Override
	public CropInfo getInfo() {
		CropInfo ret ;
		// At 0/180 the shape is STRIP_ROTATE with angle 90 and the vertical centre fixed at 50%.
		// At 90/270 it is ANGLE_ROTATE with angle 0 and the horizontal centre at 50%.
		if(rotation == 0 || rotation == 180) {
			ret = new CropInfo(CropToolFactory.STRIP_ROTATE);
			float cx = offset + stripWidth / 2;
			float cy = viewHeight / 2.0f;
			ret.centerXPercent = (100.0f * cx) / viewWidth;
			ret.centerYPercent = (100.0f * cy) / viewHeight;
			// A 192 px strip on a 1080x1920 view gives size 10.
			ret.size = (int)((100.0f * stripWidth) / Math.max(viewHeight, viewWidth));
			ret.kind = (byte)0;
			ret.angle = 90;
		} else {
			ret = new CropInfo(CropToolFactory.ANGLE_ROTATE);
			float cx = viewWidth / 2.0f;
			float cy = offset + stripWidth / 2;
			ret.centerXPercent = (100.0f * cx) / viewWidth;
			ret.centerYPercent = (100.0f * cy) / viewHeight;
			ret.size = (int)((100.0f * stripWidth) / Math.max(viewHeight, viewWidth));
			ret.kind = (byte)0;
			ret.angle = (byte)0;
		}
		
		return ret;
	}
}
