/*
 * Static helpers that keep the Android MediaStore in step with files on disk. insertImage and
 * insertVideo build column values from the file path and its metadata. They then look for an
 * existing row with the same _data path and update it, or insert a new row. findImageInfo goes the
 * other way, from a path to the image id and its thumbnail row, and getPathFromUri resolves a
 * content Uri to a _data path. Failures are printed and returned as null or false rather than
 * thrown.
 */
package com.cydalin.newpowerselfie.phototaker.mediastore;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.phototaker.camera.Size;

import java.io.File;

public final class MediaStoreHelper {

    /**
     * Tolerates null and already-closed cursors, which lets callers close the same cursor both in
     * the try block and in finally.
     */
    private static final void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Returns the _data column of the first row, or null when the query yields no cursor, yields
     * no rows or throws.
     */
    public static String getPathFromUri(Uri uri, Context context) {
        String path = null;
        Cursor cursor = null;
        try {
            String[] projection = new String[]{"_data"};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex("_data"));
            }
            closeCursor(cursor);
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Maps the text after the last dot to a MIME type; jpg and jpeg both give image/jpeg. Matching
     * is case-sensitive, so "a.JPG" and unknown extensions give null. With no dot, lastIndexOf
     * returns -1 and the whole string is taken as the extension.
     */
    private static String getMimeType(String path) {
        String type = null;
        String extension = path.substring(path.lastIndexOf(".") + 1);
        if (!extension.equals("jpg") && !extension.equals("jpeg")) {
            if (extension.equals("png")) {
                type = "image/png";
            } else if (extension.equals("gif")) {
                type = "image/gif";
            } else if (extension.equals("bmp")) {
                type = "image/bmp";
            } else if (extension.equals("mp4")) {
                type = "video/mp4";
            }
        } else {
            type = "image/jpeg";
        }
        return type;
    }

    /**
     * Returns the last folder name of the path. For /a/b/c.jpg the first substring is /a/b and the
     * result is b. A path with no separator makes substring(0, -1) throw.
     */
    private static String getParentFolderName(String imgPath) {
        String s = imgPath.substring(0, imgPath.lastIndexOf(File.separator));
        return s.substring(s.lastIndexOf(File.separator) + 1);
    }

    /**
     * Returns false for a null path, a failed insert or update, or any exception. Returns true
     * when an existing row was updated or a new row was inserted.
     */
    public static boolean insertVideo(Context ctx, String videoPath) {
        boolean inserted = false;
        if (videoPath != null) {
            try {
                File targetFile = new File(videoPath);
                String name = videoPath.substring(videoPath.lastIndexOf(File.separator) + 1);
                String mimeType = getMimeType(name);
                // The name needs a dot; without one, substring(0, -1) throws and the catch leads
                // to a false result.
                String title = name.substring(0, name.lastIndexOf("."));
                long now = System.currentTimeMillis();
                // The bucket id is the hash of the lowercased parent folder path, so files in the
                // same folder share one bucket id.
                String bucketId = String.valueOf(targetFile.getParent().toLowerCase().hashCode());
                String bucketName = getParentFolderName(videoPath);
                ContentValues values = new ContentValues();
                values.put("_data", videoPath);
                values.put("_size", Long.valueOf(targetFile.length()));
                values.put("_display_name", name);
                values.put("mime_type", mimeType);
                values.put("title", title);
                values.put("date_added", Long.valueOf(now));
                values.put("date_modified", Long.valueOf(targetFile.lastModified()));
                values.put("datetaken", Long.valueOf(targetFile.lastModified()));
                values.put("bucket_id", bucketId);
                values.put("bucket_display_name", bucketName);
                ContentResolver cr = ctx.getContentResolver();
                int id = -1;
                // Looks for a row with exactly this path, so calling again for the same file
                // updates that row instead of adding a second one.
                Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=?", new String[]{videoPath}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        id = cursor.getInt(0);
                    }
                    cursor.close();
                }
                if (id > -1) {
                    return cr.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, "_id=?", new String[]{String.valueOf(id)}) > 0;
                } else {
                    // On insert, date_added is rewritten with a fresh timestamp over the one set
                    // above; the update path sends the earlier value.
                    values.put("date_added", Long.valueOf(System.currentTimeMillis()));
                    if (cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) != null) {
                        inserted = true;
                    }
                    return inserted;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return inserted;
    }

    /**
     * Deletes image rows whose _data equals imagePath. A null context or resolver skips the call,
     * and a failing delete is only printed.
     */
    public static void deleteImage(Context context, String imagePath) {
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                try {
                    contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data in (?)", new String[]{imagePath});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean insertImage(Context context, String imagePath) {
        boolean inserted = false;
        // The dimensions serve only as a check: a null size returns false before anything is
        // written, and the size itself is never stored.
        Size imageSize = BitmapUtils.getImageSize(imagePath);
        if (imageSize == null) {
            return false;
        }
        try {
            File targetFile = new File(imagePath);
            String file_name = imagePath.substring(imagePath.lastIndexOf(File.separator) + 1);
            String mimeType = getMimeType(file_name);
            String title = file_name.substring(0, file_name.lastIndexOf("."));
            String bucketId = String.valueOf(targetFile.getParent().toLowerCase().hashCode());
            String bucketName = getParentFolderName(imagePath);
            ContentValues values = new ContentValues();
            values.put("_data", imagePath);
            values.put("_size", Long.valueOf(targetFile.length()));
            values.put("_display_name", file_name);
            values.put("mime_type", mimeType);
            values.put("title", title);
            values.put("date_modified", Long.valueOf(targetFile.lastModified()));
            values.put("datetaken", Long.valueOf(targetFile.lastModified()));
            // Orientation is written as 0. Unlike insertVideo, date_added is set only for new
            // rows, so an update keeps the existing date_added.
            values.put("orientation", Integer.valueOf(0));
            values.put("bucket_id", bucketId);
            values.put("bucket_display_name", bucketName);
            int id = -1;
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=?", new String[]{imagePath}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                }
                cursor.close();
            }
            if (id > -1) {
                if (cr.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, "_id=?", new String[]{String.valueOf(id)}) > 0) {
                    inserted = true;
                }
                return inserted;
            }
            values.put("date_added", Long.valueOf(System.currentTimeMillis()));
            if (cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) != null) {
                inserted = true;
            }
            return inserted;
        } catch (Exception e) {
            e.printStackTrace();
            return inserted;
        }
    }

    /**
     * Makes two lookups: the image row matching the exact path gives its _id, then the thumbnail
     * row with that image_id gives path, width and height. The returned path is therefore the
     * thumbnail's path, not the image's. Returns null if either lookup finds nothing or an
     * exception occurs, and an _id of 0 counts as not found.
     */
    public static ImageInfo findImageInfo(Context ctx, String path) {
        ImageInfo imageInfo = null;
        Cursor cursor = null;
        int image_id = 0;
        ContentResolver cr = ctx.getContentResolver();
        try {
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_id", "_size"}, "_data=?", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                image_id = cursor.getInt(cursor.getColumnIndex("_id"));
            }
            closeCursor(cursor);
            if (image_id == 0) {
                closeCursor(cursor);
                return imageInfo;
            }
            // Look up the thumbnail belonging to the image id found above
            cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "image_id", "width", "height"}, "image_id=?", new String[]{"" + image_id}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("_data");
                int widthColumn = cursor.getColumnIndex("width");
                int heightColumn = cursor.getColumnIndex("height");
                imageInfo = new ImageInfo();
                imageInfo.id = image_id;
                imageInfo.path = cursor.getString(columnIndex);
                // Width and height are read as long and narrowed to int.
                imageInfo.width = (int) cursor.getLong(widthColumn);
                imageInfo.height = (int) cursor.getLong(heightColumn);
            }
            closeCursor(cursor);
            return imageInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return imageInfo;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Asks the media scanner to index the file. The call returns without waiting, and the
     * completion callback does nothing.
     */
    public static void scanFile(Context ctx, String imgPath) {
        MediaScannerConnection.scanFile(ctx, new String[]{imgPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }
}
