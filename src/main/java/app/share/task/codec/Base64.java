package app.share.task.codec;

import java.io.UnsupportedEncodingException;

public class Base64 {
	
    public static String encodeToString(byte[] input, int flags) {
        try {
            return new String(encode(input, flags), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            // US-ASCII is guaranteed to be available.
            throw new AssertionError(e);
        }
    }

    public static byte[] encode(byte[] input, int flags) {
        return encode(input, 0, input.length, flags);
    }

    public static byte[] encode(byte[] input, int offset, int len, int flags) {
        Encoder encoder = new Encoder(flags, null);
        // Each full group of three input bytes becomes four output bytes, so 10 bytes give 12
        // before the remainder is added.
        int output_len = len / 3 * 4;

        // If we are padding, round the number of output bytes up to the next multiple of four.
        if (encoder.do_padding) {
            // Remaining bytes or pad bytes = 4.
            if (len % 3 > 0) {
                output_len += 4;
            }
        } else {
            // Remaining bytes.
            switch (len % 3) {
                case 2:
                    output_len += 3;
                    break;
                case 1:
                    output_len += 2;
                    break;
            }
        }

        // Account for newlines, if any: one line ending per 57 input bytes.
        if (encoder.do_newline && len > 0) {
            // One line ending per started 57-byte block: 58 bytes make two blocks, so two endings,
            // or four bytes with CR.
            output_len += (((len-1) / 57) + 1) * (encoder.do_cr ? 2 : 1);
        }

        encoder.bytes = new byte[output_len];
        encoder.process(input, offset, len, true);

        // The size computed above must match exactly what the encoder produced.
        assert encoder.length == output_len;

        return encoder.bytes;
    }

    	private Base64() {}
}
