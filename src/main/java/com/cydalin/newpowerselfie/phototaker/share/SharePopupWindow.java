/*
 * Extends PopupWindow for SharePopup so that the owner's dimmedView, when present, is hidden with
 * a fade animation while the popup is shown and made visible again on every dismissal.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import com.cydalin.newpowerselfie.R;

public class SharePopupWindow extends PopupWindow {

	/**
	 * Read for its package-level dimmedView and activity fields.
	 */
	final SharePopup owner;
	public SharePopupWindow(SharePopup owner, Context context) {
		super(context);
		this.owner = owner;
	}
	
	@Override
	public void dismiss() {
		// The dimmed view is restored after the base dismissal completes.
		super.dismiss();
		if (owner.dimmedView!=null) owner.dimmedView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		if (owner.dimmedView!=null) {
			owner.dimmedView.setVisibility(View.INVISIBLE);
			Animation anim = AnimationUtils.loadAnimation(owner.activity, R.anim.share_dimmed_fade);
			owner.dimmedView.setAnimation(anim);
		}
	}

}
