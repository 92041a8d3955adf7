/*
 * Settings screen. It shows the photo folder, persists the "save photo location" switch and opens
 * the about screen. It also opens a dialog that either starts the calibration activity for the
 * front or back camera or clears all stored rotations. The location switch checks GPS: turning it
 * on while GPS is off offers the system location settings, and onResume unchecks it whenever GPS
 * is off. The front camera and support rows are given the click listener, but onClick has no case
 * for them.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.phototaker.camera.CameraHolder;
import com.cydalin.newpowerselfie.phototaker.dialog.ActionDialog;
import com.cydalin.newpowerselfie.phototaker.dialog.DialogActionListener;
import com.cydalin.newpowerselfie.phototaker.view.CheckButton;
import com.cydalin.newpowerselfie.helper.PhotoPaths;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;

/**
 * 设置
 */
public class PhotoCameraSettingActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private RelativeLayout frontCameraRow, resetRotationRow;
	private RelativeLayout supportRow, aboutRow;
	CheckButton locationCheckBox;
	ActionDialog locationDialog;
	private ImageView backIcon;

	private TextView savePathText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_params);

		frontCameraRow = (RelativeLayout) findViewById(R.id.front_camera_row);
		resetRotationRow = (RelativeLayout) findViewById(R.id.reset_rotation_row);
		supportRow = (RelativeLayout) findViewById(R.id.support_row);
		aboutRow = (RelativeLayout) findViewById(R.id.about_row);
		backIcon = (ImageView) findViewById(R.id.bg_back_img);
		savePathText = (TextView) findViewById(R.id.save_path_text);

		locationCheckBox = (CheckButton) findViewById(R.id.location_checkbox);
		// The stored choice, false by default, is applied before the listener is attached.
		boolean saveToTag = SharedPrefsUtil.getBoolean("save_photo_location", false);
		locationCheckBox.setChecked(saveToTag);
		locationCheckBox.setOnCheckedChangeListener(this);

		frontCameraRow.setOnClickListener(this);
		resetRotationRow.setOnClickListener(this);
		supportRow.setOnClickListener(this);
		aboutRow.setOnClickListener(this);
		backIcon.setOnClickListener(this);

		savePathText.setText(PhotoPaths.getPhotoDir());
	}

	@Override
	protected void onResume() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// On each return to this screen, for example from the location settings, the box is
		// unchecked if GPS is still off.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locationCheckBox.setChecked(false);
		}
		super.onResume();
	}

	private void showResetDialog() {
		// The dialog can be cancelled by back or by touching outside it; each of its three buttons
		// dismisses it first.
		final Dialog dialog = new Dialog(this, R.style.MilCameraDialog);
		dialog.setContentView(R.layout.dialog_rotation_reset);
		dialog.show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		TextView resetFrontBtn = (TextView) dialog.findViewById(R.id.btn_reset_front);
		View resetFrontRow = dialog.findViewById(R.id.item_reset_front);
		// Starts CorrectActivity with "isfrontcamera" true, the same extra the calibration screen
		// reads to choose its camera.
		resetFrontBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intentC = new Intent(PhotoCameraSettingActivity.this,
						CorrectActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isfrontcamera", true);
				intentC.putExtras(bundle);
				startActivity(intentC);
			}
		});
		// Without a front camera the front reset button and its row are hidden, and the button is
		// also disabled and greyed.
		if (!CameraHolder.hasFrontCamera()) {
			resetFrontBtn.setVisibility(View.GONE);
			resetFrontRow.setVisibility(View.GONE);
			resetFrontBtn.setEnabled(false);

			int textColor = getResources().getColor(R.color.grey_text);
			resetFrontBtn.setTextColor(textColor);
		}

		TextView resetBackBtn = (TextView) dialog.findViewById(R.id.btn_reset_back);
		resetBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intentC = new Intent(PhotoCameraSettingActivity.this,
						CorrectActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isfrontcamera", false);
				intentC.putExtras(bundle);
				startActivity(intentC);

			}
		});
		TextView resetAllBtn = (TextView) dialog.findViewById(R.id.btn_reset_all);
		// Removes both photo-rotation keys written by onRotate and both preview-rotation keys
		// written by onStepNext, so the next calibration starts from the display rotation.
		resetAllBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SharedPrefsUtil.remove("front_photo_rotation");
				SharedPrefsUtil.remove("back_photo_rotation");
				SharedPrefsUtil.remove("front_preview_rotation");
				SharedPrefsUtil.remove("back_preview_rotation");
			}
		});

	}

	@Override
	public void onClick(View v) {
		// The front camera and support rows register this listener but have no case here, so
		// clicks on them do nothing.
		switch (v.getId()) {
		case R.id.reset_rotation_row:
			showResetDialog();
			break;
		case R.id.about_row:
			startActivity(new Intent(this, PhotoAboutActivity.class));
			break;
		case R.id.bg_back_img:
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		// GPS is checked only when the box is turned on. The new value is stored in either case,
		// so true is saved even while the dialog is still open.
		if (isChecked) {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationDialog = new ActionDialog(this, R.style.MilCameraDialog);
				locationDialog.setTitle(R.string.location_service_disabled_title);
				locationDialog.setContentRes(R.string.location_service_disabled_content);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) locationDialog
						.getContentView().getLayoutParams();
				params.width = FrameLayout.LayoutParams.MATCH_PARENT;
				params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
				params.gravity = Gravity.LEFT;
				locationDialog.getContentView().setLayoutParams(params);
				locationDialog.setListener(new DialogActionListener() {

					@Override
					public void onAction(int action, Dialog dialog) {
						// Action 0 opens the system location settings and leaves the box checked;
						// any other action unchecks it. The dialog closes either way.
						if (action == 0) {
							Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						} else {
							locationCheckBox.setChecked(false);
						}
						locationDialog.dismiss();
					}
				});
				locationDialog.show();

			}
		}
		SharedPrefsUtil.putBoolean("save_photo_location", isChecked);
	}
}
