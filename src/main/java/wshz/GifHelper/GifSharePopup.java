/*
 * Shows a full-screen share menu over the activity and turns a button press or the Back key into
 * one encode call on PhotoGifActivity. Views are inflated first, then the window is built around
 * them. A click or Back stores the view id in clickedId and plays an exit animation. When the
 * animation ends, it posts message 1 to the handler, which dismisses the window and starts GIF or
 * video encoding depending on clickedId. The animating flag makes Back do nothing while the
 * animation runs.
 */
package wshz.GifHelper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.Field;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoGifActivity;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareUtils;
import com.cydalin.util.Toaster;

public class GifSharePopup implements View.OnClickListener{
	private Button instagramButton;
	private Button shareButton;
	private Button cancelButton;
	
	private LinearLayout menuLayout;
	private View anchorView;
    private View contentView;
    PhotoGifActivity activity;
    /**
     * Id of the view that ended the menu, read by the handler after the animation. The cancel
     * button, the backdrop and Back (which stores 0) match no case, so they only dismiss.
     */
    int clickedId;
	GifPopupWindow popup;
	boolean animating = false;
    // Dismisses the popup once the exit animation has ended, then runs the chosen action
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // Message 1 is sent only from the exit animation's onAnimationEnd.
            if (msg.what == 1) {
            	if(popup != null)
            		popup.dismiss();
                switch (clickedId) {
                case R.id.instagram_ok:
                	activity.startGifEncode();
                	break;
                case R.id.share_button_id:
                	activity.startVideoEncode();
                	break;
                }
            }
        }
    };
	public GifSharePopup(View anchor,PhotoGifActivity activity)
	{
		anchorView = anchor;
		this.activity = activity;
		setup();
	}
	/**
	 * Always builds and shows a new instance at the bottom; callers must keep the returned object.
	 */
	public static GifSharePopup show(GifSharePopup popup,View anchor,PhotoGifActivity activity)
	{
		popup = new GifSharePopup(anchor, activity);
		popup.showAtGravity(Gravity.BOTTOM);
		return popup;
	}
	public void showAtGravity(int gravity)
	{
		// popup already exists because the constructor ran setup; with MATCH_PARENT size, offsets
		// 0,0 cover the anchor's window.
		popup.showAtLocation(anchorView, gravity, 0, 0);
	}
	public void hide()
	{
		if(popup != null)
			playExitAnimation();
	}
	private void playExitAnimation()
	{
		// Hides the dimmed backdrop at once; the menu itself animates out because the animation is
		// attached before it is set to GONE.
		contentView.getBackground().setAlpha(0);
		Animation exitAnimation = AnimationUtils.loadAnimation(activity,
				R.anim.popup_enter_animation);
		menuLayout.setAnimation(exitAnimation);
		menuLayout.setVisibility(View.GONE);
		exitAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Dismissal and the encode call run on the handler's looper after this callback
				// returns, not inside it.
				handler.sendEmptyMessage(1);
				animating = false;
			}
		});
		exitAnimation.start();
	}
	private void setup()
	{
		// This order is required: initPopup reads contentView and menuLayout, which initViews
		// creates.
		initViews();
        initPopup();
	}
	private void initPopup()
	{
        popup = new GifPopupWindow(this,anchorView.getContext());
		popup.setBackgroundDrawable(null);
        // Focus lets contentView's key listener receive the Back key while the window is shown.
        popup.setFocusable(true);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		Animation menuAnimation = AnimationUtils.loadAnimation(activity,
				R.anim.share_menu_enter_anim);
		menuLayout.setAnimation(menuAnimation);
		Animation contentAnimation = AnimationUtils.loadAnimation(activity,
				R.anim.content_alpha_in);
		contentView.setAnimation(contentAnimation);
		// Top padding equals the status bar height, or 0 if the lookup below fails.
		contentView.setPadding(0, getStatusBarHeight(anchorView.getContext()), 0, 0);
		popup.setContentView(contentView);
	}
	/**
	 * Gets the internal status_bar_height resource id by reflection and converts it to pixels with
	 * the context's resources; any exception is printed and 0 is returned.
	 */
	public static int getStatusBarHeight(Context context) {
	    int result = 0;
	    try {
	        Class<?> c = Class.forName("com.android.internal.R$dimen");
	        Object o = c.newInstance();
	        Field field = c.getField("status_bar_height");
	        int x = Integer.parseInt(field.get(o).toString());
	        result = context.getResources().getDimensionPixelSize(x);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return result;
	}
	private void initViews()
	{
		contentView = View.inflate(activity, R.layout.share_menu, null);
	// 160 out of 255 makes the backdrop partly transparent.
	contentView.getBackground().setAlpha(160);
        contentView.setFocusableInTouchMode(true);
        contentView.setFocusable(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consume = false;
				// While animating, Back returns false, so the event is not consumed here.
				if (!animating) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						clickedId = 0;
						hide();
						consume = true;
					}
				}
				return consume;
			}
		});
		menuLayout = (LinearLayout)contentView.findViewById(R.id.share_menu);
		instagramButton = (Button)contentView.findViewById(R.id.instagram_ok);
		shareButton = (Button)contentView.findViewById(R.id.share_button_id);
		cancelButton = (Button)contentView.findViewById(R.id.share_cancel);
		// A tap on the backdrop goes through onClick like a button, so it also closes the menu.
		contentView.setOnClickListener(this);
		instagramButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		clickedId = v.getId();
		// Cancel and backdrop clicks always pass. The two share buttons pass only when
		// ShareUtils.getNetworkType is not 0; otherwise a toast is shown and the menu stays open.
		if(!(clickedId == R.id.share_button_id || clickedId == R.id.instagram_ok) || ShareUtils.getNetworkType(activity) != 0)
		{
			if (clickedId == R.id.instagram_ok) {
				PackageInfo packageInfo;
				try {
					// getPackageInfo throws NameNotFoundException when the package is not
					// installed; a toast is then shown and the menu stays open.
					packageInfo = activity.getPackageManager().getPackageInfo(
							"com.instagram.android", 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					packageInfo = null;
				}
				if (packageInfo == null) {
					Toaster.showToast(R.string.Install_Ins, Toast.LENGTH_LONG);
					return;
				}
			} 
			animating = false;
			if(popup.isShowing()){
				// animating is set before hide so Back is ignored until onAnimationEnd clears it;
				// if the window is not showing, nothing happens.
				animating = true;
				hide();
			}
		}else
		{
			Toaster.showToast(R.string.nonetwork, Toast.LENGTH_SHORT);
		}
	}
}
