/*
 * Supplies the list of 19 frame choices, each shown as a thumbnail with a selection marker and an
 * overlay when its enabled flag is set. The flags are loaded from preferences and stored under
 * each frame's title. The constructor starts a thread that decodes every thumbnail from the
 * assets' frame folder into contents, slot for slot with frames. getView decodes a missing slot
 * itself, and release stops the thread through the loading flag and recycles the bitmaps.
 * Positions are the same across frames, items, contents and effectViews.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.view.EffectView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class FrameAdapter extends BaseAdapter {
    /**
     * Fixed list of frames; isFrameEnabled, disableFrame and getFrameKey index it directly, so
     * they still work after items is cleared.
     */
    private final FrameInfo[] frames;
    private Bitmap selectBitmap, frameBitmap;
    private Context context;
    private int selectedIndex, frameCount, frameWidth, frameHeight, framePadding, imageAngle;
    /**
     * One prebuilt view per frame; getView returns the view for its position and ignores the
     * recycled convertView.
     */
    private EffectView[] effectViews;
    Thread loadThread;
    /**
     * Starts true; release sets it false to tell the loader thread to stop.
     */
    AtomicBoolean loading;
    Bitmap[] contents;
    private CaptureFragment fragment;
    /**
     * Holds the frames in the same order and sets the row count; clearing it empties the list.
     */
    ArrayList items = new ArrayList();

    public FrameAdapter(CaptureFragment fragment) {
        frames = new FrameInfo[]{
                new FrameInfo(this, R.drawable.default_image, "none", "frame_none.png",
                        SharedPrefsUtil.getBoolean("none", false)),
                new FrameInfo(this, R.drawable.default_image, "round", "frame_circle.png",
                        SharedPrefsUtil.getBoolean("round", false)),
                new FrameInfo(this, R.drawable.default_image, "oval_v", "frame_oval.png",
                        SharedPrefsUtil.getBoolean("oval_v", false)),
                new FrameInfo(this, R.drawable.default_image, "oval_h", "frame_oval2.png",
                        SharedPrefsUtil.getBoolean("oval_h", false)),
                new FrameInfo(this, R.drawable.default_image, "triangle", "frame_triangle.png",
                        SharedPrefsUtil.getBoolean("triangle", false)),
                new FrameInfo(this, R.drawable.default_image, "triangle_down", "frame_triangle2.png",
                        SharedPrefsUtil.getBoolean("triangle_down", false)),
                new FrameInfo(this, R.drawable.default_image, "diamond", "frame_prismatic.png",
                        SharedPrefsUtil.getBoolean("diamond", false)),
                new FrameInfo(this, R.drawable.default_image, "octagon", "frame_octagon.png",
                        SharedPrefsUtil.getBoolean("octagon", false)),
                new FrameInfo(this, R.drawable.default_image, "trapezoid", "frame_trapezoidal.png",
                        SharedPrefsUtil.getBoolean("trapezoid", false)),
                new FrameInfo(this, R.drawable.default_image, "heart", "frame_heart.png",
                        SharedPrefsUtil.getBoolean("heart", false)),
                new FrameInfo(this, R.drawable.default_image, "star", "frame_star.png",
                        SharedPrefsUtil.getBoolean("star", false)),
                new FrameInfo(this, R.drawable.default_image, "art1", "frame_art1.png",
                        SharedPrefsUtil.getBoolean("art1", false)),
                new FrameInfo(this, R.drawable.default_image, "art2", "frame_art2.png",
                        SharedPrefsUtil.getBoolean("art2", false)),
                new FrameInfo(this, R.drawable.default_image, "art3", "frame_art3.png",
                        SharedPrefsUtil.getBoolean("art3", false)),
                new FrameInfo(this, R.drawable.default_image, "art4", "frame_art4.png",
                        SharedPrefsUtil.getBoolean("art4", false)),
                new FrameInfo(this, R.drawable.default_image, "art5", "frame_art5.png",
                        SharedPrefsUtil.getBoolean("art5", false)),
                new FrameInfo(this, R.drawable.default_image, "mc1", "frame_mc1.png",
                        SharedPrefsUtil.getBoolean("mc1", false)),
                new FrameInfo(this, R.drawable.default_image, "mc2", "frame_mc2.png",
                        SharedPrefsUtil.getBoolean("mc2", false)),
                new FrameInfo(this, R.drawable.default_image, "mc3", "frame_mc3.png",
                        SharedPrefsUtil.getBoolean("mc3", false))
        };
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.selectedIndex = 0;

        this.loading = new AtomicBoolean(true);
        for (int i = 0; i < frames.length; i++) {
            items.add(frames[i]);
        }
        frameCount = frames.length;
        contents = new Bitmap[frameCount];
        // Marker drawn on the selected entry in getView.
        selectBitmap = decodeAsset("effect" + File.separator + "effect_touch.png");

        // Load frame
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Overlay drawn on entries whose enabled flag is set.
        frameBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.effect_frame, options);

        effectViews = new EffectView[frameCount];
        for (int i = 0; i < frameCount; i++) {
            effectViews[i] = new EffectView(this.context);
            effectViews[i].setGravity(Gravity.BOTTOM);
            effectViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            effectViews[i].setTextColor(Color.WHITE);
        }

        // Decode the frame thumbnails in the background until released
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (items != null && items.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        // Checked before each decode: after release, the thread empties items and
                        // stops instead of filling slots that are being recycled.
                        if (!loading.get()) {
                            items.clear();
                            break;
                        }
                        FrameInfo entry = (FrameInfo) items.get(i);

                        // Null entries are skipped and keep an empty slot, which getView will try
                        // to decode.
                        if (entry == null) {
                            continue;
                        }
                        String path = "frame" + File.separator + entry.path;
                        contents[i] = decodeAsset(path);
                    }
                }
                // Clearing the field at the end tells release that no loader is running.
                loadThread = null;
            }
        });
        loadThread.start();
    }

    protected void release() {
        // While the loader runs, release only signals it, and the thread empties items itself;
        // otherwise release empties items and notifies so that the list shows no rows.
        if (loadThread != null) {
            loading.set(false);
        } else {
            items.clear();
            notifyDataSetChanged();
        }
        for (int i = 0; i < contents.length; i++) {
            BitmapUtils.recycleBitmap(contents[i]);
            contents[i] = null;
        }
        BitmapUtils.recycleBitmap(selectBitmap);
        BitmapUtils.recycleBitmap(frameBitmap);
        selectBitmap = null;
    }

    public void setFrameSize(int w, int h, int pad) {
        frameWidth = w;
        frameHeight = h;
        framePadding = pad;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the current count, such as after release, return convertView unchanged.
        if (position < items.size()) {
            EffectView localView = effectViews[position];
            convertView = localView;
            // Each cell is the frame width plus padding on both sides: a width of 100 with padding
            // 8 gives 116.
            localView.setLayoutParams(new AbsListView.LayoutParams(frameWidth
                    + framePadding * 2, frameHeight));
            localView.setImageAngle(imageAngle);
            localView.setPadding(framePadding, 0, framePadding, 0);

            FrameInfo entry = (FrameInfo) items.get(position);

            // Decodes here when the loader has not filled this slot yet or the asset failed to
            // load.
            if (contents[position] == null) {
                String path = "frame" + File.separator + entry.path;
                contents[position] = decodeAsset(path);
            }

            localView.setContent(contents[position]);
            if (selectedIndex == position) {
                localView.setSelect(selectBitmap);
            } else {
                localView.setSelect(null);
            }
            // Entries with the enabled flag set draw frameBitmap on top; the others have no
            // overlay.
            if (entry.enabled) {
                localView.setFrame(frameBitmap);
            } else {
                localView.setFrame(null);
            }
            localView.setText("");
        }
        return convertView;
    }

    /**
     * Decodes as RGB_565 at full size; on an IOException it prints the trace and returns null, so
     * the caller's slot stays empty.
     */
    private Bitmap decodeAsset(String path) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapUtils.decodeStreamWithOptions(context.getAssets().open(path), options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int position) {
        selectedIndex = position;
        // Notifies the list so that the selection marker is redrawn at the new position.
        notifyDataSetChanged();
    }

    public boolean isFrameEnabled(int position) {
        return frames[position].enabled;
    }

    /**
     * Stores false under the frame's title, so the next adapter built reads the frame as disabled;
     * this list changes its overlay on the next getView.
     */
    public void disableFrame(int position) {
        frames[position].enabled = false;
        SharedPrefsUtil.putBoolean(frames[position].title, false);
    }

    public String getFrameKey(int position) {
        return frames[position].title;
    }
}
