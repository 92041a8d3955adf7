package com.cydalin.util;

import java.util.AbstractQueue;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

/**
 * Growable circular array used as a FIFO queue; null elements are refused. add(), remove() and
 * element() come from AbstractQueue and go through offer(), poll() and peek().
 */
public class RingBufferDeque extends AbstractQueue implements ObjectQueue {

	/**
	 * The slots; the length is always a power of two so indexes wrap with a mask. Empty slots are
	 * null.
	 */
	/* package */ Object[] elements;

	/** Index of the first element. */
	/* package */ int head;

	/** Index of the slot after the last element; head == tail means empty. */
	/* package */ int tail;

	public RingBufferDeque() {
		// The starting length of 16 is a power of two, as the index mask needs.
		elements = new Object[16];
	}

	/** Adds at the tail; the array doubles when it becomes full. */
	public boolean offer(Object e) {
		if (e == null)
			throw new NullPointerException();

		elements[tail] = e;
		// With 16 slots, a tail of 15 wraps to 0.
		tail = (tail + 1) & (elements.length - 1);

		// The array grows as soon as it fills, so outside offer() head == tail only when the queue
		// is empty.
		if (tail == head) {
			// Full: copy into an array twice the size, head part first, so head becomes 0.
			int n = elements.length;
			// For example, with n = 16 and head 5, slots 5..15 go to 0..10 and slots 0..4 go to
			// 11..15. The new tail is 16.
			int right = n - head;
			Object[] grown = new Object[n << 1];
			System.arraycopy(elements, head, grown, 0, right);
			System.arraycopy(elements, 0, grown, right, head);
			elements = grown;
			head = 0;
			tail = n;
		}
		return true;
	}

	/** Removes and returns the head, or null when empty. */
	public Object poll() {
		Object result = elements[head];
		// Nulls are refused, so a null head slot can only mean the queue is empty.
		if (result == null)
			return null;

		elements[head] = null;
		head = (head + 1) & (elements.length - 1);
		return result;
	}

	/** Returns the head without removing it, or null when empty. */
	public Object peek() {
		return elements[head];
	}

	public int size() {
		// This works because the array is never full here. With 16 slots, head 14 and tail 2, the
		// size is (2 - 14) & 15 = 4.
		return (tail - head) & (elements.length - 1);
	}

	public Iterator iterator() {
		return new DequeIterator(this);
	}

	/**
	 * Removes the element at array index i by shifting whichever side (head or tail) is shorter.
	 * Returns false when the elements before i moved forward one slot (head advanced), and true
	 * when the elements after i moved backward one slot (tail retreated); an iterator uses this to
	 * step its cursor back.
	 */
	/* package */ boolean removeAt(int i) {
		final Object[] es = elements;
		final int mask = es.length - 1;
		final int h = head;
		final int t = tail;
		// front counts the elements before i, and back counts i and those after it up to tail. For
		// example, with 16 slots, head 14, tail 4 and i 1: front 3, back 3.
		final int front = (i - h) & mask;
		final int back = (t - i) & mask;

		// i must lie between head and tail.
		if (front >= ((t - h) & mask))
			throw new ConcurrentModificationException();

		if (front < back) {
			// Shift the front part one slot toward the tail.
			if (h <= i) {
				System.arraycopy(es, h, es, h + 1, front);
			} else {
				// The front part wraps past the end of the array.
				System.arraycopy(es, 0, es, 1, i);
				// The element in the last slot crosses the wrap into slot 0.
				es[0] = es[mask];
				System.arraycopy(es, h, es, h + 1, mask - h);
			}
			es[h] = null;
			head = (h + 1) & mask;
			return false;
		} else {
			// Shift the back part one slot toward the head.
			if (i < t) {
				// back includes the empty slot at tail, which clears the old last slot.
				System.arraycopy(es, i + 1, es, i, back);
				// This cannot go below 0, because i < t here.
				tail = t - 1;
			} else {
				// The back part wraps past the end of the array.
				System.arraycopy(es, i + 1, es, i, mask - i);
				// The element in slot 0 crosses the wrap back into the last slot.
				es[mask] = es[0];
				System.arraycopy(es, 1, es, 0, t);
				tail = (t - 1) & mask;
			}
			return true;
		}
	}
}
