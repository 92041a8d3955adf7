package com.cydalin.newpowerselfie.recoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The video track of a session. With an H.264 encoder on the device, YUV frames go to that
 * MediaCodec and its output to the muxer (drainEncoder). Without one, the raw YUV frames go to the
 * muxer as they are and are encoded behind it (drainSoftwareEncoder).
 */
public class VideoEncoderCore {

	private static final String TAG = "VideoEncoderCore";
	private static final String MIME_TYPE = "video/avc";
	/**
	 * An I-frame interval of 1 asks for one key frame per second.
	 */
	private static final int IFRAME_INTERVAL = 1;
	/**
	 * Each dequeue waits at most 10 ms.
	 */
	private static final long TIMEOUT_USEC = 10000;

	private final Muxer mMuxer;
	private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
	private MediaCodec mEncoder;
	/**
	 * This stays 0 when no suitable codec is found.
	 */
	private int mColorFormat;
	private int mTrackIndex = -1;

	public VideoEncoderCore(int width, int height, int bitRate, int frameRate, Muxer muxer) {
		mMuxer = muxer;
		MediaCodecInfo codecInfo = selectCodec();
		// Without a codec, mEncoder stays null and every frame takes the software path.
		if (codecInfo == null) {
			return;
		}
		mColorFormat = selectColorFormat(codecInfo);
		MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
		try {
			mEncoder = MediaCodec.createByCodecName(codecInfo.getName());
			mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mEncoder.start();
		} catch (IOException | RuntimeException e) {
			// The codec could not be set up; the frames take the software path instead.
			Log.e(TAG, "hardware encoder unavailable: " + e);
			// A codec that was created but failed to configure or start is released. Setting
			// mEncoder to null makes IsSoftwareEncoder true.
			if (mEncoder != null) {
				mEncoder.release();
				mEncoder = null;
			}
		}
	}

	/** The first H.264 encoder on the device that takes planar or semi-planar YUV, or null. */
	private static MediaCodecInfo selectCodec() {
		// MediaCodecList(REGULAR_CODECS) and getCodecInfos need API 21.
		for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
			if (!info.isEncoder()) {
				continue;
			}
			for (String type : info.getSupportedTypes()) {
				// An encoder counts only if it accepts one of the two YUV layouts
				// selectColorFormat looks for.
				if (type.equalsIgnoreCase(MIME_TYPE) && selectColorFormat(info) != 0) {
					return info;
				}
			}
		}
		return null;
	}

	private static int selectColorFormat(MediaCodecInfo codecInfo) {
		for (int colorFormat : codecInfo.getCapabilitiesForType(MIME_TYPE).colorFormats) {
			if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
					|| colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
				return colorFormat;
			}
		}
		// A return of 0 means neither layout is offered.
		return 0;
	}

	public boolean IsSoftwareEncoder() {
		return mEncoder == null;
	}

	/** The YUV layout the hardware encoder takes; 0 on the software path. */
	public int getColorFormat() {
		return mColorFormat;
	}

	public MediaCodec getMediaCodec() {
		return mEncoder;
	}

	/** Adds the video track to the muxer; raw frames go in with no format. */
	public void addTrack() {
		// This must run before either drain method, or frames go out with track index -1.
		// getOutputFormat before any output gives the configured format.
		mTrackIndex = mMuxer.addTrack(mEncoder == null ? null : mEncoder.getOutputFormat());
	}

	/**
	 * Hands the encoder's pending output to the muxer. At end of stream it keeps draining until
	 * the encoder reports the end.
	 */
	public void drainEncoder(boolean endOfStream) {
		// This is only for the hardware path; with a null mEncoder it throws.
		ByteBuffer[] outputBuffers = mEncoder.getOutputBuffers();
		while (true) {
			int status = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
			if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
				// With endOfStream set, an empty wait loops again. The loop ends only when an
				// end-of-stream buffer comes out, so end of input must already have been signalled
				// to the codec.
				if (!endOfStream) {
					break;
				}
			} else if (status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				// Older codecs replace their output buffer array; the old array must not be used
				// after this.
				outputBuffers = mEncoder.getOutputBuffers();
			} else if (status >= 0) {
				// The muxer gives the buffer back to the codec.
				mMuxer.writeSampleData(mEncoder, mTrackIndex, status, outputBuffers[status], mBufferInfo);
				if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					break;
				}
			}
			// INFO_OUTPUT_FORMAT_CHANGED: the track was added with the configured format.
		}
	}

	/**
	 * Hands one raw YUV frame to the muxer, flagged as the end of stream when endOfStream is set.
	 * startTime and skipFrame are not used: the frame is timed by presentationTimeUs alone.
	 */
	public void drainSoftwareEncoder(byte[] frame, boolean endOfStream, int size, int flags, long presentationTimeUs, int startTime, int skipFrame) {
		if (endOfStream) {
			// The caller's other flag bits are kept.
			flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
		}
		// The frame is sent from offset 0, with size as both the length and the buffer size.
		mMuxer.writeSampleData2(mTrackIndex, frame, true, 0, size, presentationTimeUs, flags, size);
	}

	public void release() {
		if (mEncoder != null) {
			// The codec is stopped before it is released.
			mEncoder.stop();
			mEncoder.release();
		}
		// The muxer is told even on the software path. The index is -1 if addTrack never ran.
		mMuxer.onEncoderReleased(mTrackIndex);
	}

}
