/*
 * Process-wide singleton that runs ImageItem.process on a background ProcessQueue thread and
 * receives each outcome through uiHandler as message 1. start must come before enqueue, because
 * items are dropped while no queue exists. Outcomes go to a weakly held ProcessListener; with no
 * live listener, failed items have their files deleted. stop lets the queue drain and then exit.
 * The static helpers write default EXIF tags and GPS coordinates into a saved JPEG.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.location.Location;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cydalin.newpowerselfie.common.WeakHandler;
import com.cydalin.newpowerselfie.helper.ExifHelper;
import com.cydalin.newpowerselfie.helper.PhotoPaths;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * manager of image process
 */
public final class ImageManager implements Handler.Callback {

    /**
     * Handler built with this manager as callback; worker messages reach handleMessage through it.
     */
    private final Handler uiHandler = new WeakHandler(this);
    /**
     * Held weakly, so a listener that has been collected simply stops receiving results.
     */
    private WeakReference listenerRef;
    private ProcessQueue worker;
    private Thread workerThread;
    private static ImageManager instance = null;


    public static ImageManager getInstance() {
        if (null == instance) {
            instance = new ImageManager();
        }

        return instance;
    }

    private ImageManager() {

    }

    public void setListener(ProcessListener listener) {
        listenerRef = new WeakReference(listener);
    }

    /**
     * With no live listener, a failed item's source and output files are deleted, and a successful
     * item is left in place.
     */
    private void notifyListener(ImageItem imageItem, int resultCode) {
        ProcessListener listener = null == listenerRef ? null : (ProcessListener) listenerRef.get();
        if (null != listener) {
            listener.onResult(imageItem, resultCode);
        } else {
            if (resultCode == 1) {
                imageItem.isReady();
            } else {
                imageItem.deleteTempFiles();
            }
        }
    }

    /**
     * Items added before start or after stop are dropped, since worker is null then.
     */
    public void enqueue(ImageItem item) {
        if (null != worker) {
            worker.add(item);
        }
    }

    /**
     * Reuses the current queue if one exists and runs it on a new thread.
     */
    public void start() {
        if (null == worker) {
            worker = new ProcessQueue(this, uiHandler);
        }
        workerThread = new Thread(worker);
        if (null != workerThread) {
            workerThread.start();
        }
    }

    /**
     * Lets the queue finish the items already added, then drops it. The interrupt wakes a waiting
     * worker, which exits once the queue is empty because finishing is set.
     */
    public void stop() {

        if (null != worker) {
            worker.requestStop(false);
        }
        worker = null;

        if (null != workerThread) {
            workerThread.interrupt();
            workerThread = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 1 is handled: obj is the item, and arg1 is 1 for success or 0 for failure.
        switch (msg.what) {
            case 1:
                notifyListener((ImageItem) msg.obj, msg.arg1);
                break;
        }

        return true;
    }

    /**
     * Only JPEG names get tags: default tags through ExifHelper when the file opens, then GPS tags
     * whether or not it opened.
     */
    public static void writeLocation(String outPath, int length, double dLongitude, double dLatitude) {
        int imgType = PhotoPaths.getTypeFromName(outPath);
        if (imgType == PhotoPaths.TYPE_JPG || imgType == PhotoPaths.TYPE_JPEG) {
            ExifHelper exif = ExifHelper.open(outPath);
            if (exif != null) {
                Log.d("ImageManager", "longitude===>" + dLongitude);
                Log.d("ImageManager", "latitude===>" + dLatitude);
                exif.writeDefaultTags();
            }
            writeExifGps(outPath, dLongitude, dLatitude);
        }

    }

    /**
     * Formats the absolute value as whole-number degree, minute and second rationals. For example,
     * 31.2345 becomes 31:14:4.2 from Location.convert, then 31/1,14/1,4/1. Splitting on . or ,
     * drops the fractional seconds whichever decimal separator the locale uses.
     */
    private static String toExifCoordinate(double coordinate){
        String s = Location.convert(Math.abs(coordinate), Location.FORMAT_SECONDS);
        String[] toks = s.split(":");
        String toks2[] = toks[2].split("[.,]");
        String seconds;
        if (toks2.length == 0) {
            seconds = toks[2];
        } else {
            seconds = toks2[0];
        }
        return toks[0] + "/1," + toks[1] + "/1," + seconds + "/1";
    }

    private static void writeExifGps(String fpath, double dLongitude, double dLatitude){
        try {
            ExifInterface exif = new ExifInterface(fpath);
            String straLatitude = toExifCoordinate(dLatitude);
            exif.setAttribute("GPSLatitude", straLatitude);
            // The sign picks the reference, so a coordinate of exactly 0 is written as S or W.
            exif.setAttribute("GPSLatitudeRef", dLatitude > 0 ? "N" : "S");
            String straLongitude = toExifCoordinate(dLongitude);
            exif.setAttribute("GPSLongitude", straLongitude);
            exif.setAttribute("GPSLongitudeRef", dLongitude > 0 ? "E" : "W");
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
