/*
 * Holds one camera frame: a heap ByteBuffer in native byte order plus width, height and timestamp.
 * acquire sets the inUse flag and release clears it, both under the object's lock. While the flag
 * is set, fill will not overwrite the data a consumer holds. hasData records whether the last fill
 * copied bytes. The array is reused until the frame size changes.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import com.cydalin.util.LeakTracker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 帧数据存储结构
 */
public class FrameBuffer {
    // 摄像头原始 data
    public ByteBuffer data = null;
    // 映射尺寸
    public int width = 0;
    public int height = 0;
    // 当前帧的时间缀
    public int timestamp = 0;
    boolean hasData = false;
    boolean inUse = false;
    public final LeakTracker tag = new LeakTracker(this.getClass().getSimpleName() + "+" + this.hashCode());

    // 容量不一致时重新分配缓存区
    private void ensureCapacity(int capacity) {
        // Capacity must match exactly: a 460800-byte frame followed by a 115200-byte one, or the
        // reverse, drops the old array and allocates a new one.
        if (this.data != null && this.data.capacity() != capacity) {
            this.data = null;
        }

        if (this.data == null) {
            // On OutOfMemoryError, data stays null; fill and copyTo check for that and skip the
            // copy.
            try {
                this.data = ByteBuffer.allocate(capacity);
            } catch (OutOfMemoryError e) {
            }

            if (this.data != null) {
                this.data.order(ByteOrder.nativeOrder());
            }
        }

    }

    FrameBuffer acquire() {
        synchronized (this) {
            this.inUse = true;
            return this;
        }
    }

    FrameBuffer release() {
        synchronized (this) {
            this.hasData = false;
            this.inUse = false;
            return this;
        }
    }

    /**
     * While the buffer is acquired, fill skips the copy and still returns this.
     * ByteBuffer.allocate provides the backing array that array() needs.
     */
    FrameBuffer fill(byte[] bytes) {
        synchronized (this) {
            if (!this.inUse) {
                this.ensureCapacity(bytes.length);
                if (this.data != null) {
                    System.arraycopy(bytes, 0, this.data.array(), 0, bytes.length);
                    this.hasData = true;
                }
            }

            return this;
        }
    }

    // 将 FrameBuffer 数据从源复制到目标，并不用进行释放原数据操作
    protected void copyTo(FrameBuffer dest) {
        if (dest != null) {
            dest.timestamp = this.timestamp;
            dest.height = this.height;
            dest.width = this.width;
            if (this.data != null) {
                if (dest.data == null || this.data.capacity() != dest.data.capacity()) {
                    dest.ensureCapacity(this.data.capacity());
                }

                if (dest.data != null) {
                    System.arraycopy(this.data.array(), 0, dest.data.array(), 0, this.data.capacity());
                }
            }
        }

    }
}
