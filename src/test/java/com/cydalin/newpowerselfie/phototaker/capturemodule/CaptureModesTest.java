/*
 * Runs the camera screen in each mode through ModeScreens.start and drives its controls with
 * clicks and synthetic touches. It then checks what reaches the static
 * PhotoPreviewActivity.captureSession, the started intent, the stored preferences or the written
 * files. Modes that need live frames run a draw loop over a one-element NV21 frame array, which
 * the test swaps between shots. A shared boolean, cleared in a finally block, stops that loop. The
 * screen controller is a field so close can tear it down after each test, and a test that destroys
 * it itself sets it to null first.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import static com.cydalin.newpowerselfie.phototaker.capturemodule.ModeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ImageView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.activity.CameraScreen;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoPreviewActivity;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoSettingActivity;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoTakerActivity;
import com.cydalin.newpowerselfie.phototaker.camera.CameraHolder;
import com.cydalin.newpowerselfie.phototaker.camera.Size;
import com.cydalin.newpowerselfie.phototaker.capturemodule.crop.CropToolFactory;
import com.cydalin.newpowerselfie.phototaker.capturemodule.crop.CropView;

import com.cydalin.newpowerselfie.phototaker.capturemodule.util.CollageCaptureHelper;

import com.cydalin.newpowerselfie.wxapi.WXEntryActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.IntBinaryOperator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The camera screen's modes: tilt-shift, colour pick, collage, capture for another app, frames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureModesTest {

    /**
     * Null when a test has already destroyed the screen itself, so close does not destroy it
     * twice.
     */
    private ActivityController<PhotoTakerActivity> screen;

    @After
    public void close() {
        // The session is static and outlives a test, so it is cleared; otherwise the next test's
        // wait for a new job would pass at once on the old one.
        PhotoPreviewActivity.captureSession = null;
        if (screen != null) {
            // Follows Android's lifecycle order; destroying without pausing and stopping first
            // would skip the camera release that those steps trigger.
            screen.pause().stop().destroy();
        }
    }

    private static void touch(View v, int action, float x, float y) {
        // The down time and event time are both now, so each event stands alone; the final 0 is an
        // empty meta state.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void touch2(View v, int action, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // Two pointers are needed for a pinch: a single-pointer event cannot carry the second
        // finger's position.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second finger gets id 1 so the two pointers can be told apart across the down, move
        // and up events.
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        // The arguments after the coordinates are meta state, button state, x and y precision,
        // device id, edge flags, source and flags.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void tiltShiftShapeBarDragAndPinchGoIntoThePhotoJob() {
        screen = start(R.id.mode_tilt, null, null, null);
        CaptureFragment2 f = (CaptureFragment2) fragment(screen.get());
        View root = f.getView();
        // the shape bar: open it, pick the circle (third button, shape 3)
        root.findViewById(R.id.effectbar_enable_view).performClick();
        // The buttons inside the bar are clicked only once it shows, since the bar opens as a
        // separate step.
        waitFor(() -> root.findViewById(R.id.effectbar_group).getVisibility() == View.VISIBLE);
        root.findViewById(R.id.effectbar_dream_view).performClick();
        waitFor(() -> CropToolFactory.currentShape == CropToolFactory.CIRCLE);
        ViewGroup container = root.findViewById(R.id.rl_preview_container);
        // The crop view is the only child of the preview container, so the new circle replaced any
        // earlier shape rather than being added next to it.
        assertEquals(1, container.getChildCount());
        CropView crop = (CropView) container.getChildAt(0);
        // Touch positions are taken from the crop view's own layout size, because the events are
        // dispatched straight to it in its own coordinates.
        int w = crop.getLayoutParams().width, h = crop.getLayoutParams().height;

        // pinch the circle smaller, then drag it right and down as far as it goes
        touch(crop, MotionEvent.ACTION_DOWN, w * 0.3f, h / 2f);
        // The first finger is at 30% and the second at 70%: 40% of the width apart.
        touch2(crop, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), w * 0.3f, h / 2f, w * 0.7f, h / 2f);
        // Both fingers move inward to 40% and 60%, now 20% apart, so the gap closed by 20% of the
        // side.
        touch2(crop, MotionEvent.ACTION_MOVE, w * 0.4f, h / 2f, w * 0.6f, h / 2f);
        touch2(crop, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), w * 0.4f, h / 2f, w * 0.6f, h / 2f);
        touch(crop, MotionEvent.ACTION_UP, w * 0.4f, h / 2f);
        touch(crop, MotionEvent.ACTION_DOWN, w / 2f, h / 2f);
        // The drag ends at twice the view's size, well past its edge, so the region stops where
        // the shape meets the border.
        touch(crop, MotionEvent.ACTION_MOVE, w * 2f, h * 2f);
        touch(crop, MotionEvent.ACTION_UP, w * 2f, h * 2f);

        // A grey 64x48 JPEG goes straight to the fragment's picture callback, so no camera capture
        // is needed; the job still carries the shape, size and centre set above.
        f.onPictureTaken(jpeg(64, 48, 0xff808080), null);
        waitFor(() -> PhotoPreviewActivity.captureSession != null);
        ImageItem job = PhotoPreviewActivity.captureSession;
        assertEquals(1041, job.effectType);
        assertEquals(1, job.saturation);                       // kind 3, the circle
        // the fingers closed by 20% of the side: radius 40% - 20%, so the size (diameter) is 40%
        assertEquals(40, job.strength, 1);
        // the centre stops a radius from the right and bottom edges: 80%
        assertEquals(80, job.centerX, 1);                      // the y percentage
        assertEquals(100 - 80, job.centerY, 1);                // the x percentage, mirrored
    }
    /** The camera's frames, red on the sensor's left half and blue on its right (by percent x, y). */
    private static final IntBinaryOperator HALVES = (x, y) -> x < 50 ? Color.RED : Color.BLUE;
    /** Bands along the sensor's long side: its left fifth green or yellow (top or bottom half), its right fifth blue or magenta, red between. */
    private static final IntBinaryOperator BANDS = (x, y) -> x < 20 ? (y < 50 ? Color.GREEN : Color.YELLOW)
            : x >= 80 ? (y < 50 ? Color.BLUE : Color.MAGENTA) : Color.RED;

    /**
     * Shows the camera's frames coloured by colourAt (percent across and down the sensor) and
     * touches the screen as a finger does where the shown picture (the box the photo keeps) has
     * the point (across, down), parts of its sides, until sampled holds for the colour the engine
     * read back.
     */
    private static void pick(ColorPickerFragment f, IntBinaryOperator colourAt, float across, float down, BooleanSupplier sampled) {
        Size size = CameraHolder.getInstance().getSettings().getPreviewSize();
        // The engine sees percentages, so the colours do not depend on the preview size: on a
        // 640-wide frame, x = 319 gives 49 (red) and x = 320 gives 50 (blue).
        byte[][] frame = {nv21(size.width, size.height, (x, y) -> colourAt.applyAsInt(x * 100 / size.width, y * 100 / size.height))};
        // Arrays are used so the lambdas and the draw loop can see changes made here.
        boolean[] running = {true};
        // Cleared so the wait below sees only a colour read back after this touch, not one left
        // from an earlier pick.
        DecolorParams.instance = null;
        Thread gl = drawLoop(f, frame, running);
        try {
            waitFor(() -> f.captureCallback.isPreviewStable());   // frames drawn: the renderer has its engine
            int[] at = new int[2];
            f.previewSurface.getLocationInWindow(at);
            // Window left plus half the side margin plus a fraction of the shown picture: a
            // 1080-wide surface showing an 810-wide picture, at across = 0.5, gives left + 135 +
            // 405.
            float x = at[0] + (f.previewSurface.getWidth() - f.getPreviewWidth()) / 2f + f.getPreviewWidth() * across;
            float y = at[1] + (f.previewSurface.getHeight() - f.getPreviewHeight()) / 2f + f.getPreviewHeight() * down;
            // The touch goes to the root view in window coordinates, so it passes down the view
            // tree as a real finger's would.
            touch(f.previewSurface.getRootView(), MotionEvent.ACTION_DOWN, x, y);
            touch(f.previewSurface.getRootView(), MotionEvent.ACTION_UP, x, y);
            // the renderer hands the point to the engine, which reads the colour under it back
            waitFor(() -> DecolorParams.getInstance() != null && sampled.getAsBoolean());
            // the picker's refresh loop (every 100 ms) takes it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        } finally {
            // Stops the draw loop even when a wait fails, so no loop keeps running into the next
            // test.
            running[0] = false;
        }
    }

    /** The colour the engine read back under the picker's point. */
    private static int picked() {
        // Called only after pick's wait, which has already seen a non-null instance.
        DecolorParams p = DecolorParams.getInstance();
        return Color.rgb(p.red, p.green, p.blue);
    }

    /** Which of red, green and blue are strong: the live effect tints what is drawn, not this. */
    private static int lit(int c) {
        // A bit each for red (4), green (2) and blue (1) above 128: magenta gives 5 and yellow
        // gives 6. Comparing bits lets a slightly tinted or blended colour still match.
        return (Color.red(c) > 128 ? 4 : 0) | (Color.green(c) > 128 ? 2 : 0) | (Color.blue(c) > 128 ? 1 : 0);
    }

    /** A shot in the colour pick mode: its job keeps the colour (blue, green, red, tolerance). */
    private static ImageItem shot(ColorPickerFragment f) {
        // Cleared first, so the wait below returns this shot's job and not the one before it.
        PhotoPreviewActivity.captureSession = null;
        f.onPictureTaken(jpeg(64, 48, 0xff808080), null);
        waitFor(() -> PhotoPreviewActivity.captureSession != null);
        return PhotoPreviewActivity.captureSession;
    }

    @Test
    public void colourPickTouchSamplesTheFrameAndTheShotKeepsTheColourAlsoAfterThePreview() {
        screen = start(R.id.mode_decolor, null, null, null);
        ColorPickerFragment f = (ColorPickerFragment) fragment(screen.get());
        // On HALVES, the middle column is where red changes to blue; the wait for strong blue
        // shows the point fell on the right-hand sensor half.
        pick(f, HALVES, 0.5f, 0.8f, () -> DecolorParams.getInstance().blue > 200);
        ImageItem job = shot(f);
        assertEquals(63, job.effectType);
        assertTrue(job.colorArgs[0] > 200 && job.colorArgs[2] < 60);   // blue, green, red, tolerance
        assertTrue(job.centerX > 50);                                      // the y percentage: low in the view

        // back from the preview screen, a touch high in the view picks red for the next shot
        PhotoPreviewActivity.captureSession = null;
        // Pausing and stopping stands for leaving to the preview screen; the camera is expected to
        // be released then.
        screen.pause().stop();
        waitFor(() -> CameraHolder.getInstance() == null);      // the camera let go while the preview shows
        screen.restart().resume();
        // The second pick needs both an open camera and a laid-out fragment, since pick places its
        // touch from the fragment's view size.
        waitFor(() -> CameraHolder.getInstance() != null && fragment(screen.get()).getView().getHeight() > 0);
        // Looked up again from the restarted screen, and this fragment is used for the second pick
        // and shot.
        f = (ColorPickerFragment) fragment(screen.get());
        pick(f, HALVES, 0.5f, 0.2f, () -> DecolorParams.getInstance().red > 200);
        job = shot(f);
        assertTrue(job.colorArgs[2] > 200 && job.colorArgs[0] < 60);
        assertTrue(job.centerX < 50);
    }

    /**
     * Picks 25% across and 95% down the shown picture of BANDS: the engine's colour, the colour
     * drawn there (in the box a collage cell takes) and the shot's are expected.
     */
    private static void pickNearTheBottom(PhotoTakerActivity activity, int expected) {
        ColorPickerFragment f = (ColorPickerFragment) fragment(activity);
        pick(f, BANDS, 0.25f, 0.95f, () -> near(expected, picked()));
        // The frame as drawn on screen; its pixel at 25% across and 95% down is compared with the
        // engine's colour below.
        Bitmap drawn = activity.captureFrameBitmap(false);
        // On a 1080x1080 bitmap this samples pixel (270, 1026); only the strong channels are
        // compared.
        assertEquals(lit(expected), lit(drawn.getPixel(drawn.getWidth() / 4, drawn.getHeight() * 95 / 100)));
        ImageItem job = shot(f);
        // colorArgs hold blue, green, red in that order, so they are reversed to build the colour.
        assertTrue(near(expected, Color.rgb(job.colorArgs[2], job.colorArgs[1], job.colorArgs[0])));
    }

    @Test
    public void colourPickNearTheBottomOfTheShownPictureTakesTheColourDrawnThereWithEachCamera() throws Exception {
        screen = start(R.id.mode_decolor, null, null, null);
        PhotoTakerActivity activity = screen.get();
        // the back camera in 1:1: the picture is the sensor turned a quarter, its right end at the bottom
        pickNearTheBottom(activity, Color.MAGENTA);

        // the front camera in 4:3: mirrored, so the sensor's left end is at the bottom
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a back and a front camera, so the switch button has a front camera to move to.
        CameraScreen.useCameras(back, front);
        try {
            activity.findViewById(R.id.camera_switch_btn).performClick();
            // Waits for the switch and for the reopened camera before changing the ratio.
            waitFor(() -> CameraHolder.isFrontCamera() && CameraHolder.getInstance() != null);
            activity.findViewById(R.id.camera_ratio_btn).performClick();
            idle();
            pickNearTheBottom(activity, Color.YELLOW);
        } finally {
            // Torn down here, while both cameras still exist, and set to null so close does
            // nothing more.
            screen.pause().stop().destroy();
            screen = null;
            // Puts back the single back camera for the tests that follow.
            CameraScreen.useCameras(back);
        }
    }
    /** Presses the collage's shutter once a cell, the camera showing each colour in turn, until done holds. */
    private static void shoot(CollageCaptureFragment f, int[] colours, BooleanSupplier done) {
        Size size = CameraHolder.getInstance().getSettings().getPreviewSize();
        // The same colour is passed twice, so the whole first frame is one colour.
        byte[][] frame = {nv21(size.width, size.height, colours[0], colours[0])};
        boolean[] running = {true};
        Thread gl = drawLoop(f, frame, running);
        try {
            waitFor(() -> f.captureCallback.isPreviewStable());
            for (int colour : colours) {
                // The next cell's colour replaces the frame; the 100 ms idle lets it be drawn
                // before the shutter press.
                frame[0] = nv21(size.width, size.height, colour, colour);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                f.onShutterClick();
            }
            waitFor(done);
        } finally {
            running[0] = false;
        }
    }
    @Test
    public void collageShotsFillTheGridAndOneJpegGoesToThePreview() {
        screen = start(R.id.mode_collage, null, null, null);
        CollageCaptureFragment f = (CollageCaptureFragment) fragment(screen.get());
        // Red, green, blue and white in row order, so each cell's colour is known by its index.
        int[] colours = {0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff};
        shoot(f, colours, () -> PhotoPreviewActivity.captureSession != null);   // 2x2
        Intent preview = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        ArrayList<CollageCaptureHelper.PictureItem> cells = preview.getParcelableArrayListExtra("imagePaths");
        assertEquals(4, cells.size());
        Bitmap collage = BitmapFactory.decodeFile(PhotoPreviewActivity.captureSession.getPath());
        int w = collage.getWidth() / 2, h = collage.getHeight() / 2;
        // Twice the preview width means each cell keeps the preview's width, with no border
        // between cells.
        assertEquals(f.getPreviewWidth() * 2, collage.getWidth());
        for (int i = 0; i < 4; i++) {                          // row by row, no border
            // Samples each cell's centre: i = 3 gives (w + w/2, h + h/2), the bottom-right cell.
            assertTrue("cell " + i, near(colours[i], collage.getPixel(i % 2 * w + w / 2, i / 2 * h + h / 2)));
        }
    }
    @Test
    public void gridOptionsAndOneIntervalPressMakeABorderedStrip() {
        screen = start(R.id.mode_collage, null, null, null);
        CollageCaptureFragment f = (CollageCaptureFragment) fragment(screen.get());
        View root = f.getView();
        // the options panel: grid 1x3 (fifth type), then the thick border in white
        root.findViewById(R.id.collageView).performClick();
        GridView grids = root.findViewById(R.id.shifter_menu_shifter_gridview);
        // The fifth entry of the grid types sits at index 4.
        CameraScreen.tapItem(grids, 4);
        root.findViewById(R.id.shifter_menu_grid_view).performClick();
        root.findViewById(R.id.shifter_menu_space_big_view).performClick();
        root.findViewById(R.id.shifter_menu_color_white_view).performClick();
        assertEquals("1x3", SharedPrefsUtil.getString("multi_grid_type", null));
        // the screen follows the new grid: its indicator is three cells in a column
        Bitmap marks = ((BitmapDrawable) ((ImageView) root.findViewById(R.id.collageView)).getDrawable()).getBitmap();
        // A column of three square cells is three times as tall as it is wide; more than twice
        // shows the indicator followed the 1x3 choice.
        assertTrue(marks.getHeight() > 2 * marks.getWidth());
        // Stored before the shot, so after the first press the interval ring takes the next two
        // cells without further presses.
        SharedPrefsUtil.putInt("camera_time_interval_length", 1);
        // one shutter press; the interval ring takes the rest
        shoot(f, new int[] {0xffff0000}, () -> PhotoPreviewActivity.captureSession != null);
        ArrayList<CollageCaptureHelper.PictureItem> cells = shadowOf(screen.get()).getNextStartedActivityForResult()
                .intent.getParcelableArrayListExtra("imagePaths");
        assertEquals(3, cells.size());
        Bitmap collage = BitmapFactory.decodeFile(PhotoPreviewActivity.captureSession.getPath());
        int cell = f.getPreviewWidth(), gap = cell / 20;       // thick: a twentieth of the cell
        // Each side has a border and cells are separated by one: with cell 720, gap 36, width 792
        // and height 3 * 720 + 4 * 36 = 2304.
        assertEquals(cell + 2 * gap, collage.getWidth());
        assertEquals(3 * cell + 4 * gap, collage.getHeight());
        // The middle of the left border strip, half a gap in from the edge, is white.
        assertTrue(near(0xffffffff, collage.getPixel(gap / 2, collage.getHeight() / 2)));
        for (int i = 0; i < 3; i++) {
            // The centre of cell i: one gap down, plus i cells and gaps, plus half a cell.
            assertTrue(near(0xffff0000, collage.getPixel(collage.getWidth() / 2, gap + i * (cell + gap) + cell / 2)));
        }
    }
    @Test
    public void startedForAResultOnAFreshInstallTheCollageGoesToExtraOutputWithResultOk() throws Exception {
        File out = new File(Environment.getExternalStorageDirectory(), "for_caller.jpg");
        // A capture request naming an output file, as another app would send it.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        // The caller's component is in another package.
        screen = start(0, null, intent, new ComponentName("com.example.caller", "com.example.caller.Main"));
        // the screen runs the mode that answers callers, without the mode buttons
        assertEquals(View.GONE, screen.get().findViewById(R.id.layout_modes).getVisibility());
        CollageCaptureFragment f = (CollageCaptureFragment) fragment(screen.get());
        // Done when the screen finishes, because a result goes back to the caller instead of the
        // preview opening.
        shoot(f, new int[] {0xff00ff00, 0xff00ff00, 0xff00ff00, 0xff00ff00}, () -> screen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        // The green shot was written to the file named by the caller.
        assertTrue(near(0xff00ff00, BitmapFactory.decodeFile(out.getPath()).getPixel(10, 10)));
    }
    @Test
    public void modeButtonsReachEachModeAndPhotoModeFromEachAndItsShotGoesToThePreview() {
        screen = start(0, null, null, null);
        PhotoTakerActivity activity = screen.get();
        assertTrue(activity.findViewById(R.id.mode_capture).isSelected());
        // Each row pairs a mode button with the fragment class it is expected to show.
        Object[][] modes = {{R.id.mode_tilt, CaptureFragment2.class}, {R.id.mode_decolor, ColorPickerFragment.class},
                {R.id.mode_collage, CollageCaptureFragment.class}};
        for (Object[] mode : modes) {
            View button = activity.findViewById((Integer) mode[0]);
            button.performClick();
            idle();
            // Each mode is reached from photo mode, and the loop then returns to photo mode from
            // that mode.
            assertEquals(mode[1], fragment(activity).getClass());
            assertTrue(button.isSelected());
            assertFalse(activity.findViewById(R.id.mode_capture).isSelected());
            activity.findViewById(R.id.mode_capture).performClick();
            idle();
            assertEquals(CaptureFragment.class, fragment(activity).getClass());
        }
        // The shot is taken after returning to photo mode, so the stored mode checked below is
        // photo mode's.
        fragment(activity).onPictureTaken(jpeg(64, 48, 0xff0000ff), CameraHolder.getInstance());
        waitFor(() -> PhotoPreviewActivity.captureSession != null);
        assertEquals(0, SharedPrefsUtil.getInt("capture_mode", -1));   // the next start's mode
    }
    @Test
    public void aWeChatCallerGetsThePictureThroughWeChatNotExtraOutput() {
        File out = new File(Environment.getExternalStorageDirectory(), "for_wechat.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        // The caller is the app's own WeChat entry activity.
        screen = start(0, "1x1", intent, new ComponentName(RuntimeEnvironment.getApplication(), WXEntryActivity.class));
        fragment(screen.get()).onPictureTaken(jpeg(64, 48, 0xff00ff00), CameraHolder.getInstance());
        waitFor(() -> screen.get().isFinishing());
        // Cancelled, with no file at the output path: this caller is not answered through
        // EXTRA_OUTPUT.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
        assertFalse(out.exists());
    }
    @Test
    public void framePanelChoiceBarsAndTintDrawTheFrameAndCoverThePhoto() {
        screen = start(0, null, null, null);
        CaptureFragment f = fragment(screen.get());
        View root = f.getView();
        root.findViewById(R.id.timer_bar_frame).performClick();
        idle();
        GridView frames = root.findViewById(R.id.gridview);
        assertEquals(19, frames.getAdapter().getCount());      // none, 10 shapes, 8 pictures
        CameraScreen.tapItem(frames, 1);   // the circle
        ((SeekBar) root.findViewById(R.id.seekbar_size)).setProgress(100);
        ((SeekBar) root.findViewById(R.id.seekbar_alpha)).setProgress(100);
        View spectrum = root.findViewById(R.id.rectangle_color_selector_view);
        touch(spectrum, MotionEvent.ACTION_DOWN, 0, spectrum.getHeight() / 2f);     // red
        // The stored frame id matches the item tapped above.
        assertEquals(1, SharedPrefsUtil.getInt("frame_type_id", -1));

        // the screen made again reads the same keys back: bars, and the frame over the preview
        screen.recreate();
        idle();
        f = fragment(screen.get());
        assertEquals(100, ((SeekBar) f.getView().findViewById(R.id.seekbar_alpha)).getProgress());
        View window = screen.get().getWindow().getDecorView();     // the screen is shown once
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        // A square blue JPEG, so the frame's cover is applied to a known shape.
        f.onPictureTaken(jpeg(64, 64, 0xff0000ff), CameraHolder.getInstance());
        waitFor(() -> PhotoPreviewActivity.captureSession != null);
        ImageItem job = PhotoPreviewActivity.captureSession;
        Bitmap cover = job.bitmap;
        assertTrue(near(0xffff0000, cover.getPixel(1, 1)));                          // the red mask
        assertEquals(255, Color.alpha(cover.getPixel(1, 1)));
        assertEquals(0, Color.alpha(cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2)));   // the hole
        // and the cover goes into the saved photo: red corner, the shot (blue, under the plain
        // camera's effect) in the middle
        assertTrue(job.process());
        Bitmap photo = BitmapFactory.decodeFile(job.getOutputPath());
        assertTrue(near(0xffff0000, photo.getPixel(1, 1)));
        // The centre is not red, because the hole lets the shot through.
        assertFalse(near(0xffff0000, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2)));
    }
    @Test
    public void timerBarsSaveTheirValuesWithAFadingLabelAndTouchShotShowsItsArea() {
        screen = start(0, null, null, null);
        View root = fragment(screen.get()).getView();
        root.findViewById(R.id.timer_bar_effect).performClick();
        ((SeekBar) root.findViewById(R.id.length_seek_bar)).setProgress(3);
        TextView label = root.findViewById(R.id.time_label);
        assertEquals("3", label.getText().toString());
        ((SeekBar) root.findViewById(R.id.interval_seek_bar)).setProgress(5);
        assertEquals("0.30 s", label.getText().toString());    // (5 * 20 + 200) ms
        assertEquals(3, SharedPrefsUtil.getInt("camera_time_length", 0));
        assertEquals(5, SharedPrefsUtil.getInt("camera_time_interval_length", 0));
        // Four seconds covers the two seconds the label is shown plus its fade.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, label.getVisibility());         // shown 2 s, then faded out

        root.findViewById(R.id.left_icon).performClick();
        // The checkbox stores the touch-shot setting, and the touch area then shows on the screen.
        root.findViewById(R.id.level_check).performClick();
        assertTrue(SharedPrefsUtil.getBoolean("camera_level_touch", false));
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.touch_rectangle).getVisibility());
        // The settings button opens the settings activity as a plain start, not for a result.
        root.findViewById(R.id.setting_button).performClick();
        assertEquals(PhotoSettingActivity.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
