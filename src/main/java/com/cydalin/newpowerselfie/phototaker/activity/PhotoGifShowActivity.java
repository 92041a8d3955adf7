/*
 * Shows one saved GIF whose path comes from a view intent's URI or from a gif_path extra, with
 * back, delete, share and a jump to PhotoTakerActivity. Each onResume checks the file and either
 * shows the empty view or posts a delayed what-1 to ShowHandler. onPause stops, releases and
 * detaches gifPreview. Deleting runs on a worker thread between what-1002 and what-1003 messages.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.MediaColumns;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.phototaker.dialog.PopupManager;
import com.cydalin.newpowerselfie.phototaker.mediastore.MediaStoreHelper;
import com.cydalin.newpowerselfie.helper.PhotoPaths;
import com.cydalin.util.Toaster;

import java.io.File;

public class PhotoGifShowActivity extends BaseActivity implements View.OnClickListener{

	private View emptyView;
	private TextView emptyText;
	LinearLayout previewContainer;

	Handler handler = null;
	wshz.GifHelper.GifView gifPreview = null;

	String gifPath = null;
	float scale = 1.0f;
	PopupManager playerView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_gif);
		View backButton = findViewById(R.id.btn_back);
		View takerButton = findViewById(R.id.btn_taker);
		View deleteButton = findViewById(R.id.btn_delete);
		View shareButton = findViewById(R.id.btn_share);

		backButton.setOnClickListener(this);
		takerButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		previewContainer = (LinearLayout) findViewById(R.id.preview_container);
		emptyView = findViewById(R.id.empty_view);
		emptyText = (TextView) findViewById(R.id.empty_text);
		readIntent(getIntent());
		handler = new ShowHandler(this);
	}

	private void readIntent(Intent intent) {
		// A view action, compared case-insensitively, resolves the path from intent data; any
		// other intent must carry gif_path, and without it gifPath is null, which showPreview
		// turns into the empty view.
		if (intent != null && intent.getAction() != null &&
				intent.getAction().equalsIgnoreCase(Intent.ACTION_VIEW)) {
			gifPath = resolveIntentPath(intent);
		} else {
			gifPath = intent.getStringExtra("gif_path");
		}
	}

	private String resolveIntentPath(final Intent intent) {
		String path = null;

		String intentUri = null;
		Cursor cursor = null;
		final Uri data = intent.getData();
		if (data != null) {
			// Content URIs are looked up through the DATA column; other URIs use their path
			// directly.
			if (data.toString().startsWith("content")) {
				try {
					cursor = getContentResolver().query(intent.getData(),
							new String[] { MediaColumns.DATA }, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						intentUri = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The cursor is closed even when the query or read throws.
					if (cursor != null) {
						cursor.close();
					}
				}
			} else {
				intentUri = data.getPath();
			}
		}

		if (intentUri != null) {
			int type = PhotoPaths.getTypeFromName(intentUri);
			// A non-GIF name shows a toast and finishes, yet the path is still returned and
			// stored.
			if (type != PhotoPaths.TYPE_GIF) {
				Toaster.showToast("不支持该文件播放", Toast.LENGTH_SHORT);
				finish();
			}
			path = intentUri;
		} else {
			// With no resolvable path the activity finishes and gifPath becomes null.
			finish();
		}
		return path;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces gifPath so the following onResume shows the new file.
		readIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
	    super.onResume();
		showPreview(gifPath);
	}
	public void showPreview(String path){
		// A null gifPath, as after a failed lookup or a delete, shows the empty view
		// here.
		File file = path == null ? null : new File(path);
		if (file == null || !file.exists() || file.length() <= 0) {

			previewContainer.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.VISIBLE);

			// The _0item string is formatted with an empty argument.
			String emptyStr = String.format(getResources().getString(R.string._0item), "");
			emptyText.setText(emptyStr);

		} else {

			previewContainer.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			
			// Hands display to ShowHandler through what-1 after 10 ms.
			handler.sendEmptyMessageDelayed(1, 10);
		}
	}
	@Override
	public void onPause() {
		// The reference is dropped after removal, so a second onPause does nothing.
		if (gifPreview != null) {
			gifPreview.stopPlayback();
			gifPreview.release();
			previewContainer.removeView(gifPreview);
			gifPreview = null;
		}
		super.onPause();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		
		case R.id.btn_taker:
			Intent mIntent = new Intent(this, PhotoTakerActivity.class);
			startActivity(mIntent);
			finish();
			break;
			
		case R.id.btn_delete:
			handler.sendEmptyMessage(1002);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Runs off the UI thread: deletes the file, removes its media store entry,
					// rescans the path, then clears gifPath so later share or delete calls see
					// null. 1003 is sent whether or not a path existed.
					if(gifPath != null){
						File file = new File(gifPath);
						if(file != null && file.exists()){
							file.delete();
						}
						MediaStoreHelper.deleteImage(getApplicationContext(), gifPath);
						MediaStoreHelper.scanFile(getApplicationContext(), gifPath);
						gifPath = null;
					}
					handler.sendEmptyMessage(1003);
				}
			}).start();
			break;
		case R.id.btn_share:
			shareToInstagram();
			break;
		default:
			break;
		}
	}

	//处理instagram分享
	private void shareToInstagram() {

		if (gifPath != null) {
			Uri uri = Uri.fromFile(new File(gifPath));
			String type = "video/*";

			Intent mIntent = new Intent(Intent.ACTION_SEND);

			PackageInfo i = null;
			try {
				mIntent.setType(type);
				mIntent.putExtra(Intent.EXTRA_STREAM, uri);
				i = getPackageManager().getPackageInfo("com.instagram.android",
						0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if (i != null) {
				mIntent.setPackage("com.instagram.android");
				startActivity(mIntent);
			} else {
				Toaster.showToast(
						R.string.toast_share_instagram_incomplete,
						Toast.LENGTH_LONG);
			}
		}
	}
}
