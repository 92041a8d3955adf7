/*
 * Hosts one crop shape chosen by a type code through CropToolFactory, draws it over the view's own
 * content, forwards every touch to it and passes rotation changes to it. Single taps reach the
 * CropStartListener through a gesture handler built with CropViewTouchListener.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.newpowerselfie.phototaker.capturemodule.CaptureFragment2;
import com.cydalin.newpowerselfie.phototaker.capturemodule.TouchGestureHandler;

public class CropView extends View {

	private CropTool shape;
	private int shapeType;
	protected TouchGestureHandler gestureDetector;
	CropStartListener listener;
	private boolean sized;
	private CaptureFragment2 touchCallback;

	public CropView(Context context, int shapetype, CropListener listener, boolean inverted, CaptureFragment2 touchCtrlr) {
		super(context);

		shapeType = shapetype;
		touchCallback = touchCtrlr;
		shape = CropToolFactory.create(shapetype, listener, inverted);
		if (shape != null)
			shape.setView(this);
		sized = false;
		gestureDetector = new TouchGestureHandler(this, new CropViewTouchListener(this));
	}
	
	public void setListener(CropStartListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// The shape is sized once, from the first non-null layout params, using their raw width
		// and height; later params do not resize it.
		if(!sized && params!=null && shape!=null) {
			shape.setSize(params.width, params.height);
			sized = true;
		}
		super.setLayoutParams(params);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (shape != null)
			shape.draw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Clears the fragment's touch listener on every touch before the shape sees the event.
		touchCallback.setTouchListener(null);
		if (shape != null) {
			shape.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	public void updateShape(int totalRotation, int viewRotation, int previewRotation) {
		shape.setRotation(totalRotation, viewRotation, previewRotation);
		invalidate();
	}


}
