/*
 * Passes camera frames from a producer to a consumer through a fixed set of reusable FrameBuffers.
 * All buffers start in freeBuffers. pushFrame takes one, or reclaims the oldest queued frame when
 * none is free, fills it and appends it to busyBuffers. pollFrame removes the oldest queued frame
 * and marks it acquired, and recycle returns it to the free queue. Each queue is guarded by its
 * own lock. When enabled, each successfully pushed frame is also copied into a separate secondary
 * buffer.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import com.cydalin.util.LeakTracker;
import com.cydalin.util.RingBufferDeque;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * 帧数据池工具类 FrameBufferPool。将此类作为媒体数据流的桥梁，生产者进行 push 操作，
 * 消费者进行 poll 操作，使用结束后需要进行 recycle 操作。
 */
public class FrameBufferPool {
    public final LeakTracker tag;
    private final ArrayBlockingQueue freeBuffers;
    private final RingBufferDeque busyBuffers;
    final int capacity;
    private boolean enabled;
    private FrameBuffer secondaryBuffer;

    /**
     * With the default capacity of 1, only the newest frame is kept: the second push finds no free
     * buffer, takes back the queued one and overwrites it.
     */
    public FrameBufferPool() {
        this(1);
    }

    public FrameBufferPool(int capacity) {
        this.tag = new LeakTracker(this.getClass().getSimpleName() + "+" + this.hashCode());
        this.enabled = false;
        this.secondaryBuffer = null;
        this.capacity = capacity;
        // A fair queue sized to capacity. add throws IllegalStateException if the queue already
        // holds capacity buffers, so each polled frame must be recycled exactly once.
        this.freeBuffers = new ArrayBlockingQueue(this.capacity, true);
        this.busyBuffers = new RingBufferDeque();

        for (int i = 0; i < capacity; ++i) {
            this.freeBuffers.add(new FrameBuffer());
        }

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (this.enabled) {
            // Each enable starts a fresh, empty secondary buffer; disabling drops it.
            this.secondaryBuffer = new FrameBuffer();
        } else {
            this.secondaryBuffer = null;
        }

    }

    public boolean pushFrame(byte[] frameData, int width, int height, int timestamp) {
        FrameBuffer ret = null;
        synchronized (this.freeBuffers) {
            ret = (FrameBuffer) this.freeBuffers.poll();
        }

        // 无空闲缓存时复用队列中的帧
        if (ret == null) {
            synchronized (this.busyBuffers) {
                ret = (FrameBuffer) this.busyBuffers.peek();
                if (ret != null && !ret.inUse) {
                    this.busyBuffers.remove();
                }
            }
        }

        // Stays false only when both queues were empty, for example when every buffer is held by a
        // consumer.
        boolean rval = false;
        if (ret != null) {
            ret.width = width;
            ret.height = height;
            ret.timestamp = timestamp;
            ret.fill(frameData);
            synchronized (this.busyBuffers) {
                this.busyBuffers.add(ret);
            }

            if (this.enabled && this.secondaryBuffer != null) {
                synchronized (this.secondaryBuffer) {
                    ret.copyTo(this.secondaryBuffer);
                }
            }

            rval = true;
        }

        return rval;
    }

    public FrameBuffer pollFrame() {
        FrameBuffer ret = null;
        synchronized (this.busyBuffers) {
            ret = (FrameBuffer) this.busyBuffers.poll();
        }

        if (ret != null) {
            ret.acquire();
        }

        return ret;
    }

    public void recycle(FrameBuffer frame) {
        if (frame != null) {
            frame.release();
            synchronized (this.freeBuffers) {
                this.freeBuffers.add(frame);
            }
        }

    }

    /**
     * Returns only frames still waiting in busyBuffers; frames a consumer has already polled must
     * be recycled by that consumer.
     */
    public void recycleAll() {
        FrameBuffer frame = null;

        do {
            frame = this.pollFrame();
            if (frame == null) {
                return;
            }

            this.recycle(frame);
        } while (frame != null);

    }
}
