/*
 * Shows up to three stacked thumbnails of the newest photo paths with a count badge, or an empty
 * placeholder, and builds a full-width popup grid backed by PhotoGridAdapter. setPhotos copies the
 * paths, then refreshThumbnails fetches or decodes each thumbnail, enables the matching stack view
 * and hides the rest. Window visibility then shows the enabled views in stacking order, or the
 * empty state. removePhotoAnimated drops a path, refreshes the adapter, tells the listener and
 * redraws the stack. reset recycles the thumbnail bitmaps and shuts the loader down, leaving no
 * thumbnail views to fill afterwards.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.helper.ExifHelper;

import java.util.ArrayList;

public class PhotosView extends FrameLayout implements View.OnClickListener {

    private static final float[] STACK_OFFSETS_X = {0.1F, -0.1F, 0.0F};
    private static final float[] STACK_OFFSETS_Y = {0.05F, 0.1F, 0.0F};

    /**
     * The last entry is treated as the newest and goes on the top thumbnail.
     */
    ArrayList<String> photoPaths = new ArrayList<String>();

    GridView gridView;
    private PhotoGridAdapter adapter;
    private int screenWidth;
    private int popupWidth;
    private TextView countView;
    private View emptyView;

    /**
     * Parallel lists built in findViews, where each view is inserted at the front, so index 0 is
     * photo_thumb3, index 1 is photo_thumb2 and index 2 is photo_thumb1. For index 0, the view
     * that is hidden and animated is photo_thumb3_bg rather than the image itself.
     */
    private ArrayList<ImageView> thumbViews = new ArrayList<ImageView>();
    private ArrayList<View> animatedViews = new ArrayList<View>();

    Animation hideAnimation;
    /**
     * Width of one popup grid column, set in createPopup; the thumbnails and the empty view are
     * sized from it.
     */
    int itemSize;

    PopupWindow popupWindow;
    Handler handler;
    BitmapLoader cache;
    PhotoSelectListener listener;

    public PhotosView(Context context) {
        this(context, null);
    }

    public PhotosView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.photos_view, this, true);
        setup();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // On becoming visible, the current paths decide between the stack and the placeholder; on
        // any other visibility, running animations are stopped and every stack view is hidden.
        if (visibility == View.VISIBLE) {
            if (photoPaths.size() > 0) {
                 showThumbnails();
            } else {
                showEmptyState();
            }
        } else {
            for (View view : animatedViews) {
                view.clearAnimation();
                view.setVisibility(GONE);
            }
        }
        super.onWindowVisibilityChanged(visibility);
    }

    private void showEmptyState() {
        for (View view : animatedViews) {
            view.setVisibility(GONE);
        }
        emptyView.setVisibility(VISIBLE);

        // The cast assumes the empty view sits in a FrameLayout; the view is pinned to the top and
        // made one grid cell square.
        FrameLayout.LayoutParams lp = (LayoutParams) emptyView.getLayoutParams();
        if (lp != null) {
            lp.gravity = Gravity.TOP;
            lp.width = itemSize;
            lp.height = itemSize;
            emptyView.setLayoutParams(lp);
        }
    }

    private void showThumbnails() {
        // Walks from index 2 down to 0, so photo_thumb1 is raised first and photo_thumb3's
        // background last, leaving the newest photo on top. Views disabled by refreshThumbnails
        // are left as they are.
        for (int i=animatedViews.size() - 1; i>-1; i--) {
            View view = animatedViews.get(i);
            if (view.isEnabled()) {
                view.setVisibility(VISIBLE);
                view.bringToFront();
            }
        }
    }

    private void setup() {
        handler = new Handler();
        findViews();
        // readScreenWidth must run before createPopup, which derives itemSize from screenWidth.
        // The size loop below must run after both, or the thumbnails would be sized from an
        // itemSize of zero.
        readScreenWidth();
        createPopup();
        for (View view : thumbViews) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Each thumbnail is 4 pixels smaller than a cell, e.g. 263 for an itemSize of 267.
            lp.width = itemSize - 4;
            lp.height = itemSize - 4;
            view.setLayoutParams(lp);
        }
    }

    private void readScreenWidth() {
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
    }

    private void findViews() {
        ImageView view = (ImageView) findViewById(R.id.photo_thumb1);
        thumbViews.add(0, view);
        animatedViews.add(0, view);

        view = (ImageView) findViewById(R.id.photo_thumb2);
        thumbViews.add(0, view);
        animatedViews.add(0,view);

        view = (ImageView) findViewById(R.id.photo_thumb3);
        thumbViews.add(0, view);
        animatedViews.add(0, findViewById(R.id.photo_thumb3_bg));

        countView = (TextView) findViewById(R.id.photo_count);
        emptyView = findViewById(R.id.photo_empty);
    }

    private void createPopup() {
        View popupView = View.inflate(getContext(), R.layout.selected_photos_popup, null);
        gridView = (GridView) popupView.findViewById(R.id.gridView);
        gridView.setHorizontalSpacing(2);
        gridView.setVerticalSpacing(2);
        gridView.setNumColumns(4);
        adapter = new PhotoGridAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Only the first cell reacts here: it closes the popup and then reports a cancel.
                // Clicks on other cells do nothing in this listener.
                if (position == 0 && listener != null) {
                    popupWindow.dismiss();
                    listener.onCancel();
                }
            }
        });
        popupWidth = screenWidth;
        // Four columns share the width minus 10 pixels; with integer division, a 1080-pixel screen
        // gives (1080 - 10) / 4 = 267.
        itemSize = (popupWidth - 10)/4;
        popupWindow = new PopupWindow(popupView, popupWidth, LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Stops pending bitmap loads when the popup closes; there is no loader before a cell was
        // bound or after reset.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (cache != null)
                    cache.cancelAll();
            }
        });
        // Any touch on the popup content closes a showing popup; the touch is still passed on.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionevent) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        // Any key event on the top bar, down or up, closes a showing popup and is left
        // unconsumed.
        popupView.findViewById(R.id.topbar).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyevent) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * The entries are copied into photoPaths, so later changes to the argument list do not reach
     * this view.
     */
    public void setPhotos(ArrayList strings) {
        photoPaths.clear();
        photoPaths.addAll(strings);
        refreshThumbnails();
    }

    private void refreshThumbnails() {
        int thumbCount = thumbViews.size();
        int imageCount = photoPaths.size();
        countView.setText(String.valueOf(imageCount));
        if (imageCount == 0) {
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
        }
        // the most recently added photos fill the thumbnails first
        for (int i = photoPaths.size() - 1, j = 0; j < thumbCount; j++) {
            if (j < imageCount) {
                String path = photoPaths.get(i--);
                // Prefers a cached bitmap, which the loader has already turned by its EXIF
                // orientation, and decodes a cropped itemSize square only when the cache has none.
                Bitmap bitmap = cache == null ? null: cache.getCachedBitmap(path);
                if (bitmap == null) {
                    bitmap = BitmapUtils.loadBitmapCropped(path, itemSize, itemSize, Bitmap.Config.ARGB_8888);
                    int orientation = ExifHelper.readOrientation(path);
                    Bitmap temp = BitmapUtils.applyExifOrientation(bitmap, orientation);
                    // The rotation may return the same bitmap or a new one. Only a new, non-null
                    // result replaces the unrotated decode, which is then recycled.
                    if (temp != null && bitmap != temp) {
                        bitmap.recycle();
                        bitmap = temp;
                    }
                }
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                ImageView view = thumbViews.get(j);
                drawable.setAntiAlias(true);
                view.setTag(path);
                view.setImageDrawable(drawable);

                // Enabling marks this slot as filled, so showThumbnails will make it visible.
                animatedViews.get(j).setEnabled(true);
            } else {
                if (j >= animatedViews.size()) {
                    continue;
                }

                View view = animatedViews.get(j);
                view.clearAnimation();
                view.setVisibility(GONE);
                // Disabled slots are skipped by showThumbnails until a later refresh fills them
                // again.
                view.setEnabled(false);
            }
        }
        invalidate();
    }

    public void setListener(PhotoSelectListener listener) {
        this.listener = listener;
    }

    public void reset() {
        gridView.removeAllViewsInLayout();
        photoPaths.clear();
        for (ImageView view : thumbViews) {
            Drawable drawable = view.getDrawable();
            view.setImageBitmap(null);
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        // With the thumbnail list emptied, later refreshThumbnails calls update only the count and
        // the empty view.
        thumbViews.clear();
        if (cache != null) {
            cache.cancelAll();
            // Once the loader is cancelled and dropped, the dismiss listener does nothing, and
            // refreshThumbnails decodes each bitmap directly.
            cache.shutdown();
            cache = null;
        }
    }

    @Override
    public void onClick(View v) {
    }

    void removePhotoAnimated(String path) {
        if (gridView != null) {
            // Grid cells are matched by a tag equal to the path; if no cell matches, only the
            // removal below takes place.
            View view = gridView.findViewWithTag(path);
            if (view != null) {
                view.clearAnimation();
            }
        }

        removePhoto(path);
    }

    private void removePhoto(String path) {
        // ArrayList.remove(Object) drops only the first equal path, so a duplicate path stays in
        // the list.
        photoPaths.remove(path);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (listener != null) {
            // The listener gets the removed path through onPhotoSelected, after the adapter has
            // been told its data changed and before the stack is redrawn.
            listener.onPhotoSelected(path);
        }
        refreshThumbnails();
    }
}
