/*
 * Lets the user browse device images: a list of albums built from MediaStore and, after one is
 * picked, a grid of its pictures with the newest first. Thumbnails for the visible rows are
 * decoded by a BitmapLoader on its own low-priority thread. The results sit in bitmapCache as
 * references keyed by file path. Handler message 1503 requests the visible range, while 1501 and
 * 1502 refresh the album list or the picture grid when it is visible. onPause empties lists and
 * caches and pauses the loader, and onResume rebuilds the data, so each return to the list goes
 * through onResume.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.common.WeakHandler;
import com.cydalin.newpowerselfie.helper.BitmapCache;
import com.cydalin.newpowerselfie.helper.PhotoPaths;
import com.cydalin.newpowerselfie.helper.ScreenUtil;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class PhotoLoadPictureActivity extends BaseActivity implements android.os.Handler.Callback, android.view.View.OnClickListener {

	int imageWidth;
	int imageHeight;
	/**
	 * PicFolderInfo entries in display order, rebuilt by loadAlbums.
	 */
	ArrayList albums;
	/**
	 * File paths of the open album, newest first.
	 */
	ArrayList currentPictures;
	GridView pictureGrid;
	ListView albumList;
	/**
	 * Index into albums of the album shown in the grid; onResume reopens it.
	 */
	int currentAlbumIndex;
	PhotoGridAdapter pictureAdapter;
	Bitmap placeholderBitmap;
	BitmapCache imageCache;
	LayoutInflater inflater;
	Handler handler;
	private Button backButton;
	private BitmapLoader bitmapLoader;
	private int columnCount;
	int columnWidth;
	private int horizontalPadding;
	private TextView titleView;
	private View backLayout;
	private FolderListAdapter albumAdapter;
	int itemSize;
	private static final String imageMimeTypes[];

	/**
	 * Path to Reference of thumbnail Bitmap; an entry whose referent is gone counts as missing and
	 * is queued again.
	 */
	ConcurrentHashMap bitmapCache;

	static {
		// MIME types for jpg, bmp and png, used to limit both MediaStore queries.
		imageMimeTypes = (new String[] { MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg"), MimeTypeMap.getSingleton().getMimeTypeFromExtension("bmp"), MimeTypeMap.getSingleton().getMimeTypeFromExtension("png") });
	}

	/**
	 * Defaults until initLayout recomputes sizes from the screen width; columnCount 3 is the
	 * divisor there.
	 */
	public PhotoLoadPictureActivity() {
		imageWidth = 120;
		imageHeight = 120;
		columnWidth = 120;
		itemSize = 120;
		columnCount = 3;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initLayout needs no views, only lists and sizes, and must run before columnWidth is
		// applied to the grid below.
		initLayout();
		setContentView(R.layout.folderlist_layout);
		albumList = (ListView) findViewById(R.id.folder_list);
		pictureGrid = (GridView) findViewById(R.id.photo_list);
		titleView = (TextView) findViewById(R.id.photo_title);
		
		backButton = (Button) findViewById(R.id.photo_back);
		backLayout = findViewById(R.id.main_back);
		backLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// 8 is View.GONE and 0 is View.VISIBLE: the screen starts on the album list.
		pictureGrid.setVisibility(8);
		albumList.setVisibility(0);

		inflater = (LayoutInflater) getSystemService("layout_inflater");
		handler = new WeakHandler(this);
		pictureGrid.setColumnWidth(columnWidth);
		pictureGrid.setVerticalSpacing(5);
		pictureGrid.setPadding(horizontalPadding, pictureGrid.getPaddingTop(), horizontalPadding, pictureGrid.getPaddingBottom());
		
		// One listener serves both the album list and the grid.
		PhotoItemClickListener clickListener = new PhotoItemClickListener(this);
		
		albumAdapter = new FolderListAdapter(this);
		pictureAdapter = new PhotoGridAdapter(this);
		albumList.setAdapter(albumAdapter);
		pictureGrid.setAdapter(pictureAdapter);
		albumList.setOnScrollListener(new FolderScrollListener(this));
		pictureGrid.setOnScrollListener(new GridScrollListener(this));
		albumList.setOnItemClickListener(clickListener);
		pictureGrid.setOnItemClickListener(clickListener);
		
		bitmapLoader = new BitmapLoader(this);
		Thread thread = new Thread(bitmapLoader, "BitmapThread");
		thread.start();
		// Priority 1 is the lowest thread priority, so decoding yields to the UI thread.
		thread.setPriority(1);
		placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_topic_loading);
	}

	public void onDestroy() {
		if (handler != null) {
			// Removes message codes 1501 through 3003, which include the 1501 to 1503 used here,
			// before the handler is set to null.
			for (int i = 1; i < 1504; i++)
				handler.removeMessages(1500 + i);

			handler = null;
		}
		if (bitmapLoader != null) {
			bitmapLoader.stop();
			bitmapLoader = null;
		}
		pictureAdapter = null;
		if (albums != null) {
			albums.clear();
			albums = null;
		}
		if (currentPictures != null) {
			currentPictures.clear();
			currentPictures = null;
		}
		if (bitmapCache != null) {
			bitmapCache.clear();
			bitmapCache = null;
		}
		if (pictureGrid != null) {
			pictureGrid.removeAllViewsInLayout();
			pictureGrid = null;
		}
		if (albumList != null) {
			albumList.removeAllViewsInLayout();
			albumList = null;
		}
		if (imageCache != null) {
			imageCache.clear();
			imageCache = null;
		}
		super.onDestroy();
	}

	private void initLayout() {
		albums = new ArrayList();
		currentPictures = new ArrayList();
		bitmapCache = new ConcurrentHashMap();
		imageCache = new BitmapCache();
		// Example: a width of 1080 with horizontalPadding 0 gives (1080 - 10) / 3 = 356 pixels per
		// square cell.
		columnWidth = (ScreenUtil.getScreenWidth() - 2 * (5 + horizontalPadding))
				/ columnCount;
		itemSize = columnWidth;
		imageWidth = columnWidth;
		imageHeight = itemSize;
	}

	public void onPause() {
		super.onPause();
		bitmapLoader.pause();
		// Lists and bitmaps are dropped while hidden; onResume reloads them.
		currentPictures.clear();
		albums.clear();
		albumAdapter.notifyDataSetChanged();
		pictureAdapter.notifyDataSetChanged();
		recycleBitmaps();
		imageCache.clear();
		System.gc();
	}

	public void onResume() {
		super.onResume();
		// Albums are queried again on each resume, so images added while away appear.
		loadAlbums();
		if (albumList.getVisibility() == View.VISIBLE)
			handler.sendEmptyMessage(1501);
		if (pictureGrid.getVisibility() == View.VISIBLE) {
			// In grid mode the pictures of currentAlbumIndex are read again, because onPause
			// emptied currentPictures.
			showAlbum(currentAlbumIndex);
			handler.sendEmptyMessage(1502);
		}
		// 1503 is queued only if one is not already pending, so duplicate thumbnail batches are
		// avoided.
		if (!handler.hasMessages(1503))
			handler.sendEmptyMessage(1503);
		bitmapLoader.resume();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in grid mode returns to the album list and reruns onResume to rebuild it; in list
		// mode the default back handling applies.
		if (keyCode == 4) {
			if (pictureGrid.getVisibility() == View.VISIBLE) {
				showAlbumList();
				onResume();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showAlbumList() {
		pictureGrid.setVisibility(8);
		albumList.setVisibility(0);
		backLayout.setVisibility(8);
		albumList.invalidate();
		titleView.setText(R.string.main_load_picture);
	}

	/**
	 * Groups images by bucket_id. The newest image, walking from the last row, becomes the album
	 * cover. The album holding PhotoPaths.getPhotoDir() goes first, DCIM albums come right after
	 * it (first when there is none), and others are appended. Any query error is swallowed and
	 * leaves a partial list.
	 */
	private void loadAlbums() {
		HashMap map = new HashMap();
		albums.clear();
		ContentResolver resolver = getContentResolver();
		Cursor cursor = null;
		boolean ownAlbum = false;
		try {
			// Sorting by datetaken ascending and walking from the last row makes the first row met
			// for each bucket its newest image.
			cursor = resolver.query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_data", "bucket_id", "bucket_display_name", "datetaken" }, buildSelection("mime_type", imageMimeTypes), null, "datetaken asc");
			if (cursor != null && cursor.moveToLast()) {
				int dataIndex = cursor.getColumnIndex("_data");
				int bucketIdIndex = cursor.getColumnIndex("bucket_id");
				int bucketDisplayNameIndex = cursor.getColumnIndex("bucket_display_name");
				do {
					String albumPath = cursor.getString(dataIndex);
					String bucketId = cursor.getString(bucketIdIndex);
					if (map.containsKey(bucketId)) {
						PicFolderInfo info = (PicFolderInfo) map.get(bucketId);
						info.setPicCount(1 + info.getPicCount());
						// In a do-while, continue jumps to the moveToPrevious condition, so a
						// known bucket only has its count raised.
						continue;
					}
					String displayName = cursor.getString(bucketDisplayNameIndex);
					// Rows lacking a name or path are skipped and start no album; a later row of
					// the same bucket may still start it.
					if (displayName == null || albumPath == null)
						continue;
					PicFolderInfo info = new PicFolderInfo(this);
					info.setPicCount(1);
					info.setBucketId(bucketId);
					info.setLogoSourcePath(albumPath);
					info.setFolderName(displayName);
					map.put(bucketId, info);
					if (albumPath.contains(PhotoPaths.getPhotoDir())) {
						albums.add(0, info);
						ownAlbum = true;
					} else if (albumPath.contains("DCIM")) {
						// Example: with the own album already at 0, a DCIM album goes to index 1,
						// and each further DCIM album is inserted ahead of earlier ones.
						albums.add(ownAlbum ? 1 : 0, info);
					} else {
						albums.add(info);
					}
				} while (cursor.moveToPrevious());
			}

		} catch (Exception e) {
		} finally {
			map.clear();
			closeCursor(cursor);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only request 1000 with result code 200 returns to the album list and reloads.
		if (requestCode == 1000 && resultCode == 200) {
			if (pictureGrid.getVisibility() == View.VISIBLE) {
				showAlbumList();
				onResume();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	void showAlbum(int albumIndex) {
		albumList.setVisibility(8);
		pictureGrid.setVisibility(0);
		backLayout.setVisibility(0);
		// An index beyond albums still switches to the grid but leaves the title and
		// currentPictures unchanged.
		if (albumIndex < albums.size()) {
			PicFolderInfo info = (PicFolderInfo) albums.get(albumIndex);
			String bucketId = info.getBucketId();
			titleView.setText(info.getFolderName());
			ArrayList tempList = new ArrayList();
			ContentResolver resolver = getContentResolver();
			Cursor cursor = null;
			try {
				// The bucket id is bound as an argument, and the MIME clause is wrapped in
				// parentheses so its ORs stay inside the AND.
				cursor = resolver.query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_data" }, (new StringBuilder("bucket_id=? AND (")).append(buildSelection("mime_type", imageMimeTypes)).append(")").toString(), new String[] { String.valueOf(bucketId) }, "datetaken asc");
				if (cursor.moveToLast()) {
					int dataIndex = cursor.getColumnIndex("_data");
					do {
						String picPath = cursor.getString(dataIndex);
						tempList.add(picPath);
					} while (cursor.moveToPrevious());

				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeCursor(cursor);
			}
			currentPictures.clear();
			currentPictures.addAll(tempList);
			tempList.clear();
			// The album's stored count is replaced by the number of paths actually read.
			info.picCount = currentPictures.size();
			if (pictureGrid.getAdapter() == null)
				pictureGrid.setAdapter(pictureAdapter);
			if (!handler.hasMessages(1503))
				handler.sendEmptyMessage(1503);
		}
	}

	/**
	 * Joins column='value' pairs with OR, e.g. two values give mime_type='a' OR mime_type='b'. A
	 * null column or array, or an empty array, gives 1=1, which matches every row.
	 */
	private String buildSelection(String columnName, String values[]) {
		if (columnName != null && values != null) {
			StringBuilder selectionBuilder = new StringBuilder();
			boolean first = true;
			for (String value : values) {
				if (!first)
					selectionBuilder.append(" OR ");
				selectionBuilder.append(columnName).append("=").append("'")
						.append(value).append("'");
				first = false;
			}

			if (selectionBuilder.length() > 0)
				return selectionBuilder.toString();
		}
		return "1=1";
	}

	/**
	 * Close errors are ignored, so calls from finally blocks cannot throw.
	 */
	private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed())
			try {
				cursor.close();
			} catch (Exception exception) {
			}
	}

	private void loadAlbumThumbnails(int startPos, int endPos) {
		// An endPos of 0, as when no row is laid out yet, falls back to the first 20 rows.
		if (endPos == 0)
			endPos = 20;
		ArrayList tempList = new ArrayList(endPos - startPos);
		int count = endPos;
		for (int index = startPos; index < count && index < albums.size(); index++) {
			String path = ((PicFolderInfo) albums.get(index)).getLogoSourcePath();
			// Only covers whose cached reference is missing or cleared are queued.
			if (bitmapCache != null && path != null) {
				Reference ref = (Reference) bitmapCache.get(path);
				if (ref == null || ref.get() == null)
					tempList.add(path);
			}
		}

		if (!tempList.isEmpty()) {
			bitmapLoader.requeuePending();
			// The batch is tagged with 1501, the code that refreshes the album list.
			bitmapLoader.enqueue(tempList, 1501);
		}
	}

	private void loadPictureThumbnails(int startPos, int endPos) {
		if (endPos == 0)
			endPos = 20;
		ArrayList tempList = new ArrayList(endPos - startPos);
		// endPos is clamped to the picture count, e.g. a range of 0 to 20 over 7 pictures checks
		// indices 0 to 6.
		endPos = Math.min(endPos, currentPictures.size());
		for (int index = startPos; index < endPos 
				&& index < currentPictures.size(); index++) {
			String path = (String) currentPictures.get(index);
			Reference ref = null;
			if (bitmapCache != null && path != null)
				ref = (Reference) bitmapCache.get(path);
			if (ref == null || ref.get() == null)
				tempList.add(path);
		}

		if (!tempList.isEmpty()) {
			bitmapLoader.requeuePending();
			// The batch is tagged with 1502, the code that refreshes the picture grid.
			bitmapLoader.enqueue(tempList, 1502);
		}
	}

	private void recycleBitmaps() {
		if (bitmapCache != null) {
			String key;
			for (Iterator itr = bitmapCache.keySet().iterator(); 
					itr.hasNext(); ) {
				key = (String) itr.next();
				SoftReference ref = (SoftReference) bitmapCache.get(key);
				if (ref != null) {
					Bitmap b = (Bitmap) ref.get();
					if (b != null && b.isRecycled())
						b.recycle();
				}
			}

			// The map is emptied afterwards, so every thumbnail is decoded again on the next load.
			bitmapCache.clear();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1501:
			if (albumAdapter != null) {
				if (albumList.getVisibility() == View.VISIBLE)
					albumAdapter.notifyDataSetChanged();
			}
			break;
		case 1502:
			if (pictureAdapter != null) {
				if (pictureGrid.getVisibility() == View.VISIBLE)
					pictureAdapter.notifyDataSetChanged();
			}
			break;
		case 1503:
			// Loads the visible range of whichever view is shown; the +1 turns the last visible
			// position into an exclusive end.
			if (pictureGrid.getVisibility() == View.VISIBLE)
				loadPictureThumbnails(pictureGrid.getFirstVisiblePosition(), pictureGrid.getLastVisiblePosition() + 1);
			else if (albumList.getVisibility() == View.VISIBLE)
				loadAlbumThumbnails(albumList.getFirstVisiblePosition(), albumList.getLastVisiblePosition() + 1);
			break;
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.photo_back:
			finish();
			break;
		case R.id.main_back:
			// The main_back control only acts in grid mode, where it does the same as the back
			// key.
			if (pictureGrid.getVisibility() == View.VISIBLE) {
				showAlbumList();
				onResume();
			}
			break;
		default:
			break;
		}
		
	}

}
