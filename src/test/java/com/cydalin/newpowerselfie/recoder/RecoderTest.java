/*
 * Builds a session config, takes the VideoEncoderCore path that IsSoftwareEncoder reports, and
 * pushes one codec-config frame, one ordinary frame and one end-of-stream frame through
 * drainSoftwareEncoder into the muxer. The output file is then read back field by field with
 * DataInputStream. The checks cover a header with the "AVPK" magic, version 1, the "mp4" format
 * and eight ints, then two 'P' packets with flags, timestamps and raw data, then an 'E' record
 * with the packet count.
 */
package com.cydalin.newpowerselfie.recoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The GIF maker's video: with no H.264 codec on the device, the session's frames go raw through
 * FFmpegMuxer to the file (read back in the FFmpegWrapper stand-in's container).
 */
@RunWith(RobolectricTestRunner.class)
public class RecoderTest {

    @Test
    public void softwarePathWritesEachFrameUntilEndOfStream() throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "t.mp4").getPath();
        // The 90 passed here appears later in the header as the orientation.
        SessionConfig config = ConfigUtils.createSessionConfig(path, 90, 5);
        VideoEncoderConfig video = config.getVideoConfig();
        Muxer muxer = config.getMuxer();
        // The muxer gets the config before the encoder core is built on top of it.
        muxer.setConfig(config);
        VideoEncoderCore core = new VideoEncoderCore(video.getWidth(), video.getHeight(),
                video.getBitrate(), video.getFrameRate(), config.getMuxer());
        assertTrue(core.IsSoftwareEncoder());
        core.addTrack();
        // One YUV 4:2:0 frame of 320 x 320: 102400 luma bytes plus half that again for chroma,
        // 153600 in all.
        int size = 320 * 320 * 3 / 2;
        byte[] frame = new byte[size];
        // Marks the first byte, so each packet read back can be matched to its frame.
        frame[0] = 1;
        core.drainSoftwareEncoder(frame, false, size, MediaCodec.BUFFER_FLAG_CODEC_CONFIG, 0, 0, 0);
        frame[0] = 2;
        core.drainSoftwareEncoder(frame, false, size, 0, 0, 0, 0);
        // Both earlier frames used pts 0. The end-of-stream frame at 500000 us is not written as a
        // packet.
        core.drainSoftwareEncoder(frame, true, size, 0, 500000, 0, 0);
        core.release();

        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] magic = new byte[4];
            in.readFully(magic);
            assertEquals("AVPK", new String(magic, "US-ASCII"));
            assertEquals(1, in.readInt());
            assertEquals("mp4", in.readUTF());
            // Eight ints, because the size takes two of them, width and height: 320, 320, 3000000,
            // 30, 90, 192000, 44100, 1.
            int[] header = new int[8]; // size, bitrate, fps, orientation, audio bitrate, rate, channels
            for (int i = 0; i < 8; i++) header[i] = in.readInt();
            assertEquals("[320, 320, 3000000, 30, 90, 192000, 44100, 1]", java.util.Arrays.toString(header));
            for (int n = 1; n <= 2; n++) {
                assertEquals('P', in.readByte());
                assertEquals(1, in.readInt()); // video
                assertEquals(0, in.readInt()); // raw frame
                assertEquals(n == 1 ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : 0, in.readInt());
                assertEquals(n - 1, in.readLong()); // the repeated pts 0 is moved on by 1 us
                assertEquals(size, in.readInt());
                byte[] data = new byte[size];
                in.readFully(data);
                assertEquals(n, data[0]);
            }
            assertEquals('E', in.readByte()); // the end-of-stream frame closes the file unwritten
            // The end record counts the two packets written.
            assertEquals(2, in.readInt());
        }
    }
}
