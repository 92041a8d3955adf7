/*
 * Lets the user place, slide, widen and turn a straight band across the view. The band's centre
 * line is y = x / slope + intercept, drawn as two edge lines or, when inverted, as a clear cut in
 * a translucent white veil. setAngle keeps angle, sine, cosine and slope in step, and setCenter
 * finds the midpoint of the line's visible part, which two-finger turns pivot around. A drag
 * slides the line sideways, and a two-finger gesture either changes thickness or turns the line,
 * whichever motion dominates.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.FloatMath;

class AngledCropShape extends CropTool {
    /**
     * Midpoint of the line's visible segment, refreshed only through setCenter.
     */
    private PointF center;
	private float sine;
	private float cosine;
	private boolean inverted = false;
	/**
	 * tan(angle), or Float.MAX_VALUE when the cosine is zero; points use x / slope, so the line
	 * rises cot(angle) per pixel.
	 */
	private float slope;

	private float intercept;
	private float angle;
	private float thickness;
	
	private float diagonal;
	
	private Paint overlayPaint;
	
	public AngledCropShape(boolean inverted) {
		super(inverted);
		this.inverted = inverted;
	}

	@Override
	void setup() {
		setAngle((float) (3.0f * Math.PI / 4.0f));
		thickness = Math.min(Math.min(viewWidth, viewHeight), 80);
		// Puts the line through the view centre: at x = viewWidth / 2 it gives viewHeight / 2. For
		// 1000 x 600 at 3π/4 (slope -1) the intercept is 800.
		intercept = (viewHeight - (viewWidth / slope)) / 2;
		diagonal = FloatMath.sqrt((viewWidth * viewWidth) + (viewHeight * viewHeight));
		overlayPaint = new Paint();
		overlayPaint.setAntiAlias(true);
	}

	@Override
	void applyInfo(CropInfo info) {
		double dangle = (info.angle * Math.PI) / 180.0f;

		// Inverse of getInfo's degree mapping, so 30 degrees becomes π/3 and 135 stays 3π/4;
		// setAngle ignores results outside 0..π.
		if (dangle > (Math.PI / 2.0f))
			dangle = (float) (((Math.PI * 3.0f) / 2.0f) - dangle);
		else
			dangle = (float) ((Math.PI / 2.0f) - dangle);
		setAngle((float) dangle);

		thickness = (info.size * Math.max(viewHeight, viewWidth)) / 100.0f;
		// Solves the line equation so the line passes through the stored centre.
		intercept = ((info.centerYPercent * viewHeight) / 100.0f) - (((info.centerXPercent * viewWidth) / 100.0f) / slope);
		overlayPaint = new Paint();
		overlayPaint.setAntiAlias(true);
	}
	
	public void draw(Canvas canvas) {
		// Vertical half gap between the edge lines; a perpendicular width t needs a vertical
		// offset of t / sin(angle), so thickness 80 at 3π/4 gives a margin of about 56.6.
		float margin = (float) (this.thickness / this.sine) / 2;
		float y1 = intercept + (((float) this.viewWidth) / this.slope);
		
		if(inverted) {
			Bitmap overlay = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
			Canvas overlayCanvas = new Canvas(overlay);
			overlayPaint = new Paint();
			overlayPaint.setColor(0x64FFFFFF);
			overlayCanvas.drawRect(new RectF(0, 0, viewWidth, viewHeight), overlayPaint);
			// DST_OUT erases the veil where the band is filled, leaving the band clear.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			paint.setStyle(Paint.Style.FILL);
			Path path = new Path();
			path.moveTo(0, intercept - margin);
			path.lineTo(viewWidth, y1 - margin);
			path.lineTo(viewWidth, y1 + margin);
			path.lineTo(0, intercept + margin);
			path.close();
			overlayCanvas.drawPath(path, paint);
			canvas.drawBitmap(overlay, new Matrix(), new Paint());
		} else {
			canvas.drawLine(0, intercept - margin, viewWidth, y1 - margin, paint);
			canvas.drawLine(0, intercept + margin, viewWidth, y1 + margin, paint);
		}
	}

	@Override
	protected boolean moveBy(float oldX, float oldY, float newX, float newY) {
		boolean moved = false;

		PointF c = rotatePoint(oldX, oldY);

		// The rotated x is dx·cos - dy·sin, the finger's motion across the line, so motion along
		// the line is ignored.
		float dX = rotatePoint(newX, newY).x - c.x;
		
		if (Math.abs(dX) > 1) {
			moved = true;

			if (sine != 0) {
				// Moving the line a distance d across itself changes the intercept by -d /
				// sin(angle), so the line tracks the finger.
				float interceptDiff = dX / sine;
				float updatedIntercept = intercept - interceptDiff;
				setCenter(updatedIntercept);

				// Rejects the move when the new midpoint leaves the view, restoring the centre for
				// the old intercept.
				if (center.x < 0 || center.y < 0 || center.x > viewWidth || center.y > viewHeight) {
					setCenter(intercept);
				}
				else
					if(updatedIntercept != intercept) {
						intercept = updatedIntercept;
						invalidateView();
					}
			}

		}

		return moved;
	}

	@Override
	boolean resize(float firstDownX, float firstDownY, float firstMoveX, float firstMoveY, float secondDownX,
			float secondDownY, float secondMoveX, float secondMoveY) {
		// Refreshes the pivot so it matches the current line.
		setCenter(intercept);
		PointF pTL = rotatePoint(firstDownX, firstDownY); // First pointer, down
		PointF pTR = rotatePoint(firstMoveX, firstMoveY); // First pointer, moved
		PointF pBL = rotatePoint(secondDownX, secondDownY); // Second pointer, down
		PointF pBR = rotatePoint(secondMoveX, secondMoveY); // Second pointer, moved
		PointF pC = rotatePoint(center.x, center.y); // Center point
		
		float dTopX = pTR.x - pTL.x;
		float dTopY = pTR.y - pTL.y;
		float dBotX = pBR.x - pBL.x;
		float dBotY = pBR.y - pBL.y;
		
		boolean applied = false;
		boolean invalidate = false;

		if (Math.abs(dTopX) + Math.abs(dBotX) > 1 || Math.abs(dTopY) + Math.abs(dBotY) > 1) {
			// Each pointer's sideways motion counts positive when it moves away from the centre,
			// so spreading the fingers widens the band.
			float hor = 0;
			
			if(pTL.x > pC.x)
				hor += dTopX;
			else
				hor -= dTopX;
			
			if(pBL.x > pC.x)
				hor += dBotX;
			else
				hor -= dBotX;
			
			// Unsigned angles each pointer swept around the centre; the sign checks below give
			// them a common turning direction.
			float topAngle = angleAt(pC.x, pC.y, pTL.x, pTL.y, pTR.x, pTR.y);
			float botAngle = angleAt(pC.x, pC.y, pBL.x, pBL.y, pBR.x, pBR.y);
			
			float ang = 0;
			
			if(pTL.x > pC.x && dTopY > 0 || pTL.x < pC.x && dTopY < 0)
				ang = -topAngle;
			else
				ang = topAngle;
			
			if(pBL.x > pC.x && dBotY > 0 || pBL.x < pC.x && dBotY < 0)
				ang += -botAngle;
			else
				ang += botAngle;
			
			applied = true;
			// Arc the turn would cover at half the spacing of the down points; sideways motion
			// beyond it is a pinch, otherwise a turn. Points 200 apart turning 0.05 rad give 5
			// pixels.
			float maxVal = (0.5f * ((float) Math.sqrt(((pTL.x - pBL.x) * (pTL.x - pBL.x)) + ((pTL.y - pBL.y)
						* (pTL.y - pBL.y))))) * ang;

			if (Math.abs(hor) > Math.abs(maxVal)) {
				float oldThickness = thickness;
				thickness += hor;
				
				// The floor is the smaller of 80 and the shorter side; the ceiling viewWidth - 160
				// is checked last, so it wins when they clash.
				if (thickness < Math.min(Math.min(viewWidth, viewHeight), 80))
					thickness = Math.min(Math.min(viewWidth, viewHeight), 80);
				
				if (thickness > viewWidth - 160)
					thickness = viewWidth - 160;
				
				if (oldThickness != thickness)
					invalidate = true;
			}
			else {
				float newAngle = angle + ang;
				
				// Wraps by π, since a line turned half a revolution is the same line, keeping
				// setAngle's 0..π range.
				if (newAngle < 0)
					newAngle += Math.PI;
				else
					if (newAngle > Math.PI)
						newAngle -= Math.PI;
				
				if (newAngle != angle) {
					setAngle(newAngle);
					// Keeps the line through the pivot after the turn.
					intercept = (center.y - (center.x / slope));
					invalidate = true;
				}
			}
			
			if (invalidate) {
				invalidateView();
			}
		}

		return applied;
	}

	@Override
	protected void onPointerDown() {
		super.onPointerDown();
		// Re-centres the pivot when a finger goes down, so a following two-finger turn uses the
		// current line.
		setCenter(intercept);
	}
	
	private void setAngle(float radAngle) {
		// Out-of-range values leave the previous angle and cached values in place.
		if (radAngle >= 0 && radAngle <= Math.PI) {
			angle = radAngle;
			sine = FloatMath.sin(radAngle);
			cosine = FloatMath.cos(radAngle);
			slope = cosine != 0 ? (sine / cosine) : Float.MAX_VALUE;
		}
	}
	
	/**
	 * Takes the line's left-edge crossing, or its top or bottom crossing when that lies off view,
	 * does the same at the right edge, and averages them. For 1000 x 600, slope -1 and intercept
	 * 800 the ends are (200, 600) and (800, 0), giving (500, 300).
	 */
	private void setCenter(float interval) {
		PointF s;
		
		if (interval > viewHeight)
			s = pointOnEdge(viewHeight, interval);
		else
			if (interval < 0)
				s = pointOnEdge(0, interval);
			else
				s = new PointF(0, interval);
		
		PointF e = pointOnLine(viewWidth, interval);
		
		if (e.y > viewHeight)
			e = pointOnEdge(viewHeight, interval);
		else
			if (e.y < 0)
				e = pointOnEdge(0, interval);

		center = midpoint(s, e);
	}

	@Override
	public CropInfo getInfo() {
		if (center == null) {
			setCenter(intercept);
		}
		
		CropInfo info = new CropInfo((byte) 1);
		float positionX = center.x;
		float positionY = center.y;
		info.centerXPercent = (100.0f * positionX) / (float) viewWidth;
		info.centerYPercent = (100.0f * positionY) / (float) viewHeight;
		info.size = (int) ((100.0f * thickness) / Math.max(viewHeight, viewWidth));
		info.kind = 0;

		double dival = angle;

		// Inverse of applyInfo's mapping: 3π/4 reports 135 degrees and π/4 reports 45.
		if (dival > (Math.PI / 2.0f))
			dival = ((Math.PI * 3) / 2.0f) - dival;
		else
			dival = (Math.PI / 2.0f) - dival;

		info.angle = (int) ((dival / Math.PI) * 180.0f);
		return info;
	}

	private PointF midpoint(PointF pointA, PointF pointB) {
		return new PointF((pointA.x + pointB.x) / 2.0f, (pointA.y + pointB.y) / 2.0f);
	}

	private PointF pointOnLine(float xVal, float intercept) {
		return new PointF(xVal, ((xVal / slope) + intercept));
	}
	
	private PointF pointOnEdge(float yVal, float intercept) {
		return new PointF((yVal - intercept) * slope, yVal);
	}
	
	private PointF rotatePoint(float x, float y) {
		return new PointF((x * cosine) - (y * sine), (y * cosine) + (x * sine));
	}
	
	/**
	 * Law of cosines: A is the squared side opposite the centre, B and C the squared distances
	 * from it, so the result lies in 0..π. The cosine is clamped against rounding, and 0 is
	 * returned when either point sits on the centre.
	 */
	private float angleAt(float centerX, float centerY, float x1, float y1, float x2, float y2) {
		float A = ((x2 - x1) * (x2 - x1)) + ((y2 - y1) * (y2 - y1));
		float B = ((centerX - x1) * (centerX - x1)) + ((centerY - y1) * (centerY - y1));
		float C = ((x2 - centerX) * (x2 - centerX)) + ((y2 - centerY) * (y2 - centerY));
		float angle;

		if (B != 0 && C != 0) {
			double cosx = ((B + C) - A) / (2 * Math.sqrt(B * C));
			if (cosx > 1.0)
				cosx = 1;
			else
				if (cosx < -1.0)
					cosx = -1;
			
			angle = (float) Math.acos(cosx);
		}
		else
			angle = 0;
		
		return angle;
	}
}
