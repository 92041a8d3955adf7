/*
 * Holds one captured or imported photo and runs it through file-based processing. importBytes or
 * importFile first writes or adopts a source JPEG at path, reads its size, and reports to the
 * callback. process then either exports a plain copy (cropEnabled) or, with the 1:1 preview ratio,
 * crops the source square and renders filter, rotation, frame cover and effect parameters through
 * ImageEngine into outputPath. After a successful export or render, the source is moved into the
 * originals directory when saveCopy is set and keepOriginal is not; otherwise it is deleted.
 * deleteTempFiles removes both files.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.Log;

import com.cydalin.newpowerselfie.effectengineserver.jni.EffectEngine;
import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.phototaker.camera.Size;
import com.cydalin.newpowerselfie.helper.PhotoPaths;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.jni.EditEngine;
import com.cydalin.newpowerselfie.jni.ImageEngine;
import com.cydalin.util.FileUtils;

import java.io.File;

/**
 * image info
 */
public class ImageItem {
    /**
     * Source JPEG on disk. The imports set it, and process or exportResult may move it into the
     * originals directory.
     */
    private String path;
    /**
     * Result file, named by createPhotoName in process or exportResult.
     */
    private String outputPath;

    public boolean mirrored = false;

    public Bitmap bitmap;

    /**
     * Pixel size of the source. It stays zero until an import reads it, which makes process fail;
     * cropImage and the 90/270 swap in process change it.
     */
    private int width;
    private int height;

    public int rotation;

    public int filterId;
    public int orientation;

    public int effectType;
    public float centerX;
    public float centerY;
    public int saturation;
    public float angle;
    public float strength;
    public float contrast;

    public int[] colorArgs;

    public boolean timeStamp;

    /**
     * Defaults to true. With keepOriginal false, it makes a finished item move its source into the
     * originals directory instead of deleting it.
     */
    private boolean saveCopy;

    private ProcessCallback callback;

    public boolean skipEffects;

    /**
     * One engine per item, created with the item and released at the end of process.
     */
    private final ImageEngine engine;
    public boolean cropEnabled;
    public boolean keepOriginal;
    private boolean deleteSourceOnSave;
    /**
     * Same object as this; it is the item passed to the callback.
     */
    private ImageItem self;

    /**
     * Stores in-memory JPEG bytes as a new file in the originals directory and reports through the
     * callback. The callback is called without a null check, so it must be set first. The return
     * is true in every case, so the outcome is known only from the callback.
     */
    protected boolean importBytes(Context context, byte[] bytes, boolean mirrored) {
        this.mirrored = mirrored;
        // The size is read from the bytes before any file is written, so unreadable bytes leave
        // nothing on disk.
        Size size = BitmapUtils.readImageSize(bytes);
        if (null != size) {
            path = PhotoPaths.makeFileName(PhotoPaths.getOriginalDir(), PhotoPaths.TYPE_JPG);
            boolean result = FileUtils.writeBytes(bytes, path);
            width = size.width;
            height = size.height;
            callback.onProcessed(self, result);
        } else {
            callback.onProcessed(self, false);
        }

        return true;
    }

    public static ImageItem create() {
        return new ImageItem();
    }

    protected ImageItem() {
        Log.v("ImageItem", "create ImageItem");
        engine = new ImageEngine();
        saveCopy = true;
        self = this;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String p) {
        path = p;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setSaveCopy(boolean b) {
        saveCopy = b;
    }

    public void setCropEnabled(boolean b) {
        cropEnabled = b;
    }

    public void setCallback(ProcessCallback c) {
        callback = c;
    }

    /**
     * Without deleteSource the file is used in place; it fails when its size can't be read.
     */
    protected boolean importFile(String path, boolean deleteSource) {
        boolean result = false;

        if (!deleteSource) {
            this.path = path;
            Size size = BitmapUtils.getImageSize(path);
            result = null != size;
            if (result) {
                width = size.width;
                height = size.height;
            }
            if (null != callback) {
                callback.onProcessed(self, result);
            }
        } else {
            // The moved or filtered copy belongs to this item, so saving a copy is forced on.
            saveCopy = true;
            this.path = PhotoPaths.makeFileName(PhotoPaths.getOriginalDir(), PhotoPaths.TYPE_JPG);
            // A nonzero filter is baked in while copying, and filterId is then reset to 0 so
            // process later passes 0 to setMode.
            if (filterId != 0) {
                engine.create();
                engine.setMode(filterId);
                result = (engine.processToFile(path, this.path) == 0);
                engine.release();

                this.filterId = 0;
            } else {
                // Without a filter, the source file is moved rather than copied.
                result = FileUtils.renameFile(path, this.path);
            }
            // If the new file's size can't be read, width and height keep their old values, while
            // result still reflects the move or filter step.
            Size size = BitmapUtils.getImageSize(this.path);
            if (null != size) {
                width = size.width;
                height = size.height;
            }

            if (null != callback) {
                callback.onProcessed(self, result);
            }
        }
        return result;
    }

    /**
     * Crops the file in place to a centred square of the shorter side, updating width or height
     * before the crop runs. A 3000x4000 image gives rect (0,500,3000,3500) and height 3000; a
     * 4000x3000 image gives (500,0,3500,3000) and width 3000.
     */
    private boolean cropImage(String path) {
        Rect rect;
        if (width < height) {
            rect = new Rect(0, (height - width) / 2, width, height - (height - width) / 2);
            height = width;
        } else {
            rect = new Rect((width - height) / 2, 0, width - (width - height) / 2, height);
            width = height;
        }
        long beginTime = System.currentTimeMillis();
        EditEngine mEditEngine = new EditEngine();
        mEditEngine.create();
        mEditEngine.setSource(path, 1);
        mEditEngine.crop(rect.left, rect.top, rect.right, rect.bottom);
        boolean result = mEditEngine.quickSave(path, 95);
        mEditEngine.release();
        Log.v("ImageItem", "crop time =" + (System.currentTimeMillis() - beginTime));

        return result;
    }

    /**
     * Copies the source unchanged to a new photo name, then moves the source into the originals
     * directory or deletes it. The return is the copy's result; a later exception or Error is
     * logged and does not change it.
     */
    protected boolean exportResult() {
        boolean result = false;
        try {
            outputPath = PhotoPaths.createPhotoName(PhotoPaths.TYPE_JPG);
            File file = new File(outputPath);

            result = FileUtils.copyFile(this.path, outputPath);
            // The capture number is saved only after a successful copy, and only when
            // deleteSourceOnSave is set.
            if (result && deleteSourceOnSave) {
                PhotoPaths.saveCaptureNumber();
            }
            // Moves the source into the originals directory under a name taken from outputPath and
            // points path at it; otherwise the source is deleted.
            if (saveCopy && !keepOriginal) {
                String newPath = PhotoPaths.relocate(PhotoPaths.getOriginalDir(), outputPath);
                FileUtils.renameFile(this.path, newPath);
                if (saveCopy) {
                    this.path = newPath;
                }
            } else {
                FileUtils.deleteFolder(this.path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Hands a frame cover bitmap to the engine. When rotation is nonzero, except 180 on a
     * non-square image, bitmap goes in unchanged. Otherwise a live bitmap is turned with
     * ROTATE_90, the original is recycled, and the turned copy is recycled right after
     * setFrameCover. After this call bitmap may be recycled, so it must not be drawn again.
     */
    private void rotateBitmap() {
        Bitmap result = null;

        if (rotation != 0 && (rotation != 180 || width == height)) {
            result = bitmap;
        } else if (null != bitmap && !bitmap.isRecycled()) {
            try {
                result = BitmapUtils.applyExifOrientation(bitmap, ExifInterface.ORIENTATION_ROTATE_90);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (null != result && !result.isRecycled()) {
                    result.recycle();
                }
            }
            bitmap.recycle();
        }

        if (null != result && !result.isRecycled()) {
            engine.setFrameCover(result);

            if (result != bitmap) {
                result.recycle();
            }
        }
    }

    /**
     * Produces outputPath from the source and returns false on any failure. A zero width or height
     * means no successful import. skipEffects returns true without writing any output, and
     * cropEnabled only exports a copy.
     */
    protected boolean process() {
        boolean result = false;
        if (0 == width || 0 == height) {
            return false;
        } else if (skipEffects) {
            return true;
        } else if(cropEnabled) {
            result = exportResult();
        } else {
            try {
                // With the 1:1 preview ratio, which is also the default when unset, a non-square
                // source is first cropped square in place; a failed crop ends the method here.
                if ("1:1".equals(SharedPrefsUtil.getString(
                        "preview_aspect_ratio", "1:1")) && width != height) {
                    result = cropImage(this.path);
                    if (!result) {
                        return false;
                    }
                }

                // Quarter turns swap the dimensions, so later steps see the rotated size.
                if (rotation == 90 || rotation == 270) {
                    int t = width;
                    width = height;
                    height = t;
                }
                engine.createFromFile(this.path);
                engine.setMode(filterId);
                engine.setFlags(rotation);
                engine.setOptions(95);

                int min = (int) ((width + height) / 2 * 0.25 * 0.618);
                if (min < 80) {
                    min = 80;
                }
                outputPath = PhotoPaths.createPhotoName(PhotoPaths.TYPE_JPG);

                rotateBitmap();

                // Effect parameters depend on the type. Type 1041 takes the centre as an int pair,
                // strength, saturation and contrast, plus the angle unless it is NaN. Types 75 and
                // 63 take colorArgs, which then needs at least four entries, or else the centre as
                // floats. Other types get no parameters.
                int handle = engine.selectEffect(effectType);
                if (effectType == 1041) {
                    int p1 = (int) centerX;
                    int p2 = (int) centerY;
                    int strength = (int)this.strength;
                    int contrast = (int)this.contrast;

                    int saturation = this.saturation;

                    float angle = this.angle;

                    EffectEngine.setPairParam(handle, p1, p2);
                    EffectEngine.setFlagA(handle, strength);
                    EffectEngine.setFlagC(handle, saturation);
                    EffectEngine.setFlagB(handle, contrast);

                    if(!Float.isNaN(angle)){
                        EffectEngine.setScaleParam(handle, angle);
                    }
                } else if (effectType == 75 || effectType == 63) {
                    if (null != colorArgs) {
                        EffectEngine.setRectParam(handle, colorArgs[0], colorArgs[1],
                                colorArgs[2], colorArgs[3]);
                    } else {
                        EffectEngine.setFloatPairParam(handle, centerX, centerY);
                    }
                }

                // Success needs both a loaded source and a zero return from processToBuffer.
                result = (1 == engine.hasSrcImage() && 0 == engine.processToBuffer(outputPath, true));
                if (result) {
                    File file = new File(outputPath);
                    if (file.exists()) {
                        if (deleteSourceOnSave) {
                            PhotoPaths.saveCaptureNumber();
                        }
                    }
                    // The source is handled the same way as in exportResult.
                    if (saveCopy && !keepOriginal) {
                        String newPath = PhotoPaths.relocate(PhotoPaths.getOriginalDir(), outputPath);
                        FileUtils.renameFile(this.path, newPath);
                        if (saveCopy) {
                            this.path = newPath;
                        }
                    } else {
                        FileUtils.deleteFolder(this.path);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any Exception or Error, such as out-of-memory, makes the result false, and the
                // engine is still released below.
                result = false;
            } catch (Error e) {
                e.printStackTrace();
                result = false;
            }
            engine.release();
        }
        return result;
    }

    public boolean isReady() {
        return false;
    }

    /**
     * Removes both the source and the output file; a failed item reaches this when no listener or
     * handler takes its result.
     */
    public void deleteTempFiles() {
        FileUtils.deleteFolder(path);
        FileUtils.deleteFolder(outputPath);
    }
}
