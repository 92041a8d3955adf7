/*
 * Supplies grid cells for PhotosView: one empty leading cell, then one cell per path in
 * photoPaths. Each cell is a square with sides of itemSize - 4. Photo cells are tagged with their
 * path, show a close button, and load their thumbnail through a BitmapLoader that is created on
 * first use. Releasing a close button starts the hide animation on the cell that has the same tag.
 * After 300 ms a DelayedPhotoRunnable asks PhotosView to remove the photo, so the animation is
 * visible before the cell goes away.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.cydalin.newpowerselfie.R;

/**
 * Adapter for the grid to provide the GUI for the each image to show
 * on the screen.
 */
class PhotoGridAdapter extends BaseAdapter implements View.OnTouchListener {

    final PhotosView    photosView;


    /**
     * Create instance of the object for getting view on demand.
     */
    PhotoGridAdapter(PhotosView view) {
        photosView = view;
    }


    @Override
    public int getCount() {
        // The extra count is the leading cell. With 3 paths there are 4 cells, and positions 1 to
        // 3 map to path indices 0 to 2.
        return photosView.photoPaths.size() + 1;
    }


    @Override
    public Object getItem(int position) {
        // This uses the same offset as getView; the leading cell has no photo.
        return position == 0 ? null : photosView.photoPaths.get(position - 1);
    }


    @Override
    public long getItemId(int position) {
        // Ids are offset by one, so the leading cell has id 1.
        return position + 1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(photosView.getContext()).inflate(R.layout.photo_item, null);
        }
        ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
        // A recycled view still holds the previous bitmap, so it is cleared before the new
        // thumbnail loads.
        thumb.setImageBitmap(null);

        Button cancel_button = (Button) view.findViewById(R.id.btn_close);
        // The leading cell clears its tags and touch listener because a recycled view may still
        // carry a photo's path, and findViewWithTag in onTouch could then match it.
        if (position == 0) {
            thumb.setTag(null);
            thumb.setTag(-1412567296, null);

            thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            cancel_button.setTag(null);
            view.setTag(null);
            cancel_button.setVisibility(View.GONE);
            cancel_button.setOnTouchListener(null);
            view.setLayoutParams(new AbsListView.LayoutParams(photosView.itemSize - 4,
                    photosView.itemSize - 4));
        } else {
            cancel_button.setVisibility(View.VISIBLE);
            cancel_button.setOnTouchListener(this);

            thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);

            String name = photosView.photoPaths.get(position - 1);
            // The button and the cell get the same path tag: onTouch reads the button's tag and
            // uses it to find the cell.
            cancel_button.setTag(name);
            view.setTag(name);
            thumb.setPadding(5, 5, 5, 5);
            if (photosView.cache == null) {
                photosView.cache = new BitmapLoader(
                        photosView.handler);
            }
            photosView.cache.showImage(new ThumbnailTag(thumb, name));

            view.setLayoutParams(new AbsListView.LayoutParams(photosView.itemSize - 4,
                    photosView.itemSize - 4));
        }

        return view;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The animation is loaded once and then shared. Fill-after keeps the cell hidden until
            // the delayed removal runs.
            if (photosView.hideAnimation == null) {
                photosView.hideAnimation = AnimationUtils.loadAnimation(photosView.getContext(), R.anim.hide_photo);
                photosView.hideAnimation.setFillAfter(true);
            }
            String tag = v.getTag().toString();
            View view = photosView.gridView.findViewWithTag(tag);
            if (view != null) {
                view.startAnimation(photosView.hideAnimation);
            }
            // The runnable holds only a weak reference to PhotosView, so the removal is skipped if
            // the view has been collected.
            photosView.handler.postDelayed(new DelayedPhotoRunnable(photosView, tag), 300L);
            result = true;
        }

        // Only ACTION_UP is consumed; every other action returns false.
        return result;
    }
}
