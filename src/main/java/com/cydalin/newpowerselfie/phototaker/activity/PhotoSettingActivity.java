/*
 * Builds the settings screen. onCreate finds each row and the back button, sends all their clicks
 * to onClick, and shows the app version. onClick opens other screens, a share chooser, a store
 * chooser or a social page, and logs an analytics event for most rows. The update row shows a
 * PopupManager popup and starts an UpdateChecker that is given messageHandler. handleMessage then
 * closes that popup and shows a dialog or toast chosen by message code, unless
 * suppressUpdateDialog asks it to skip one message.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.feedback.FeedbackManager;
import com.cydalin.util.Toaster;
import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.phototaker.analytics.AnalyticsTracker;
import com.cydalin.newpowerselfie.phototaker.dialog.BackKeyListener;
import com.cydalin.newpowerselfie.phototaker.dialog.NoticeDialog;
import com.cydalin.newpowerselfie.phototaker.dialog.PopupManager;
import com.cydalin.newpowerselfie.phototaker.dialog.UpdateDialog;
import com.cydalin.newpowerselfie.phototaker.share.ShareTasksActivity;
import com.cydalin.newpowerselfie.phototaker.update.UpdateChecker;
import com.cydalin.newpowerselfie.phototaker.update.UpdateInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhotoSettingActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Created in the constructor, so it is bound to the looper of the thread that builds the
	 * activity; the update check codes it handles are listed below.
	 */
	private Handler messageHandler;
	/**
	 * Popup shown while an update check runs; handleMessage dismisses it and nulls it so a later
	 * message does not touch it again.
	 */
	PopupManager updateChecker;
	/**
	 * Set by the popup's back key; the next message is then dropped and the flag reset, so one
	 * back press skips exactly one result.
	 */
	boolean suppressUpdateDialog;
	private RelativeLayout cameraSettingRow, socialRow,uploadRow, rateRow, shareRow, snsRow,
			feedbackRow, aboutRow, updateRow;
	private ImageView backButton;

	public PhotoSettingActivity() {
		suppressUpdateDialog = false;
		messageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (suppressUpdateDialog)
					suppressUpdateDialog = false;
				else {
					if (updateChecker != null) {
						updateChecker.dismissPopup();
						updateChecker = null;
					}
					// Code 4128 needs an UpdateInfo in obj and shows its change log in an
					// UpdateDialog; 4129 shows a notice with setting_update_new; 4130 shows a
					// network error toast; any other code only closes the popup.
					switch (msg.what) {
					case 4128: {
						if (msg.obj == null || !(msg.obj instanceof UpdateInfo))
							break;
						// No dialog is built once the activity is finishing, since its window may
						// already be going away.
						if (isFinishing())
							break;
						UpdateInfo info = (UpdateInfo) msg.obj;
						if (isFinishing())
							break;
						UpdateDialog dlg = new UpdateDialog(PhotoSettingActivity.this, R.style.MilCameraDialog, info);
						dlg.loadHtml(info.changeLog);
						dlg.show();
						
						break;
					}
					case 4129: {
						if (isFinishing())
							break;
						NoticeDialog dlg = new NoticeDialog(PhotoSettingActivity.this, R.style.MilCameraDialog);
						dlg.setMessage(R.string.setting_update_new);
						dlg.show();
						break;
					}
					case 4130:
						Toaster.showToast(R.string.common_network_error, Toast.LENGTH_SHORT);
						break;
					}
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_setting);
		AnalyticsTracker.logEvent("SettingAct");
		cameraSettingRow = (RelativeLayout) findViewById(R.id.camera_setting_row);
		socialRow = (RelativeLayout) findViewById(R.id.social_row);
		uploadRow=(RelativeLayout) findViewById(R.id.upload_manager);
		rateRow = (RelativeLayout) findViewById(R.id.rate_row);
		shareRow = (RelativeLayout) findViewById(R.id.share_row);
		snsRow = (RelativeLayout) findViewById(R.id.sns_row);
		feedbackRow = (RelativeLayout) findViewById(R.id.feedback_row);
		aboutRow = (RelativeLayout) findViewById(R.id.about_row);
		updateRow = (RelativeLayout) findViewById(R.id.update_row);
		backButton = (ImageView) findViewById(R.id.setting_back);
		cameraSettingRow.setOnClickListener(this);
		socialRow.setOnClickListener(this);
		uploadRow.setOnClickListener(this);
		rateRow.setOnClickListener(this);
		shareRow.setOnClickListener(this);
		snsRow.setOnClickListener(this);
		feedbackRow.setOnClickListener(this);
		aboutRow.setOnClickListener(this);
		updateRow.setOnClickListener(this);
		backButton.setOnClickListener(this);
		TextView mVersion = (TextView) findViewById(R.id.version_show);
		// getAppVersion returns an empty string when the package lookup fails, which shows just
		// "V".
		mVersion.setText("V" + getAppVersion());
	}

	@Override
	public void onClick(View v) {
		// Each row opens its target and logs a "Setting" event whose value names the row; the back
		// button only finishes.
		switch(v.getId()){
		case R.id.camera_setting_row:
			Intent intent1 = new Intent(this, PhotoCameraSettingActivity.class);
			startActivity(intent1);
			AnalyticsTracker
			.logEventWithKeyValue("Setting", "Setting", "camera setting");
			break;
		case R.id.social_row:
			Intent intent = new Intent(this, PhotoShareSettingActivity.class);
			startActivity(intent);
			AnalyticsTracker
					.logEventWithKeyValue("Setting", "Setting", "social network");
			break;
		case R.id.upload_manager:
			Intent intent2 = new Intent(this, ShareTasksActivity.class);
			startActivity(intent2);
			AnalyticsTracker
			.logEventWithKeyValue("Setting", "Setting", "upload manager");
			break;  
		case R.id.rate_row:
			openAppStore();
			AnalyticsTracker
					.logEventWithKeyValue("Setting", "Setting", "give\u00a05 stars");
			break;
		case R.id.share_row:
			Intent it = new Intent(Intent.ACTION_SEND);    
			it.setType("text/plain");  
			it.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.share));  
			it.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.setting_share_link)); 
			// The chooser uses the activity title and sends the setting_share_link string as plain
			// text with the share string as subject.
			startActivity(Intent.createChooser(it, this.getTitle())); 
			AnalyticsTracker
			.logEventWithKeyValue("Setting", "Setting", "tell a friend");
			break;
		case R.id.sns_row:
			AnalyticsTracker
					.logEventWithKeyValue("Setting", "Setting", "sns");
			// Any failure here, such as no app able to view the link, is caught and printed, so
			// the click does not crash the screen.
			try {
				Intent intentSNS = new Intent();
				

				Locale locale = this.getResources().getConfiguration().locale;

				String country = locale.getCountry().toLowerCase();

				// The country code is lowercased first, so zh_TW gives "tw" and picks the first
				// page; any other country, including an empty one, picks the second.
				if (country.contains("cn") || country.contains("tw")) {

					intentSNS
							.setData(Uri.parse("http://weibo.com/examplecamera"));
				} else {
					
					intentSNS
							.setData(Uri.parse("https://www.facebook.com/ExampleCameraApp"));
				}

				intentSNS.setAction("android.intent.action.VIEW");

				startActivity(intentSNS); 
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.feedback_row:
			AnalyticsTracker.logEventWithParam("FeedBackAct", "setting");
			FeedbackManager.getInstance(this).startFeedbackActivity();
			AnalyticsTracker
					.logEventWithKeyValue("Setting", "Setting", "feedback");
			break;
		case R.id.about_row:
			Intent intent3 = new Intent(this, PhotoAboutActivity.class);
			startActivity(intent3);
			AnalyticsTracker
					.logEventWithKeyValue("Setting", "Setting", "about");
			break;
		case R.id.update_row:
			AnalyticsTracker
			.logEventWithKeyValue("Setting", "Setting", "update");
			// The popup is shown before the check starts; its back key only sets
			// suppressUpdateDialog and returns true, so the result that arrives later is ignored.
			updateChecker = new PopupManager(PhotoSettingActivity.this);
			updateChecker.showWithListener(true, true,
					new BackKeyListener() {

						@Override
						public boolean onBackKey() {
							suppressUpdateDialog = true;
							return true;
						}
					});

			// messageHandler is handed to the checker so results can reach handleMessage, which
			// also closes the popup above.
			UpdateChecker updater = new UpdateChecker(PhotoSettingActivity.this,
					messageHandler);
			updater.checkForUpdate();		
			break;
		case R.id.setting_back:
			finish();
			break;
		}
	}

	private String getAppVersion() {
		String appVersion = "";
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			appVersion = info.versionName.substring(0, 5);
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		return appVersion;
	}

	/**
	 * Uses the store app named by TSTORE when it is installed, starting it by explicit class with
	 * its own action and extras. Otherwise it builds one market intent per app that can open the
	 * market link and offers them in a chooser. With no such app, nothing is started.
	 */
	private void openAppStore() {
		final Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setData(Uri.parse("market://details?id=com.cydalin.newpowerselfie"));
		String TSTORE = "com.skt.skaf.A000Z00040";

		android.content.pm.PackageManager pm = getPackageManager();

		List<ResolveInfo> appList = pm.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		boolean is_TSTORE_installed = false;
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = pm.getPackageInfo(TSTORE, 0);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// getPackageInfo throws rather than returning null for a missing package, so a non-null
		// result means it is installed.
		if (pkgInfo != null) {
			is_TSTORE_installed = true;
		}

		if (is_TSTORE_installed) {
			Intent TStore_Start_Model_Detail_View_intent = new Intent();
			TStore_Start_Model_Detail_View_intent
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			TStore_Start_Model_Detail_View_intent.setClassName(TSTORE,
					"com.skt.skaf.A000Z00040.A000Z00040");
			TStore_Start_Model_Detail_View_intent.setAction("COLLAB_ACTION");
			TStore_Start_Model_Detail_View_intent.putExtra(
					"com.skt.skaf.COL.URI", "PRODUCT_VIEW/TSTORE_PRODUCT_ID/0".getBytes());
			TStore_Start_Model_Detail_View_intent.putExtra(
					"com.skt.skaf.COL.REQUESTER", "A000Z00040");
			startActivity(TStore_Start_Model_Detail_View_intent);
		} else {
			int number_of_apps = appList.size();

			if (number_of_apps > 0) {
				// offer every app that can open the market link
				Intent targetedShareIntent = null;
				ArrayList<Intent> intents = new ArrayList<Intent>();
				for (final ResolveInfo info : appList) {

					targetedShareIntent = new Intent(Intent.ACTION_VIEW);
					targetedShareIntent.setData(Uri.parse("market://details?id=com.cydalin.newpowerselfie"));

					// Pinning each copy to one package makes every handling app a separate choice.
					targetedShareIntent
							.setPackage(info.activityInfo.packageName);
					intents.add(targetedShareIntent);
				}
				Intent chooserIntent = null;
				if (intents.size() > 0) {
					// The first intent becomes the chooser's base and the rest go in
					// EXTRA_INITIAL_INTENTS; three apps give one base and two extras.
					chooserIntent = android.content.Intent.createChooser(
							intents.remove(0),
							getString(R.string.app_name));
					if (chooserIntent != null) {
						chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
								intents.toArray(new Parcelable[0]));
					}
				}
				// intents has one entry per appList item and appList is non-empty here, so
				// chooserIntent has been set.
				startActivity(chooserIntent);
			}
		}
	}
}
