/*
 * Supplies the effect bar with one pre-built EffectView per filter, covering FilterManager's count
 * minus one items. A background thread decodes each item's thumbnail from the assets path
 * "effect/<fileName>" into the thumbnails array until it reaches the end or running turns false.
 * getView decodes any slot that is still empty itself. Each view then gets its thumbnail, label,
 * selection overlay and the frame and badge bitmaps chosen by the item's flags.
 */
package com.cydalin.newpowerselfie.phototaker.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoPreviewActivity;
import com.cydalin.newpowerselfie.phototaker.crypto.FilterItem;
import com.cydalin.newpowerselfie.phototaker.crypto.FilterManager;
import com.cydalin.newpowerselfie.phototaker.view.EffectView;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class EffectAdapter extends BaseAdapter {
    private int selectedPosition;
    private int imageAngle;

    private PhotoPreviewActivity activity;
    private int itemWidth;
    private int itemHeight;
    private int itemPadding;
    private EffectBarController listener;
    private EffectView views[];

    private Bitmap newBitmap;
    private Bitmap selectBitmap;
    private Bitmap frameBitmap;

    /**
     * Positions 0 to effectCount - 1 map directly to FilterManager.getCurrentItem(position), so
     * the manager's highest index is never requested.
     */
    int effectCount;
    Bitmap thumbnails[];
    Thread loaderThread;
    /**
     * Checked before each background decode; the loader stops when it becomes false.
     */
    AtomicBoolean running;

    public EffectAdapter(PhotoPreviewActivity activity, EffectBarController listener) {
        this.activity = activity;
        this.listener = listener;

        // -1 means no position is selected.
        selectedPosition = -1;
        running = new AtomicBoolean(true);
        effectCount = FilterManager.getCurrentCount() - 1;
        thumbnails = new Bitmap[effectCount];

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        String filePath = "effect" + java.io.File.separator + "effect_touch.png";
        // The selection overlay comes from assets; the badge and frame bitmaps are decoded from
        // resource ids.
        selectBitmap = loadBitmap(filePath);
        newBitmap = BitmapFactory.decodeResource(this.activity.getResources(), 2130837736, options);
        frameBitmap = BitmapFactory.decodeResource(this.activity.getResources(), 2130837837, options);

        views = new EffectView[effectCount];

        // One view per position, created once; getView returns these instead of recycling
        // convertView.
        for(int index = 0; index < effectCount; index++) {
            views[index] = new EffectView(this.activity);
            views[index].setGravity(Gravity.BOTTOM);
            views[index].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            views[index].setTextColor(0xFFFFFFFF);
        }

        // preload the thumbnails in the background until stopped
        loaderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int index;

                // Runs until every item is loaded or running is cleared; an item with a null or
                // empty fileName leaves its slot null.
                for(index = 0; index < effectCount && running.get(); index++)
                {
                    FilterItem item = FilterManager.getCurrentItem(index);
                    String filePath = "effect" + java.io.File.separator + item.fileName;

                    if(item.fileName != null && "".equals(item.fileName) == false) {
                        thumbnails[index] = loadBitmap(filePath);
                    }
                }

                // The thread clears its own reference when it finishes.
                loaderThread = null;
            }
        });

        loaderThread.start();
    }

    /**
     * Until this is called all sizes are 0; each item is width plus padding on both sides, e.g. 60
     * + 2 * 8 = 76 px wide.
     */
    public void setItemSize(int width, int height, int padding)
    {
        itemWidth = width;
        itemHeight = height;
        itemPadding = padding;
    }

    @Override
    public int getCount() {
        return effectCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For positions at or beyond effectCount, convertView is returned unchanged.
        if(position < effectCount)
        {
            EffectView view = views[position];
            convertView = view;

            view.setLayoutParams(new AbsListView.LayoutParams(itemWidth + itemPadding * 2, itemHeight));

            view.setImageAngle(imageAngle);
            view.setPadding(itemPadding, 0, itemPadding, 0);

            FilterItem item = FilterManager.getCurrentItem(position);

            // Loads on the UI thread any thumbnail the background loader has not reached yet.
            if(thumbnails[position] == null && item.fileName != null && "".equals(item.fileName) == false)
            {
                String filePath = "effect" + java.io.File.separator + item.fileName;
                thumbnails[position] = loadBitmap(filePath);
            }

            view.setContent(thumbnails[position]);
            view.setText(item.iconResId);

            if(selectedPosition == position)
                view.setSelect(selectBitmap);
            else
                view.setSelect(null);

            // isNew selects the frame bitmap and isFeatured selects the badge bitmap held in
            // newBitmap.
            if(item.isNew)
                view.setFrame(frameBitmap);
            else
                view.setFrame(null);

            if(item.isFeatured)
                view.setNew(newBitmap);
            else
                view.setNew(null);
        }

        return convertView;
    }

    /**
     * Decodes an asset as RGB_565 at full size; returns null if the asset cannot be opened.
     */
    private Bitmap loadBitmap(String filePath) {
        Bitmap bitmap = null;

        try
        {
            InputStream open = activity.getAssets().open(filePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
                    bitmap = BitmapUtils.decodeStreamWithOptions(open, options);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        return bitmap;
    }

    public void setSelectedPosition(int index) {
        selectedPosition = index;

        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
