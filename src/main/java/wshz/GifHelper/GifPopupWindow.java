/*
 * PopupWindow subclass that holds a reference to the GifSharePopup that created it; its dismiss
 * and showAtLocation only pass through to PopupWindow.
 */
package wshz.GifHelper;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class GifPopupWindow extends PopupWindow {
	final GifSharePopup owner;
	public GifPopupWindow(GifSharePopup popup,Context context) {
		super(context);
		owner = popup;
	}
	 public void dismiss() {
		 super.dismiss();
	 }
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}
}
