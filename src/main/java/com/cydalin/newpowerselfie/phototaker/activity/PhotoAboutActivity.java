/*
 * Shows an about screen: the back icon finishes the activity, and the version label shows "V" plus
 * the first five characters of this app's version name.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;

/**
 * 关于
 */
public class PhotoAboutActivity extends BaseActivity {
	private ImageView backImg;// 退出
	private TextView versionNameTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_about);
		backImg = (ImageView) findViewById(R.id.bg_back_img);
		versionNameTV = (TextView) findViewById(R.id.version_name_text);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Version name
		versionNameTV.setText("V" + getVersionName());
	}

	private String getVersionName() {
		String versionName = "";
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
			versionName = versionName.substring(0, 5);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

}
