package com.cydalin.newpowerselfie.phototaker.capturemodule.crop;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;

import com.cydalin.newpowerselfie.helper.MotionEventCompat;

public abstract class CropTool {

	// smallest crop size, as a fraction of the view size
	static final float MINIMUM_CROP_REGION_PERCENT = 0.05f;
	/**
	 * Info from the last notifyChange; setSize uses it to restore the region after a view size
	 * change.
	 */
	private CropInfo lastInfo;
	private CropView cropView;
	private float firstTouchX, firstTouchY, secondTouchX, secondTouchY;
	private boolean wasMultiTouch;
	private boolean mask = false ;
	
	protected int viewWidth, viewHeight;
	protected CropListener listener;
	protected Paint paint;

	// touch movement in pixels below which nothing is updated
	static final float MINIMUM_MOVE_TO_UPDATE = 1.0f;
	
	/**
	 * The shared paint starts as a 2-pixel light outline; mask drawing in subclasses switches it
	 * to DST_OUT fill.
	 */
	public CropTool(boolean maskShow) {
		paint = new Paint();
		paint.setColor(0xDDDDDDDD);

		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		
		mask = maskShow ;
	}
	
	public void setView(CropView cropView) {
		this.cropView = cropView;
	}
	
	public void setListener(CropListener listener) {
		this.listener = listener;
	}
	
	public void setSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		// With a mask, a new size keeps the current region in pixels instead of re-applying the
		// saved info; only the first sizing calls setup.
		if(mask){
			if(lastInfo == null) {
				setup();
			} 
		}else{
			if(lastInfo == null) {
				setup();
			} else {
				applyInfo(lastInfo);
			}
		}
		
		// setup or applyInfo must run first, because getInfo reads the region they build.
		notifyChange();
	}
	
	/**
	 * No-op by default; tools that depend on rotation override it.
	 */
	public void setRotation(int height, int rotation, int width){
		
	}

	/**
	 * Sets the crop tool up with default bounds for the current view size.
	 */
	abstract void setup();
	
	/**
	 * Draws the crop tool, either as an outline or as a translucent
	 * mask with the crop region cut out of it.
	 * @param canvas Canvas to draw the crop tool to
	 */
	public abstract void draw(Canvas canvas);
	
	/**
	 * Applies saved crop information.
	 * @param info Saved information to apply
	 */
	abstract void applyInfo(CropInfo info);
	
	/**
	 * Moves the crop by the distance between the old and the current touch point.
	 * @return Whether the movement was large enough to be handled
	 */
	abstract boolean moveBy(float oldX, float oldY, float currentX, float currentY);
	/**
	 * Resizes the crop from the old and current positions of two touch points.
	 * @return Whether the movement was large enough to be handled
	 */
	abstract boolean resize(float oldX1, float oldY1, float currentX1, float currentY1,
			float oldX2, float oldY2, float currentX2, float currentY2);
	
	protected void invalidateView() {
		if(cropView != null)
			cropView.invalidate();
	}
	
	protected void clearViewAnimation() {
		if(cropView != null)
			cropView.clearAnimation();
	}
	
	
	/**
	 * Returns a new CropInfo object which describes the crop selection.
	 * @return CropInfo object containing crop region information
	 */
	public abstract CropInfo getInfo();
	
	protected void notifyChange() {
		// Without a mask the outline fades out over one second after each change; ACTION_DOWN
		// clears the animation so it shows again.
		if(cropView != null&&cropView.getVisibility()==CropView.VISIBLE) {
			if(!mask){
	            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
	            alphaAnimation.setDuration(1000);
	            alphaAnimation.setFillAfter(true);
	            cropView.startAnimation(alphaAnimation);
			}
		}
		
		CropInfo info = getInfo();
		if(listener != null && info != null) {
			listener.onInfoChanged(info);
		}
		
		// lastInfo is replaced only by a value that differs, and it becomes null if getInfo
		// returns null.
		if(info == null || !info.equals(lastInfo)) {
			lastInfo = info;
		}
	}
	
	protected void onPointerDown() {}
	protected void onPointerUp() {}
	
	/**
	 * Consumes every event. Anchors are moved only when a move or resize reports that it was
	 * handled, so moves of one pixel or less add up instead of being lost.
	 */
	public final boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		
		// Masking with ACTION_MASK strips the pointer index so the multi-touch actions match.
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				clearViewAnimation();
				firstTouchX = event.getX();
				firstTouchY = event.getY();
				
				break;
				
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_CANCEL:
				
			// OUTSIDE and CANCEL fall through, ending the gesture just like UP.
			case MotionEvent.ACTION_UP:
					wasMultiTouch = false;
					if(MotionEventCompat.getPointerCount(event) <= 1) {
					notifyChange();
				}
				break;
			case MotionEvent.ACTION_MOVE:
					
					final int pointerCount = MotionEventCompat.getPointerCount(event);
				
				// Once a second finger has been down, single-finger moves are ignored until UP, so
				// lifting one finger does not make the region jump.
				if(pointerCount != 1 || wasMultiTouch) { //until previous mult-touch is removed, no single touches count
				
				if(pointerCount == 2) {
					float fx1 = MotionEventCompat.getX(event, 0), 
						fy1 = MotionEventCompat.getY(event, 0), fx2 = MotionEventCompat.getX(event, 1), 
						fy2 = MotionEventCompat.getY(event, 1);
					
					if(resize(firstTouchX, firstTouchY, fx1, fy1, secondTouchX, secondTouchY, fx2, fy2)) {
						firstTouchX = fx1;
						firstTouchY = fy1;
						secondTouchX = fx2;
						secondTouchY = fy2;
					}
				}
				
				} else {
					float fx1 = event.getX(), fy1 = event.getY();
					if(moveBy(firstTouchX, firstTouchY, fx1, fy1)) {
						firstTouchX = fx1;
						firstTouchY = fy1;
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				wasMultiTouch = true;
				// Only pointers 0 and 1 set anchors; a third finger is tracked by neither.
				int ptr = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				if(ptr == 1) {
					secondTouchX = MotionEventCompat.getX(event, ptr);
					secondTouchY = MotionEventCompat.getY(event, ptr);
				} else if(ptr == 0) {
					firstTouchX = MotionEventCompat.getX(event, ptr);
					firstTouchY = MotionEventCompat.getY(event, ptr);
				}
				
				onPointerDown();
				
				break;
			case MotionEvent.ACTION_POINTER_UP:
				int ptr2 = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				onPointerUp();
				
				if(MotionEventCompat.getPointerCount(event) <= 1) {
					notifyChange();
				}
				break;
		}
		return true;
	}
	
}
