/*
 * GifEncoder writes a three-frame animated GIF: a 64-colour noise frame, then solid red, then
 * solid blue, with a 250 ms delay and endless looping. The JDK's ImageIO reader decodes it again
 * to check pixels, the delay and the NETSCAPE loop block. GifView then plays the same file, and
 * the test advances the main looper clock and renders the view into a bitmap after each step. A
 * last test draws an interlaced, 16-colour GIF written by ImageIO.
 */
package wshz.GifHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.LinearLayout;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** GifEncoder writes an animated GIF that another decoder reads; GifView plays it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifTest {

    /**
     * 120 x 90 frames; the colours are opaque red and opaque blue as ARGB ints.
     */
    private static final int W = 120, H = 90, RED = 0xffff0000, BLUE = 0xff0000ff;

    /** 64 colours scattered at random: enough codes to fill the LZW table several times. */
    private static int[] noise() {
        // A fixed seed makes every call return the same pixels, so a later call can serve as the
        // expected frame.
        Random random = new Random(7);
        int[] pixels = new int[W * H];
        for (int i = 0; i < pixels.length; i++) {
            int c = random.nextInt(64);
            // Splits c (0..63) into three 2-bit parts, each scaled by 85 to 0, 85, 170 or 255. For
            // c = 37: red 2 gives 170, green 1 gives 85, blue 1 gives 85.
            pixels[i] = 0xff000000 | (c >> 4) * 85 << 16 | ((c >> 2) & 3) * 85 << 8 | (c & 3) * 85;
        }
        return pixels;
    }

    private static Bitmap solid(int color) {
        int[] pixels = new int[W * H];
        Arrays.fill(pixels, color);
        return Bitmap.createBitmap(pixels, W, H, Bitmap.Config.ARGB_8888);
    }

    private static String encode() {
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "t.gif").getPath();
        GifEncoder encoder = GifEncoder.getInstance();
        encoder.setSize(W, H);
        encoder.setRepeat(0);
        // 250 ms becomes 25 hundredths of a second in the file, the "25" checked later.
        encoder.setDelay(250);
        encoder.setQuality(3);
        encoder.start(path);
        encoder.addFrame(Bitmap.createBitmap(noise(), W, H, Bitmap.Config.ARGB_8888));
        encoder.addFrame(solid(RED));
        encoder.addFrame(solid(BLUE));
        // finish() completes the file before release(), so the path is readable when it is
        // returned.
        encoder.finish();
        encoder.release();
        return path;
    }

    @Test
    public void encoderWritesFramesInOrderWithDelayAndLoop() throws Exception {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new File(encode())));

        // With true, the reader scans the whole stream to count the frames.
        assertEquals(3, reader.getNumImages(true));
        BufferedImage first = reader.read(0);
        // An exact match shows that all 64 noise colours survive the encoder's palette unchanged.
        assertArrayEquals(noise(), first.getRGB(0, 0, W, H, null, 0, W));
        assertEquals(RED, reader.read(1).getRGB(60, 45));
        assertEquals(BLUE, reader.read(2).getRGB(60, 45));
        IIOMetadataNode meta = (IIOMetadataNode) reader.getImageMetadata(1).getAsTree("javax_imageio_gif_image_1.0");
        // Frame 1's graphic control extension holds the delay in hundredths: 250 ms becomes 25.
        assertEquals("25", ((IIOMetadataNode) meta.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));
        meta = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_gif_image_1.0");
        IIOMetadataNode loop = (IIOMetadataNode) meta.getElementsByTagName("ApplicationExtension").item(0);
        assertEquals("NETSCAPE", loop.getAttribute("applicationID"));
        assertArrayEquals(new byte[] {1, 0, 0}, (byte[]) loop.getUserObject()); // loop forever
    }

    @Test
    public void viewPlaysTheFramesForTheirDelayAndLoops() {
        String path = encode();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        activity.setContentView(container);
        GifView view = new GifView(activity);
        container.addView(view);
        view.setDisplaySize(W, H);
        // The decoder type is chosen before the path is set, since setGifPath starts the decoding.
        view.setDecoderType(DecoderType.SYNC_DECODER);
        view.setGifPath(path);

        assertEquals(W, view.getGifWidth());
        assertEquals(H, view.getGifHeight());
        assertArrayEquals(noise(), shot(view));
        // Each 250 ms step moves on one frame: noise, red, blue, then back to noise when it loops.
        idle(250);
        assertEquals(RED, shot(view)[0]);
        idle(250);
        assertEquals(BLUE, shot(view)[0]);
        idle(250);
        assertArrayEquals(noise(), shot(view));

        view.stopPlayback();
        // A full second passes after stopPlayback, yet the view still shows the noise frame.
        idle(1000);
        assertArrayEquals(noise(), shot(view));
    }

    @Test
    public void viewShowsAnInterlacedGifWithAGlobalTableFromAnotherEncoder() throws Exception {
        byte[] r = new byte[16], g = new byte[16], b = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Sixteen entries with i * 17 running 0..255 and green running the other way. Entry
            // 15, for example, is red 255, green 0, blue 75.
            r[i] = (byte) (i * 17);
            g[i] = (byte) (255 - i * 17);
            b[i] = (byte) (i * 5);
        }
        BufferedImage image = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(4, 16, r, g, b));
        for (int y = 0; y < H; y++) {
            // The index changes every 3 columns and shifts by one per row, so a row placed in the
            // wrong interlace pass would alter the pixels.
            for (int x = 0; x < W; x++) image.getRaster().setSample(x, y, 0, (x / 3 + y) % 16);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "other.gif");
        ImageIO.write(image, "gif", file); // interlaced, 16-colour global table, 5-bit codes
        // The view is drawn directly, without being attached to an activity.
        GifView view = new GifView(RuntimeEnvironment.getApplication());
        view.setDisplaySize(W, H);
        view.setGifPath(file.getPath());

        assertArrayEquals(image.getRGB(0, 0, W, H, null, 0, W), shot(view));
    }

    private static void idle(long ms) {
        // Advances the main looper's clock and runs every message that falls due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int[] shot(GifView view) {
        // Draws into a fresh W x H bitmap each time, so no pixels are carried over from a previous
        // shot.
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[W * H];
        bitmap.getPixels(pixels, 0, W, 0, 0, W, H);
        return pixels;
    }
}
