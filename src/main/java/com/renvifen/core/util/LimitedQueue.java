package com.renvifen.core.util;

import java.util.LinkedList;

/**
 * A FIFO that keeps only the newest {@code limit} elements.
 */
public class LimitedQueue<E> extends LinkedList<E> {

    private final int limit;

    public LimitedQueue(int limit) {
        this.limit = limit;
    }

    @Override
    public boolean add(E e) {
        super.add(e);
        while (size() > limit) {
            removeFirst();
        }
        return true;
    }
}
