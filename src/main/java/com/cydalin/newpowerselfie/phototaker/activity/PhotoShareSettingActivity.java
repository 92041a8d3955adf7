/*
 * Lists share networks and lets the user log in to or out of each. Tapping a row whose login flag
 * in SharedPrefsUtil is true asks to log out. Otherwise it starts the platform's share flow with
 * this activity as ResultListener, and onResult records a successful login. The social row opens a
 * ShareSelectDialog, and every list refresh goes through adapter.notifyDataSetChanged.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cydalin.util.Toaster;
import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.phototaker.dialog.DialogActionListener;
import com.cydalin.newpowerselfie.phototaker.dialog.MessageDialog;
import com.cydalin.newpowerselfie.phototaker.dialog.ShareSelectDialog;
import com.cydalin.newpowerselfie.phototaker.share.ResultListener;
import com.cydalin.newpowerselfie.phototaker.share.picker.FriendStore;
import com.cydalin.newpowerselfie.phototaker.share.platform.PlatformFactory;
import com.cydalin.newpowerselfie.phototaker.share.platform.SharePlatform;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareStrings;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareUtils;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;

import java.io.File;

public class PhotoShareSettingActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, ResultListener {
	/**
	 * Both arrays are indexed by list position: labels pick the platform and prefs key, hints fill
	 * the logout prompt.
	 */
	String[] networkKeys = ShareStrings.labels;
	String[] networkLabels = ShareStrings.hints;
	String friendsPath;
	private RelativeLayout socialRow;
	private ListView listView;
	ShareSettingAdapter adapter;
	private Dialog dialog;
	/**
	 * Platform of the last tapped row; the logout action and onKeyDown use it after the click
	 * returns, and onDestroy dismisses its dialog.
	 */
	SharePlatform shareTask;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_setting);
		initSocialRow();
		initList();
	}

	public boolean isDialogShowing() {
		return dialog != null ? dialog.isShowing() : false;
	}

	private void initSocialRow() {
		socialRow = (RelativeLayout) findViewById(R.id.social_row);
		socialRow.setOnClickListener(this);
	}

	private void initList() {
		findViewById(R.id.top_tab_back).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list);
		adapter = new ShareSettingAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_tab_back:
			finish();
			break;
		case R.id.social_row:
			// Prevents stacking a second dialog or showing one on a finishing activity.
			if (dialog != null && dialog.isShowing() || isFinishing())
				break;
			dialog = new ShareSelectDialog(this);
			// Redraws the rows when the dialog closes.
			dialog.setOnDismissListener(new OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			});
			dialog.show();
			break;
		}	
	}

	public void onItemClick(AdapterView parent, View view, final int position,
			long id) {
		final String networkKey = ShareStrings.labels[position];
		shareTask = PlatformFactory
				.getPlatformByName(PhotoShareSettingActivity.this, networkKeys[position]);
		// The flag is read under this position's label, while onResult writes it under the
		// platform name, so the two must match for a login to show here.
		if (SharedPrefsUtil.getBoolean(networkKey, false)) {
			MessageDialog dialog = new MessageDialog(PhotoShareSettingActivity.this);
			dialog.setMessage(String.format(getString(R.string.share_dialog_logout),
					networkLabels[position]));
			dialog.setLeftButtonText(R.string.common_ok);
			dialog.setRightButtonText(R.string.common_cancel);
			dialog.setListener(new DialogActionListener() {
				public void onAction(int actionLabelResId, Dialog dialog) {
					switch (actionLabelResId) {
					default:
						break;

					// Action id 0 logs out, deletes the friends file at filesDir/friends/<platform
					// name>, clears the flag and refreshes; every action then dismisses the
					// dialog.
					case 0:
						shareTask.logout();
						friendsPath = getFilesDir() + File.separator
								+ "friends" + File.separator
								+ shareTask.getPlatformName();
						FriendStore.deleteFile(friendsPath);
						SharedPrefsUtil.remove(networkKey);
						refreshList(position, false);
						if (adapter != null)
							adapter.notifyDataSetChanged();
						break;
					}
					dialog.dismiss();
				}
			});
			dialog.show();
		} else {
			shareTask.share(PhotoShareSettingActivity.this, this);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null)
			dialog = null;
		if (adapter != null)
			adapter = null;
		if (shareTask != null) {
			shareTask.dismissDialog();
			shareTask = null;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the toolbar grid is hidden, back is consumed and any share dialog shows its
			// blank page instead of the activity closing.
			if (findViewById(R.id.toolbar_linearlayout_grid).getVisibility() == View.GONE) {
				if (shareTask != null && shareTask.getShareDialog() != null) {
					shareTask.getShareDialog().showBlankPage();
				}
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only notifies the adapter; position and isLogin do not change the result.
	 */
	final void refreshList(int position, boolean isLogin) {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	public View getPanelView() {
		return findViewById(R.id.cover);
	}

	@Override
	public void onResult(int platformId, boolean isLogin) {
		final SharePlatform platform = PlatformFactory.getPlatformById(
				PhotoShareSettingActivity.this, platformId);
		if (isLogin) {
			// follow_us defaults to true and is not written in this class, so each successful
			// login starts the follow on a new background thread.
			boolean first = SharedPrefsUtil.getBoolean("follow_us", true);
			if (first) {
				new Thread() {
					public void run() {
						platform.followOfficialAccount();
					}
				}.start();
			}
			SharedPrefsUtil.putBoolean(
					platform.getPlatformName(), true);
			refreshList(
					ShareUtils.indexOfPlatform(platform
							.getPlatformName()), true);
		} else {
			// Duration 0 is the value of Toast.LENGTH_SHORT.
			Toaster.showToast(
					R.string.share_error_oauth_failed, 0);
		}
	}
	
}
