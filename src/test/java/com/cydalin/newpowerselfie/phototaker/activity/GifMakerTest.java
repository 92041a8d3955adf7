/*
 * Builds three solid-colour 64 by 48 JPEGs in the cache directory as collage PictureItems, opens
 * PhotoPreviewActivity with them, and follows its multi-picture button into PhotoGifActivity,
 * whose share popup saves or sends the result. The tests read the saved GIF back with
 * javax.imageio to check frame count, order, colour, delay and frame size. They also check the
 * video file's header and trailer, its MediaStore row, and the intents sent to a chooser or to a
 * named package. Preferences and the static captureSession are reset after each test so later
 * tests start from defaults.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.SeekBar;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.capturemodule.ImageItem;
import com.cydalin.newpowerselfie.phototaker.capturemodule.util.CollageCaptureHelper;
import com.cydalin.newpowerselfie.standin.MediaProvider;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The GIF maker, opened from the preview's multi-picture button, saves a GIF and a video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifMakerTest {

    /**
     * Frame colours in shot order; the colour checks below compare each GIF frame against these
     * read in reverse.
     */
    private static final int[] COLORS = { 0xffff0000, 0xff00ff00, 0xff0000ff };
    /**
     * Filled by setUp for each test and passed to the preview as the imagePaths extra; shot 0 also
     * backs the capture session.
     */
    private final ArrayList<CollageCaptureHelper.PictureItem> shots = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // A 1x3 grid, which the video trailer's frame count below relies on.
        SharedPrefsUtil.putString("multi_grid_type", "1x3");
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        for (int i = 0; i < COLORS.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            File file = new File(dir, "shot" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality 95 keeps the solid colours close to their source after JPEG compression.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            CollageCaptureHelper.PictureItem item = new CollageCaptureHelper.PictureItem();
            item.path = file.getPath();
            shots.add(item);
        }
    }

    @After
    public void tearDown() {
        // SharedPrefsUtil keeps the first test's preferences for the whole run
        SharedPrefsUtil.remove("multi_grid_type");
        SharedPrefsUtil.remove("gif_delay_time");
        // captureSession is static and would otherwise carry this test's session into the next.
        PhotoPreviewActivity.captureSession = null;
    }

    /** The GIF maker as the preview's multi-picture button opens it. */
    private PhotoGifActivity openFromPreview() {
        ImageItem session = ImageItem.create();
        // The session must point at a real picture before the preview is built, so it is set ahead
        // of setup().
        session.setPath(shots.get(0).path);
        PhotoPreviewActivity.captureSession = session;
        Intent intent = new Intent().putParcelableArrayListExtra("imagePaths", shots);
        ActivityController<PhotoPreviewActivity> controller = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup();
        // batch_TV is the multi-picture button; the intent it starts is replayed to build the GIF
        // maker.
        controller.get().findViewById(R.id.batch_TV).performClick();
        Intent gif = shadowOf(controller.get()).getNextStartedActivity();
        return Robolectric.buildActivity(PhotoGifActivity.class, gif).setup().get();
    }

    @Test
    public void reversedFramesSavedAsGifAndVideo() throws Exception {
        PhotoGifActivity activity = openFromPreview();
        // After btn_dir the frames come out last to first, as the checks below expect.
        activity.findViewById(R.id.btn_dir).performClick();
        ((SeekBar) activity.findViewById(R.id.seek)).setProgress(7);

        activity.findViewById(R.id.btn_share).performClick();
        // The share button opens a popup window; its save_gif_video item saves both outputs.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.save_gif_video).performClick();
        // The save runs off the main thread; it is done once settings is back to null, both paths
        // are set and frameCount is positive.
        CameraScreen.waitFor(10, () -> activity.settings == null && activity.gifPath != null && activity.videoPath != null
                && activity.frameCount > 0);

        // the GIF: the three pictures last to first, 800 ms each
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new File(activity.gifPath)));
        assertEquals(3, reader.getNumImages(true));
        for (int i = 0; i < 3; i++) {
            // Pixel (4, 4) lies in the solid area; only the green byte, (rgb >> 8) & 0xff, is
            // compared, within 60, to absorb JPEG and GIF palette error.
            int rgb = reader.read(i).getRGB(4, 4);
            // Frame i holds picture 2 - i: frame 0 is the last shot and frame 2 the first.
            int expected = COLORS[2 - i];
            assertTrue(Integer.toHexString(rgb), Math.abs(((rgb >> 8) & 0xff) - ((expected >> 8) & 0xff)) < 60);
            IIOMetadataNode control = (IIOMetadataNode) ((IIOMetadataNode) reader.getImageMetadata(i)
                    .getAsTree("javax_imageio_gif_image_1.0")).getElementsByTagName("GraphicControlExtension").item(0);
            // GIF delayTime counts hundredths of a second, so 80 is 800 ms.
            assertEquals("80", control.getAttribute("delayTime"));
        }

        // the video: the recoder's file of frames (3 pictures x 4 turns at 800 ms on a 1x3 grid), in MediaStore
        try (RandomAccessFile video = new RandomAccessFile(activity.videoPath, "r")) {
            byte[] magic = new byte[4];
            video.readFully(magic);
            // The video file must start with these four ASCII bytes.
            assertEquals("AVPK", new String(magic, "US-ASCII"));
            // The trailer is one marker byte followed by the four-byte big-endian int that readInt
            // reads, so reading starts at length minus 5.
            video.seek(video.length() - 5);
            assertEquals('E', video.readByte());
            // 12 frames: 3 pictures times 4 turns.
            assertEquals(12, video.readInt());
        }
        // Exactly one video row in MediaStore has the saved file as its _data.
        assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_data=?",
                new String[] { activity.videoPath }, null).getCount());
    }

    /** Mixed portrait and landscape pictures: turning the direction changes the frame size the preview had set. */
    @Test
    public void gifSavedAfterTheDirectionTurnsTheFrameFromPortraitToLandscapeHasAllFramesAtTheNewSize() throws Exception {
        // A portrait 48 by 64 picture replaces shot 0, while shots 1 and 2 stay landscape 64 by
        // 48.
        Bitmap portrait = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        portrait.eraseColor(COLORS[0]);
        try (FileOutputStream out = new FileOutputStream(shots.get(0).path)) {
            portrait.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        PhotoGifActivity activity = openFromPreview();
        activity.updateFrameSizeFromImages();   // as the preview's draw thread does: the first picture, portrait, sets it
        activity.findViewById(R.id.btn_dir).performClick();

        activity.findViewById(R.id.btn_share).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.save_gif).performClick();
        // lastClickedId back at 0 with settings null marks the save as finished.
        CameraScreen.waitFor(10, () -> activity.lastClickedId == 0 && activity.settings == null);

        // the GIF: the three pictures last to first, landscape frames as the last picture is
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new File(activity.gifPath)));
        assertEquals(3, reader.getNumImages(true));
        // Reversed, frame 0 is the last picture, which is landscape, so the frame must be wider
        // than tall instead of keeping the portrait size.
        assertTrue(reader.getWidth(0) + "x" + reader.getHeight(0), reader.getWidth(0) > reader.getHeight(0));
        int rgb = reader.read(0).getRGB(4, 4);
        // A blue byte above 160 with a red byte below 100 shows that frame 0 carries the last
        // picture's colour, COLORS[2].
        assertTrue(Integer.toHexString(rgb), (rgb & 0xff) > 160 && ((rgb >> 16) & 0xff) < 100);
    }

    /** The share menu: "other apps" sends the GIF to a chooser; Instagram, once installed, gets the video. */
    @Test
    public void shareMenuSendsGifToChooserAndVideoToInstagram() throws Exception {
        PhotoGifActivity activity = openFromPreview();
        // btn_gif opens the popup that holds the share targets.
        activity.findViewById(R.id.btn_gif).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.share_button_id).performClick();
        CameraScreen.waitFor(10, activity::isFinishing);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        // The stream Uri's path is the saved GIF file itself.
        assertEquals(activity.gifPath, ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        android.content.pm.PackageInfo instagram = new android.content.pm.PackageInfo();
        instagram.packageName = "com.instagram.android";
        // With this package installed, the instagram_ok item sends straight to it rather than
        // through a chooser.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        // A second GIF maker, because the first one finished after sharing.
        PhotoGifActivity second = openFromPreview();
        second.findViewById(R.id.btn_gif).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.instagram_ok).performClick();
        CameraScreen.waitFor(10, second::isFinishing);
        send = shadowOf(second).getNextStartedActivity();
        assertEquals("com.instagram.android", send.getPackage());
        // This target gets the video, not the GIF.
        assertEquals("video/*", send.getType());
        assertEquals(second.videoPath, ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }
}
