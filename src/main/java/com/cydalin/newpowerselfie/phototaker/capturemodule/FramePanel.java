/*
 * Builds the frame-picker panel: it finds its views in a root layout, sizes a single-row grid of
 * frame thumbnails to the screen, and wires two seek bars and a color selector. Their changes are
 * saved to shared preferences and passed to PhotoTakerActivity as frame scale, alpha and tint.
 * Grid taps update the adapter selection and call host.selectFrame. Scroll events recompute
 * firstVisible and lastVisible, which selectFrame uses to decide whether to scroll a chosen frame
 * into view. The constructor must run initSizes before it creates and sizes the adapter and grid.
 * clearSelection releases the adapter and detaches the color listener.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.phototaker.camera.Size;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoTakerActivity;
import com.cydalin.newpowerselfie.phototaker.colorpicker.ColorChangeListener;
import com.cydalin.newpowerselfie.phototaker.colorpicker.RectangleColorSelectorView;
import com.cydalin.newpowerselfie.phototaker.view.HScrollView;

public class FramePanel implements SeekBar.OnSeekBarChangeListener, ColorChangeListener {
    private View rootView;
    protected TextView titleText;
    protected TextView hintText;
    protected LinearLayout hintContainer;

    private RectangleColorSelectorView colorSelector ;

    private SeekBar sizeSeekBar;
    private SeekBar alphaSeekBar;

    protected HScrollView scrollView;
    protected GridView frameGrid;
    FrameAdapter adapter;

    CaptureFragment host;

    private int margin;

    private int itemSpacing;

    private int itemWidth;
    private int itemHeight;
    private float textSize;

    /**
     * Indexes of the first and last grid slots counted as on screen; selectFrame scrolls only for
     * indexes outside this range.
     */
    private int firstVisible = 0;
    private int lastVisible = 0;

    /**
     * Size of frame_none.png from the assets; 217 is kept when it can't be read. It sets the item
     * aspect ratio and the text scale.
     */
    private int frameWidth = 217;
    private int frameHeight = 217;

    private int selectedIndex = -1;

    private boolean trackingTouch = false;

    private Handler handler = new Handler();
    /**
     * Hides the hint; showHint posts this one second after its latest call.
     */
    private Runnable hideTask = new Runnable() {

        @Override
        public void run() {
            if (hintText.getVisibility() == View.VISIBLE) {
                hintText.setVisibility(View.GONE);
            }
        }
    };

    protected FramePanel(CaptureFragment parent, View root) {
        host = parent;
        rootView = root;

        hintText = (TextView) rootView.findViewById(R.id.capture_hint);
        hintText.setVisibility(View.GONE);
        // Places the hint 0.382 of the screen height from the top, but only when its parent
        // supplies RelativeLayout params.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)hintText.getLayoutParams();
        if (null != lp) {
            lp.topMargin = (int) (ScreenUtil.getScreenHeight()*0.382f);
            hintText.setLayoutParams(lp);
        }

        hintContainer = (LinearLayout) rootView.findViewById(R.id.fl_panel);
        hintContainer.setVisibility(View.GONE);
        titleText = (TextView) rootView.findViewById(R.id.txt_title);

        colorSelector = (RectangleColorSelectorView)rootView.findViewById(R.id.rectangle_color_selector_view) ;
        colorSelector.setColorChangeListener(this);

        sizeSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_size);
        sizeSeekBar.setMax(100);
        // Progress is restored before the listener is attached, so the saved values are not pushed
        // to the activity here.
        sizeSeekBar.setProgress(SharedPrefsUtil.getInt("frame_size", 100));
        sizeSeekBar.setOnSeekBarChangeListener(this);

        alphaSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_alpha);
        alphaSeekBar.setMax(100);
        alphaSeekBar.setProgress(SharedPrefsUtil.getInt("frame_alpha", 50));
        alphaSeekBar.setOnSeekBarChangeListener(this);

        // Must run before the adapter and grid are sized below, since both use itemWidth,
        // itemHeight and itemSpacing.
        initSizes();

        scrollView = (HScrollView) rootView.findViewById(R.id.scroll);
        frameGrid = (GridView) rootView.findViewById(R.id.gridview);
        scrollView.setPadding(0, 20, 0, 20);

        adapter = new FrameAdapter(host);
        frameCount = adapter.getCount();
        adapter.setFrameSize(itemWidth, itemHeight, (int) (itemSpacing / 2));

        frameGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // One column per frame keeps every frame in a single row. The width set below makes the
        // grid wider than the screen so the HScrollView can scroll it; for example, 10 frames at
        // 270 px per slot give 2700 px.
        frameGrid.setNumColumns(frameCount);
        ViewGroup.LayoutParams layoutParams = frameGrid.getLayoutParams();
        if (null != layoutParams) {
            layoutParams.height = itemHeight;
            layoutParams.width = frameCount * (itemWidth + itemSpacing);
            frameGrid.setLayoutParams(layoutParams);
        }
        frameGrid.setAdapter(adapter);
        frameGrid.setVisibility(View.VISIBLE);

        frameGrid.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the grid, so item clicks still fire.
                return false;
            }
        });

        frameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the frame that is already selected does nothing.
                if (adapter.getSelectedIndex() != position) {
                    adapter.setSelectedIndex(position);
                    host.selectFrame(position, false, 0);
                }
            }
        });

        scrollView.setOnScrollChangeListener(new HScrollView.OnScrollChangeListener() {

            @Override
            public void OnScrollChanged(int l, int t, int oldl, int oldt) {
                updateVisibleRange(l);
            }
        });

        // Starting range, used until the first scroll event updates it.
        firstVisible = 0;
        lastVisible = 3;
    }

    private boolean isInVisibleRange(int index) {
        return index >= firstVisible && index <= lastVisible;
    }

    /**
     * Any index outside 0..frameCount-1, such as -1, clears the selection. An in-range index that
     * is off screen is scrolled to the left edge; for example, index 6 with 270 px slots scrolls
     * to x=1620.
     */
    protected void selectFrame(int index) {
        if (index < 0 || index > frameCount - 1) {
            adapter.setSelectedIndex(-1);
        } else {
            if (!isInVisibleRange(index)) {
                scrollView.scrollTo((itemWidth + itemSpacing) * index, 0);
            }
            adapter.setSelectedIndex(index);
        }
    }

    protected void showHint(int index) {
        // Removing the pending hide first restarts the one-second timer, so repeated calls keep
        // the hint up until a second after the last call.
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, 1000);

        if (hintText.getVisibility() == View.GONE) {
            hintText.setVisibility(View.VISIBLE);
        }
        hintText.setText("");
    }

    private void initSizes() {
        itemWidth = frameWidth ;
        itemHeight = frameHeight;
        margin = (int)(itemWidth / 40);
        textSize = 18;

        DisplayMetrics metrics = new DisplayMetrics();
        host.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The shorter screen side drives the layout, so the sizes are the same in either
        // orientation.
        int small = Math.min(metrics.widthPixels, metrics.heightPixels);

        int n;

        try {
            Size size = BitmapUtils.readImageSize(host.getActivity().getAssets().open("frame/frame_none.png"));
            if (null != size) {
                frameWidth = size.width;
                frameHeight = size.height;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (small < 480) {
            n = 3;
        } else {
            n = 4;
        }
        // Each slot is itemWidth plus an eighth of it, so n slots exactly fill the short side. For
        // 1080 px, n=4, itemWidth=8640/36=240, spacing is 30, and 4x270=1080. Below 480 px only
        // three slots are used.
        itemWidth = small * 8 / (n + n * 8);
        // The height keeps the frame image's aspect ratio, and the text size scales from 18 at the
        // image's own width.
        itemHeight = frameHeight * itemWidth / frameWidth ;
        margin = 0;
        itemSpacing = itemWidth / 8;
        textSize = itemWidth * 18.0f / frameWidth;
    }

    /**
     * Converts a scroll offset into slot indexes. With scrollX 300, width 1080 and 270 px slots,
     * first=300/270=1 and last=1380/270-1=4.
     */
    final void updateVisibleRange(int scrollX) {
        int viewWidth = scrollView.getWidth();
        // The scroll view reports width 0 before layout, so the root width is used instead.
        if (0 == viewWidth) {
            viewWidth = rootView.getWidth();
        }
        int first = ( scrollX ) / ( itemWidth + itemSpacing );
        int last = ( viewWidth + scrollX ) / (itemWidth + itemSpacing) - 1;
        if (last > adapter.getCount()) {
            last = adapter.getCount();
        }

        if (lastVisible != last || firstVisible != first) {
            lastVisible = last;
            firstVisible = first;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs on every progress change, whether from the user or not, and stores the value
        // immediately.
        switch (seekBar.getId()) {
            case R.id.seekbar_size:
                SharedPrefsUtil.putInt("frame_size", progress);
                // Maps 0..100 to a scale of 1/3..1: 0 gives 0.333, 50 gives 0.667, and 100 gives
                // 1.0.
                float p = progress / 100.0f * 2.0f / 3.0f + 1.0f / 3.0f;
                ((PhotoTakerActivity) host.getActivity()).setFrameScale(p);
                break;

            case R.id.seekbar_alpha:
                SharedPrefsUtil.putInt("frame_alpha", progress);
                // Maps 0..100 to 0..255 with truncation, so 50 gives 127.
                int alpha = (int) (progress / 100.0f * 255);
                ((PhotoTakerActivity) host.getActivity()).setFrameAlpha(alpha);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {

        }
    }

    private int frameCount;

    protected int getFrameCount() {
        return frameCount;
    }

    public boolean isFrameAvailable(int index) { return adapter.isFrameEnabled(index);}
    /**
     * Disables the frame at idx in the adapter if it is still enabled; an index that is already
     * disabled is left as is.
     */
    public void applyFrame(int idx) {
        if (isFrameAvailable(idx)) {
            adapter.disableFrame(idx);
        }
    }

    public String getFrameName(int index) {
        return adapter.getFrameKey(index);
    }

    @Override
    public void onColorChanged(int color) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        // The full color is saved, but only its red, green and blue parts are sent to the
        // activity.
        SharedPrefsUtil.putInt("frame_rgb", color);

        ((PhotoTakerActivity) host.getActivity()).setFrameTint(r, g, b);
    }

    public void setColorSelectorVisibility(int visibility){
        colorSelector.setVisibility(visibility);
    }

    /**
     * After this call, color changes no longer reach the activity.
     */
    public void clearSelection() {
        adapter.release();
        colorSelector.setColorChangeListener(null);
    }
}
