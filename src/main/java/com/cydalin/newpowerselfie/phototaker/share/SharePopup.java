/*
 * Builds and drives a full-screen share menu over a photo preview. The constructor inflates the
 * layout, adds app and platform icons for the current locale and wraps everything in a
 * SharePopupWindow. A click records the chosen view, checks the network and app installation, then
 * starts the hide animation. When that animation ends, the handler dismisses the window and asks
 * the activity to save the image, unless the click was on the root or cancel view. dispatchShare,
 * a separate public call, uses the recorded id and icon tag to share the first image path to an
 * app, through the system chooser, by one-click to saved targets, or through ShareMultiActivity.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.android.common.logging.Log;
import com.flurry.android.tumblr.PhotoPost;
import com.flurry.android.tumblr.PostListener;
import com.flurry.android.tumblr.TumblrShare;
import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoPreviewActivity;
import com.cydalin.newpowerselfie.phototaker.analytics.AnalyticsTracker;
import com.cydalin.newpowerselfie.phototaker.dialog.SelectionListener;
import com.cydalin.newpowerselfie.phototaker.dialog.ShareSelectDialog;
import com.cydalin.newpowerselfie.phototaker.share.platform.PlatformFactory;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareStrings;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareUtils;
import com.cydalin.newpowerselfie.wxapi.WxInstallChecker;
import com.cydalin.newpowerselfie.wxapi.WxShareManager;
import com.cydalin.util.Toaster;

import app.share.task.ShareTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharePopup implements View.OnClickListener {
	private Button otherButton;
	private Button cancelButton;
	/**
	 * Target keys from ShareStrings; init copies them into allTargets.
	 */
	private String[] shareTargets = ShareStrings.labels;
	/**
	 * Every app icon gets this same id, so app icons are told apart by their package-string tag.
	 * As a final field with a constant initializer, it can also serve as a case label in
	 * dispatchShare.
	 */
	private final int appViewId = 100000;
	/**
	 * Shared id for every platform icon added by addShareIcons.
	 */
	public final int platformViewId = 100001;
	PhotoPreviewActivity activity;
	/**
	 * Raw list of image path strings; setImagePath keeps exactly one, and each single-app share
	 * reads index 0.
	 */
	ArrayList imagePaths = new ArrayList();
	/**
	 * View from the last click; the handler skips saving when it is null, the root view or the
	 * cancel button.
	 */
	View selectedView;
	private View anchorView;
	private View contentView;
	private int gravity;
	private ShareLinearLayout appShareLayout;
	private ShareLinearLayout platformShareLayout;
	private LinearLayout multiShareLayout;
	SharePopupWindow popupWindow;
	/**
	 * Id of the last clicked view, read by dispatchShare; the back key resets it to 0, which falls
	 * to the default case.
	 */
	int selectedViewId = 0;
	/**
	 * True while the hide animation runs; the back key is ignored during that time.
	 */
	boolean animating = false;
	ViewGroup dimmedView;
	
	/**
	 * ShareTask list for one-click sharing, rebuilt by clearPendingShares.
	 */
	ArrayList pendingShares = new ArrayList();
	/**
	 * Keys read from preferences by loadOneClickTargets.
	 */
	private ArrayList oneClickTargets = new ArrayList();
	private ArrayList allTargets = new ArrayList();

	private int[] shareIconRes = { R.drawable.multi_sina_bg, R.drawable.multi_qzone_bg,
			R.drawable.multi_tencent_bg, R.drawable.multi_renren_bg, R.drawable.multi_douban_bg,
			R.drawable.multi_facebook_bg, R.drawable.multi_twitter_bg };
	/**
	 * Icons for the Chinese locale, index-aligned with appPackages.
	 */
	private int[] appIconRes = {
			R.drawable.sns_qzone_btn_bg,
			R.drawable.sns_wechatf_btn_bg,
			R.drawable.sns_wechatg_btn_bg,
			R.drawable.sns_instagram_btn_bg,
			R.drawable.sns_whatsapp_btn_bg,
			R.drawable.sns_tumblr_btn_bg
	};
	/**
	 * Tags for the Chinese-locale app icons. onClick and dispatchShare compare tags against fixed
	 * indexes of this array: 1 and 2 use the WxInstallChecker check, and 5 gets no install check.
	 * Reordering the array therefore changes routing.
	 */
	private String[] appPackages = {
			"com.qzone",					//QQ
			"com.tencent.mm.friends",		//wechat
			"com.tencent.mm.group",			//wechat moments
			"com.instagram.android",		//instagram
			"com.whatsapp",					//whatsapp
			"com.mail"						//tumblr
	};
	/**
	 * Non-Chinese icons, index-aligned with fallbackPackages. It holds the same strings as
	 * appPackages in another order, so the index-based checks still match by value.
	 */
	private int[] fallbackIconRes = {
			R.drawable.sns_instagram_btn_bg,
			R.drawable.sns_whatsapp_btn_bg,
			R.drawable.sns_tumblr_btn_bg,
			R.drawable.sns_qzone_btn_bg,
			R.drawable.sns_wechatf_btn_bg,
			R.drawable.sns_wechatg_btn_bg
	};
	private String[] fallbackPackages = {
			"com.instagram.android",		//instagram
			"com.whatsapp",					//whatsapp
			"com.mail",						//tumblr
			"com.qzone",					//QQ
			"com.tencent.mm.friends",		//wechat
			"com.tencent.mm.group"			//wechat moments
	};
	
	/**
	 * Parallel to platformNames; addShareIcons shows the first two in the Chinese locale and the
	 * last two otherwise.
	 */
	private int[] platformIconRes = {
		R.drawable.popup_sina_bg,
		R.drawable.popup_tencent_bg,
		R.drawable.popup_facebook_bg,
		R.drawable.popup_twitter_bg
	};
	private String[] platformNames = {
		"sina", 
		"tencent", 
		"facebook",
		"twitter"
	};

	private LinearLayout menuLayout, oneClickLayout, secondaryLayout;
	/**
	 * Created without a Looper argument, so it handles messages on the thread that built the
	 * popup. Message 1 comes from the end of the hide animation. Message 2 is posted 800 ms after
	 * shareOther opens the chooser, and starts watching the first image file.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// A back-key dismissal clears selectedView, so nothing is saved. The root view and
				// the cancel button also skip saving, while any other clicked view, such as an app
				// icon or a share button, asks the activity to save the image.
				if (selectedView != null)
					switch (selectedView.getId()) {
					case R.id.popup_root:
						break;

					case R.id.share_btn_cancel:
						break;

					default:
						activity.saveImage();
						break;
					}
			} else if (msg.what == 2) {
				activity.startFileWatch((String)imagePaths.get(0));
			}
		}
	};

	/**
	 * Views and the window are built immediately; showPopup must still be called to display them.
	 */
	public SharePopup(View anchorView, ViewGroup dimmedVIew, PhotoPreviewActivity activity, boolean showSecondary) {
		this.anchorView = anchorView;
		this.dimmedView = dimmedVIew;
		this.activity = activity;
		init(showSecondary);
	}

	/**
	 * Create a share popup with view as its parent.
	 */
	public static SharePopup create(SharePopup popup, View view, ViewGroup dimmedView,
			PhotoPreviewActivity activity, String imagePath, boolean showSecondary) {
		// A fresh instance is built, given a single image path and shown anchored at the bottom of
		// view.
		SharePopup popup2 = new SharePopup(view, dimmedView, activity, showSecondary);
		popup2.setImagePath(imagePath);
		popup2.showPopup(Gravity.BOTTOM);

		return popup2;

	}

	public void setImagePath(String imagePath) {
		// Clearing first keeps at most one path, which the share methods read as index 0.
		imagePaths.clear();
		imagePaths.add(imagePath);
	}

	/**
	 * Show the popup window with the given gravity.
	 */
	public void showPopup(int gravity) {
		this.gravity = gravity;
		// With no image a warning toast appears, but the window is still shown.
		if (imagePaths == null || imagePaths.size() == 0) {
			Toaster.showToast(R.string.share_warning_no_image, Toast.LENGTH_LONG);
		}
		// SharePopupWindow's override also hides the dimmed view.
		popupWindow.showAtLocation(this.anchorView, gravity, 0, 0);
	}

	public void dismissIfShowing() {
		// Animates out rather than closing at once; the window is dismissed only when the hide
		// animation ends.
		if (popupWindow != null)
			hideWithAnimation();
	}

	private void hideWithAnimation() {
		// Drops the translucent backdrop to fully transparent at once while the menu slides out.
		contentView.getBackground().setAlpha(0);
		Animation hideAnim = AnimationUtils.loadAnimation(activity, R.anim.popup_enter_animation);
		menuLayout.setAnimation(hideAnim);
		menuLayout.setVisibility(View.GONE);

		hideAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The dismissal and optional save run in the handler, not in this callback.
				handler.sendEmptyMessage(1);
				animating = false;
			}

		});

		// The secondary row gets its own exit animation only when it was shown.
		if (secondaryLayout.getVisibility()==View.VISIBLE) {
			Animation topAnim = AnimationUtils.loadAnimation(activity, R.anim.share_secondary_exit);
			secondaryLayout.setAnimation(topAnim);
			secondaryLayout.setVisibility(View.GONE);
			topAnim.start();
		}
		hideAnim.start();
	}

	private void init(boolean showSecondary) {
		// Views must exist before setupPopup, which attaches animations to them and sets them as
		// the window content.
		setupViews(showSecondary);
		setupPopup();

		// allTargets receives a copy of every ShareStrings label.
		for (int i = 0; i < shareTargets.length; i++) {
			allTargets.add(shareTargets[i]);
		}
	}

	private void setupPopup() {
		popupWindow = new SharePopupWindow(this, anchorView.getContext());

		popupWindow.setBackgroundDrawable(null);
		// The window must be focusable for contentView to receive the back key handled in
		// setupViews. With a null background, the content view's own translucent background acts
		// as the backdrop.
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);

		// Enter animations are only attached here; they run once the views are drawn after the
		// window is shown.
		Animation show = AnimationUtils.loadAnimation(activity, R.anim.share_menu_enter_anim);
		menuLayout.setAnimation(show);
		if (secondaryLayout!=null && secondaryLayout.getVisibility()==View.VISIBLE) {
			show = AnimationUtils.loadAnimation(activity, R.anim.share_secondary_enter);
			secondaryLayout.setAnimation(show);
		}
		
		show = AnimationUtils.loadAnimation(activity, R.anim.content_alpha_in);
		oneClickLayout.setAnimation(show);

		// Top padding equal to the status bar height keeps the menu below the status bar in the
		// full-height window.
		contentView.setPadding(0, getStatusBarHeight(anchorView.getContext()), 0, 0);

		popupWindow.setContentView(contentView);
	}

	/**
	 * Looks up the framework's internal dimension id by reflection and converts it to pixels. Any
	 * failure, such as the class or field being absent, is caught and yields 0.
	 */
	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	private void setupViews(boolean showSecondary) {
		// A background alpha of 160 out of 255 makes the full-screen content a translucent
		// backdrop; hideWithAnimation later sets it to 0.
		contentView = View.inflate(activity, R.layout.popup_share_integration, null);
		contentView.getBackground().setAlpha(160);
		menuLayout =  (LinearLayout) contentView.findViewById(R.id.pop_layout);
		oneClickLayout =  (LinearLayout) contentView.findViewById(R.id.popup_root);
		secondaryLayout =  (LinearLayout) contentView.findViewById(R.id.secondary_layout);
		// The visibility chosen here also decides whether setupPopup and hideWithAnimation animate
		// this row.
		if (showSecondary)
			secondaryLayout.setVisibility(View.VISIBLE);
		else
			secondaryLayout.setVisibility(View.GONE);
		// Focus in touch mode lets contentView receive the back key handled below.
		contentView.setFocusableInTouchMode(true);
		contentView.setFocusable(true);

		appShareLayout = (ShareLinearLayout) contentView.findViewById(R.id.share_btns_apps);
		appShareLayout.setOnItemClickListener(this);
		
		multiShareLayout = (LinearLayout) contentView.findViewById(R.id.share_btn_multi);
		multiShareLayout.setOnClickListener(this);

		platformShareLayout = (ShareLinearLayout) contentView.findViewById(R.id.share_btns_platforms);
		
		oneClickLayout.setOnClickListener(this);

		contentView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Back is ignored during an animation. Otherwise the selection is cleared so the
				// handler will not save the image.
				if (keyCode == KeyEvent.KEYCODE_BACK && !animating) {
					selectedViewId=0;
					selectedView = null;
					dismissIfShowing();
					handled = true;
				}
				return handled;
			}
		});
		
		// An OutOfMemoryError while adding icons is caught, leaving the popup with whichever icons
		// were added before it.
		try {
			addShareIcons();
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
		}
		otherButton = (Button) contentView.findViewById(R.id.share_btn_others);
		cancelButton = (Button) contentView.findViewById(R.id.share_btn_cancel);
		oneClickButton = (Button) contentView.findViewById(R.id.share_btn_one_click);
		otherButton.setOnClickListener(this);
		oneClickButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	private Button oneClickButton;

	/**
	 * Fills appShareLayout with app icons and platformShareLayout with platform icons according to
	 * ScreenUtil.isChineseLocale. Each platform icon is enabled only when its platform's
	 * getAuthState() returns 1.
	 */
	public void addShareIcons() {
		
		// 中文版只显示sina、tencent两个绑定图标
		if (ScreenUtil.isChineseLocale()) {
			// Each app icon carries the shared appViewId plus its package string as tag. Icons are
			// 42 dp square, and weight 1 spreads them evenly across the row.
			for (int i = 0; i < appIconRes.length; i++) {
				ImageView imageView = new ImageView(activity);
				imageView.setImageResource(appIconRes[i]);
				imageView.setId(appViewId);
				imageView.setTag(appPackages[i]);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(activity, 42.0f), ScreenUtil.dpToPx(activity, 42.0f));
				params.weight = 1;
				imageView.setLayoutParams(params);
				appShareLayout.addImageItem(imageView, true);
			}
			
			// With four platforms, length-2 gives i < 2, so only indexes 0 and 1 are added. The
			// margin of 8 is in raw pixels, unlike the dp-converted size.
			for (int i=0; i<platformIconRes.length-2;i++) {

				ImageView imageView = new ImageView(activity);
				imageView.setImageResource(platformIconRes[i]);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(activity, 27.0f), ScreenUtil.dpToPx(activity, 27.0f));
				params.leftMargin = 8;
				imageView.setId(platformViewId);
				imageView.setLayoutParams(params);
				String name = platformNames[i];
				if (PlatformFactory.getPlatformByName(activity, name).getAuthState()==1) {
					imageView.setEnabled(true);
				} else {
					imageView.setEnabled(false);
				}
				platformShareLayout.addImageItem(imageView, false);
				
			}
		} else {
		// 非中文版只显示 facebook、twitter
			for (int i=0; i<fallbackIconRes.length;i++) {
				ImageView imageView = new ImageView(activity);
				imageView.setImageResource(fallbackIconRes[i]);
				imageView.setId(appViewId);
				imageView.setTag(fallbackPackages[i]);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(activity, 42.0f), ScreenUtil.dpToPx(activity, 42.0f));
				params.weight = 1;
				imageView.setLayoutParams(params);
				appShareLayout.addImageItem(imageView, true);
			}
			// Starting at 2 takes the last two platforms, indexes 2 and 3, with a wider 20-pixel
			// margin.
			for (int i=2; i<platformIconRes.length;i++) {

				ImageView imageView = new ImageView(activity);
				imageView.setImageResource(platformIconRes[i]);
				imageView.setId(platformViewId);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(activity, 27.0f), ScreenUtil.dpToPx(activity, 27.0f));
				params.leftMargin = 20;
				imageView.setLayoutParams(params);
				String name = platformNames[i];
				if (PlatformFactory.getPlatformByName(activity, name).getAuthState()==1) {
					imageView.setEnabled(true);
				} else {
					imageView.setEnabled(false);
				}
				platformShareLayout.addImageItem(imageView, false);
			}
			
		}
	}

	/**
	 * Only records the choice and starts the hide animation; the share itself is performed by
	 * dispatchShare from selectedViewId and selectedView.
	 */
	@Override
	public void onClick(View view) {
		selectedViewId = view.getId();
		
		// App icons and one-click need a network: a network type of 0 shows an error and keeps the
		// popup open.
		if ((selectedViewId==appViewId || selectedViewId==R.id.share_btn_one_click) && 
				ShareUtils.getNetworkType(activity)==0) {
			Toaster.showToast(R.string.common_network_error, Toast.LENGTH_SHORT);
			return;
		}
		
		if (selectedViewId==appViewId) {
			// The tag holds a package string, not a file path.
			String path = view.getTag().toString();
			// Indexes 1 and 2 are checked with WxInstallChecker and index 5 has no install check.
			// Every other tag is looked up with PackageManager.
			if (path.equals(appPackages[1]) || path.equals(appPackages[2])) {
				if (!WxInstallChecker.isWeChatInstalled(activity)) {
					Toaster.showToast(R.string.share_app_not_install, Toast.LENGTH_LONG);
					return;
				}
			} else if (!path.equals(appPackages[5])) {
				PackageInfo info = null;
				try {
					info = activity.getPackageManager().getPackageInfo(path, 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (info==null) {
					Toaster.showToast(R.string.share_app_not_install, Toast.LENGTH_LONG);
					return;
				}
			}
		}
		
		// animating is set true before hiding so the back key cannot interrupt, and the hide
		// animation's end resets it. If the window is not showing, the selection is still stored.
		animating = false;
		if (popupWindow.isShowing()) {
			animating = true;
			dismissIfShowing();
		}
		selectedView = view;
		
	}

	/**
	 * Posts the first image through the TumblrShare library with an empty caption and a fixed web
	 * link. Success is only logged, and the failure callback does nothing.
	 */
	private void shareToTumblr() {

		String appWeb = "Your App\u2019s Web Link";
		String optionalDescription = "";
		String path = (String)imagePaths.get(0);

		TumblrShare.setOAuthConfig("YOUR_TUMBLR_CONSUMER_KEY", "YOUR_TUMBLR_CONSUMER_SECRET");
		PhotoPost post = new PhotoPost(path);

		post.setCaption(optionalDescription);
		post.setWebLink(appWeb);

		post.setPostListener(new PostListener() {

			public void onPostSuccess(Long postId) {
				Log.d("zyh", "shareTumblr===>" + postId);
			}

			public void onPostFailure(String errMessage) {
			}
		});

		TumblrShare.post(activity, post);
	}

	/**
	 * Acts on the last recorded click. The app-icon case dereferences selectedView, so a click on
	 * an app icon must have been recorded first.
	 */
	public void dispatchShare() {
		switch (selectedViewId) {
		case R.id.share_btn_one_click:
			oneClickShare();
			break;
		case appViewId:
			selectedViewId = appViewId;
			if (selectedView.getTag().toString().equals(appPackages[1])) {
				AnalyticsTracker.logEventWithParam("Direct Share", "wechat");
				shareToWeChat();
			} else if (selectedView.getTag().toString().equals(appPackages[2])) {
				AnalyticsTracker.logEventWithParam("Direct Share", "friend");
				shareToWeChatMoments();
			} else if (selectedView.getTag().toString().equals(appPackages[5])) {
				shareToTumblr();
				AnalyticsTracker.logEventWithParam("Direct Share", "tumblr");
			} else {
				// Tags other than indexes 0 and 3 fall into the final else and are logged under
				// its label.
				if (selectedView.getTag().toString().equals(appPackages[0])) 
					AnalyticsTracker.logEventWithParam("Direct Share", "qqzone");
				else if (selectedView.getTag().toString().equals(appPackages[3])) 
					AnalyticsTracker.logEventWithParam("Direct Share", "instagram");
				else 
					AnalyticsTracker.logEventWithParam("Direct Share", "whatsapp");
				// Tags from both icon arrays are the same package strings, so these comparisons
				// work in either locale.
				shareToApp(selectedView.getTag().toString());
			}
			break;
		case R.id.share_btn_others:
			shareOther();
			AnalyticsTracker.logEvent("Other Share");
			break;

		case R.id.share_btn_multi:
			Intent i = new Intent(activity, ShareMultiActivity.class);
			i.putStringArrayListExtra("image_paths", imagePaths);
			activity.startActivity(i);
			break;
		default:
			break;

		}
	}

	/**
	 * Reads the saved selection, stored as a bracketed list such as "[a, b]": the brackets are
	 * stripped and the rest is split on ", " into a and b. A key is kept only if its own boolean
	 * preference is true and it is one of ShareStrings.labels. Kept keys are appended to
	 * oneClickTargets.
	 */
	final void loadOneClickTargets() {
		String selected = SharedPrefsUtil.getString("one_click_selected", null);
		if (selected != null) {
			selected = selected.substring(1, selected.length() - 1);
			String[] targets = selected.split(", ");
			List labelsList = Arrays.asList(ShareStrings.labels);
			for (String s : targets) {
				if (SharedPrefsUtil.getBoolean(s, false)) {
					if (labelsList.contains(s))
						oneClickTargets.add(s);
				}
			}
		}
	}

	/**
	 * With targets already chosen, builds the tasks and broadcasts success when
	 * ShareUtils.showLimitToastIfNeeded returns true. With none, a ShareSelectDialog lets the user
	 * pick, and a positive selection repeats the same steps.
	 */
	private void oneClickShare() {
		loadOneClickTargets();
		clearPendingShares();
		if (pendingShares.size() > 0) {
			if (ShareUtils.showLimitToastIfNeeded(pendingShares, activity)) {
				Intent intent = new Intent("notification_shared");
				intent.putExtra("success", true);
				activity.sendBroadcast(intent);
			}
		} else {
			// No dialog is shown while the activity is finishing.
			if (activity.isFinishing())
				return;
			ShareSelectDialog dialog = new ShareSelectDialog(activity);
			dialog.show();
			dialog.setListener(new SelectionListener() {

				@Override
				public void onSelectionChanged(boolean selected) {
					if (selected) {
						loadOneClickTargets();
						clearPendingShares();
						if (pendingShares.size() > 0) {
							if (ShareUtils.showLimitToastIfNeeded(pendingShares, activity)) {
								Intent intent = new Intent("notification_shared");
								intent.putExtra("success", true);
								activity.sendBroadcast(intent);
							}
						}
					}
				}

			});
		}
	}

	/**
	 * Besides clearing, this also rebuilds pendingShares from oneClickTargets and imagePaths, and
	 * the callers rely on that before checking its size.
	 */
	final void clearPendingShares() {
		pendingShares.clear();
		buildShareFiles();
	}

	/**
	 * Creates one ShareTask per target per existing image file and logs each target once. For a
	 * single image the third argument is empty. With several, each target numbers its existing
	 * files again from 1, so two images and two targets give four tasks, with " _1" and " _2" for
	 * each target. The timestamp is the current time in milliseconds, and the real size is the
	 * file length cast to int.
	 */
	private void buildShareFiles() {
		for (String target : (ArrayList<String>) oneClickTargets) {
			AnalyticsTracker.logEventWithParam("One-Click Share", target);
			int i=0;
			for (String imagePath : (ArrayList<String>) imagePaths) {
				if (new File(imagePath).exists()) {
					ShareTask task;
					if (imagePaths.size()==1)
						task = new ShareTask(imagePath, target,
								"", "", "", "", String.valueOf(System
										.currentTimeMillis()));
					else
						task = new ShareTask(imagePath, target,
							" _"+(++i), "", "", "", String.valueOf(System
									.currentTimeMillis()));
					task.setRealSize((int)new File(imagePath).length());
					pendingShares.add(task);
				}
			}
		}
	}

	

	/**
	 * Files of 10*1024*1024 = 10,485,760 bytes or more are refused, and a missing app shows the
	 * low-version toast. A nonexistent file reports length 0 and passes the size check.
	 */
	private void shareToWeChat() {
		WxShareManager wx = WxShareManager.getInstance(activity);
		final String path = (String)imagePaths.get(0);
		final File file = new File(path);
		if (file.length()>=10*1024*1024) {
			Toaster.showToast(R.string.share_wechat_file_too_large, Toast.LENGTH_LONG);
		} else if (!wx.isWxAppInstalled()) {
			Toaster.showToast(R.string.share_wechat_low_version, Toast.LENGTH_LONG);
		} else {
			wx.shareImageToSession(path, "");
		}
	}

	/**
	 * Same size limit as shareToWeChat, but the second check compares WxShareManager's SDK version
	 * against a fixed minimum instead of checking installation.
	 */
	private void shareToWeChatMoments() {
		WxShareManager wx = WxShareManager.getInstance(activity);
		final String path = (String)imagePaths.get(0);
		final File file = new File(path);
		if (file.length()>=10*1024*1024) {
			Toaster.showToast(R.string.share_wechat_file_too_large, Toast.LENGTH_LONG);
		} else if (wx.getSdkVersion() < 553779201) {
			Toaster.showToast(R.string.share_wechat_low_version, Toast.LENGTH_LONG);
		} else {
			wx.shareImageToTimeline(path, "");
		}
	}

	/**
	 * Sends the first image with ACTION_SEND restricted to packageName through setPackage, so no
	 * chooser appears. If no activity in that package accepts it, the exception is caught and
	 * reported as not installed. File watching starts right away, unlike shareOther's 800 ms
	 * delay.
	 */
	public void shareToApp(String packageName) {
		String path = (String)imagePaths.get(0);
		if (path != null) {
			File fileIns = new File(path);
			if (fileIns != null && fileIns.exists()) {
				Uri uri = Uri.fromFile(fileIns);
				try {
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("image/*");
					i.putExtra(Intent.EXTRA_STREAM, uri);
					i.setPackage(packageName);
					activity.startActivityForResult(i, 1);
					activity.startFileWatch((String)imagePaths.get(0));
				} catch (Exception e) {
					Toaster.showToast(R.string.share_app_not_install, Toast.LENGTH_LONG);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opens the system chooser, titled with the activity's title, for the first image. An empty
	 * list makes get(0) throw, the catch absorbs it, and nothing opens.
	 */
	public void shareOther() {

		if (imagePaths != null) {
			try {
				Uri imageUri = Uri.fromFile(new File((String)imagePaths.get(0)));
				Intent shareIntent = new Intent(Intent.ACTION_SEND);

				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.share));
				shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				shareIntent = Intent.createChooser(shareIntent, activity.getTitle());
				activity.startActivityForResult(shareIntent, 1);
				// Through the handler, message 2 starts watching the file after 800 ms.
				handler.sendEmptyMessageDelayed(2, 800);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Closes at once, with no animation and no handler message, so the image is not saved.
	 */
	public void dismiss() {
		if (popupWindow != null)
			popupWindow.dismiss();
	}

}
