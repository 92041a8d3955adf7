/*
 * Keeps a static, ordered list of the app's live activities so that code anywhere can find one by
 * class, close all of one class, or close everything except the home screen and reopen it. The
 * list only changes through addActivity and removeActivity, or when finishActivities drops the
 * activities it closes, so each activity has to register and unregister itself. It also holds two
 * standalone helpers: one reports free external storage in bytes and one turns a file or content
 * Uri into a filesystem path.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.cydalin.newpowerselfie.phototaker.mediastore.MediaStoreHelper;

import java.io.File;
import java.util.ArrayList;

public class ActivityStack {
    private static ActivityStack instance = null;
    /**
     * Activities in the order they were added; the newest is at the end, so the loops that count
     * down visit the newest first.
     */
    private static ArrayList activities = new ArrayList();

    /**
     * Returns the free bytes on the primary external storage, or -1 when its state is anything
     * other than "mounted". For example, 1,000,000 free blocks of 4096 bytes gives 4,096,000,000.
     */
    public static long getAvailableSize() {
        if (!Environment.getExternalStorageState().equals("mounted")) {
            return -1L;
        }

        File sdcardDir = Environment.getExternalStorageDirectory();

        StatFs sf = new StatFs(sdcardDir.getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();

        // Both factors are longs, so a large card does not overflow int arithmetic here.
        return availCount * blockSize;
    }

    /**
     * Finishes every tracked activity that is not exactly PhotoHomeActivity, newest first.
     * Finishing them does not take them out of the list. If no home activity is tracked, it then
     * starts one with the "isFromCaptureActivity" extra set to true.
     */
    public static void backToHome(Context context) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = (Activity) activities.get(i);
            if ((activity != null) && (activity.getClass() != PhotoHomeActivity.class)) {
                activity.finish();
            }
        }

        if (findActivity(PhotoHomeActivity.class) == null) {
            Intent intent = new Intent(context, PhotoHomeActivity.class);
            intent.putExtra("isFromCaptureActivity", true);
            context.startActivity(intent);
        }
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Closes every tracked activity whose class is exactly cls; subclasses do not match. It loops
     * over a copy because it removes entries from the real list inside the loop.
     */
    public static void finishActivities(Class cls) {
        ArrayList tmp = new ArrayList(activities);

        int i = tmp.size() - 1;
        while (i >= 0) {
            Activity activity = (Activity) tmp.get(i);

            if ((activity != null) && (activity.getClass() == cls)) {
                activities.remove(activity);
                activity.finish();
            }

            i--;
        }

        tmp.clear();
    }

    /**
     * Returns the first, and so oldest, tracked activity of exactly this class, or null when there
     * is none.
     */
    public static Activity findActivity(Class cls) {
        for (int i = 0; i < activities.size(); i++) {
            Activity activity = (Activity) activities.get(i);

            if ((activity != null) && (activity.getClass() == cls)) {
                return activity;
            }
        }
		
		return null;
    }

    /**
     * A "file" Uri and any unrecognised scheme both give uri.getPath(). A "content" Uri is
     * resolved through MediaStoreHelper. A null Uri gives null.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        String result = null;

        if (uri != null) {
            String scheme = uri.getScheme();
            if ("file".equals(scheme)) {
                result = uri.getPath();
            } else if ("content".equals(scheme)) {
                result = MediaStoreHelper.getPathFromUri(uri, context);
            } else {
                result = uri.getPath();
            }
        }

        return result;
    }
}
