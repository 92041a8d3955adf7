package com.cydalin.newpowerselfie.recoder;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the Java side of the FFmpeg library (a native .so and its JNI class) that the
 * recorder muxes and encodes through; neither is in the tree. Instead of an MP4 it writes a plain
 * container of its own making to outputPath, so that a run can read back what reached the muxer.
 * All numbers are big-endian, as DataOutputStream writes them:
 * <pre>
 * header   "AVPK", int version (1), UTF outputFormatName, int videoWidth, videoHeight,
 *          videoBitrate, videoFrameRate, videoOrientation, audioBitrate, audioSampleRate,
 *          numAudioChannels
 * packet   byte 'P', int isVideo, int encoded (1 = codec output, 0 = raw YUV frame), int flags,
 *          long pts (microseconds), int size, then size bytes
 * end      byte 'E', int number of packets
 * </pre>
 */
public class FFmpegWrapper {

	private static final String TAG = "FFmpegWrapper";

	/** Settings of the output file, filled by FFmpegMuxer. */
	public static class AVOptions {
		public String outputFormatName;
		public String outputPath;
		public int videoWidth;
		public int videoHeight;
		public int videoBitrate;
		public int videoFrameRate;
		public int videoOrientation;
		public int audioBitrate;
		public int audioSampleRate;
		public int numAudioChannels;
	}

	private DataOutputStream out;
	private int packets;

	/** Creates the output file and writes its header. */
	public void prepareAVFormatContext(AVOptions options) {
		try {
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(options.outputPath)));
			out.writeBytes("AVPK");
			out.writeInt(1);
			out.writeUTF(options.outputFormatName);
			out.writeInt(options.videoWidth);
			out.writeInt(options.videoHeight);
			out.writeInt(options.videoBitrate);
			out.writeInt(options.videoFrameRate);
			out.writeInt(options.videoOrientation);
			out.writeInt(options.audioBitrate);
			out.writeInt(options.audioSampleRate);
			out.writeInt(options.numAudioChannels);
			packets = 0;
		} catch (IOException e) {
			Log.e(TAG, "can't open " + options.outputPath + ": " + e);
			out = null;
		}
	}

	/** Writes size bytes of codec output that start at offset in data. */
	public void writeAVPacketFromEncodedData(ByteBuffer data, int isVideo, int offset, int size, int flags, long pts) {
		byte[] bytes = new byte[size];
		ByteBuffer view = data.duplicate();
		view.position(offset);
		view.get(bytes, 0, size);
		writePacket(isVideo, 1, flags, pts, bytes, 0, size);
	}

	/** Writes length bytes of a raw frame that start at offset in data; size is the whole frame's. */
	public void writeAVPacketFromNonEncodedData(byte[] data, int isVideo, int offset, int length, long pts, int flags, int size) {
		writePacket(isVideo, 0, flags, pts, data, offset, length);
	}

	private void writePacket(int isVideo, int encoded, int flags, long pts, byte[] data, int offset, int length) {
		if (out == null) {
			return;
		}
		try {
			out.writeByte('P');
			out.writeInt(isVideo);
			out.writeInt(encoded);
			out.writeInt(flags);
			out.writeLong(pts);
			out.writeInt(length);
			out.write(data, offset, length);
			packets++;
		} catch (IOException e) {
			Log.e(TAG, "write failed: " + e);
		}
	}

	/** Writes the end record and closes the file. */
	public void finalizeAVFormatContext() {
		if (out == null) {
			return;
		}
		try {
			out.writeByte('E');
			out.writeInt(packets);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "close failed: " + e);
		}
		out = null;
	}
}
