/*
 * Holds an audio encoder's channel count, sample rate and bitrate, set once in the constructor
 * (channels, sampleRate, bitrate order) and read by FFmpegMuxer.prepareMuxer.
 */
package com.cydalin.newpowerselfie.recoder;

public class AudioEncoderConfig {

	private int mChannels;
	private int mBitrate;
	private int mSampleRate;

	public AudioEncoderConfig(int channels, int sampleRate, int bitrate) {
		mChannels = channels;
		mSampleRate = sampleRate;
		mBitrate = bitrate;
	}

	public int getChannelNum() {
		return mChannels;
	}

	public int getSampleRate() {
		return mSampleRate;
	}

	public int getBitrate() {
		return mBitrate;
	}

}
