package com.cydalin.newpowerselfie.recoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Base of the muxers that write a session's encoded tracks to one file. It counts the tracks
 * added and the tracks that reached end of stream, and keeps timestamps increasing. Only a video
 * track is ever recorded, so one track is all a session waits for before the file is started.
 */
public abstract class Muxer {

	private static final int EXPECTED_NUM_TRACKS = 1;

	protected final String mOutputPath;
	protected SessionConfig mConfig;
	private int mNumTracks;
	private int mNumTracksFinished;
	/**
	 * The starting value is -1 so that a first pts of 0 passes unchanged.
	 */
	private long mLastPts = -1;

	public Muxer(String outputPath) {
		mOutputPath = outputPath;
	}

	public void setConfig(SessionConfig config) {
		mConfig = config;
	}

	/**
	 * Returns the new track's index in adding order. A null format stands for a video track fed
	 * with raw frames.
	 */
	public int addTrack(MediaFormat format) {
		mNumTracks++;
		// The first track gets index 0.
		return mNumTracks - 1;
	}

	protected boolean allTracksAdded() {
		// The test is ==, not >=: a second track makes this false.
		return mNumTracks == EXPECTED_NUM_TRACKS;
	}

	protected boolean allTracksFinished() {
		// This is also true before any track is added, when both counts are 0.
		return mNumTracks == mNumTracksFinished;
	}

	/** Counts the end of stream of a codec output buffer; writing is the subclass's. */
	public void writeSampleData(MediaCodec encoder, int trackIndex, int bufferIndex, ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {
		// Each end-of-stream buffer counts once, so each track is expected to send exactly one.
		if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
			mNumTracksFinished++;
		}
	}

	/** Counts the end of stream of a raw frame; writing is the subclass's. */
	public void writeSampleData2(int trackIndex, byte[] data, boolean bVideo, int offset, int length, long timeUs, int bufferFlags, int bufferSize) {
		if ((bufferFlags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
			mNumTracksFinished++;
		}
	}

	/** Returns pts, or one microsecond past the last returned value if pts would not increase. */
	protected long getSafePts(long pts) {
		// One last value is shared by every track. With a last value of 1000, both 1000 and 900
		// become 1001.
		if (pts <= mLastPts) {
			pts = mLastPts + 1;
		}
		mLastPts = pts;
		return pts;
	}

	public abstract void onEncoderReleased(int trackIndex);

	public void release() {
		mConfig = null;
	}

	public abstract boolean isStarted();

	public abstract void setOrientationHint(int degrees);

}
