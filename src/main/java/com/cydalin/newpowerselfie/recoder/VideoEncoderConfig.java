package com.cydalin.newpowerselfie.recoder;

/**
 * Video settings of one recording session: frame size, bitrate, frame rate and the rotation the
 * player applies.
 */
public class VideoEncoderConfig {

	private final int mWidth;
	private final int mHeight;
	private final int mBitrate;
	private final int mFrameRate;
	private final int mOrientationHint;

	/**
	 * Values are stored as given, with no range checks. orientationHint is in degrees.
	 */
	public VideoEncoderConfig(int width, int height, int bitrate, int frameRate, int orientationHint) {
		mWidth = width;
		mHeight = height;
		mBitrate = bitrate;
		mFrameRate = frameRate;
		mOrientationHint = orientationHint;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public int getBitrate() {
		return mBitrate;
	}

	public int getFrameRate() {
		return mFrameRate;
	}

	public int getOrientationHint() {
		return mOrientationHint;
	}

}
