package wshz.GifHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Plays an animated GIF file: each frame is shown for its own delay, and after the last the
 * animation starts again. The frames are drawn scaled to the display size, at the frame alpha.
 */
public class GifView extends View {

	/** Delay for frames that give none (or less than 20 ms), as browsers do. */
	private static final int DEFAULT_DELAY = 100;

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect target = new Rect();
	private DecoderType decoderType = DecoderType.SYNC_DECODER;
	private GifDecoder decoder;
	private Bitmap frame;
	private int displayWidth;
	private int displayHeight;
	private boolean playing;

	/**
	 * Posted with postDelayed; each run shows the next frame and posts itself again until
	 * stopPlayback removes it.
	 */
	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			if (playing && decoder != null) {
				frame = decoder.nextFrame();
				invalidate();
				scheduleNextFrame();
			}
		}
	};

	public GifView(Context context) {
		super(context);
	}

	public void setFrameAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidate();
	}

	/** Size in pixels that the frames are drawn at. */
	public void setDisplaySize(int width, int height) {
		displayWidth = width;
		displayHeight = height;
		requestLayout();
		invalidate();
	}

	public void setDecoderType(DecoderType type) {
		decoderType = type;
	}

	/**
	 * Reads the GIF on this thread (SYNC_DECODER, the one decoder type), shows its first frame and
	 * starts the animation. A file that is no GIF leaves the view empty, with a size of 0.
	 */
	public void setGifPath(String path) {
		// Stops first, so a pending runnable cannot advance the decoder that is being replaced.
		stopPlayback();
		GifDecoder gif = new GifDecoder();
		// If the read fails, the current decoder and frame stay, but playback remains stopped.
		if (!gif.read(path)) {
			return;
		}
		if (decoder != null) {
			decoder.recycle();
		}
		decoder = gif;
		frame = gif.nextFrame();
		invalidate();
		// A single-frame GIF is shown once and never scheduled.
		if (gif.getFrameCount() > 1) {
			playing = true;
			scheduleNextFrame();
		}
	}

	private void scheduleNextFrame() {
		int delay = decoder.getDelay();
		// For example, delays of 0 or 10 ms become 100 ms.
		postDelayed(nextFrame, delay < 20 ? DEFAULT_DELAY : delay);
	}

	public void stopPlayback() {
		playing = false;
		removeCallbacks(nextFrame);
	}

	/** Stops the animation and frees the frames; the view is empty until the next setGifPath. */
	public void release() {
		stopPlayback();
		if (decoder != null) {
			decoder.recycle();
			decoder = null;
		}
		frame = null;
		invalidate();
	}

	public int getGifWidth() {
		return decoder == null ? 0 : decoder.width;
	}

	public int getGifHeight() {
		return decoder == null ? 0 : decoder.height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The display size is 0 until setDisplaySize; resolveSize fits it to the parent's spec.
		setMeasuredDimension(resolveSize(displayWidth, widthMeasureSpec),
				resolveSize(displayHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawing a recycled bitmap throws, so recycled frames are skipped.
		if (frame != null && !frame.isRecycled()) {
			target.set(0, 0, displayWidth, displayHeight);
			canvas.drawBitmap(frame, null, target, paint);
		}
	}
}
