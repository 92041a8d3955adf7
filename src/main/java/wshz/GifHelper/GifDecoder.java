/*
 * Parses a GIF held whole in memory and composes its frames, in turn, into one ARGB bitmap. read()
 * walks the blocks once, storing each image's rectangle, palette and LZW data offset in a Frame,
 * which also takes the control block just before it. nextFrame() undoes the previous frame's
 * disposal, LZW-decodes the next frame onto an int canvas and copies that canvas into the same
 * bitmap on each call. read() must succeed first.
 */
package wshz.GifHelper;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads a GIF (87a or 89a) and decodes its frames one after another into one bitmap of the
 * image's size, applying each frame's disposal, transparency and interlacing; after the last
 * frame it starts again at the first.
 */
final class GifDecoder {

	private static final class Frame {
		int x, y, width, height;
		boolean interlaced;
		int[] colors;
		int transparent = -1;
		int disposal;
		int delay;
		int dataStart;
	}

	int width;
	int height;

	private byte[] data;
	private int[] globalColors;
	private final List<Frame> frames = new ArrayList<Frame>();
	/**
	 * The composed image, row-major, width * height ARGB values; saved is its copy from before a
	 * disposal-3 frame.
	 */
	private int[] canvas;
	private int[] saved;
	private byte[] indices;
	private Bitmap bitmap;
	private int current = -1;

	/** Reads the file's structure. False when it is not a GIF with at least one frame. */
	boolean read(String path) {
		File file = new File(path);
		data = new byte[(int) file.length()];
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				int n = 0;
				while (n < data.length) {
					int r = in.read(data, n, data.length - n);
					if (r < 0) {
						break;
					}
					n += r;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
		if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			return false;
		}
		width = readShort(6);
		height = readShort(8);
		int packed = data[10] & 0xff;
		int pos = 13;
		Frame control = null;
		try {
			if ((packed & 0x80) != 0) {
				// A size field of 7 gives 2 << 7 = 256 colours, or 768 bytes.
				int size = 2 << (packed & 7);
				globalColors = readColors(pos, size);
				pos += 3 * size;
			}
			while (pos < data.length) {
				int code = data[pos++] & 0xff;
				if (code == 0x21) {
					int label = data[pos++] & 0xff;
					if (label == 0xf9) {
						control = new Frame();
						int flags = data[pos + 1] & 0xff;
						control.disposal = (flags >> 2) & 7;
						// The delay is stored in hundredths of a second, so 5 becomes 50 ms.
						control.delay = readShort(pos + 2) * 10;
						if ((flags & 1) != 0) {
							control.transparent = data[pos + 4] & 0xff;
						}
					}
					pos = skipBlocks(pos);
				} else if (code == 0x2c) {
					// A control block applies to the next image only.
					Frame frame = control != null ? control : new Frame();
					control = null;
					frame.x = readShort(pos);
					frame.y = readShort(pos + 2);
					frame.width = readShort(pos + 4);
					frame.height = readShort(pos + 6);
					int flags = data[pos + 8] & 0xff;
					frame.interlaced = (flags & 0x40) != 0;
					pos += 9;
					frame.colors = globalColors;
					if ((flags & 0x80) != 0) {
						int size = 2 << (flags & 7);
						frame.colors = readColors(pos, size);
						pos += 3 * size;
					}
					// dataStart is the LZW minimum-code-size byte; the sub-blocks start after it.
					frame.dataStart = pos;
					pos = skipBlocks(pos + 1);
					frames.add(frame);
				} else {
					break; // trailer, or bytes that are no block
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// a cut-off file: the frames read so far are kept
		}
		if (frames.isEmpty() || width <= 0 || height <= 0) {
			return false;
		}
		canvas = new int[width * height];
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		return true;
	}

	int getFrameCount() {
		return frames.size();
	}

	/** Delay in ms after the frame last decoded. */
	int getDelay() {
		return current < 0 ? 0 : frames.get(current).delay;
	}

	/** Decodes the next frame over what is shown and returns the bitmap that holds it. */
	Bitmap nextFrame() {
		// Disposal 2 clears the last frame's rectangle, kept within the image, to transparent.
		// Disposal 3 restores the canvas saved before that frame was drawn, and other values keep
		// it.
		if (current >= 0) {
			Frame last = frames.get(current);
			if (last.disposal == 2) {
				for (int y = last.y; y < Math.min(last.y + last.height, height); y++) {
					for (int x = last.x; x < Math.min(last.x + last.width, width); x++) {
						canvas[y * width + x] = 0;
					}
				}
			} else if (last.disposal == 3 && saved != null) {
				System.arraycopy(saved, 0, canvas, 0, canvas.length);
			}
		}
		current = (current + 1) % frames.size();
		Frame frame = frames.get(current);
		// The canvas is cleared each time playback loops back to the first frame.
		if (current == 0) {
			Arrays.fill(canvas, 0);
		}
		if (frame.disposal == 3) {
			if (saved == null) {
				saved = new int[canvas.length];
			}
			System.arraycopy(canvas, 0, saved, 0, canvas.length);
		}
		drawFrame(frame);
		bitmap.setPixels(canvas, 0, width, 0, 0, width, height);
		return bitmap;
	}

	void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		data = null;
	}

	private void drawFrame(Frame frame) {
		int count = frame.width * frame.height;
		if (indices == null || indices.length < count) {
			indices = new byte[count];
		}
		int decoded = decodeIndices(frame.dataStart, count);
		int[] colors = frame.colors;
		// Only decoded indices are painted, so short data leaves the rest of the rectangle as it
		// was.
		for (int i = 0; i < decoded; i++) {
			int row = i / frame.width;
			int column = i % frame.width;
			if (frame.interlaced) {
				row = interlacedRow(row, frame.height);
			}
			int x = frame.x + column, y = frame.y + row;
			int index = indices[i] & 0xff;
			if (index == frame.transparent || x >= width || y >= height) {
				continue;
			}
			// An index beyond the palette, or a missing palette, paints opaque black.
			canvas[y * width + x] = colors != null && index < colors.length ? colors[index] : 0xff000000;
		}
	}

	/** The image row of the n-th row stored in an interlaced frame. */
	private static int interlacedRow(int n, int rows) {
		// The passes hold every 8th row from 0, every 8th from 4, every 4th from 2, then every 2nd
		// from 1; with 10 rows, stored rows 0 to 4 land on 0, 8, 4, 2 and 6.
		int pass1 = (rows + 7) / 8;
		if (n < pass1) {
			return n * 8;
		}
		n -= pass1;
		int pass2 = (rows + 3) / 8;
		if (n < pass2) {
			return 4 + n * 8;
		}
		n -= pass2;
		int pass3 = (rows + 1) / 4;
		if (n < pass3) {
			return 2 + n * 4;
		}
		return 1 + (n - pass3) * 2;
	}

	/** LZW-decodes up to count colour indices; returns how many there were. */
	private int decodeIndices(int pos, int count) {
		int minCodeSize = data[pos++] & 0xff;
		if (minCodeSize < 1 || minCodeSize > 11) {
			return 0;
		}
		// With a minimum of 8, clear is 256, end is 257 and the first new code is 258, read at 9
		// bits.
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		int codeSize = minCodeSize + 1;
		int codeMask = (1 << codeSize) - 1;
		int next = clear + 2;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		// Codes are packed least significant bit first across sub-blocks. blockLeft counts the
		// bytes left in the current sub-block, and an empty sub-block ends the data.
		int old = -1, first = 0, bits = 0, bitCount = 0, blockLeft = 0, n = 0;
		try {
			while (n < count) {
				while (bitCount < codeSize) {
					if (blockLeft == 0) {
						blockLeft = data[pos++] & 0xff;
						if (blockLeft == 0) {
							return n;
						}
					}
					bits |= (data[pos++] & 0xff) << bitCount;
					bitCount += 8;
					blockLeft--;
				}
				int code = bits & codeMask;
				bits >>>= codeSize;
				bitCount -= codeSize;
				if (code == clear) {
					codeSize = minCodeSize + 1;
					codeMask = (1 << codeSize) - 1;
					next = clear + 2;
					old = -1;
					continue;
				}
				// Decoding ends at the end code, at a code past the next free one, or when the
				// first code after a clear is not a plain index.
				if (code == end || code > next || (old == -1 && code >= clear)) {
					break;
				}
				if (old == -1) {
					indices[n++] = suffix[code];
					old = first = code;
					continue;
				}
				int in = code, top = 0;
				// A code not yet in the table stands for the previous string followed by that
				// string's own first index.
				if (code == next) {
					stack[top++] = (byte) first;
					code = old;
				}
				while (code >= clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				stack[top++] = (byte) first;
				if (next < 4096) {
					prefix[next] = (short) old;
					suffix[next] = (byte) first;
					next++;
					// The width grows when next reaches a power of two: at 9 bits, next 512
					// switches to 10 bits. It stays at 12 bits once the table's 4096 entries are
					// full.
					if ((next & codeMask) == 0 && next < 4096) {
						codeSize++;
						codeMask = (1 << codeSize) - 1;
					}
				}
				old = in;
				while (top > 0 && n < count) {
					indices[n++] = stack[--top];
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// the data stops early: the indices read so far are drawn
		}
		return n;
	}

	private int[] readColors(int pos, int size) {
		int[] colors = new int[size];
		for (int i = 0; i < size; i++) {
			int p = pos + 3 * i;
			colors[i] = 0xff000000 | (data[p] & 0xff) << 16 | (data[p + 1] & 0xff) << 8 | (data[p + 2] & 0xff);
		}
		return colors;
	}

	private int skipBlocks(int pos) {
		int size;
		// Each sub-block is a length byte and that many bytes; the zero length ends the chain, and
		// the result points past it.
		while ((size = data[pos] & 0xff) != 0) {
			pos += size + 1;
		}
		return pos + 1;
	}

	private int readShort(int pos) {
		return (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8;
	}
}
