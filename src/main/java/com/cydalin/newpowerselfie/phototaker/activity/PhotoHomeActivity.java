/*
 * Runs the home screen: a panel slides up from the bottom, two buttons open the capture screen and
 * the picture picker, and an ad image can be tapped. Until the user taps the accept view, the
 * stored "agreement" flag stays false, the buttons and ad stay disabled, and the welcome and
 * policy text appears once the slide-in ends. The ad image is read from a cached file. When
 * message 768 arrives and no bitmap is loaded, a worker thread downloads the image, saves it, and
 * message 7 shows it. Message 6 clears the back-press flag, so two back presses within a second
 * close the screen.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.common.WeakHandler;
import com.cydalin.newpowerselfie.helper.AppInitializer;
import com.cydalin.newpowerselfie.helper.PhotoPaths;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.update.AdConfigFetcher;
import com.cydalin.util.Toaster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PhotoHomeActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {
	private View slideView;
	Handler handler;
	private ImageView adImage;
	
	/**
	 * Ad image shared by the UI thread and the download thread in handleMessage; onDestroy
	 * recycles it and sets it to null.
	 */
	Bitmap adBitmap;
	/**
	 * Vertical padding in pixels, 2dp converted once in onCreate, applied each time an ad bitmap
	 * is shown.
	 */
	private int adPadding;
	/**
	 * True during the second after a first back press; message 6 resets it.
	 */
	private boolean backPressed;
	private boolean visible = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adPadding = ScreenUtil.dp2px(this, 2.0f);
		a.a.a.a.e.a(this, new com.a.a.a_2());

		// A launch carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes this instance before any
		// layout, handler or listener is set up.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		setContentView(R.layout.photo_home_activity);
		
		Intent intent = getIntent();
		// With this extra set, the slide-in is skipped, and so is the policy text, which is only
		// shown from the animation's end callback.
		boolean fromCaptureActivity = intent != null ? intent.getBooleanExtra("isFromCaptureActivity", false): false;
		
		handler = new WeakHandler(this);
		findViewById(R.id.photo_taker_activity).setOnClickListener(this);
		findViewById(R.id.photo_back).setOnClickListener(this);
		findViewById(R.id.photo_home_btn_gallery).setOnClickListener(this);
		findViewById(R.id.photo_home_btn_mgallery).setOnClickListener(this);
		adImage = (ImageView) findViewById(R.id.photo_home_ad_image);
		// A missing or undecodable cached file leaves adBitmap null and clears the stored icon
		// URL.
		adBitmap = BitmapFactory.decodeFile(PhotoPaths.getImageDir() + "ads.png");
		if (adBitmap != null) {
			adImage.setPadding(0, adPadding, 0, adPadding);
			adImage.setImageBitmap(adBitmap);
		} else {
			SharedPrefsUtil.putString("ads_icon_url", "");
		}

		// Until consent is stored, both gallery buttons and the ad image stay disabled; tapping
		// photo_taker_activity enables them.
		boolean hasAccept = SharedPrefsUtil.getBoolean("agreement", false);
		if(!hasAccept){
			setButtonsEnabled(false);
		}
		
		adImage.setOnClickListener(this);
		slideView = findViewById(R.id.photo_home_slide);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slideView
				.getLayoutParams();
		// The panel starts three fifths down the screen, e.g. a 1920-pixel-high screen gives a top
		// margin of 1920 * 3 / 5 = 1152.
		layoutParams.topMargin = ScreenUtil.getScreenHeight() * 3 / 5;
		slideView.setLayoutParams(layoutParams);
		if (!fromCaptureActivity) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.slide_in_from_bottom);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// hasAccept is read from the value captured in onCreate, so acceptance during
					// the animation does not stop the text from showing.
					if(!hasAccept){
						showPolicyText();
					}
				}
			});
			slideView.startAnimation(animation);
		}
		
		AppInitializer.createShortcutIfNeeded(this);
		// The fetcher is given this activity's handler before it starts.
		AdConfigFetcher adrq = new AdConfigFetcher(handler);
		adrq.start();
	}

	/**
	 * Builds the welcome text as one spannable: a bold title at 1.5x size, the introduction, the
	 * agreement line in theme blue, then privacy policy and EULA lines that are blue and
	 * clickable. Each span covers only the text just appended, taken as ssb.length() minus that
	 * text's length; e.g. with 200 chars already present, a 14-char string is appended and spanned
	 * from 200 to 214.
	 */
	final void showPolicyText() {
		setPolicyVisible(true);
		TextView tv = (TextView)findViewById(R.id.photo_policy_text);
		String welcome = getString(R.string.welcome);
		SpannableStringBuilder ssb = new SpannableStringBuilder(welcome);
		ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, welcome.length(), 0);
		ssb.setSpan(new RelativeSizeSpan(1.5f), 0, welcome.length(), 0);
		ssb.append('\n').append('\n');
		ssb.append(getString(R.string.welcome_introduce)).append('\n').append('\n');
		String agreement = getString(R.string.welcome_agreement);
		ssb.append(agreement);
		ssb.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.theme_blue)), 
				ssb.length() - agreement.length(), ssb.length(), 0);
		ssb.append('\n');
		String privacyPolicy = getString(R.string.privacy_policy);
		// The chained appends run before setSpan's arguments are evaluated, so ssb.length()
		// already includes privacyPolicy here.
		ssb.append('\n').append(privacyPolicy).setSpan(new ClickableSpan(){
			@Override
			public void onClick(View widget) {
				openUrl("https://www.photo-app.example/privacy.html");
			}
		}, ssb.length() - privacyPolicy.length(), ssb.length(), 0);
		ssb.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.theme_blue)), 
				ssb.length() - privacyPolicy.length(), ssb.length(), 0);
		ssb.append('\n');
		String eula = getString(R.string.welcome_eula);
		ssb.append(eula).setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				openUrl("https://www.photo-app.example/company/end-user-license-agreement.html");
			}
		}, ssb.length() - eula.length(), ssb.length(), 0);
		ssb.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.theme_blue)), 
				ssb.length() - eula.length(), ssb.length(), 0);
		ssb.append('\n');
		// LinkMovementMethod is needed for the ClickableSpans to receive taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setText(ssb, TextView.BufferType.SPANNABLE);
	}
	
	/**
	 * Starts a viewer only when some activity resolves the intent, so no ActivityNotFoundException
	 * is raised when none exists.
	 */
	private void openUrl(String url) {
		Intent action = new Intent(Intent.ACTION_VIEW);
		action.setData(Uri.parse(url));
		if (action.resolveActivity(getPackageManager()) != null) {
			startActivity(action);
		}
	}
	
	private void setPolicyVisible(boolean visible) {
		findViewById(R.id.photo_policy_container).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void setButtonsEnabled(boolean enabled) {
		findViewById(R.id.photo_home_btn_mgallery).setEnabled(enabled);
		findViewById(R.id.photo_home_btn_gallery).setEnabled(enabled);
		findViewById(R.id.photo_home_ad_image).setEnabled(enabled);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.photo_back:
			finish();
			break;
		case R.id.photo_taker_activity:
			// Accept action: stores consent, hides the policy panel and enables the controls
			// disabled in onCreate.
			SharedPrefsUtil.putBoolean("agreement", true);
			setPolicyVisible(false);
			setButtonsEnabled(true);
			break;
		case R.id.photo_home_ad_image:
			String adsClickUrl = SharedPrefsUtil.getString("ads_click_url", "");
			// An empty stored click URL means the ad has no target, so the tap does nothing.
			if (!"".equals(adsClickUrl)) {
				ScreenUtil.openUrl(this, adsClickUrl);
			}
			break;
		case R.id.photo_home_btn_gallery:
			startActivity(new Intent(this, PhotoTakerActivity.class));
			break;
		case R.id.photo_home_btn_mgallery:
			startActivity(new Intent(this, PhotoLoadPictureActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A second press within the one-second window finishes, then still passes the event to
			// super.
			if (backPressed){
				finish();
			} else {
				// First press: show a hint, schedule message 6 after 1000 ms to clear the flag,
				// and return without calling super so the screen stays.
				Toaster.showToast(R.string.tip_back_again, 1000);
				handler.sendEmptyMessageDelayed(6, 1000);
				backPressed = true;
				return false;
			}
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 6:
			backPressed = false;
			break;
		case 768:
			// With no bitmap loaded, the image is fetched on a new thread; otherwise message 7
			// simply shows the existing one.
			if (adBitmap == null) {
				final Handler handle = handler;
				new Thread(new Runnable() {
					public void run() {
						// An empty or malformed stored URL raises MalformedURLException, which is
						// printed and ends the thread without sending message 7.
						String path = SharedPrefsUtil.getString("ads_icon_url", "");
						try {
							URL url = new URL(path);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							adBitmap = BitmapFactory.decodeStream(conn.getInputStream());
							// Message 7 is sent before the file is written, so the image can
							// appear while the PNG is saved; case 7 skips a null bitmap.
							handle.sendEmptyMessage(7);
							
							if (adBitmap != null) {
								// This is the file onCreate decodes, so later launches show the ad
								// without downloading.
								File adImageFile = new File(PhotoPaths.getImageDir() + "ads.png");
								if (adImageFile != null) {
									FileOutputStream out = new FileOutputStream(adImageFile);
									try {
										adBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
									} finally {
										out.close();
									}
								}
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}else{
				handler.sendEmptyMessage(7);
			}
			break;
		case 7:
			// The isRecycled check covers a bitmap already recycled in onDestroy.
			if (adBitmap != null  && !adBitmap.isRecycled()) {
				adImage.setPadding(0, adPadding, 0, adPadding);
				adImage.setImageBitmap(adBitmap);
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Pending 768 and 7 messages are dropped before the bitmap is recycled, so neither runs
		// against a recycled image.
		if (handler != null) {
			handler.removeMessages(768);
			handler.removeMessages(7);
		}
		if (adBitmap != null) {
			adBitmap.recycle();
			adBitmap = null;
		}
		super.onDestroy();
	}
}
