/*
 * Builds a final photo on a background thread with the native EditEngine. startRender turns one
 * captured image into a single edited JPEG, while prepareBatch followed by startBatch lays several
 * copied images out as a grid collage. Callers set rotation, flip, border, background texture,
 * overlay, watermark and output size through the setters before starting. Both paths read those
 * fields on the worker thread and report the saved path through ProcessCallback.onResult. The
 * source and overlay bitmaps are recycled and cleared after first use, and startRender rewrites
 * outWidth and outHeight, so a second start sees the changed values rather than the ones
 * originally set.
 */
package com.cydalin.newpowerselfie.phototaker.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.phototaker.camera.Size;
import com.cydalin.newpowerselfie.helper.PhotoPaths;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.jni.EditEngine;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoPreviewActivity;
import com.cydalin.newpowerselfie.phototaker.capturemodule.ImageItem;
import com.cydalin.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageProcessor {

    private Context context = null;
    ImageItem capture = null;
    String outputPath;
    int offsetX = 0;
    int offsetY = 0;
    float scaleX = 0;
    float scaleY = 0;
    int outWidth = 0;
    int outHeight = 0;
    public int rotation;
    public int filter;
    private boolean hasWatermark = false;
    private int watermarkAlpha = 0;
    /**
     * Border defaults are used unless setBorder is called, and are passed unchanged to
     * setBackgroundParam by both render paths.
     */
    int borderColor = 0x00FFFF00;
    int borderWidth = 50;
    int borderStyle = 1;
    int borderRadius = 3;
    /**
     * Kept with sourceBitmap and handed with it to setBackgroundTexture.
     */
    int sourceRotation;
    /**
     * When true, startRender skips the 1:1 crop, and if saving fails it reports the captured
     * file's path as a success.
     */
    boolean keepOriginal;
    Bitmap sourceBitmap;
    Bitmap overlayBitmap;

    ProcessCallback listener;

    public void setKeepOriginal(boolean keepOriginal) {
        this.keepOriginal = keepOriginal;
    }

    public void setOutputSize(int w, int h) {
        outWidth = w;
        outHeight = h;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setScale(float scalex, float scaley) {
        this.scaleX = scalex;
        this.scaleY = scaley;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setWatermark(boolean enable, int position) {
        this.hasWatermark = enable;
        // The position argument is stored as watermarkAlpha and becomes the last argument of
        // drawWatermark.
        this.watermarkAlpha = position;
    }

    public void setSourceBitmap(Bitmap bmp, int rotation) {
        // Copies to a mutable ARGB_8888 bitmap, so the render threads can recycle their own copy
        // after giving it to the engine without recycling the caller's bitmap.
        this.sourceBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
        this.sourceRotation = rotation;
    }

    public void setOverlayBitmap(Bitmap bmp) {
        this.overlayBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void setBorder(int type, int thickness, int color, int rounding) {
        borderStyle = type;
        borderWidth = thickness;
        borderColor = color;
        borderRadius = rounding;
    }

    /**
     * Returns true when watermarking is off, and otherwise the result of drawWatermark. It returns
     * false when no watermark bitmap could be loaded. The scaled watermark is unpacked into an int
     * array of w*h pixels and recycled once drawn.
     */
    private boolean applyWatermark(EditEngine engine, int frameWidth, int frameHeight) {
        boolean okay = false;
        if (hasWatermark) {
            Bitmap watermark = loadWatermark(frameWidth, frameHeight);
            if (watermark != null && !watermark.isRecycled()) {
                int[] pix;
                int w = watermark.getWidth(), h = watermark.getHeight();
                pix = new int[w * h];
                watermark.getPixels(pix, 0, w, 0, 0, w, h);
                okay = engine.drawWatermark(pix, w, h, 0, watermarkAlpha);
                BitmapUtils.recycleBitmap(watermark);
            }
        } else {
            okay = true;
        }
        return okay;
    }

    private Bitmap loadWatermark(float width, float height) {
        // A stored type of 0 means no watermark, and any other value indexes
        // PhotoPreviewActivity.thumbnailResIds.
        int type = SharedPrefsUtil.getInt("water_mark", 1);
        if (type != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel instead of four, which lowers the chance of the
            // OutOfMemoryError caught below.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap watermark;
            try {
                watermark = BitmapFactory.decodeResource(context.getResources(),
                        PhotoPreviewActivity.thumbnailResIds[type], options);
                if (null != watermark) {
                    int watermark_w = watermark.getWidth(), watermark_h = watermark.getHeight();
                    Matrix matrix = new Matrix();
                    // The width is scaled to 15% of the frame's shorter side: for a 3000x4000
                    // frame that is 450 pixels, so a 300-pixel-wide watermark gets scale 1.5.
                    float scale = (width > height ? height * 0.15f : width * 0.15f) / watermark_w;
                    matrix.postScale(scale, scale);
                    Bitmap mark2 = Bitmap.createBitmap(watermark, 0, 0, watermark_w, watermark_h, matrix, true);
                    // When no scaling is needed, createBitmap can return the same object, which
                    // must not be recycled before it is returned.
                    if (mark2 != watermark) {
                        BitmapUtils.recycleBitmap(watermark);
                    }
                    return mark2;
                }
            } catch (OutOfMemoryError e) {
                // no watermark when out of memory
            }
        }
        return null;
    }

    /**
     * Crops the engine's image to the centred square on the shorter side. For 4000x3000 the rect
     * is left 500, top 0, right 3500, bottom 3000. For 3000x4000 it is top 500 and bottom 3500.
     */
    final int applyCenterCrop(EditEngine engine, int srcWidth, int srcHeight) {
        Rect cropRect;
        if (srcWidth < srcHeight)
            cropRect = new Rect(0, (srcHeight - srcWidth) / 2, srcWidth, srcHeight - (srcHeight - srcWidth) / 2);
        else
            cropRect = new Rect((srcWidth - srcHeight) / 2, 0, srcWidth - (srcWidth - srcHeight) / 2, srcHeight);
        return engine.crop(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
    }

    /**
     * Returns -1 when the captured bitmap is missing, recycled or cannot be rotated for lack of
     * memory, and otherwise the result of setFrame. A filterId of 1 rotates by 90 degrees, and any
     * other value by 270.
     */
    private int applyCapturedImage(EditEngine engine) {
        int result = -1;
        if (capture.bitmap != null && !capture.bitmap.isRecycled()) {
            Bitmap bmp = null;
            try {
                bmp = BitmapUtils.flipAndRotate(capture.bitmap, capture.filterId, (capture.filterId == 1) ? 90 : 270);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                BitmapUtils.recycleBitmap(bmp);
                return result;
            }
            result = engine.setFrame(bmp);
            // Recycles only the temporary bitmap, never the capture's own bitmap.
            if (bmp != capture.bitmap)
                BitmapUtils.recycleBitmap(bmp);
        }
        return result;
    }

    /**
     * Runs the single-image pipeline on a new thread in this order: load source, optional square
     * crop, effect, captured frame, border and background, 1x1 collage, rotate, flip, edge and
     * corners, watermark, save. The engine is released before the listener is called.
     */
    public void startRender() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                EditEngine engine = new EditEngine();
                engine.create();
                engine.setSource(capture.getPath(), 1);
                if (!keepOriginal) {
                    String aspectRatio = SharedPrefsUtil.getString(
                            "preview_aspect_ratio", "1:1");
                    // The crop applies only when the stored preview ratio is 1:1, which is also
                    // the default when none is stored.
                    if ("1:1".equals(aspectRatio)) {
                        applyCenterCrop(engine, outWidth, outHeight);
                        // After the crop the output is square on the shorter side, so 4000x3000
                        // becomes 3000x3000.
                        int sq_sz = outWidth < outHeight ? outWidth : outHeight;
                        outWidth = sq_sz;
                        outHeight = sq_sz;
                    }
                }
                // apply effect..
                if (capture.effectType != 0) {
                    engine.ensureEffect(capture.effectType);
                    engine.applyEffect(outWidth, outHeight);
                }
                applyCapturedImage(engine);
                // Quarter turns swap the canvas sides, so 4000x3000 at rotation 90 is laid out as
                // 3000x4000 before setCollageFiles.
                if (rotation == 90 || rotation == 270) {
                    int t = outWidth;
                    outWidth = outHeight;
                    outHeight = t;
                }
                engine.setBackgroundParam(borderStyle, borderWidth, borderColor, borderRadius);
                if (sourceBitmap != null) {
                    try {
                        engine.setBackgroundTexture(sourceBitmap, sourceRotation);
                        // Recycling happens only after setBackgroundTexture returns. If it throws,
                        // the bitmap is kept and the render continues without a texture.
                        sourceBitmap.recycle();
                        sourceBitmap = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (overlayBitmap != null) {
                    engine.setBackgroundBitmap(overlayBitmap);
                    overlayBitmap.recycle();
                    overlayBitmap = null;
                }
                // A one-cell collage at the output size holds the single image.
                engine.setCollageFiles(1, 1, outWidth, outHeight);
                engine.rotate(rotation);
                engine.flip(filter);
                // Edge colour is set only for a nonzero offsetX, while offsetY is passed both here
                // and to roundCorner.
                if (offsetX != 0) {
                    engine.setEdgeColor(offsetX, offsetY);
                }
                // Both scales must be nonzero, and the default of 0 skips corner rounding.
                if (scaleX != 0 && scaleY != 0) {
                    engine.roundCorner(scaleX, scaleY, offsetY);
                }
                // apply watermark..
                applyWatermark(engine, outWidth, outHeight);
                // save..
                outputPath = PhotoPaths.createPhotoName(PhotoPaths.TYPE_JPG);
                boolean successful = engine.saveLargeImage(outputPath);
                engine.releaseEffect();
                engine.release();
                if (listener != null) {
                    // Without keepOriginal the real save result is reported. With it, a failed
                    // save reports the untouched capture path as successful.
                    if (!keepOriginal) {
                        listener.onResult(outputPath, successful);
                    } else {
                        if (!successful) {
                            listener.onResult(capture.getPath(), true);
                        } else {
                            listener.onResult(outputPath, successful);
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * The context is needed only to load watermark resources. The capture supplies the source
     * path, the bitmap, filterId and effectType.
     */
    public ImageProcessor(Context context, ImageItem capture, ProcessCallback list) {
        this.context = context;
        this.capture = capture;
        this.listener = list;
    }


    /// batch processing..
    int gridColumns;
    int gridRows;
    /**
     * Holds the per-render copies made by prepareBatch, in grid order. startBatch deletes them and
     * empties the list.
     */
    List pendingPaths = new ArrayList<String>();

    /**
     * Returns the text before the last slash, so "/a/b.jpg" gives "/a", or null when there is no
     * slash.
     */
    private String getParentDir(String path) {
        String folder = null;
        int pos = path.lastIndexOf("/");
        if (-1 != pos) {
            folder = path.substring(0, pos);
        }
        return folder;
    }

    /**
     * Returns the extension including the dot, so "x.jpg" gives ".jpg", or null when there is no
     * dot.
     */
    private String getExtension(String path) {
        String extension = null;
        int pos = path.lastIndexOf(".");
        if (-1 != pos) {
            extension = path.substring(pos);
        }
        return extension;
    }

    /**
     * Copies each selected file into its own folder under its list index, so that editing never
     * overwrites the user's originals. For example, "/dir/a.jpg" at index 0 becomes "/dir/0.jpg".
     */
    public void prepareBatch(int gridCol, int gridRow, List selectedPaths) {
        gridColumns = gridCol;
        gridRows = gridRow;
        // copy each file next to itself, named by its index..
        for (int i = 0; i < selectedPaths.size(); i++) {
            String path = (String) selectedPaths.get(i);
            String base = getParentDir(path) + "/" + i;
            String dst = base + getExtension(path);
            // Avoids clobbering existing files: if "/dir/0.jpg" exists the name becomes
            // "/dir/0_1.jpg", then "/dir/0_2.jpg", and so on.
            for (int n = 1; new File(dst).exists(); n++) {
                dst = base + "_" + n + getExtension(path);
            }
            FileUtils.copyFile(path, dst);
            pendingPaths.add(dst);
        }
    }

    /**
     * Renders the prepared copies into one collage on a new thread. It reports null and false when
     * prepareBatch added nothing or the first image's size cannot be read.
     */
    public void startBatch() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (0 == pendingPaths.size()) {
                    if (listener != null) listener.onResult(null, false);
                    return;
                }
                // The first image's size is used for every cell, and the cell sides are swapped
                // for 90 and 270 rotations.
                Size size = BitmapUtils.getImageSize((String) pendingPaths.get(0));
                if (size == null) {
                    if (listener != null) listener.onResult(null, false);
                    return;
                }
                EditEngine engine = new EditEngine();
                engine.create();
                int last_w = size.width;
                int last_h = size.height;
                int w, h;
                w = last_w;
                h = last_h;
                if (rotation == 90 || rotation == 270) {
                    w = last_h;
                    h = last_w;
                }
                engine.setBackgroundParam(borderStyle, borderWidth, borderColor, borderRadius);
                if (sourceBitmap != null) {
                    engine.setBackgroundTexture(sourceBitmap, sourceRotation);
                    sourceBitmap.recycle();
                    sourceBitmap = null;
                }
                if (overlayBitmap != null) {
                    engine.setBackgroundBitmap(overlayBitmap);
                    overlayBitmap.recycle();
                    overlayBitmap = null;
                }
                // The canvas is gridColumns by gridRows cells of w by h. gridColumns must be
                // nonzero because it divides the index below.
                engine.setCollageFiles(gridColumns, gridRows, w, h);
                for (int index = 0; index < pendingPaths.size(); index++) {
                    boolean result;
                    engine.setSource((String) pendingPaths.get(index), 1);
                    engine.rotate(rotation);
                    engine.flip(filter);
                    if (offsetX != 0) {
                        engine.setEdgeColor(offsetX, offsetY);
                    }
                    if (scaleX != 0 && scaleY != 0) {
                        engine.roundCorner(scaleX, scaleY, offsetY);
                    }
                    // Each copy is edited and saved over itself at quality 95, and its cell is
                    // filled only when that save succeeds.
                    result = engine.quickSave((String) pendingPaths.get(index), 95);
                    if (result) {
                        // Cells fill row by row: with 2 columns, index 3 goes to column 1, row 1.
                        engine.collageFileOfIndex(index % gridColumns, index / gridColumns);
                    }
                }
                // apply watermark..
                applyWatermark(engine, w * gridColumns, h * gridRows);
                // save..
                outputPath = PhotoPaths.createPhotoName(PhotoPaths.TYPE_JPG);
                boolean okay = engine.saveLargeImage(outputPath);
                engine.release();
                if (listener != null) {
                    listener.onResult(outputPath, okay);
                }
                // delete pending images..
                for (int i = 0; i < pendingPaths.size(); i++) {
                    FileUtils.deleteFolder((String) pendingPaths.get(i));
                }
                // The list is emptied so that the next prepareBatch starts from nothing.
                pendingPaths.clear();
            }
        });
        thread.start();
    }

}
