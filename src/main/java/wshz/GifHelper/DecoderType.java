package wshz.GifHelper;

/**
 * How GifView decodes a GIF. SYNC_DECODER reads the file and decodes each frame on the thread
 * that asks for it: setGifPath's caller, then the view's own thread as playback advances.
 */
public enum DecoderType {
	/**
	 * This is the only constant, so there is no other decoding mode to choose.
	 */
	SYNC_DECODER
}
