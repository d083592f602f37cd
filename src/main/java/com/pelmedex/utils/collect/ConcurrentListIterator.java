/*
 * Adds backward walking, set and add to the index walk of ConcurrentIterator. Each step again
 * holds the list's lock and reads the list as it then stands.
 */
package com.pelmedex.utils.collect;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * The {@link ListIterator} form of {@link ConcurrentIterator}, starting before the given index.
 */
public class ConcurrentListIterator<T> extends ConcurrentIterator<T> implements ListIterator<T> {

    public ConcurrentListIterator(ConcurrentArrayList<T> list, int index) {
        super(list);
        // The index may equal the size, so listIterator(3) on three elements starts after the last
        // one, and its first previous returns the third.
        if (index < 0 || index > list.size()) {
            throw new IndexOutOfBoundsException("Index: " + index);
        }
        cursor = index;
    }

    @Override
    public boolean hasPrevious() {
        synchronized (list) {
            return cursor > 0;
        }
    }

    @Override
    public T previous() {
        synchronized (list) {
            if (cursor <= 0) {
                throw new NoSuchElementException();
            }
            // Moving the cursor first makes last equal the new cursor, so a following remove
            // leaves the cursor where it is.
            last = --cursor;
            return list.get(last);
        }
    }

    @Override
    public int nextIndex() {
        synchronized (list) {
            return cursor;
        }
    }

    @Override
    public int previousIndex() {
        synchronized (list) {
            return cursor - 1;
        }
    }

    @Override
    public void set(T t) {
        synchronized (list) {
            if (last < 0) {
                throw new IllegalStateException();
            }
            list.set(last, t);
        }
    }

    @Override
    public void add(T t) {
        synchronized (list) {
            // The cursor passes the inserted element, so the next call to previous returns it.
            list.add(cursor++, t);
            last = -1;
        }
    }
}
