/*
 * Shows one or more just-captured pictures so the user can edit, save, share, delete or retake
 * them. onCreate reads the pictures and edit flags from the launch intent, binds the views,
 * registers two receivers and posts message 1000. setupPreview then waits until the preview
 * container has a height before sizing the image. A single picture gets a backdrop bitmap decoded
 * on a worker thread, while several pictures or a collage effect get a CollagePreview grid that
 * becomes imageEditor. Button, slider and picker events change imageEditor and call compose(), and
 * save results return through onResult. The static captureSession must be set before launch;
 * finish() releases it, and onDestroy restores preferences, unregisters the receivers and frees
 * the bitmaps.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.analytics.AnalyticsTracker;
import com.cydalin.newpowerselfie.phototaker.camera.Size;
import com.cydalin.newpowerselfie.phototaker.capturemodule.ImageItem;
import com.cydalin.newpowerselfie.phototaker.capturemodule.ImageManager;
import com.cydalin.newpowerselfie.phototaker.capturemodule.ProcessListener;
import com.cydalin.newpowerselfie.phototaker.capturemodule.util.CollageCaptureHelper;
import com.cydalin.newpowerselfie.phototaker.dialog.MessageDialog;
import com.cydalin.newpowerselfie.phototaker.dialog.PopupManager;
import com.cydalin.newpowerselfie.phototaker.dialog.RateAppDialog;
import com.cydalin.newpowerselfie.phototaker.mediastore.MediaStoreHelper;
import com.cydalin.newpowerselfie.phototaker.preview.BasePreview;
import com.cydalin.newpowerselfie.phototaker.preview.CollagePreview;
import com.cydalin.newpowerselfie.phototaker.preview.ColorTextureAdapter;
import com.cydalin.newpowerselfie.phototaker.preview.EffectBarController;
import com.cydalin.newpowerselfie.phototaker.preview.ProcessCallback;
import com.cydalin.newpowerselfie.phototaker.share.ShareFileListener;
import com.cydalin.newpowerselfie.phototaker.share.ShareTaskManager;
import com.cydalin.newpowerselfie.phototaker.share.SharePopup;
import com.cydalin.newpowerselfie.phototaker.view.HScrollView;
import com.cydalin.util.Toaster;
import app.share.task.ShareTask;

import java.io.File;
import java.util.ArrayList;

public class PhotoPreviewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener, ProcessCallback {
    /**
     * Shared with the screen that starts this activity: it must be non-null when onCreate runs or
     * the activity finishes at once. finish() recycles its bitmap, deletes its temp files for
     * camera pictures and sets it back to null, so each launch needs a fresh session.
     */
    public static ImageItem captureSession;
    /**
     * Watermark drawables in picker order; the position in this array is the index stored under
     * "water_mark", and thumbnailBitmaps holds the decoded bitmap at the same position.
     */
    public static int[] thumbnailResIds = new int[]{
            R.drawable.water_mark_logo_0, R.drawable.water_mark_logo_1, R.drawable.water_mark_logo_2, R.drawable.water_mark_logo_3,
            R.drawable.water_mark_logo_4, R.drawable.water_mark_logo_5, R.drawable.water_mark_logo_6, R.drawable.water_mark_logo_7,
            R.drawable.water_mark_logo_8, R.drawable.water_mark_logo_9, R.drawable.water_mark_logo_10, R.drawable.water_mark_logo_11,
            R.drawable.water_mark_logo_12, R.drawable.water_mark_logo_13, R.drawable.water_mark_logo_14, R.drawable.water_mark_logo_15,
            R.drawable.water_mark_logo_16, R.drawable.water_mark_logo_17, R.drawable.water_mark_logo_18, R.drawable.water_mark_logo_19
    };

    /**
     * Shown with both flags false in onCreate and not used again in this activity.
     */
    PopupManager actionBarHelper;
    ImageView sourceImage;
    ImageView lockIcon;
    ImageView previewImage;
    HScrollView filterScroll;
    LinearLayout thumbnailContainer;
    LinearLayout editPanel;
    SharePopup shareMenu;

    private RelativeLayout previewContainer;
    private SeekBar scaleSeekBar;
    private SeekBar blurSeekBar;
    private LinearLayout scaleControls;
    private LinearLayout optionPanel;
    private FrameLayout optionFrame;
    HScrollView pickerScroll;
    GridView pickerGrid;
    private int roundCorner;
    private int edgeSize;
    private int blurSize;
    private int scaleSize;
    /**
     * Output size in pixels, copied from imageSize; on the single-picture path with a 1:1 ratio
     * both sides become the shorter side.
     */
    int outputWidth;
    private int outputHeight;
    MessageDialog confirmDialog;
    private ShareFileListener fileWatcher;
    private PhotoSaveReceiver shareReceiver;
    private LinearLayout toolContainer;
    private DisplayMetrics displayMetrics;
    private Size imageSize;
    Bitmap backdropBitmap;
    BasePreview imageEditor;
    private ImageView tabNone;
    private ImageView tabBlur;
    private ImageView tabColor;
    private ImageView tabPattern;
    private ImageView tabCancel;
    ColorTextureAdapter colorAdapter;
    ColorTextureAdapter textureAdapter;
    private View extraToggle;
    private View extraHidden;
    private View extraClose;
    View extraPanel;
    protected EffectBarController externalPicker;
    /**
     * Raw list from the "imagePaths" extra; each entry is either a String path or a
     * CollageCaptureHelper.PictureItem.
     */
    private ArrayList pictureItems;
    /**
     * Plain String paths built from pictureItems in onCreate; the collage grid, the batch screen
     * and deleteAllPictures all read this list.
     */
    private ArrayList imagePaths;
    /**
     * Read from the launch extras in onCreate; a missing key yields 0.
     */
    private int rotation;
    private int flipMode;
    /**
     * Chooses the collage path in setupPreview when CollageCaptureHelper treats it as a collage
     * effect, even for one picture.
     */
    int effectId;
    private TextView retakeText;
    private TextView gifText;
    private TextView deleteText;
    private View rotateButton;
    private View flipHButton;
    private View flipVButton;
    private View styleButton;
    private View backgroundButton;
    private View watermarkHint;
    private View leftToolbar;
    private View rightToolbar;
    private View batchText;
    private View batchDivider;
    /**
     * Set to null in onDestroy, so the loader thread and onResult check it before posting and late
     * results are dropped after teardown.
     */
    Handler uiHandler;
    /**
     * Path of the last successful save, set by onResult; it is null after a failed save or after
     * deleteOutputFile.
     */
    String outputPath;
    /**
     * Set by saveImage when a new save has to be rendered, and cleared when an existing output is
     * shared directly.
     */
    boolean pendingSave = false;
    /**
     * Consumed by onResult: when true it is cleared and message 1004 is posted instead of 1001.
     */
    boolean shareAfterSave = false;
    /**
     * Decoded on first use by populateThumbnails and recycled in onDestroy; each slot stays null
     * until decoded.
     */
    public Bitmap[] thumbnailBitmaps = new Bitmap[thumbnailResIds.length];
    /**
     * Taken from the "imageLock" extra; when true the edit toolbars are hidden, the lock icon is
     * shown and leaving asks for confirmation.
     */
    boolean imageLocked = false;
    /**
     * Holds the collage column count in computeCollageGrid, but createBackdropBitmap reuses it as
     * a target size in pixels.
     */
    int gridColumns = 0;
    private int gridRows = 0;
    /**
     * Set while the locked exit dialog is open and cleared when the user answers no; while it is
     * set, the gif button does not open the share menu.
     */
    boolean exitPending = false;
    /**
     * From the "imageExternal" extra. It changes the button labels, enables the extra effect panel
     * and keeps the pictures on disk, and it makes onDestroy restore the two preferences changed
     * in onCreate.
     */
    boolean externalImage = false;
    /**
     * Snapshots of the preferences taken before onCreate may change them for an external image, so
     * onDestroy can write the user's own values back.
     */
    private String savedAspectRatio = "";
    private int savedWaterMark = 0;
    /**
     * Finishes the activity when the system closes dialogs with the reason "homekey", so the
     * preview does not stay open behind the home screen.
     */
    private final BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason))
                finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);

        // Fills the display metrics from the default display.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Pending messages are posted with a code such as 1000, 1003 or 1006, and finish() removes
        // pending 1000 messages.
        uiHandler = new PreviewHandler(this);
        actionBarHelper = new PopupManager(this);
        actionBarHelper.show(false, false);
        AnalyticsTracker.logEvent("PreviewAct");
        // The list must hold at least one entry or the activity finishes below.
        pictureItems = getIntent().getParcelableArrayListExtra("imagePaths");
        externalImage = getIntent().getBooleanExtra("imageExternal", false);
        imagePaths = new ArrayList();
        // With no session or no pictures there is nothing to preview; returning right after
        // finish() keeps the rest of onCreate from binding views and registering receivers.
        if (captureSession == null || pictureItems.size() == 0) {
            finish();
            return;
        }
        // The camera sends the paths themselves, the collage and the gallery send PictureItems.
        for (Object picItem : pictureItems) {
            // Example: a list holding "a.jpg" and a PictureItem whose path is "b.jpg" becomes
            // imagePaths ["a.jpg", "b.jpg"].
            imagePaths.add(picItem instanceof String ? picItem : ((CollageCaptureHelper.PictureItem) picItem).path);
        }

        // The extras are present here because the picture list was read from them; keys that are
        // absent give 0 or false.
        effectId = getIntent().getExtras().getInt("effectid");
        flipMode = getIntent().getExtras().getInt("flip");
        rotation = getIntent().getExtras().getInt("rotate");
        imageLocked = getIntent().getExtras().getBoolean("imageLock");
        filterScroll = (HScrollView) findViewById(R.id.filter_image_scroll);
        editPanel = (LinearLayout) findViewById(R.id.edit_type_panel);
        thumbnailContainer = (LinearLayout) findViewById(R.id.image_layout);
        sourceImage = (ImageView) findViewById(R.id.add_image_source);
        previewImage = (ImageView) findViewById(R.id.out_pic);
        toolContainer = (LinearLayout) findViewById(R.id.tool_linear);
        lockIcon = (ImageView) findViewById(R.id.v_lock);
        lockIcon.setOnClickListener(this);
        retakeText = (TextView) findViewById(R.id.retakeTV);
        gifText = (TextView) findViewById(R.id.gifTV);
        deleteText = (TextView) findViewById(R.id.delete_imageTV);
        // Read before the external branch below changes them, so these are the user's own values.
        savedAspectRatio = SharedPrefsUtil.getString("preview_aspect_ratio", "1:1");
        savedWaterMark = SharedPrefsUtil.getInt("water_mark", 1);
        // For an external picture, retake becomes cancel and delete becomes save; a 1:1 ratio is
        // switched to 4:3 and the watermark is set to index 0 while this screen is open.
        if (externalImage) {
            retakeText.setText(R.string.common_cancel);
            deleteText.setText(R.string.preview_save);
            if ("1:1".equals(savedAspectRatio))
                SharedPrefsUtil.putString("preview_aspect_ratio", "4:3");
            SharedPrefsUtil.putInt("water_mark", 0);
        }
        batchText = (TextView) findViewById(R.id.batch_TV);
        batchDivider = findViewById(R.id.batch_image);
        // The batch entry only makes sense with more than one picture, so its text and divider are
        // hidden otherwise.
        if (pictureItems.size() > 1) {
            batchText.setVisibility(View.VISIBLE);
            batchDivider.setVisibility(View.VISIBLE);
        } else {
            batchText.setVisibility(View.GONE);
            batchDivider.setVisibility(View.GONE);
        }
        leftToolbar = findViewById(R.id.left_toolbar);
        rightToolbar = findViewById(R.id.right_toolbar);
        rotateButton = findViewById(R.id.d_rotate_image);
        flipHButton = findViewById(R.id.flipH);
        flipVButton = findViewById(R.id.flipV);
        styleButton = findViewById(R.id.type_image);
        backgroundButton = findViewById(R.id.add_image_shape);
        watermarkHint = findViewById(R.id.water_mark_shape);
        // getVersionCode returns -1 if the lookup fails. The first run after the version code
        // changes resets "water_mark_select" once and records the new code.
        int versionCode = getVersionCode();
        int currentVersion = SharedPrefsUtil.getInt("current_version", 0);
        if (currentVersion != versionCode) {
            SharedPrefsUtil.putBoolean("water_mark_select", false);
            SharedPrefsUtil.putInt("current_version", versionCode);
        }
        watermarkHint.setVisibility(View.GONE);
        // The extra effect views are looked up only for external pictures; otherwise extraToggle,
        // extraHidden, extraClose and extraPanel stay null, so every later use is guarded by
        // externalImage.
        if (externalImage) {
            externalPicker = new EffectBarController(this);
            extraToggle = findViewById(R.id.filter_image);
            extraToggle.setVisibility(View.VISIBLE);
            extraHidden = findViewById(R.id.filter_image_shape);
            extraClose = findViewById(R.id.close_image_scroll);
            extraPanel = findViewById(R.id.filter_image_layout);
            extraToggle.setOnClickListener(this);
            extraClose.setOnClickListener(this);
            extraHidden.setVisibility(View.GONE);
        }
        optionFrame = (FrameLayout) findViewById(R.id.set_2_pic);
        optionPanel = (LinearLayout) findViewById(R.id.more_set_2_pic_linear);
        scaleSeekBar = (SeekBar) findViewById(R.id.edit_seekbar);
        scaleControls = (LinearLayout) findViewById(R.id.zoom_function);
        blurSeekBar = (SeekBar) findViewById(R.id.zoom_function_seekbar);
        pickerScroll = (HScrollView) findViewById(R.id.set_2_pic_image_scroll);
        pickerGrid = (GridView) findViewById(R.id.set_2_pic_image_grid);
        pickerGrid.setOnItemClickListener(this);
        // The option frame and panel start hidden and only appear when a background tab other than
        // none is chosen.
        optionFrame.setVisibility(View.INVISIBLE);
        optionPanel.setVisibility(View.INVISIBLE);
        // Returning true consumes every touch on the option panel, so taps on its empty areas do
        // not reach views behind it, such as the preview container whose click hides all panels.
        optionPanel.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Same touch consumption for the edit panel.
        editPanel.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tabNone = (ImageView) findViewById(R.id.edit_pic_none);
        tabBlur = (ImageView) findViewById(R.id.edit_pic_blur);
        tabColor = (ImageView) findViewById(R.id.edit_pic_color);
        tabPattern = (ImageView) findViewById(R.id.edit_pic_pattern);
        tabCancel = (ImageView) findViewById(R.id.bg_return);
        tabNone.setOnClickListener(this);
        tabBlur.setOnClickListener(this);
        tabColor.setOnClickListener(this);
        tabPattern.setOnClickListener(this);
        tabCancel.setOnClickListener(this);
        retakeText.setOnClickListener(this);
        batchText.setOnClickListener(this);
        gifText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        flipHButton.setOnClickListener(this);
        flipVButton.setOnClickListener(this);
        styleButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        // shareReceiver listens for the app's "notification_shared" broadcast and is not exported;
        // closeDialogReceiver listens for the system close-dialogs broadcast. onDestroy
        // unregisters both.
        shareReceiver = new PhotoSaveReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("notification_shared");
        registerReceiver(shareReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        IntentFilter filter2 = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(closeDialogReceiver, filter2);
        previewContainer = (RelativeLayout) findViewById(R.id.out_pic_linear);
        previewContainer.setOnClickListener(this);
        // The scale slider runs 0–100 with a saved default of 50 and the blur slider runs 0–10
        // with a default of 5, so the saved values restore the slider positions.
        roundCorner = SharedPrefsUtil.getInt("round_conner", 0);
        edgeSize = SharedPrefsUtil.getInt("edge_size", 0);
        scaleSize = SharedPrefsUtil.getInt("type_scale_size", 50);
        scaleSeekBar.setMax(100);
        scaleSeekBar.setProgress(scaleSize);
        scaleSeekBar.setOnSeekBarChangeListener(this);
        blurSize = SharedPrefsUtil.getInt("type_blur_size", 5);
        blurSeekBar.setMax(10);
        blurSeekBar.setProgress(blurSize);
        blurSeekBar.setOnSeekBarChangeListener(this);
        // Posted 100 ms after creation; setupPreview posts the same code again after 300 ms while
        // the container still has no height.
        uiHandler.sendEmptyMessageDelayed(1000, 100L);
        // Pattern textures are built here with the saved index, while the color adapter is only
        // created in setBackgroundColor.
        textureAdapter = new ColorTextureAdapter(this, false);
        textureAdapter.setSelectedIndex(SharedPrefsUtil.getInt("type_texture_index", 0));
    }

    /**
     * Creates a new color adapter on every call, restores the saved "type_color_index" selection
     * and passes in the three given colors. Until this runs, colorAdapter is null and
     * getBackgroundColor returns 0.
     */
    public void setBackgroundColor(int altColor1, int altColor2, int altColor3) {
        colorAdapter = new ColorTextureAdapter(this, true);
        colorAdapter.setSelectedIndex(SharedPrefsUtil.getInt("type_color_index", 0));
        colorAdapter.setColors(altColor1, altColor2, altColor3);
    }

    /**
     * Index 0 is none, 1 blur, 2 color and 3 pattern, the same values onClick passes to
     * setBackgroundType; any other index changes nothing. Tab 0 hides the option area and shows
     * the tool row; tabs 1–3 hide the tool row and show the option frame.
     */
    private void selectEditTab(int index) {
        switch (index) {
            case 0:
                tabNone.setSelected(true);
                tabBlur.setSelected(false);
                tabColor.setSelected(false);
                tabPattern.setSelected(false);
                optionPanel.setVisibility(View.INVISIBLE);
                optionFrame.setVisibility(View.INVISIBLE);
                toolContainer.setVisibility(View.VISIBLE);
                break;
            case 1:
                tabNone.setSelected(false);
                tabBlur.setSelected(true);
                tabColor.setSelected(false);
                tabPattern.setSelected(false);
                optionPanel.setVisibility(View.INVISIBLE);
                toolContainer.setVisibility(View.INVISIBLE);
                optionFrame.setVisibility(View.VISIBLE);
                // Blur shows the scale slider and hides the picker strip.
                scaleSeekBar.setProgress(scaleSize);
                optionPanel.setVisibility(View.VISIBLE);
                scaleControls.setVisibility(View.VISIBLE);
                pickerScroll.setVisibility(View.INVISIBLE);
                break;
            case 2:
                // Color and pattern load their adapter into the shared picker grid first, then
                // show the picker strip and hide the scale controls.
                showEffectPicker(colorAdapter);
                tabNone.setSelected(false);
                tabBlur.setSelected(false);
                tabColor.setSelected(true);
                tabPattern.setSelected(false);
                scaleSeekBar.setProgress(scaleSize);
                optionPanel.setVisibility(View.VISIBLE);
                toolContainer.setVisibility(View.INVISIBLE);
                optionFrame.setVisibility(View.VISIBLE);
                scaleControls.setVisibility(View.INVISIBLE);
                pickerScroll.setVisibility(View.VISIBLE);
                break;
            case 3:
                showEffectPicker(textureAdapter);
                tabNone.setSelected(false);
                tabBlur.setSelected(false);
                tabColor.setSelected(false);
                tabPattern.setSelected(true);
                scaleSeekBar.setProgress(scaleSize);
                optionPanel.setVisibility(View.VISIBLE);
                toolContainer.setVisibility(View.INVISIBLE);
                optionFrame.setVisibility(View.VISIBLE);
                scaleControls.setVisibility(View.INVISIBLE);
                pickerScroll.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Lays the grid out as a single row: one column per item, 50 dp per column. With 12 items the
     * grid is 600 dp wide and pickerScroll scrolls it sideways. Message 1006 is posted 100 ms
     * later, after the new adapter is set.
     */
    private void showEffectPicker(ColorTextureAdapter colorTextureAdapter) {
        ViewGroup.LayoutParams layoutParams = pickerGrid.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ScreenUtil.dpToPx(50) * colorTextureAdapter.getCount();
            pickerGrid.setLayoutParams(layoutParams);
        }
        pickerGrid.setNumColumns(colorTextureAdapter.getCount());
        pickerGrid.setAdapter(colorTextureAdapter);
        colorTextureAdapter.notifyDataSetChanged();
        uiHandler.sendEmptyMessageDelayed(1006, 100L);
    }

    /**
     * Returns the installed version code, or -1 if the package cannot be found.
     */
    private int getVersionCode()
    {
        int versionCode = -1;
        PackageManager manager = getPackageManager();
        try
        {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionCode = info.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionCode;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the lock state each time the screen returns to the front.
        updateLockedUi();
    }

    /**
     * Locked state shows only the lock icon; retake, delete and both toolbars are hidden, so
     * tapping the icon (see v_lock in onClick) is the way to the share menu. Unlocked reverses
     * every one of these.
     */
    final void updateLockedUi() {
        if (imageLocked) {
            lockIcon.setImageResource(2130837838);
            lockIcon.setVisibility(View.VISIBLE);
            retakeText.setVisibility(View.GONE);
            deleteText.setVisibility(View.GONE);
            leftToolbar.setVisibility(View.GONE);
            rightToolbar.setVisibility(View.GONE);
        } else {
            lockIcon.setVisibility(View.GONE);
            retakeText.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.VISIBLE);
            leftToolbar.setVisibility(View.VISIBLE);
            rightToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the watermark row only once, while the container has no children, so later taps on
     * the background button reuse it. Each resource is decoded at half size as RGB_565 and shown
     * 50 dp tall with its aspect ratio kept.
     */
    private void populateThumbnails() {
        if (thumbnailContainer.getChildCount() == 0) {
            int height = ScreenUtil.dpToPx(50);
            int margin = ScreenUtil.dpToPx(10);
            // The saved watermark index is marked as selected when its thumbnail is added.
            int waterMarkIndex = SharedPrefsUtil.getInt("water_mark", 1);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inSampleSize = 2;
            for (int i = 0; i < thumbnailResIds.length; i++) {
                try {
                    // Cached across rebuilds; onDestroy recycles these.
                    if (thumbnailBitmaps[i] == null) {
                        thumbnailBitmaps[i] = BitmapFactory.decodeResource(getResources(), thumbnailResIds[i], options);
                    }
                    // Example: with 50 dp at 150 px and a decoded bitmap of 200×100, scale is 1.5
                    // and the view is 300×150 px.
                    float scale = (float) height / thumbnailBitmaps[i].getHeight();
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (thumbnailBitmaps[i].getWidth() * scale), (int) (scale * thumbnailBitmaps[i].getHeight()));
                    layoutParams.leftMargin = margin;
                    layoutParams.rightMargin = margin;
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    LayoutInflater inflater = LayoutInflater.from(this);
                    final View thumbView = inflater.inflate(R.layout.water_item, null);
                    // The tag carries the array index, which the touch handler reads back to store
                    // the chosen watermark.
                    thumbView.setTag(Integer.valueOf(i));
                    if (thumbnailBitmaps[i] != null && !thumbnailBitmaps[i].isRecycled()) {
                        ((ImageView) thumbView.findViewById(R.id.watermark_image)).setImageBitmap(thumbnailBitmaps[i]);
                    }
                    thumbView.setLayoutParams(layoutParams);
                    thumbView.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Masking with 255 leaves the action code: 0 down, 1 up, 2 move, 3
                            // cancel.
                            int action = event.getAction();
                            switch (action & 255) {
                                // The thumbnail grows to 1.3× while pressed or moved.
                                case 0:
                                    v.setScaleX(1.3F);
                                    v.setScaleY(1.3F);
                                    break;
                                // Up and cancel both restore the size and select this watermark.
                                // The selection marker is cleared on every sibling before this one
                                // is shown, the index is saved to "water_mark" and the image is
                                // recomposed so the new mark appears.
                                case 1:
                                case 3:
                                    v.setScaleX(1.0F);
                                    v.setScaleY(1.0F);
                                    int index = Integer.valueOf(thumbView.getTag().toString());
                                    LinearLayout container = (LinearLayout) thumbView.getParent();
                                    if (container != null) {
                                        for (int child = 0; child < container.getChildCount(); child++) {
                                            container.getChildAt(child).findViewById(R.id.watermark_select).setVisibility(View.GONE);
                                        }
                                        thumbView.findViewById(R.id.watermark_select).setVisibility(View.VISIBLE);
                                    }
                                    SharedPrefsUtil.putInt("water_mark", index);
                                    if (imageEditor != null) {
                                        imageEditor.compose();
                                    }
                                    break;
                                case 2:
                                    v.setScaleX(1.3F);
                                    v.setScaleY(1.3F);
                            }
                            return true;
                        }
                    });
                    // Pre-selects the thumbnail whose index matches the saved watermark.
                    if (waterMarkIndex == i) {
                        thumbView.findViewById(R.id.watermark_select).setVisibility(View.VISIBLE);
                    }
                    thumbnailContainer.addView(thumbView);
                } catch (OutOfMemoryError e) {
                    // a thumbnail that cannot be decoded is skipped
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here, including the preview container, fall to the default branch, which
        // closes every panel.
        int viewId = view.getId();
        switch (viewId) {
            // Opens the share menu unless the locked-exit dialog is pending.
            case R.id.gifTV:
                hideAllPanels();
                if (!exitPending) {
                    showShareMenu();
                    AnalyticsTracker.logEventWithKeyValue("Preview", "Preview", "gif");
                }
                break;
            // For an external picture, retake acts as cancel: it returns result code 300 and
            // finishes without saving.
            case R.id.retakeTV:
                if (externalImage) {
                    setResult(300);
                    finish();
                    return;
                }
                AnalyticsTracker.logEventWithKeyValue("Preview", "Preview", "retake");
                hideAllPanels();
                // Goes through the same path as the back key: the rating check, the locked
                // confirmation or the save-then-finish.
                handleBackPressed();
                break;
            case R.id.d_rotate_image:
                hideAllPanels();
                AnalyticsTracker.logEventWithParam("Edit", "Rotate");
                if (imageEditor != null) {
                    // Each tap turns the image by 90 degrees; compose redraws the preview with the
                    // new state.
                    imageEditor.rotate(90);
                    imageEditor.compose();
                }
                break;
            case R.id.flipH:
                hideAllPanels();
                AnalyticsTracker.logEventWithParam("Edit", "Flip_H");
                if (imageEditor != null) {
                    // Flip mode 1 is sent by the horizontal button and 2 by the vertical one.
                    imageEditor.flip(1);
                    imageEditor.compose();
                }
                break;
            case R.id.flipV:
                hideAllPanels();
                AnalyticsTracker.logEventWithParam("Edit", "Flip_V");
                if (imageEditor != null) {
                    imageEditor.flip(2);
                    imageEditor.compose();
                }
                break;
            // The watermark, style and extra panels are mutually exclusive. Opening one closes the
            // other two and clears their button state, and each button's selected state follows
            // whether its panel is open, so a second tap closes it.
            case R.id.add_image_shape:
                populateThumbnails();
                toggleEditPanel(false);
                styleButton.setSelected(false);
                if (externalImage) {
                    toggleExtraPanel(false);
                    extraToggle.setSelected(false);
                }
                if (backgroundButton.isSelected()) {
                    backgroundButton.setSelected(false);
                    toggleFilterPanel(false);
                } else {
                    backgroundButton.setSelected(true);
                    toggleFilterPanel(true);
                }
                break;
            // Only reachable for external pictures, as the button is made visible in onCreate only
            // then.
            case R.id.filter_image:
                toggleFilterPanel(false);
                backgroundButton.setSelected(false);
                toggleEditPanel(false);
                styleButton.setSelected(false);
                if (extraToggle.isSelected()) {
                    extraToggle.setSelected(false);
                    toggleExtraPanel(false);
                } else {
                    extraToggle.setSelected(true);
                    toggleExtraPanel(true);
                }
                break;
            case R.id.type_image:
                toggleFilterPanel(false);
                backgroundButton.setSelected(false);
                if (externalImage) {
                    toggleExtraPanel(false);
                    extraToggle.setSelected(false);
                }
                if (styleButton.isSelected()) {
                    styleButton.setSelected(false);
                    toggleEditPanel(false);
                } else {
                    styleButton.setSelected(true);
                    toggleEditPanel(true);
                }
                break;
            // Each background tab acts only when the type actually changes. setTypeChanging(true)
            // wraps the change when leaving type 0 (the none tab sets it whenever it leaves
            // another type), and it is always cleared after compose.
            case R.id.edit_pic_none:
                if (imageEditor != null && imageEditor.getBackgroundType() != 0) {
                    imageEditor.setTypeChanging(true);
                    selectEditTab(0);
                    imageEditor.setBackgroundType(0);
                    imageEditor.compose();
                    imageEditor.setTypeChanging(false);
                }
                break;
            case R.id.edit_pic_blur:
                if (imageEditor != null && imageEditor.getBackgroundType() != 1) {
                    if (imageEditor.getBackgroundType() == 0)
                        imageEditor.setTypeChanging(true);
                    selectEditTab(1);
                    imageEditor.setBackgroundType(1);
                    // Blur applies the current slider value as its radius.
                    imageEditor.setBlurRadius(blurSize);
                    imageEditor.compose();
                    imageEditor.setTypeChanging(false);
                }
                break;
            case R.id.edit_pic_color:
                if (imageEditor != null && imageEditor.getBackgroundType() != 2) {
                    if (imageEditor.getBackgroundType() == 0)
                        imageEditor.setTypeChanging(true);
                    selectEditTab(2);
                    imageEditor.setBackgroundType(2);
                    // The color comes from the color adapter, or 0 when no adapter exists yet.
                    imageEditor.setBorderColor(getBackgroundColor());
                    imageEditor.compose();
                    imageEditor.setTypeChanging(false);
                }
                break;
            case R.id.edit_pic_pattern:
                if (imageEditor != null && imageEditor.getBackgroundType() != 3) {
                    if (imageEditor.getBackgroundType() == 0)
                        imageEditor.setTypeChanging(true);
                    selectEditTab(3);
                    imageEditor.setBackgroundType(3);
                    // The pattern is the selected texture bitmap, or null without a texture
                    // adapter.
                    imageEditor.setTexturePattern(getTextureBitmap());
                    imageEditor.compose();
                    imageEditor.setTypeChanging(false);
                }
                break;
            // Closes the style panel and brings back the tool row that the background tabs hid.
            case R.id.bg_return:
                toggleEditPanel(false);
                toolContainer.setVisibility(View.VISIBLE);
                styleButton.setSelected(false);
                break;
            // Hands every picture path to PhotoGifActivity, which is started on top of this
            // screen.
            case R.id.batch_TV:
                AnalyticsTracker.logEventWithKeyValue("Preview", "Preview", "retake");
                Intent intent = new Intent(this, PhotoGifActivity.class);
                intent.putStringArrayListExtra("imagePaths", imagePaths);
                startActivity(intent);
                break;
            case R.id.v_lock:
                // The lock icon only opens the share menu while the picture is locked.
                if (imageLocked)
                    showShareMenu();
                break;
            // For an external picture this label reads "save", so it runs the back path, which
            // saves before finishing.
            case R.id.delete_imageTV:
                if (externalImage) {
                    hideAllPanels();
                    handleBackPressed();
                    break;
                }
                if (outputPath != null) {
                    AnalyticsTracker.logEventWithKeyValue("Preview", "Preview", "delete");
                    // Refuses to delete while any share task for the current output file is in
                    // state 0 or -1; a toast is shown and the activity stays open.
                    int totalTasks = ShareTaskManager.getInstance(this).getTotalCount();
                    for (int i = 0; i < totalTasks; i++) {
                        ShareTask task = ShareTaskManager.getInstance(this).getTaskAt(i);
                        if (task != null && outputPath.equals(task.getRealFilePath()) && (task.getTaskState() == 0 || task.getTaskState() == -1)) {
                            Toaster.showToast(R.string.preview_share_delete, 1);
                            return;
                        }
                    }

                    // The output file is removed only when hasUnsavedEdits() returns true; the
                    // activity then finishes, and finish() deletes the session's temp files for
                    // camera pictures.
                    if (hasUnsavedEdits())
                        deleteOutputFile();
                }
                finish();
                break;
            case R.id.close_image_scroll:
                // Hides the extra panel and clears its toggle's selected state.
                toggleExtraPanel(false);
                if (externalImage)
                    extraToggle.setSelected(false);
                break;
            default:
                hideAllPanels();
                break;
        }
    }

    /**
     * Shows only from INVISIBLE and hides only from VISIBLE, so other calls do nothing. Visibility
     * changes at the end of each animation, and the alpha is animated alongside the XML animation
     * so the panel ends fully shown or fully transparent.
     */
    private void toggleExtraPanel(boolean show) {
        if (show) {
            if (extraPanel.getVisibility() == View.INVISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.share_menu_enter_anim);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        extraPanel.animate().alpha(1f);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The panel is still INVISIBLE while the enter animation runs and becomes
                        // VISIBLE only here.
                        extraPanel.setVisibility(View.VISIBLE);
                        extraPanel.clearAnimation();
                    }

                });
                extraPanel.startAnimation(anim);
            }
        } else if (extraPanel.getVisibility() == View.VISIBLE) {
            // Clears any animation still running before the hide animation starts.
            extraPanel.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.panel_hide_anim);
            extraPanel.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    extraPanel.animate().alpha(0f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    extraPanel.setVisibility(View.INVISIBLE);
                    extraPanel.clearAnimation();
                }

            });
        }
    }

    /**
     * Same show/hide pattern as toggleExtraPanel, for the style panel.
     */
    private void toggleEditPanel(boolean show) {
        if (show) {
            if (editPanel.getVisibility() == View.INVISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.edit_panel_show_anim);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        editPanel.animate().alpha(1f);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        editPanel.setVisibility(View.VISIBLE);
                        editPanel.clearAnimation();
                    }
                });
                editPanel.startAnimation(anim);
            }
        } else if (editPanel.getVisibility() == View.VISIBLE) {
            // On close, the option frame and panel are hidden and the tool row is restored at
            // once, before the hide animation runs.
            optionFrame.setVisibility(View.INVISIBLE);
            optionPanel.setVisibility(View.INVISIBLE);
            toolContainer.setVisibility(View.VISIBLE);
            editPanel.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.edit_panel_hide_anim);
            editPanel.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    editPanel.animate().alpha(0f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    editPanel.setVisibility(View.INVISIBLE);
                    editPanel.clearAnimation();
                }
            });
        }
    }

    /**
     * Same show/hide pattern for the panel opened by the background button.
     */
    private void toggleFilterPanel(boolean show) {
        if (show) {
            if (filterScroll.getVisibility() == View.INVISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.share_menu_enter_anim);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        filterScroll.animate().alpha(1f);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        filterScroll.setVisibility(View.VISIBLE);
                        filterScroll.clearAnimation();
                    }

                });
                filterScroll.startAnimation(anim);
            }
        } else if (filterScroll.getVisibility() == View.VISIBLE) {
            filterScroll.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.panel_hide_anim);
            filterScroll.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    filterScroll.animate().alpha(0f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    filterScroll.setVisibility(View.INVISIBLE);
                    filterScroll.clearAnimation();
                }
            });
        }
    }

    /**
     * Removes the saved output from disk and from the media store when the file exists; outputPath
     * is cleared in either case, so hasOutputFile and saveImage see no output afterwards.
     */
    final void deleteOutputFile() {
        if (outputPath != null) {
            File file = new File(outputPath);
            if (file != null && file.exists()) {
                file.delete();
                removeFromMediaStore(outputPath);
            }
            outputPath = null;
        }
    }

    private void showConfirmDialog() {
        // The dialog is built once, the first time it is needed, and shown at each call.
        if (confirmDialog == null) {
            confirmDialog = new MessageDialog(this);
            confirmDialog.setMessage(R.string.preview_save_tip);
            confirmDialog.setLeftButtonText(R.string.common_yes);
            confirmDialog.setRightButtonText(R.string.common_no);
            confirmDialog.setListener(new MessageDialog.OnDialogButtonListener() {

                @Override
                public void onDialogButtonClicked(boolean isOK) {
                    // Yes deletes every picture and closes the screen; no clears exitPending so
                    // the gif button works again.
                    if (isOK) {
                        deleteAllPictures();
                        finish();
                    } else {
                        exitPending = false;
                    }
                }
            });
        }
        confirmDialog.show();
    }

    /**
     * Closes all panels and clears every toggle's state; the extra panel is only touched for
     * external pictures because its views are null otherwise.
     */
    public void hideAllPanels() {
        toggleFilterPanel(false);
        toggleEditPanel(false);
        if (externalImage)
            toggleExtraPanel(false);
        backgroundButton.setSelected(false);
        styleButton.setSelected(false);
        if (externalImage)
            extraToggle.setSelected(false);
    }

    final void showShareMenu()
    {
        // SharePopup.create receives the previous popup and its result replaces it, and the lock
        // flag is passed along.
        shareMenu = SharePopup.create(shareMenu, this.findViewById(R.id.preview_layout), null, this, null, imageLocked);
    }

    /**
     * Runs once the preview container has been laid out; while its height is 0 it posts message
     * 1000 again after 300 ms. The output image view is made a square as wide as the screen. One
     * non-collage picture takes the backdrop path; otherwise the collage grid is built. When no
     * image size can be read, message 1003 is posted anyway.
     */
    final void setupPreview()
    {
        if (previewContainer.getHeight() == 0)
        {
            uiHandler.sendEmptyMessageDelayed(1000, 300L);
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
        if (layoutParams != null)
        {
            layoutParams.width = ScreenUtil.getScreenWidth();
            layoutParams.height = ScreenUtil.getScreenWidth();
            previewImage.setLayoutParams(layoutParams);
        }
        if (imagePaths.size() == 1 && !CollageCaptureHelper.isCollageEffect(effectId))
        {
            if (imageSize == null)
            {
                if (captureSession != null)
                {
                    // The single-picture size is read from the capture session's file.
                    imageSize = BitmapUtils.getImageSize(captureSession.getPath());
                }
                if (imageSize == null)
                {
                    uiHandler.sendEmptyMessage(1003);
                    return;
                }
            }
            outputWidth = imageSize.width;
            outputHeight = imageSize.height;
            // Under 1:1 a non-square image is cut to its shorter side; for example 3000×4000
            // becomes 3000×3000.
            if ("1:1".equals(SharedPrefsUtil.getString("preview_aspect_ratio", "1:1")) && imageSize.width != imageSize.height)
            {
                if (outputWidth < outputHeight)
                    outputHeight = outputWidth;
                else
                    outputWidth = outputHeight;
            }
            // Decoding the backdrop can be slow, so it runs off the UI thread, and 1003 is posted
            // when it is done, only if the handler still exists.
            Thread ldr = new Thread() {

                @Override
                public void run() {
                    createBackdropBitmap();
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(1003);
                    }
                }

            };
            ldr.start();
        } else
        {
            if (imageSize == null)
            {
                // Collages take their output size from the first picture in the list.
                imageSize = BitmapUtils.getImageSize((String) imagePaths.get(0));
                if (imageSize == null)
                {
                    uiHandler.sendEmptyMessage(1003);
                    return;
                }
            }
            outputWidth = imageSize.width;
            outputHeight = imageSize.height;
            computeCollageGrid();
            uiHandler.sendEmptyMessage(1003);
        }
    }

    /**
     * Reports the container height, which is 0 until the layout has run.
     */
    public int getPreviewHeight() {
        return previewContainer.getHeight();
    }

    /**
     * Turns the "multi_grid_type" preference into a Size, then uses ceiling division to count how
     * many cells of that size cover the container. It then makes the grid follow the image's
     * proportions and builds the CollagePreview that becomes imageEditor.
     */
    private void computeCollageGrid() {
        int containerH = previewContainer.getHeight();
        int containerW = previewContainer.getWidth();
        Size cellLimit = new Size(SharedPrefsUtil.getString("multi_grid_type", "2x2"));
        // Ceiling division: with a width of 1000 and a cell width of 300, cols is (1000 + 299) /
        // 300 = 4.
        int cols = (containerW + cellLimit.width - 1) / cellLimit.width;
        int rows = (containerH + cellLimit.height - 1) / cellLimit.height;
        gridColumns = cols;
        gridRows = rows;
        float cellW = (float) (outputWidth * 1f / gridColumns);
        float cellH = (float) (outputHeight * 1f / gridRows);
        float sampleSize = cellW;
        // keep the grid at the image's aspect ratio along the tighter side
        if (cellW > cellH) {
            gridRows = imageSize.height * gridColumns / imageSize.width;
        } else {
            gridColumns = imageSize.width * gridRows / imageSize.height;
            sampleSize = cellH;
        }
        imageEditor = new CollagePreview(this, sourceImage, previewImage, gridColumns, gridRows, imagePaths, sampleSize);
    }

    /**
     * Runs on the loader thread and reuses gridColumns and gridRows as target pixel sizes. If the
     * container is taller than 4:3 (h × 3 > w × 4), rows is the screen width and columns is 4/3 of
     * it, so a 1080-px screen gives 1080 and 1440. Otherwise rows is 3/4 of the height and columns
     * is the height, and under 1:1 both become the screen width.
     */
    final void createBackdropBitmap() {
        int containerH = previewContainer.getHeight();
        int containerW = previewContainer.getWidth();
        if (imageSize == null) {
            return;
        } else {
            if (containerH * 3 > containerW * 4) {
                gridRows = ScreenUtil.getScreenWidth();
                gridColumns = ScreenUtil.getScreenWidth() * 4 / 3;
            } else {
                gridRows = containerH * 3 / 4;
                gridColumns = containerH;
                if ("1:1".equals(SharedPrefsUtil.getString("preview_aspect_ratio", "1:1"))) {
                    gridColumns = ScreenUtil.getScreenWidth();
                    gridRows = gridColumns;
                }
            }
        }
        // A zero target size means the container has not been measured, so no bitmap is decoded.
        if (gridColumns * gridRows == 0) {
            return;
        }
        try {
            // The previous backdrop is recycled before a new one is decoded, so repeated setups do
            // not hold two bitmaps.
            BitmapUtils.recycleBitmap(backdropBitmap);
            if ("1:1".equals(SharedPrefsUtil.getString("preview_aspect_ratio", "1:1"))) {
                // Under 1:1 the picture is cropped to a gridRows square; otherwise it is fitted
                // within a gridColumns square. Both use RGB_565.
                backdropBitmap = BitmapUtils.loadBitmapCropped(captureSession.getPath(), gridRows, gridRows, Bitmap.Config.RGB_565);
            } else {
                backdropBitmap = BitmapUtils.loadBitmapFitted(captureSession.getPath(), gridColumns, gridColumns, Bitmap.Config.RGB_565);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every picture file that still exists and removes each path from the media store.
     * pictureItems is emptied, but imagePaths keeps its entries.
     */
    private void deleteAllPictures() {
        for (Object path : imagePaths) {
            if (path != null) {
                File file = new File((String) path);
                if (file.exists()) {
                    file.delete();
                }
            }
            removeFromMediaStore((String) path);
        }
        pictureItems.clear();
    }

    /**
     * Removes pending setup messages so setupPreview does not run after the screen is closing. It
     * then releases the shared session: its bitmap is recycled, temp files are deleted unless the
     * picture came from outside, and the static is set to null. The null check keeps repeated
     * calls harmless.
     */
    @Override
    public void finish() {
        super.finish();
        if (uiHandler != null) {
            uiHandler.removeMessages(1000);
        }
        if (captureSession != null) {
            BitmapUtils.recycleBitmap(captureSession.bitmap);
            if (!externalImage)
                captureSession.deleteTempFiles();
            captureSession = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Puts back the ratio and watermark the user had before onCreate changed them for the
        // external picture.
        if (externalImage) {
            SharedPrefsUtil.putString("preview_aspect_ratio", savedAspectRatio);
            SharedPrefsUtil.putInt("water_mark", savedWaterMark);
        }
        if (filterScroll != null) {
            filterScroll.clearAnimation();
        }
        // Each thumbnail view drops its bitmap before the bitmaps are recycled below, so no view
        // draws a recycled bitmap.
        if (thumbnailContainer != null) {
            for (int i = 0; i < thumbnailContainer.getChildCount(); i++) {
                ((ImageView) thumbnailContainer.getChildAt(i).findViewById(R.id.watermark_image)).setImageBitmap(null);
            }
            thumbnailContainer.removeAllViews();
            thumbnailContainer = null;
        }
        for (int i = 0; i < thumbnailBitmaps.length; i++) {
            BitmapUtils.recycleBitmap(thumbnailBitmaps[i]);
            thumbnailBitmaps[i] = null;
        }
        // Detaches this screen from the image manager so callbacks stop arriving.
        ImageManager.getInstance().setListener((ProcessListener) null);
        // Unregistering a receiver that was never registered, as when onCreate returned early,
        // throws IllegalArgumentException; the catch keeps teardown going.
        try {
            if (shareReceiver != null) {
                unregisterReceiver(shareReceiver);
                shareReceiver = null;
            }
            if (closeDialogReceiver != null) {
                unregisterReceiver(closeDialogReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // From here on the loader thread and onResult stop posting messages.
        uiHandler = null;
        if (fileWatcher != null) {
            fileWatcher.stopWatching();
            fileWatcher = null;
        }
        // Camera pictures are temporary and are deleted here; pictures from outside are left in
        // place.
        if (!externalImage) {
            deleteAllPictures();
        }
        if (imageEditor != null) {
            imageEditor.release();
            imageEditor = null;
        }
        if (sourceImage != null) {
            sourceImage.setImageBitmap(null);
        }
        BitmapUtils.recycleBitmap(backdropBitmap);
        backdropBitmap = null;
        if (textureAdapter != null) {
            textureAdapter.releaseBitmaps();
        }
        // Asks for a collection after the many bitmap releases above.
        System.gc();
        super.onDestroy();
    }

    /**
     * True only when an editor exists and its isSaved() returns true; without an editor the result
     * is false.
     */
    final boolean hasUnsavedEdits() {
        return imageEditor != null ? imageEditor.isSaved() : false;
    }

    /**
     * Shares the existing output directly when isSaved() is true and a path exists. Otherwise it
     * marks a save as pending, posts 1002 and asks the editor to refresh; the result then arrives
     * in onResult. With no editor there is nothing to save, and a toast is shown.
     */
    public void saveImage() {
        if (hasUnsavedEdits() && outputPath != null) {
            pendingSave = false;
            shareMenu.setImagePath(outputPath);
            shareMenu.dispatchShare();
            shareMenu.dismiss();
        } else {
            pendingSave = true;
            shareAfterSave = false;
            if (imageEditor != null) {
                uiHandler.sendEmptyMessage(1002);
                imageEditor.refresh();
            } else {
                Toaster.showToast("save failed", 2000);
            }
        }
    }

    /**
     * Logs the chosen watermark, the corner value and the background settings to analytics after a
     * successful save.
     */
    public void reportEditSettings() {
        int watermarkId = SharedPrefsUtil.getInt("water_mark", 1);
        AnalyticsTracker.logEventWithParam("WaterMark", new StringBuilder("watermark_").append(watermarkId).toString());
        int cornerRadius = SharedPrefsUtil.getInt("round_conner", 0);
        AnalyticsTracker.logEventWithParam("Round", "" + cornerRadius);
        int bgColor = SharedPrefsUtil.getInt("color_picker", -1);
        String colorStr = Integer.toHexString(bgColor);
        if (colorStr.length() == 8) {
            colorStr.substring(2, 8);
        }
        // Blur reports both sliders, color reports "default" or a hex value, pattern reports the
        // texture name, and an unknown type is reported as none.
        if (imageEditor != null) {
            switch (imageEditor.getBackgroundType()) {
                case 0: {
                    AnalyticsTracker.logEventWithParam("BackGround", "none");
                    break;
                }
                case 1: {
                    AnalyticsTracker.logEventWithParam("BackGround", "blur");
                    AnalyticsTracker.logEventWithParam("Blur", "" + blurSize);
                    AnalyticsTracker.logEventWithParam("Scaling", "" + scaleSize);
                    break;
                }
                case 2: {
                    AnalyticsTracker.logEventWithParam("BackGround", "color");
                    if (colorAdapter != null) {
                        int colorIdx = SharedPrefsUtil.getInt("type_color_index", 0);
                        // The first three color slots are reported as "default"; others send the
                        // last six hex digits, so 0xFF3366CC becomes "ff3366cc" and is trimmed to
                        // "3366cc".
                        if (colorIdx < 3) {
                            AnalyticsTracker.logEventWithParam("Color", "default");
                        } else {
                            String hex = Integer.toHexString(colorAdapter.getSelectedColor());
                            if (hex.length() > 6) {
                                hex = hex.substring(hex.length() - 6, hex.length());
                            }
                            AnalyticsTracker.logEventWithParam("Color", hex);
                        }
                    }
                    break;
                }
                case 3: {
                    AnalyticsTracker.logEventWithParam("BackGround", "pattern");
                    if (textureAdapter != null) {
                        AnalyticsTracker.logEventWithParam("Pattern", textureAdapter.getSelectedTextureName());
                    }
                    break;
                }
                default: {
                    AnalyticsTracker.logEventWithParam("BackGround", "none");
                    break;
                }
            }
        }
    }

    /**
     * Adds the saved file to the media store; only if that insert reports failure does it fall
     * back to a media scan, whose callback does nothing.
     */
    private void scanMediaFile(String path) {
        if (!MediaStoreHelper.insertImage(this, path)) {
            try {
                MediaScannerConnection.scanFile(this, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String scannedPath, Uri uri) {
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the path's entry from the media store, used after a file is deleted.
     */
    private void removeFromMediaStore(String path) {
        MediaStoreHelper.deleteImage(this, path);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The blur value is only stored while dragging and applied on release, while scale changes
        // redraw at once.
        switch (seekBar.getId()) {
            case R.id.zoom_function_seekbar: {
                blurSize = progress;
                break;
            }
            case R.id.edit_seekbar: {
                scaleSize = progress;
                if (imageEditor != null) {
                    imageEditor.setBackgroundScale(scaleSize);
                    imageEditor.compose();
                }
                break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Both slider values are saved on every release, whichever slider moved. Blur is applied here
     * once, so the slower blur redraw runs once per drag rather than on every step.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        SharedPrefsUtil.putInt("type_scale_size", scaleSize);
        SharedPrefsUtil.putInt("type_blur_size", blurSize);
        switch (seekBar.getId()) {
            case R.id.zoom_function_seekbar: {
                if (imageEditor != null) {
                    imageEditor.setBlurRadius(blurSize);
                    imageEditor.compose();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Keeps a single watcher: any earlier one is stopped before the new path is watched.
     * onActivityResult and onDestroy stop it as well.
     */
    public void startFileWatch(String path) {
        if (fileWatcher != null) {
            fileWatcher.stopWatching();
            fileWatcher = null;
        }
        fileWatcher = new ShareFileListener(path, this);
        fileWatcher.startWatching();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 ends the watch started for a share. If it did not complete and the picture is
        // locked, the output is deleted and the lock icon stays; in every other case the icon is
        // hidden.
        if (requestCode == 1) {
            if (fileWatcher != null) {
                fileWatcher.stopWatching();
                fileWatcher = null;
            }
            if (resultCode != RESULT_OK) {
                if (imageLocked) {
                    deleteOutputFile();
                    lockIcon.setVisibility(View.VISIBLE);
                } else {
                    lockIcon.setVisibility(View.GONE);
                }
            } else {
                lockIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Back closes the style panel first. External pictures then close the extra panel or finish,
     * and camera pictures go through handleBackPressed. True is returned for back, so the default
     * back handling never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (editPanel.getVisibility() == View.VISIBLE) {
                    toggleEditPanel(false);
                    styleButton.setSelected(false);
                }
                if (externalImage) {
                    if (extraPanel.getVisibility() == View.VISIBLE) {
                        toggleExtraPanel(false);
                        extraToggle.setSelected(false);
                    } else {
                        finish();
                    }
                } else {
                    handleBackPressed();
                }
                break;
            }
            default: {
                processed = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return processed;
    }

    /**
     * Locked pictures ask for confirmation and return false. Otherwise a preview counter is
     * incremented, and the rating dialog is shown when it reaches the threshold for
     * "preview_rate_type": 5 for -1, 15 for 1, 35 for 2, and never for any other type. Returns
     * whether the rating dialog was chosen.
     */
    private boolean handleBackPressed() {
        if (imageLocked) {
            exitPending = true;
            showConfirmDialog();
            return false;
        } else {
            int rateCount = SharedPrefsUtil.getInt("preview_rate_count", 0);
            rateCount += 1;
            SharedPrefsUtil.putInt("preview_rate_count", rateCount);
            int showRateType = SharedPrefsUtil.getInt("preview_rate_type", -1);
            boolean showRateNotice = false;
            switch (showRateType) {
                case -1: {
                    // Example: with type -1 and a stored count of 4, the count becomes 5, the
                    // dialog is shown, the counter goes back to 0 and the screen stays open.
                    if (SharedPrefsUtil.getInt("preview_rate_count", 0) == 5)
                        showRateNotice = true;
                    break;
                }
                case 1: {
                    if (SharedPrefsUtil.getInt("preview_rate_count", 0) == 15)
                        showRateNotice = true;
                    break;
                }
                case 2: {
                    if (SharedPrefsUtil.getInt("preview_rate_count", 0) == 35)
                        showRateNotice = true;
                    break;
                }
                default:
                    break;
            }
            if (showRateNotice) {
                // The dialog is skipped if the activity is already finishing, and the counter is
                // then not reset.
                if (!isFinishing()) {
                    SharedPrefsUtil.putInt("preview_rate_count", 0);
                    AnalyticsTracker.logEvent("RatingAct");
                    RateAppDialog rateDialog = new RateAppDialog(this, R.style.MilCameraDialog);
                    rateDialog.show();
                }
            } else {
                // Without the rating dialog, the screen finishes when isSaved() is true, starts a
                // save (1002 and refresh) when an editor exists, or shows a toast and finishes
                // when there is none.
                shareAfterSave = false;
                if (hasUnsavedEdits()) {
                    finish();
                } else if (imageEditor != null) {
                    uiHandler.sendEmptyMessage(1002);
                    imageEditor.refresh();
                } else {
                    Toaster.showToast("save failed", 2000);
                    finish();
                }
            }
            return showRateNotice;
        }
    }

    /**
     * Save callback. Success records the path, reports the settings and tells the editor the image
     * was saved. A non-empty output file is added to the media store, and then 1004 (share) or
     * 1001 is posted if the handler still exists. Always returns false.
     */
    @Override
    public boolean onResult(String fileName, boolean succeeded) {
        if (succeeded) {
            reportEditSettings();
            outputPath = fileName;
        } else {
            outputPath = null;
        }
        if (imageEditor != null && succeeded) {
            imageEditor.onImageSaved();
        }
        if (hasOutputFile()) {
            scanMediaFile(outputPath);
        }
        if (uiHandler != null) {
            if (shareAfterSave) {
                shareAfterSave = false;
                uiHandler.sendEmptyMessage(1004);
            } else {
                uiHandler.sendEmptyMessage(1001);
            }
        }
        return false;
    }

    /**
     * True only for an existing non-empty file. A zero-length file at outputPath is deleted as a
     * side effect, though outputPath keeps its value.
     */
    final boolean hasOutputFile() {
        boolean exists = false;
        if (outputPath != null) {
            File file = new File(outputPath);
            if (file.exists()) {
                if (file.length() > 0)
                    exists = true;
                else
                    file.delete();
            }
        }
        return exists;
    }

    /**
     * 0 while no color adapter has been created.
     */
    public int getBackgroundColor() {
        return colorAdapter != null ? colorAdapter.getSelectedColor() : 0;
    }

    /**
     * null while no texture adapter exists.
     */
    public Bitmap getTextureBitmap() {
        return textureAdapter != null ? textureAdapter.getTextureBitmap() : null;
    }

    /**
     * The color and texture pickers share one grid, so the adapter currently set tells which list
     * was tapped. A tap on the already saved position is ignored; otherwise the index is saved and
     * the editor recomposes with the new color or texture.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (colorAdapter == pickerGrid.getAdapter()) {
            int selectedIndex = SharedPrefsUtil.getInt("type_color_index", 0);
            if (selectedIndex == position) {
                return;
            } else {
                SharedPrefsUtil.putInt("type_color_index", position);
                colorAdapter.setSelectedIndex(position);
            }
            if (imageEditor != null) {
                imageEditor.setBorderColor(getBackgroundColor());
                imageEditor.compose();
            }
        } else {
            int selectedIndex = SharedPrefsUtil.getInt("type_texture_index", 0);
            if (selectedIndex == position) {
                return;
            }
            SharedPrefsUtil.putInt("type_texture_index", position);
            textureAdapter.setSelectedIndex(position);
            if (imageEditor != null) {
                imageEditor.setTexturePattern(getTextureBitmap());
                imageEditor.compose();
            }
        }
    }

    /**
     * Passes the value to the editor's setOpacity; nothing happens while there is no editor.
     */
    public void setCornerRadius(int radius) {
        if (imageEditor != null) {
            imageEditor.setOpacity(radius);
        }
    }

}
