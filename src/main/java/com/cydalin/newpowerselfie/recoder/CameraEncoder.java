/*
 * Feeds rendered camera frames into a video encoder. Each frame arrives as an int pixel array, is
 * converted into a reused YUV 4:2:0 byte buffer, and is then either passed to the software path of
 * VideoEncoderCore or queued into the hardware MediaCodec and drained. init builds the
 * VideoEncoderCore around the session's muxer and picks the conversion formats. startRecording
 * adds the track, while stopRecording only raises a flag that the next frame call acts on. Frame
 * calls and start/stop calls serialize on mReadyFence.
 */
package com.cydalin.newpowerselfie.recoder;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.util.Log;

import com.cydalin.newpowerselfie.jni.CSConvEngine;
import com.cydalin.newpowerselfie.phototaker.camera.DeviceIdentifier;
import com.cydalin.newpowerselfie.phototaker.capturemodule.BaseEffectRenderer;

import java.nio.ByteBuffer;

public class CameraEncoder implements Encoder {

	private final static String TAG = CameraEncoder.class.getName();
	private static final boolean VERBOSE = false;

    private SessionConfig mConfig;
    private boolean mIsRecording;
    private final Object mReadyFence = new Object();
    private VideoEncoderCore mEncoder;
    private MediaCodec mMediaCodec;
    private byte[] mYUVFrame;
    private int mSrcColorFormat;
    private int mDstColorFormat;
    /**
     * True once the first frame has been submitted; on the software path it also selects the
     * codec-config flag and zero timestamp for that first frame.
     */
    private boolean mEncodedFirstFrame;
    private boolean mEosRequested;
    /**
     * System.nanoTime() taken at the first frame; later timestamps are (now - start) / 1000, in
     * microseconds.
     */
    private long mStartTimeNs;
    private BaseEffectRenderer mRender;
    
    public CameraEncoder(SessionConfig config, BaseEffectRenderer render) {
        init(config);
        mRender = render;
    }

	/**
	 * Converts one frame and submits it, and when stopRecording has been called, ends the stream
	 * with this frame and releases the encoder.
	 */
	public void onFrameEncoder(int[] data, int startTime, int skipFrame, int dropFrames) {
		synchronized (mReadyFence) {
			VideoEncoderConfig videoConfig = mConfig.getVideoConfig();
			// Convert pixels into a YUV 4:2:0 frame
			int frameSize = videoConfig.getWidth() * videoConfig.getHeight() * 3 / 2;
			
			// The buffer is reallocated only when it is missing or too small, so a larger buffer
			// from an earlier session is kept.
			if (mYUVFrame == null || mYUVFrame.length < frameSize) {
				if(mYUVFrame != null)
					mYUVFrame = null;
				mYUVFrame = new byte[frameSize];
			}

			// The source and destination format codes come from init; the conversion fills
			// mYUVFrame in place.
			CSConvEngine.convertIB(data, mYUVFrame, mSrcColorFormat, mDstColorFormat, videoConfig.getWidth(), videoConfig.getHeight());

			if (mEncoder.IsSoftwareEncoder()) {
				if (!mEncodedFirstFrame) {
					// The first software frame is sent flagged as codec config with timestamp 0,
					// and the clock starts only after it is sent.
					mEncoder.drainSoftwareEncoder(mYUVFrame, mEosRequested, frameSize, MediaCodec.BUFFER_FLAG_CODEC_CONFIG, 0, startTime, skipFrame);
					mEncodedFirstFrame = true;
					mStartTimeNs = System.nanoTime();
				} else {
					// For example, a frame 33,400,000 ns after the first frame gives 33400 µs.
					long timestamp = (System.nanoTime() - mStartTimeNs) / 1000;
					mEncoder.drainSoftwareEncoder(mYUVFrame, mEosRequested, frameSize, 0, timestamp, startTime, skipFrame);
				}
			} else {
				// Hardware path: queue the frame into the codec's input, then pull any finished
				// output toward the muxer.
				sendVideoToEncoder(mYUVFrame, mEosRequested);
				mEncoder.drainEncoder(mEosRequested);
			}
			
			// The end of stream takes effect here, after the frame that carried it; clearing the
			// flag makes it fire only once.
			if (mEosRequested) {
				mEosRequested = false;
				mIsRecording = false;
				mEncoder.release();
			}

		}

	}

	/**
	 * Same flow as onFrameEncoder, but every frame after the first uses the caller's
	 * presentationTimeUs, so mStartTimeNs is neither set nor read here.
	 */
	public void onFrameEncoderWithTimeStamp(int[] data, int startTime, int skipFrame, int dropFrames, long presentationTimeUs) {
		synchronized (mReadyFence) {
			VideoEncoderConfig videoConfig = mConfig.getVideoConfig();
			// Convert pixels into a YUV 4:2:0 frame
			int frameSize = videoConfig.getWidth() * videoConfig.getHeight() * 3 / 2;
			if (mYUVFrame == null || mYUVFrame.length < frameSize) {
				if(mYUVFrame != null)
					mYUVFrame = null;
				mYUVFrame = new byte[frameSize];
			}

			CSConvEngine.convertIB(data, mYUVFrame, mSrcColorFormat, mDstColorFormat, videoConfig.getWidth(), videoConfig.getHeight());

			if (mEncoder.IsSoftwareEncoder()) {
				if (!mEncodedFirstFrame) {
					mEncoder.drainSoftwareEncoder(mYUVFrame, mEosRequested, frameSize, MediaCodec.BUFFER_FLAG_CODEC_CONFIG, 0, startTime, skipFrame);
					mEncodedFirstFrame = true;
				} else {
					mEncoder.drainSoftwareEncoder(mYUVFrame, mEosRequested, frameSize, 0, presentationTimeUs, startTime, skipFrame);
				}
			} else {
				sendVideoToEncoderWithTimeStamp(mYUVFrame, mEosRequested, presentationTimeUs);
				mEncoder.drainEncoder(mEosRequested);
			}
			
			if (mEosRequested) {
				mEosRequested = false;
				mIsRecording = false;
				mEncoder.release();
			}

		}
	}
    
    /**
     * Resets per-session state. Clearing mMediaCodec makes the next hardware frame fetch the codec
     * from the new VideoEncoderCore.
     */
    private void init(SessionConfig config) {
        mIsRecording = false;
        mEncodedFirstFrame = false;
        mStartTimeNs = 0;
        mMediaCodec = null;
        mConfig = config;
		VideoEncoderConfig videoConfig = config.getVideoConfig();
		Muxer muxer = config.getMuxer();
        mEncoder = new VideoEncoderCore(videoConfig.getWidth(), videoConfig.getHeight(),
                videoConfig.getBitrate(), videoConfig.getFrameRate(), config.getMuxer());
		// The muxer needs the config before its tracks are all added, because
		// FFmpegMuxer.prepareMuxer reads every option from it.
		muxer.setConfig(config);
		muxer.setOrientationHint(videoConfig.getOrientationHint());

        // Default source format code for convertIB; only the device checks below replace it.
        mSrcColorFormat = 8209;
		
		// The software encoder always uses one destination layout, while the hardware path picks
		// its layout from the codec's reported color format.
		if (mEncoder.IsSoftwareEncoder()) {
			mDstColorFormat = 4114;
		} else {
			
			// Some devices need a different source color format for the hardware encoder
			boolean bOverride = Build.VERSION.SDK_INT <= 16
					&& (DeviceIdentifier.deviceId == 33592064
					|| DeviceIdentifier.deviceId == 33587810
					|| DeviceIdentifier.deviceId == 33587811);

			if (bOverride || DeviceIdentifier.deviceId == 67108870) {
				mSrcColorFormat = 8193;
			}

			if (mEncoder.getColorFormat() == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
				mDstColorFormat = 4115;
			} else {
				mDstColorFormat = 4114;
			}
		}
    }

    @Override
    public void startRecording() {
        // Marks the session as recording and asks the encoder core to add its track under the same
        // lock that frame calls hold.
        synchronized (mReadyFence) {
            mIsRecording = true;
            mEncoder.addTrack();
        }
    }

    @Override
    public void stopRecording() {
        synchronized (mReadyFence) {
            // Only requests the end of stream; the next frame call sends it and releases the
            // encoder, so at least one more frame must arrive.
            mEosRequested = true;
        }
    }

    @Override
    public boolean isRecording() {
        // Read without the lock.
        return mIsRecording;
    }

    @Override
    public void reset(SessionConfig config) {
        // Exceptions from init are printed and swallowed, so the caller cannot tell whether reset
        // succeeded.
        try {
            init(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("InlinedApi")
	private void sendVideoToEncoder(byte[] data, boolean endOfStream) {
		// The first hardware frame keeps timestamp 0.
		long timestamp = 0;
		// The codec is fetched once per session and then reused.
		if (mMediaCodec == null) {
			mMediaCodec = mEncoder.getMediaCodec();
		}
        try {
            int index;

            ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
            // A timeout of -1 blocks until an input buffer is free, so this call can stall the
            // frame thread while the codec is backed up.
            index = mMediaCodec.dequeueInputBuffer(-1);

            if (index >= 0) {
                ByteBuffer buffer = inputBuffers[index];
                buffer.clear();
                buffer.put(data);
                // On the hardware path, the first-frame flag and the start clock are set here
                // rather than in onFrameEncoder.
                if (!mEncodedFirstFrame) {
					mEncodedFirstFrame = true;
                	mStartTimeNs = System.nanoTime();
                }
                else
                	timestamp = (System.nanoTime() - mStartTimeNs) / 1000;
                if (endOfStream) {
					// The end-of-stream buffer is queued with size 0, so the frame just copied in
					// is not encoded.
					mMediaCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					Log.d(TAG, "~~~~~~~~~~~~~ BUFFER_FLAG_END_OF_STREAM");
				} else
                    mMediaCodec.queueInputBuffer(index, 0, data.length, timestamp, 0);
            }
        } catch (Throwable t) {
            // Any failure is logged and the frame dropped rather than propagated to the caller.
            Log.e(TAG, "sendVideoToEncoder exception");
            t.printStackTrace();
        }
    }
    @SuppressLint("InlinedApi")
	private void sendVideoToEncoderWithTimeStamp(byte[] data, boolean endOfStream, long timestamp) {
		if (mMediaCodec == null) {
			mMediaCodec = mEncoder.getMediaCodec();
		}
        try {
            int index;


            ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
            index = mMediaCodec.dequeueInputBuffer(-1);

            if (index >= 0) {
                ByteBuffer buffer = inputBuffers[index];
                buffer.clear();
                buffer.put(data);
                
                if (endOfStream) {
					mMediaCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					Log.d(TAG, "~~~~~~~~~~~~~ BUFFER_FLAG_END_OF_STREAM");
				} else
                    mMediaCodec.queueInputBuffer(index, 0, data.length, timestamp, 0);
            }
        } catch (Throwable t) {
            Log.e(TAG, "sendVideoToEncoder exception");
            t.printStackTrace();
        }
    }

}
