package com.cydalin.newpowerselfie.phototaker.capturemodule.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.helper.PhotoPaths;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.jni.CollageEngine;
import com.cydalin.newpowerselfie.phototaker.camera.Size;
import com.cydalin.util.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The shots of one collage. addPhoto runs on the renderer's thread right after a preview frame is
 * drawn (the collage screen is a CaptureCallback of the renderer): a cell is that preview as the
 * screen shows it, with the frame drawn over it (PhotoTakerActivity.captureFrameBitmap(false)),
 * written as a JPEG. When the last cell is in, the screen is asked to capture; getCollage then lays
 * the cells out on the grid with the chosen spacing and colour (prefs frame_space, frame_color)
 * and writes the collage file.
 */
public class CollageCaptureHelper {

    /** One picture handed to the preview screen. */
    public static class PictureItem implements Parcelable {
        public String path;
        public int effectId;
        public int frameId;
        public int rotation;

        public PictureItem() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in createFromParcel.
            dest.writeString(path);
            dest.writeInt(effectId);
            dest.writeInt(frameId);
            dest.writeInt(rotation);
        }

        public static final Parcelable.Creator<PictureItem> CREATOR = new Parcelable.Creator<PictureItem>() {
            @Override
            public PictureItem createFromParcel(Parcel in) {
                PictureItem item = new PictureItem();
                item.path = in.readString();
                item.effectId = in.readInt();
                item.frameId = in.readInt();
                item.rotation = in.readInt();
                return item;
            }

            @Override
            public PictureItem[] newArray(int size) {
                return new PictureItem[size];
            }
        };
    }

    private final CollageData data;
    private final ArrayList<PictureItem> items = new ArrayList<PictureItem>();
    private CollageListener listener;
    private boolean calledFromOtherApp;

    public CollageCaptureHelper(CollageData data) {
        this.data = data;
    }

    public void setListener(CollageListener listener) {
        this.listener = listener;
    }

    /** A caller app gets the collage only, so the cell files go once it is made. */
    public void setCalledFromOtherApp(boolean calledFromOtherApp) {
        this.calledFromOtherApp = calledFromOtherApp;
    }

    /**
     * No effect id of the tree needs several shots for one picture (there is no table of such
     * effects), so none is one.
     */
    public static boolean isCollageEffect(int effectId) {
        return false;
    }

    /** Cells to shoot: those flagged 1. */
    private int cellCount() {
        int count = 0;
        if (data.cells != null) {
            for (byte cell : data.cells) {
                if (cell == 1) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Keeps cell (the preview as drawn, with the frame over it, previewWidth x previewHeight) as
     * the next cell, written as a JPEG, and recycles it. False when the grid is full or the cell
     * can't be written.
     */
    public boolean addPhoto(int previewWidth, int previewHeight, int front, int rotation, int effectId, Bitmap cell) {
        // On these early returns the caller still owns cell. Past this point cell is always
        // recycled, even when the write fails.
        if (isComplete() || cell == null || cell.isRecycled()) {
            return false;
        }
        String path = PhotoPaths.makeFileName(PhotoPaths.getOriginalDir(), PhotoPaths.TYPE_JPG);
        boolean written = false;
        try (FileOutputStream out = new FileOutputStream(path)) {
            written = cell.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Recycled before the result is checked, so a failed write does not keep the bitmap around
        // either.
        cell.recycle();
        if (!written) {
            return false;
        }

        PictureItem item = new PictureItem();
        item.path = path;
        item.effectId = effectId;
        // The frame is the one chosen when the shot is taken. It is 1 when the pref was never set.
        item.frameId = SharedPrefsUtil.getInt("frame_type_id", 1);
        item.rotation = rotation;
        items.add(item);

        // Fires once, on the add that fills the grid. Later adds are refused by the first check.
        if (isComplete() && listener != null) {
            listener.requestCapture(true, null);
        }
        return true;
    }

    public int getPhotoCount() {
        return items.size();
    }

    public boolean isComplete() {
        // With no cell flagged 1, or cells null, the count is 0. The grid is then complete from
        // the start, and addPhoto refuses every cell.
        return items.size() >= cellCount();
    }

    /** Deletes the cell files and forgets them. */
    public void clearPhotos() {
        for (PictureItem item : items) {
            FileUtils.deleteFolder(item.path);
        }
        items.clear();
    }

    public void deleteCollage() {
        FileUtils.deleteFolder(data.outputPath);
    }

    /**
     * Lays the cells out on the grid, row by row over the cells flagged 1, on the chosen colour with
     * the chosen spacing, and writes the collage to the output path. True when it was written.
     */
    public boolean getCollage() {
        if (items.isEmpty() || data.columns <= 0 || data.rows <= 0) {
            return false;
        }
        // Every cell is laid out at the size of the first file.
        Size cellSize = BitmapUtils.getImageSize(items.get(0).path);
        if (cellSize == null) {
            return false;
        }
        String space = SharedPrefsUtil.getString("frame_space", "none");
        // Cells 1080x1440 give a gap of 1080/20 = 54 for bold and 1080/50 = 21 for light, in
        // integer division.
        int gap = "bold".equals(space) ? Math.min(cellSize.width, cellSize.height) / 20
                : "light".equals(space) ? Math.min(cellSize.width, cellSize.height) / 50 : 0;
        String colour = SharedPrefsUtil.getString("frame_color", "black");
        // Any other colour name falls back to opaque black.
        int background = "white".equals(colour) ? 0xffffffff : "purple".equals(colour) ? 0xff800080 : 0xff000000;

        // Two columns of 1080 with a gap of 54 give 2*1080 + 3*54 = 2322. There is a gap on both
        // outer edges and between cells.
        int width = data.columns * cellSize.width + (data.columns + 1) * gap;
        int height = data.rows * cellSize.height + (data.rows + 1) * gap;
        CollageEngine engine = new CollageEngine();
        boolean result = false;
        if (engine.create(width, height)) {
            engine.drawColor(background, null);
            int next = 0;
            // cell walks the grid and next walks the shots. Once the shots run out, the remaining
            // cells keep the background colour.
            for (int cell = 0; cell < data.columns * data.rows && next < items.size(); cell++) {
                // Cells past the end of a short or null flag array are filled as if flagged 1.
                if (data.cells != null && cell < data.cells.length && data.cells[cell] != 1) {
                    continue;
                }
                Bitmap picture = BitmapFactory.decodeFile(items.get(next++).path);
                // With 2 columns and a gap of 54, cell 3 is column 1, row 1, so left = 54 +
                // 1*(1080+54) = 1188.
                int left = gap + (cell % data.columns) * (cellSize.width + gap);
                int top = gap + (cell / data.columns) * (cellSize.height + gap);
                engine.drawBitmap(picture, null, new Rect(left, top, left + cellSize.width, top + cellSize.height), 0);
                if (picture != null) {
                    picture.recycle();
                }
            }
            // A return of 0 from saveFile counts as written.
            result = engine.saveFile(data.outputPath) == 0;
            engine.release();
        }
        // For a caller app the cell files go whether or not the collage was written.
        if (calledFromOtherApp) {
            clearPhotos();
        }
        return result;
    }

    public ArrayList<PictureItem> getPictureItems() {
        // A new list is returned, but the items in it are the same objects.
        return new ArrayList<PictureItem>(items);
    }

    /** A new item for a single shot; the caller fills it in. */
    public PictureItem getPictureItem() {
        return new PictureItem();
    }

    /** Takes the grid from pref multi_grid_type ("2x2" and the like) and drops the shots so far. */
    public void applyGridType() {
        Size grid = new Size(SharedPrefsUtil.getString("multi_grid_type", "2x2"));
        // The old grid's shots are deleted before the new size is set. Every cell of the new grid
        // is flagged 1.
        clearPhotos();
        data.columns = grid.width;
        data.rows = grid.height;
        data.cells = new byte[grid.width * grid.height];
        for (int i = 0; i < data.cells.length; i++) {
            data.cells[i] = 1;
        }
    }
}
