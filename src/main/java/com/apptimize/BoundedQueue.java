/*
 * Fixed-capacity FIFO buffer that callers fill with add and empty in one step with drain; every
 * method locks the queue.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Queue of at most capacity elements; when full, the oldest element is dropped.
 */
class BoundedQueue<E> {
    private final int capacity;
    private final LinkedList<E> items = new LinkedList<E>();

    BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    synchronized void add(E item) {
        // Capacity must be at least 1: with 0, removeFirst runs on an empty list and throws
        // NoSuchElementException. Example with capacity 2: adding a, b and c leaves b and c.
        if (this.items.size() >= this.capacity) {
            this.items.removeFirst();
        }
        this.items.addLast(item);
    }

    synchronized boolean isEmpty() {
        return this.items.isEmpty();
    }

    /** Returns the queued elements, oldest first, and empties the queue. */
    synchronized List<E> drain() {
        // The copy is taken before clearing, so the caller owns the returned list.
        List<E> drained = new ArrayList<E>(this.items);
        this.items.clear();
        return drained;
    }
}
