package com.cydalin.util;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates a snapshot of the deque's head and tail; changes made through the deque, other than
 * remove(), make next() throw.
 */
class DequeIterator implements Iterator {
	/* package */ 
	final RingBufferDeque deque;
    private int head;
    private int tail;
    
    // Index of the element last returned by next(), or -1 if there is none.
    private int lastReturnedIndex;

    DequeIterator(RingBufferDeque deque) {
        this.deque = deque;
        head = deque.head;
        tail = deque.tail;
        lastReturnedIndex = -1;
    }

    public boolean hasNext() {
        return head != tail;
    }

    public Object next() {
        if (head == tail)
            throw new NoSuchElementException();

        Object result = deque.elements[head];
        
        // The deque was changed since this iterator was created.
        if (tail != deque.tail || result == null)
            throw new ConcurrentModificationException(); 
           
        lastReturnedIndex = head;
        // The mask wraps the index, which relies on the element array length being a power of two.
        head = (head + 1) & (deque.elements.length - 1);
        return result;
    }

    public void remove() {
        if (lastReturnedIndex < 0)
            throw new IllegalStateException();
        
        // Only when removeAt returns true is the cursor stepped back, so the element now at that
        // slot is not skipped.
        if (deque.removeAt(lastReturnedIndex)) {
            // Step the cursor back and take the deque's new tail.
            head = (head - 1) & (deque.elements.length - 1);
            tail = deque.tail;
        }
        
        // Clearing this makes a second remove() without a new next() throw.
        lastReturnedIndex = -1;
    }
}
