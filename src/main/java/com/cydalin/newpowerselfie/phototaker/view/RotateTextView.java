/*
 * Draws and measures a TextView turned by a multiple of 90 degrees. onMeasure swaps the width and
 * height specs for quarter turns and stores the resulting size, and onDraw uses that stored size
 * to bring the rotated text back into the view's bounds.
 */
package com.cydalin.newpowerselfie.phototaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class RotateTextView extends TextView {

	private int angle;

	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RotateTextView(Context context) {
		super(context);
	}

	public void setAngle(int angle) {
		// Rounds toward zero to a multiple of 90, so 135 becomes 90.
		angle = (angle / 90) * 90;
		if (this.angle != angle) {
			this.angle = angle;
			invalidate();
			CharSequence txt = getText();
			// Setting the text again makes TextView redo its text layout under the new angle.
			setText("");
			setText(txt);
		}
	}

	/**
	 * For quarter turns, swaps the layout params' width and height to the view's current height
	 * and width.
	 */
	public void warpContent() {
		if (angle == 90 || angle == 270) {
			ViewGroup.LayoutParams lp = getLayoutParams();
			if (lp != null) {
				lp.width = getHeight();
				lp.height = getWidth();
				setLayoutParams(lp);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rotates about the origin and then translates by the size stored in onMeasure, so the
		// rotated text lands back inside the view.
		if (angle == 90) {
			canvas.rotate(-90);
			canvas.translate(-height, 0);
		} else if (angle == 270) {
			canvas.rotate(90);
			canvas.translate(0, -width);
		} else if (angle == 180) {
			canvas.rotate(180);
			canvas.translate(-width, -height);
		}
		super.onDraw(canvas);
	}

	private int height, width;

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// For 90 and 270 the height spec's size becomes the width and the width spec's size the
		// height; padding is then added and the result is fitted to the specs.
		if (angle == 90 || angle == 180 || angle == 270) {
			int w, h;
			if (angle == 180) {
				w = MeasureSpec.getSize(widthMeasureSpec);
				h = MeasureSpec.getSize(heightMeasureSpec);
			} else {
				w = MeasureSpec.getSize(heightMeasureSpec);
				h = MeasureSpec.getSize(widthMeasureSpec);
			}

			w += getPaddingLeft() + getPaddingRight();
			h += getPaddingTop() + getPaddingBottom();

			width = resolveSize(w, widthMeasureSpec);
			height = resolveSize(h, heightMeasureSpec);
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
