package wshz.GifHelper;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writes an animated GIF89a file frame by frame: setSize, setRepeat, setDelay and setQuality,
 * then start(path), addFrame for each frame and finish; release drops the buffers. Each frame gets
 * its own 256-colour table, made by median cut over a sample of its pixels, and its colour indices
 * are LZW-compressed.
 */
public class GifEncoder {

	private static final String TAG = "GifEncoder";
	/**
	 * GIF codes are at most 12 bits wide, so the code table holds at most 4096 codes.
	 */
	private static final int MAX_CODES = 4096;
	/**
	 * The hash table is larger than the at most 3838 string codes (4096 minus the first 258), so
	 * linear probing always reaches a free slot.
	 */
	private static final int HASH_SIZE = 5003;

	/**
	 * Set by getInstance; release clears it, so the next getInstance makes a new encoder.
	 */
	private static GifEncoder instance;

	private int width;
	private int height;
	private int repeat = -1; // -1 plays once, 0 loops forever, n plays n more times
	private int delay; // in 1/100 s
	private int sample = 10; // every sample-th pixel goes into the colour table
	private OutputStream out;
	private boolean firstFrame;

	private int[] pixels;
	private byte[] indexed;
	private final int[] palette = new int[256];

	// LZW state
	private final int[] hashKeys = new int[HASH_SIZE];
	private final int[] hashCodes = new int[HASH_SIZE];
	private final byte[] block = new byte[255];
	private int blockLength;
	private int bitBuffer;
	private int bitCount;
	private int codeSize;
	private int nextCode;

	public static synchronized GifEncoder getInstance() {
		if (instance == null) {
			instance = new GifEncoder();
		}
		return instance;
	}

	/** Size of the image; when not set, the first frame's size is used. */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Number of times the animation repeats: 0 loops forever, -1 (the default) plays once. */
	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	/** Delay after each frame, in milliseconds. */
	public void setDelay(int ms) {
		// Rounds to hundredths; for example 125 ms becomes 13.
		delay = Math.round(ms / 10.0f);
	}

	/**
	 * Pixel sampling step for the colour tables: 1 looks at every pixel; higher values are faster
	 * and may miss rare colours. Default 10.
	 */
	public void setQuality(int quality) {
		sample = quality < 1 ? 1 : quality;
	}

	/** Creates the file and writes the GIF header. */
	public boolean start(String path) {
		try {
			out = new BufferedOutputStream(new FileOutputStream(path));
			writeString("GIF89a");
			firstFrame = true;
			return true;
		} catch (IOException e) {
			Log.e(TAG, "can't write " + path + ": " + e);
			out = null;
			return false;
		}
	}

	/** Adds a frame; one of another size than the image is scaled to it. */
	public boolean addFrame(Bitmap bitmap) {
		if (out == null || bitmap == null) {
			return false;
		}
		// The first frame fixes the size when none was set; later frames of another size are
		// scaled to it.
		if (width <= 0 || height <= 0) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
		Bitmap frame = bitmap;
		if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
			frame = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		int count = width * height;
		// The buffers are kept across frames and made again only when the pixel count changes.
		if (pixels == null || pixels.length != count) {
			pixels = new int[count];
			indexed = new byte[count];
		}
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		// Only the scaled copy is recycled; the caller's bitmap is left as it was.
		if (frame != bitmap) {
			frame.recycle();
		}
		// Runs before any write, because it fills palette and indexed, which the writes below
		// read.
		int colors = buildPalette();
		try {
			// The screen descriptor and loop extension must come once, right after the header and
			// before the first image.
			if (firstFrame) {
				writeScreenDescriptor();
				if (repeat >= 0) {
					writeLoopExtension();
				}
				firstFrame = false;
			}
			writeGraphicControl();
			writeImageDescriptor();
			// Always 256 entries, to match the table size in the image descriptor's 0x87; unused
			// entries are written black.
			for (int i = 0; i < 256; i++) {
				int c = i < colors ? palette[i] : 0;
				out.write((c >> 16) & 0xff);
				out.write((c >> 8) & 0xff);
				out.write(c & 0xff);
			}
			writePixels();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "addFrame failed: " + e);
			return false;
		}
	}

	/** Writes the trailer and closes the file. */
	public boolean finish() {
		if (out == null) {
			return false;
		}
		boolean ok = true;
		try {
			// 0x3b is the GIF trailer.
			out.write(0x3b);
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, "finish failed: " + e);
			ok = false;
		}
		try {
			out.close();
		} catch (IOException e) {
			ok = false;
		}
		out = null;
		return ok;
	}

	/** Drops the frame buffers and this shared instance; an unfinished file is closed as it is. */
	public void release() {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				Log.e(TAG, "close failed: " + e);
			}
			out = null;
		}
		pixels = null;
		indexed = null;
		synchronized (GifEncoder.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	/**
	 * Median cut over the sampled pixels, binned to 5 bits a channel: the box with the widest
	 * channel is split at its weighted median until there are 256 boxes or none can be split. Each
	 * box's mean colour is a table entry, and every pixel gets the index of the nearest entry.
	 * Returns the number of entries.
	 */
	private int buildPalette() {
		// One bin per 15-bit colour, 5 bits per channel; for example r=200, g=100, b=50 gives key
		// 25<<10 | 12<<5 | 6.
		int[] count = new int[32768];
		int[] sumR = new int[32768];
		int[] sumG = new int[32768];
		int[] sumB = new int[32768];
		// Only every sample-th pixel is counted; with sample 10, a 100x100 frame gives 1000
		// samples. All pixels are still mapped below.
		for (int i = 0; i < pixels.length; i += sample) {
			int c = pixels[i];
			int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
			int key = ((r >> 3) << 10) | ((g >> 3) << 5) | (b >> 3);
			count[key]++;
			sumR[key] += r;
			sumG[key] += g;
			sumB[key] += b;
		}
		int[] bins = new int[32768];
		int n = 0;
		for (int key = 0; key < 32768; key++) {
			if (count[key] > 0) {
				bins[n++] = key;
			}
		}
		int[] boxStart = new int[256];
		int[] boxEnd = new int[256];
		// Box 0 starts with every non-empty bin, bins[0, n); n is at least 1 because pixel 0 is
		// always sampled.
		boxEnd[0] = n;
		int boxes = 1;
		int[] sorted = new int[n];
		while (boxes < 256) {
			int best = -1, bestRange = 0, bestShift = 0;
			for (int b = 0; b < boxes; b++) {
				// A box with one bin cannot be split.
				if (boxEnd[b] - boxStart[b] < 2) {
					continue;
				}
				// Shift 0 reads the blue bits, 5 green, 10 red.
				for (int shift = 0; shift <= 10; shift += 5) {
					int min = 31, max = 0;
					for (int i = boxStart[b]; i < boxEnd[b]; i++) {
						int v = (bins[i] >> shift) & 31;
						min = Math.min(min, v);
						max = Math.max(max, v);
					}
					// Strictly greater, so a range of 0 never wins; two distinct bins always
					// differ in some channel, so best stays -1 only when every box holds one bin.
					if (max - min > bestRange) {
						best = b;
						bestRange = max - min;
						bestShift = shift;
					}
				}
			}
			if (best < 0) {
				break;
			}
			// counting sort of the box by the chosen channel
			int start = boxStart[best], end = boxEnd[best];
			// offsets[v + 1] counts value v; after the prefix sums offsets[v] is the first slot
			// for value v.
			int[] offsets = new int[33];
			for (int i = start; i < end; i++) {
				offsets[((bins[i] >> bestShift) & 31) + 1]++;
			}
			for (int v = 0; v < 32; v++) {
				offsets[v + 1] += offsets[v];
			}
			for (int i = start; i < end; i++) {
				sorted[offsets[(bins[i] >> bestShift) & 31]++] = bins[i];
			}
			System.arraycopy(sorted, 0, bins, start, end - start);
			long total = 0;
			for (int i = start; i < end; i++) {
				total += count[bins[i]];
			}
			long sum = 0;
			int split = start + 1;
			// Stops at end - 1, so both halves keep at least one bin.
			for (int i = start; i < end - 1; i++) {
				sum += count[bins[i]];
				split = i + 1;
				// Weighted median: for counts 5, 1, 1, 1 (total 8) the first bin already holds
				// half, so the split is start + 1.
				if (sum * 2 >= total) {
					break;
				}
			}
			// The new box takes the upper half and the old one keeps the lower half, so the box
			// ranges stay contiguous and disjoint.
			boxStart[boxes] = split;
			boxEnd[boxes] = end;
			boxEnd[best] = split;
			boxes++;
		}
		for (int b = 0; b < boxes; b++) {
			long r = 0, g = 0, bl = 0, w = 0;
			for (int i = boxStart[b]; i < boxEnd[b]; i++) {
				int key = bins[i];
				r += sumR[key];
				g += sumG[key];
				bl += sumB[key];
				w += count[key];
			}
			// w is never 0, since every box holds at least one bin with a count of 1 or more.
			palette[b] = (int) ((r / w) << 16 | (g / w) << 8 | (bl / w));
		}
		// count is not read after the means, so its array is reused.
		int[] nearest = count; // reused as a cache from 5-bit colour to index
		Arrays.fill(nearest, -1);
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
			int key = ((r >> 3) << 10) | ((g >> 3) << 5) | (b >> 3);
			int index = nearest[key];
			// The nearest entry is found once per 5-bit bin, from the first pixel seen in it;
			// later pixels of the bin reuse it.
			if (index < 0) {
				int bestDistance = Integer.MAX_VALUE;
				index = 0;
				for (int p = 0; p < boxes; p++) {
					int dr = r - ((palette[p] >> 16) & 0xff);
					int dg = g - ((palette[p] >> 8) & 0xff);
					int db = b - (palette[p] & 0xff);
					int d = dr * dr + dg * dg + db * db;
					if (d < bestDistance) {
						bestDistance = d;
						index = p;
					}
				}
				nearest[key] = index;
			}
			// index is below 256; it is read back with & 0xff.
			indexed[i] = (byte) index;
		}
		return boxes;
	}

	private void writeScreenDescriptor() throws IOException {
		writeShort(width);
		writeShort(height);
		out.write(0x70); // no global colour table, 8 bits of colour resolution
		out.write(0); // background colour index
		out.write(0); // square pixels
	}

	/**
	 * Application extension holding the loop count as a 16-bit value; 0 loops forever.
	 */
	private void writeLoopExtension() throws IOException {
		out.write(0x21);
		out.write(0xff);
		out.write(11);
		writeString("NETSCAPE2.0");
		out.write(3);
		out.write(1);
		writeShort(repeat);
		out.write(0);
	}

	private void writeGraphicControl() throws IOException {
		out.write(0x21);
		out.write(0xf9);
		out.write(4);
		out.write(0); // no disposal given, no transparency
		writeShort(delay);
		// Transparent colour index 0 (unused), then the block terminator.
		out.write(0);
		out.write(0);
	}

	private void writeImageDescriptor() throws IOException {
		out.write(0x2c);
		writeShort(0);
		writeShort(0);
		writeShort(width);
		writeShort(height);
		out.write(0x87); // local colour table of 256 entries, not interlaced
	}

	/** LZW with 8-bit roots, in sub-blocks of up to 255 bytes. */
	private void writePixels() throws IOException {
		// Clear and end follow the 256 root codes, so the first free code is 258.
		final int clear = 256, end = 257;
		// Minimum code size 8, so codes start 9 bits wide.
		out.write(8);
		blockLength = 0;
		bitBuffer = 0;
		bitCount = 0;
		resetCodes();
		writeCode(clear);
		int prefix = indexed[0] & 0xff;
		for (int i = 1; i < indexed.length; i++) {
			int c = indexed[i] & 0xff;
			// prefix is below 4096, so key stays below 2^20 and never equals the empty marker -1.
			int key = (prefix << 8) | c;
			int h = key % HASH_SIZE;
			while (hashKeys[h] != -1 && hashKeys[h] != key) {
				h = (h + 1) % HASH_SIZE;
			}
			if (hashKeys[h] == key) {
				prefix = hashCodes[h];
				continue;
			}
			writeCode(prefix);
			// With the table full, no entry is added; a clear code is sent and the table starts
			// again at 9 bits.
			if (nextCode < MAX_CODES) {
				hashKeys[h] = key;
				hashCodes[h] = nextCode++;
			} else {
				// The clear code goes out at the current width, before resetCodes narrows it back
				// to 9.
				writeCode(clear);
				resetCodes();
			}
			prefix = c;
		}
		writeCode(prefix);
		writeCode(end);
		// The last partial byte is padded with zero bits at the top.
		if (bitCount > 0) {
			writeByte(bitBuffer & 0xff);
		}
		if (blockLength > 0) {
			out.write(blockLength);
			out.write(block, 0, blockLength);
		}
		// A zero-length sub-block ends the image data.
		out.write(0);
	}

	private void resetCodes() {
		Arrays.fill(hashKeys, -1);
		nextCode = 258;
		codeSize = 9;
	}

	private void writeCode(int code) throws IOException {
		// Codes are packed least significant bit first.
		bitBuffer |= code << bitCount;
		bitCount += codeSize;
		while (bitCount >= 8) {
			writeByte(bitBuffer & 0xff);
			bitBuffer >>>= 8;
			bitCount -= 8;
		}
		// The reader adds its table entries one code later, so it widens its codes once
		// nextCode reaches the current limit.
		if (nextCode >= (1 << codeSize) && codeSize < 12) {
			codeSize++;
		}
	}

	private void writeByte(int b) throws IOException {
		block[blockLength++] = (byte) b;
		// Each full sub-block is written as its length, 255, followed by its bytes.
		if (blockLength == 255) {
			out.write(255);
			out.write(block, 0, 255);
			blockLength = 0;
		}
	}

	/**
	 * Little-endian; values above 65535 keep only their low 16 bits.
	 */
	private void writeShort(int value) throws IOException {
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
	}

	private void writeString(String s) throws IOException {
		for (int i = 0; i < s.length(); i++) {
			// Each char is written as its low byte.
			out.write(s.charAt(i));
		}
	}

}
