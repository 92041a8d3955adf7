package app.share.task.codec;

/**
 * Base class holding a coder's buffer and position.
 */
abstract class EncodedBuffer {
    /** Output or input buffer. */
    public byte[] bytes;

    /** Number of useful bytes in output or input. */
    public int length;

}
