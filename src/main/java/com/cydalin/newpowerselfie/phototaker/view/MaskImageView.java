/*
 * Masks everything outside the largest centred square with two black bars, along the long axis of
 * the view.
 */
package com.cydalin.newpowerselfie.phototaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class MaskImageView extends View {
	
	private Paint mPaint = new Paint();
	
	private Rect mRect1, mRect2;

	public MaskImageView(Context context) {
		super(context);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Style.FILL);
	}

	public MaskImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Style.FILL);
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    int h = getHeight();
	    int w = getWidth();
	    
	    // For a 100x300 view the bars cover y 0..100 and 200..300, leaving the middle 100x100
	    // square clear.
	    if (h > w) {
	    	mRect1 = new Rect(0, 0, w, (h - w)/2);
	    	mRect2 = new Rect(0, (h + w)/2, w, h);
	    } else {
	    	mRect1 = new Rect(0, 0, (w - h)/2, h);
	    	mRect2 = new Rect((h + w)/2, 0, w, h);
	    }
	    
	    canvas.drawRect(mRect1, mPaint);
	    canvas.drawRect(mRect2, mPaint);
    }
}
