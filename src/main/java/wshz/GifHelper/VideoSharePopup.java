/*
 * Builds a full-screen popup whose content view holds a bottom menu layout. A click or the Back
 * key starts an exit animation on that menu. When the animation ends, a handler message dismisses
 * the popup and calls the activity according to the id stored at click time. While the exit runs,
 * the animating flag blocks further clicks and Back, so clickedId cannot change between the click
 * and the dispatch. show() dismisses an earlier instance before opening a new one.
 */
package wshz.GifHelper;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoGifActivity;

/**
 * Full-screen menu of the GIF maker's save choices, shown at the bottom: GIF, video, or both.
 * As in GifSharePopup, the chosen action runs only after the exit animation ends and the popup
 * is dismissed.
 */
public class VideoSharePopup implements View.OnClickListener {
	private final PhotoGifActivity activity;
	private final View anchorView;
	private View contentView;
	private LinearLayout menuLayout;
	private PopupWindow popup;
	/**
	 * Id of the clicked view, or 0 after Back. The backdrop's and save_cancel's ids fall through
	 * the switch, so they only dismiss.
	 */
	private int clickedId;
	/**
	 * True from hide() until the exit animation ends.
	 */
	private boolean animating;

	// Message 1 comes when the exit animation ends. Back, cancel and the backdrop match no case.
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Dismissed before the activity is called, so the activity runs with the menu
				// already gone.
				popup.dismiss();
				switch (clickedId) {
				case R.id.save_gif:
					activity.startVideoEncode();
					break;
				case R.id.save_video:
					activity.startGifEncode();
					break;
				case R.id.save_gif_video:
					activity.startBothEncode();
					break;
				}
			}
		}
	};

	private VideoSharePopup(View anchor, PhotoGifActivity activity) {
		anchorView = anchor;
		this.activity = activity;
		contentView = View.inflate(activity, R.layout.popup_gif_integration, null);
		// Partly transparent backdrop; hide() sets it to 0 so the dimming vanishes at once while
		// the menu slides out.
		contentView.getBackground().setAlpha(160);
		// Focusable in touch mode so the content view receives the Back key while the popup is
		// showing.
		contentView.setFocusableInTouchMode(true);
		contentView.setFocusable(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back pressed during the exit animation is not consumed.
				if (!animating && keyCode == KeyEvent.KEYCODE_BACK) {
					clickedId = 0;
					hide();
					return true;
				}
				return false;
			}
		});
		menuLayout = (LinearLayout) contentView.findViewById(R.id.popup_bottom);
		// A tap on the backdrop outside the menu also counts as a click, with the content view's
		// id.
		contentView.setOnClickListener(this);
		contentView.findViewById(R.id.save_gif).setOnClickListener(this);
		contentView.findViewById(R.id.save_video).setOnClickListener(this);
		contentView.findViewById(R.id.save_gif_video).setOnClickListener(this);
		contentView.findViewById(R.id.save_cancel).setOnClickListener(this);

		popup = new PopupWindow(activity);
		popup.setBackgroundDrawable(null);
		popup.setFocusable(true);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Both animations are attached before showing, so they play when the views are first
		// drawn.
		menuLayout.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.share_menu_enter_anim));
		contentView.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.content_alpha_in));
		contentView.setPadding(0, GifSharePopup.getStatusBarHeight(activity), 0, 0);
		popup.setContentView(contentView);
	}

	/** Closes the previous menu if it still shows, then opens a new one at the bottom. */
	public static VideoSharePopup show(VideoSharePopup previous, View anchor, PhotoGifActivity activity) {
		// The old menu is dismissed directly, with no exit animation and no activity call.
		if (previous != null && previous.popup.isShowing()) {
			previous.popup.dismiss();
		}
		VideoSharePopup popup = new VideoSharePopup(anchor, activity);
		// The anchor only supplies the window; the popup fills the screen from the bottom.
		popup.popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
		return popup;
	}

	private void hide() {
		animating = true;
		contentView.getBackground().setAlpha(0);
		Animation exitAnimation = AnimationUtils.loadAnimation(activity, R.anim.popup_enter_animation);
		exitAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				handler.sendEmptyMessage(1);
				animating = false;
			}
		});
		menuLayout.setAnimation(exitAnimation);
		// The animation is attached before the view is set to GONE, so the menu still animates
		// out.
		menuLayout.setVisibility(View.GONE);
		exitAnimation.start();
	}

	@Override
	public void onClick(View v) {
		// Clicks arriving after dismissal or during the exit animation are ignored.
		if (!animating && popup.isShowing()) {
			clickedId = v.getId();
			hide();
		}
	}
}
