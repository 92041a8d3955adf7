/*
 * Passes each horizontal scroll change, after HorizontalScrollView has handled it, to the one
 * listener that has been set. The new and old scroll offsets are forwarded unchanged, and nothing
 * is sent while no listener is set.
 */
package com.cydalin.newpowerselfie.phototaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HScrollView extends HorizontalScrollView {
	  
	  private OnScrollChangeListener onScrollChangeListener;
	  
	  public HScrollView(Context context) {
		super(context);
	}
	  
	public HScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollChangeListener (OnScrollChangeListener listener) {
	    this.onScrollChangeListener = listener;
	  }
	  
	    @Override
	    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
	      super.onScrollChanged(l,t,oldl, oldt);
	      if (onScrollChangeListener != null) {
	          onScrollChangeListener.OnScrollChanged(l, t,oldl, oldt);
	      }
	    }

	public interface OnScrollChangeListener {
		void OnScrollChanged(int l, int t, int oldl, int oldt);
	}
}
