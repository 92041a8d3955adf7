package com.cydalin.newpowerselfie.phototaker.share.platform;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.PhotoPaths;
import com.cydalin.newpowerselfie.phototaker.activity.ActivityStack;
import com.cydalin.newpowerselfie.phototaker.share.ShareTaskManager;
import com.cydalin.util.Toaster;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import app.share.task.ShareTask;

/**
 * Share helpers: network type, platform labels, ids and icons, the photo copies sent to the
 * networks, and the hand-over of new tasks to the upload queue.
 */
public class ShareUtils {
    /**
     * Index plus FIRST_ID is the provider's platform id, e.g. 1000 sina, 1007 qzone, 1013 douban.
     * Ids 1005 and 1006 have no platform here.
     */
    private static final String[] NAMES = {"sina", "tencent", "renren", "twitter", "facebook",
            null, null, "qzone", "tumblr", "kaixin", "netease", "sohu", "kanbox", "douban"};
    private static final int FIRST_ID = 1000;

    /** 0 no network, 1 mobile, 2 wifi. */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no active network.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return 0;
        // Any connected type other than wifi, ethernet included, counts as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
    }

    /** The file path of the image another app sent (EXTRA_STREAM). */
    public static String getSharedImagePath(Intent intent, Context context) {
        Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        return ActivityStack.getFilePathFromUri(context, uri);
    }

    /** Position of the label in ShareStrings.labels, -1 if absent. */
    public static int indexOfPlatform(String label) {
        return Arrays.asList(ShareStrings.labels).indexOf(label);
    }

    public static String getPlatformName(int id) {
        int index = id - FIRST_ID;
        // Gives null for ids outside 1000..1013 and for the two null slots.
        return index >= 0 && index < NAMES.length ? NAMES[index] : null;
    }

    public static int getPlatformCode(String label) {
        // A label not in NAMES gives 999 (1000 + -1). A null label matches the first null slot and
        // gives 1005.
        return FIRST_ID + Arrays.asList(NAMES).indexOf(label);
    }

    public static int getPlatformIconLarge(String label) {
        // The cases follow the order of ShareStrings.labels, not NAMES, so the string array's
        // order decides the icon. labels must be filled first, and a label not found in it gives
        // 0.
        switch (indexOfPlatform(label)) {
        case 0: return R.drawable.sns_logo_sina;
        case 1: return R.drawable.sns_logo_qzone;
        case 2: return R.drawable.sns_logo_tencent;
        case 3: return R.drawable.sns_logo_renren;
        case 4: return R.drawable.sns_logo_douban;
        case 5: return R.drawable.sns_logo_facebook;
        case 6: return R.drawable.sns_logo_twitter;
        default: return 0;
        }
    }

    /** The coloured icon: bound and selected. */
    public static int getPlatformIconSmall(String label) {
        switch (indexOfPlatform(label)) {
        case 0: return R.drawable.multi_sns_logo_sina;
        case 1: return R.drawable.multi_sns_logo_qzone;
        case 2: return R.drawable.multi_sns_logo_tencent;
        case 3: return R.drawable.multi_sns_logo_renren;
        case 4: return R.drawable.multi_sns_logo_douban;
        case 5: return R.drawable.multi_sns_logo_facebook;
        case 6: return R.drawable.multi_sns_logo_twitter;
        default: return 0;
        }
    }

    /** The grey icon: not bound or not selected. */
    public static int getPlatformIconAlt(String label) {
        switch (indexOfPlatform(label)) {
        case 0: return R.drawable.multi_sns_logo_sina_d;
        case 1: return R.drawable.multi_sns_logo_qzone_d;
        case 2: return R.drawable.multi_sns_logo_tencent_d;
        case 3: return R.drawable.multi_sns_logo_renren_d;
        case 4: return R.drawable.multi_sns_logo_douban_d;
        case 5: return R.drawable.multi_sns_logo_facebook_d;
        case 6: return R.drawable.multi_sns_logo_twitter_d;
        default: return 0;
        }
    }

    /**
     * Queues the tasks for upload. When every one of them is already queued, nothing is added
     * and a toast says so; the callers go on only on true.
     */
    public static boolean showLimitToastIfNeeded(ArrayList<ShareTask> tasks, Context context) {
        boolean added = ShareTaskManager.getInstance(context).addTasks(tasks);
        if (!added)
            Toaster.showToast(R.string.share_same_task, Toast.LENGTH_SHORT);
        return added;
    }

    /** A JPEG of the photo: the file itself when it is one, else a copy in the share folder. */
    public static String compressImageForShare(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, which sets outMimeType without decoding any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that cannot be read (null type) is returned unchanged, just like a JPEG.
        if (options.outMimeType == null || options.outMimeType.equals("image/jpeg"))
            return path;
        // Other formats, PNG for example, are re-encoded as JPEG at quality 100.
        return writeJpeg(BitmapFactory.decodeFile(path), path, 100);
    }

    /**
     * Decodes the photo at 1/scale of its size (0: full size) and writes it as a JPEG of the
     * given quality into the share folder; gives the new path, or the old one if it can't be
     * read.
     */
    public static String cacheScaledImage(String path, int scale, int quality, int netType) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A scale of 2 halves the width and height, leaving a quarter of the pixels; 0 or a
        // negative scale decodes at full size.
        options.inSampleSize = scale > 0 ? scale : 1;
        return writeJpeg(BitmapFactory.decodeFile(path, options), path, quality);
    }

    private static String writeJpeg(Bitmap bitmap, String path, int quality) {
        if (bitmap == null)
            return path;
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // photo.png becomes photo.jpg in the share folder. ".hidden" has no dot after its first
        // character and becomes ".hidden.jpg". Photos with the same base name share one output
        // file, so the later write replaces the earlier one.
        File out = new File(PhotoPaths.getShareDir(), (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        try {
            FileOutputStream stream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // On a failed write the caller gets the original path back.
            return path;
        } finally {
            // The bitmap is recycled whether or not the write succeeded. Both callers pass a
            // bitmap decoded only for this call.
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }
}
