/*
 * Writes encoded video and audio samples into an MP4 file through FFmpegWrapper, on top of the
 * Muxer base class's track bookkeeping. Tracks get fixed indices, 0 for video and 1 for audio.
 * Once the base class reports that all tracks are added, prepareMuxer copies sizes, rates and
 * bitrates from the session config into the FFmpeg options and opens the container. Samples arrive
 * either as MediaCodec output buffers or as byte arrays. Both paths serialize on mReadyFence, drop
 * samples until the muxer is ready, and finalize and shut down once all tracks are finished.
 */
package com.cydalin.newpowerselfie.recoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

public class FFmpegMuxer extends Muxer {

	private static final String TAG = "FFmpegMuxer";

	private static final boolean VERBOSE = false;

	/**
	 * The index of the video track
	 */
	private final int mVideoTrackIndex;

	/**
	 * The index of the audio track
	 */
	private final int mAudioTrackIndex;

	/**
	 * Flag indicating that the muxer is ready to receive frames
	 */
	private boolean mReady;

	/**
	 * A simple synchronization object to prevent multiple-access to mReady
	 */
	private final Object mReadyFence = new Object();

	/**
	 * Guards mEncoderReleased so that a codec release reported through onEncoderReleased cannot
	 * interleave with returning an output buffer.
	 */
	private final Object mEncoderReleasedSync = new Object();
	private boolean mEncoderReleased;

	private boolean mStarted;

	private FFmpegWrapper mFFmpeg;
	private FFmpegWrapper.AVOptions mAVOptions;

	/**
	 * Constructor
	 *
	 * @param filePath the path for the output file to write
	 */
	public FFmpegMuxer(final String filePath) {
		super(filePath);

		// With these fixed indices, FFmpeg is passed 1 for track 0 (video) and 0 for anything
		// else.
		mVideoTrackIndex = 0;
		mAudioTrackIndex = 1;
		mReady = false;
        mFFmpeg = new FFmpegWrapper();
		mAVOptions = new FFmpegWrapper.AVOptions();
		mAVOptions.outputFormatName = "mp4";
		mAVOptions.outputPath = filePath;
        mStarted = false;
		mEncoderReleased = false;
	}

	@Override
	public int addTrack(final MediaFormat format) {		
		super.addTrack(format);
		
		// A null format gets the video index 0, and any MIME other than video/avc, such as
		// audio/mp4a-latm, gets the audio index 1.
		int trackIndex = mVideoTrackIndex;
		if (format != null) {
			String mime = format.getString(MediaFormat.KEY_MIME);
			if (mime.compareTo("video/avc") != 0) {
				trackIndex = mAudioTrackIndex;
			}			
		}

        // start the muxer once every track has been added
        if (!mStarted && allTracksAdded()) {
            // Runs only once, because mStarted stops a later addTrack from reopening the
            // container.
            prepareMuxer();
        }
		
        return trackIndex;
	}

	/**
	 * Requires setConfig to have been called first, since mConfig supplies every option; the
	 * config's orientation hint overwrites any value set earlier through setOrientationHint.
	 */
	private void prepareMuxer() {
		VideoEncoderConfig vconfig = mConfig.getVideoConfig();
		mAVOptions.videoWidth = vconfig.getWidth();
		mAVOptions.videoHeight = vconfig.getHeight();
		mAVOptions.videoBitrate = vconfig.getBitrate();
		mAVOptions.videoFrameRate = vconfig.getFrameRate();
		mAVOptions.videoOrientation = vconfig.getOrientationHint();

		AudioEncoderConfig aconfig = mConfig.getAudioConfig();
		mAVOptions.audioBitrate = aconfig.getBitrate();
		mAVOptions.audioSampleRate = aconfig.getSampleRate();
		mAVOptions.numAudioChannels = aconfig.getChannelNum();

		if (!mStarted) {
            mFFmpeg.prepareAVFormatContext(mAVOptions);
            mStarted = true;
            mReady = true;
        }
	}

	@Override
	public void writeSampleData(final MediaCodec encoder, final int trackIndex, final int encoderStatus, final ByteBuffer data, final MediaCodec.BufferInfo info) {
		synchronized (mReadyFence) {
			if (mReady) {
				super.writeSampleData(encoder, trackIndex, encoderStatus, data, info);
				// skip the audio codec config buffer
				if (((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) && (trackIndex == mAudioTrackIndex)) {
					// The audio codec config is only returned to the codec, never written as a
					// packet.
					releaseOutputBufer(encoder, data, encoderStatus, trackIndex);
				} else {
	                // Restricts the buffer to this sample: for example, offset 16 and size 1200
	                // give position 16 and limit 1216.
	                data.position(info.offset);
	                data.limit(info.offset + info.size);

	                if (!allTracksFinished())
	                    mFFmpeg.writeAVPacketFromEncodedData(data, trackIndex == mVideoTrackIndex ? 1 : 0, info.offset, info.size, info.flags, getSafePts(info.presentationTimeUs));

					releaseOutputBufer(encoder, data, encoderStatus, trackIndex);

					// Checked again after the write, so the container is finalized in the same
					// call in which the base class reports the last track finished.
					if (allTracksFinished()) {
	                    mFFmpeg.finalizeAVFormatContext();
	                    shutdown();
					}

	            }
			} else {
				Log.w(TAG, "Dropping frame because Muxer not ready!");
				// A dropped sample's buffer is still returned, so the codec gets its output buffer
				// back.
				releaseOutputBufer(encoder, data, encoderStatus, trackIndex);
			}

		}
	}


	@Override
	public void writeSampleData2(int trackIndex, byte[] data, boolean bVideo, int offset, int length, long timeUs, int bufferFlags, int bufferSize) {
		synchronized (mReadyFence) {
			if (mReady) {
				super.writeSampleData2(trackIndex, data, bVideo, offset, length, timeUs, bufferFlags, bufferSize);
                if (!allTracksFinished())
                    mFFmpeg.writeAVPacketFromNonEncodedData(data, trackIndex == mVideoTrackIndex ? 1 : 0, offset, length, getSafePts(timeUs), bufferFlags, bufferSize);
                if (allTracksFinished()) {
                    mFFmpeg.finalizeAVFormatContext();
                    shutdown();
                }
			} else {
				Log.w(TAG, "Dropping frame because Muxer not ready!");
			}
		}
	}

	@Override
	public void onEncoderReleased(int trackIndex) {
		// Set whatever trackIndex is given; afterwards no output buffer is returned to any codec.
		synchronized (mEncoderReleasedSync) {
			mEncoderReleased = true;
		}
	}

	private void shutdown() {
		// Clears mStarted before releasing, so isStarted reports false once the file is finalized.
		mStarted = false;
		release();
	}

	@Override
	public void release() {
		super.release();
	}

    @Override
    public boolean isStarted() {
        return mStarted;
    }

	@Override
	public void setOrientationHint(int degrees) {
		// Takes effect only before prepareMuxer runs, since that method overwrites it with the
		// config's hint.
		mAVOptions.videoOrientation = degrees;
	}

	private void releaseOutputBufer(final MediaCodec encoder, final ByteBuffer data, final int encoderStatus, int trackIndex) {
		synchronized (mEncoderReleasedSync) {
			if (!mEncoderReleased)
				encoder.releaseOutputBuffer(encoderStatus, false);
		}
	}

}
