package com.cydalin.newpowerselfie.recoder;

/**
 * One recording session: its video and audio settings and the muxer that writes the output file.
 * The muxer is made once here, so every getMuxer call returns the same one.
 */
public class SessionConfig {

	private final VideoEncoderConfig mVideoConfig;
	private final AudioEncoderConfig mAudioConfig;
	private final Muxer mMuxer;

	private SessionConfig(Builder builder) {
		mVideoConfig = new VideoEncoderConfig(builder.mWidth, builder.mHeight, builder.mVideoBitrate,
				builder.mFrameRate, builder.mOrientationDegrees);
		// Only the audio bitrate comes from the builder; the other two audio values are fixed.
		mAudioConfig = new AudioEncoderConfig(1, 44100, builder.mAudioBitrate);
		// Each build() makes a new muxer for the builder's output path.
		mMuxer = new FFmpegMuxer(builder.mOutputPath);
	}

	public VideoEncoderConfig getVideoConfig() {
		return mVideoConfig;
	}

	public AudioEncoderConfig getAudioConfig() {
		return mAudioConfig;
	}

	public Muxer getMuxer() {
		return mMuxer;
	}

	/**
	 * Defaults: 1280x720 at 2 Mbps and 30 frames per second, 96 kbps audio, no rotation.
	 */
	public static class Builder {
		private final String mOutputPath;
		private int mWidth = 1280;
		private int mHeight = 720;
		private int mVideoBitrate = 2000000;
		/**
		 * No builder method sets the frame rate, so it is always 30.
		 */
		private int mFrameRate = 30;
		private int mAudioBitrate = 96000;
		/**
		 * The default is 0 degrees.
		 */
		private int mOrientationDegrees;

		public Builder(String outputPath) {
			mOutputPath = outputPath;
		}

		public Builder withVideoResolution(int width, int height) {
			mWidth = width;
			mHeight = height;
			return this;
		}

		public Builder withVideoBitrate(int bitrate) {
			mVideoBitrate = bitrate;
			return this;
		}

		public Builder withAudioBitrate(int bitrate) {
			mAudioBitrate = bitrate;
			return this;
		}

		/**
		 * The degrees are passed on as the video config's orientation hint.
		 */
		public Builder withOrientationDegress(int degrees) {
			mOrientationDegrees = degrees;
			return this;
		}

		public SessionConfig build() {
			return new SessionConfig(this);
		}
	}

}
