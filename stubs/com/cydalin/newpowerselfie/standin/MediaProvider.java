package com.cydalin.newpowerselfie.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.List;

/**
 * Stands in for the system MediaStore provider (authority "media"), which Robolectric lacks. Tests
 * register it with Robolectric.setupContentProvider(MediaProvider.class, "media"). It keeps the
 * rows of content://media/external/{images,video}/media (and an empty images/thumbnails table) in
 * SQLite and, like the system provider, derives bucket_id and bucket_display_name from the folder
 * of the _data path.
 */
public class MediaProvider extends ContentProvider {
	private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER,"
			+ " _display_name TEXT, mime_type TEXT, title TEXT, date_added INTEGER, date_modified INTEGER,"
			+ " datetaken INTEGER, orientation INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
			+ " image_id INTEGER, width INTEGER, height INTEGER)";
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String table : new String[] { "images", "video", "thumbnails" }) {
			db.execSQL("CREATE TABLE " + table + " " + COLUMNS);
		}
		return true;
	}

	/** images/media → images, video/media → video, images/thumbnails → thumbnails. */
	private static String table(Uri uri) {
		List<String> segments = uri.getPathSegments();
		if (segments.size() < 3) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return "thumbnails".equals(segments.get(2)) ? "thumbnails" : segments.get(1);
	}

	/** A trailing row id narrows the selection to that row. */
	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 4) {
			return selection;
		}
		String byId = "_id=" + ContentUris.parseId(uri);
		return selection == null ? byId : "(" + selection + ") AND " + byId;
	}

	private static void putBucket(ContentValues values) {
		String data = values.getAsString("_data");
		if (data != null) {
			File folder = new File(data).getParentFile();
			values.put("bucket_id", folder.toString().toLowerCase().hashCode());
			values.put("bucket_display_name", folder.getName());
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		putBucket(row);
		long id = db.insert(table(uri), null, row);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		ContentValues row = new ContentValues(values);
		putBucket(row);
		return db.update(table(uri), row, where(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), where(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
