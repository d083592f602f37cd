package com.pelmedex.utils.collect;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator that walks a {@link ConcurrentArrayList} by index. Each step holds the list's lock and
 * reads the list as it stands then, so changes made during the walk never throw a
 * ConcurrentModificationException.
 */
public class ConcurrentIterator<T> implements Iterator<T> {

    protected final ConcurrentArrayList<T> list;

    /** The index of the element that next returns. */
    protected int cursor;

    /** The index of the element that next or previous last returned, or -1 after remove or add. */
    protected int last = -1;

    public ConcurrentIterator(ConcurrentArrayList<T> list) {
        this.list = list;
    }

    @Override
    public boolean hasNext() {
        synchronized (list) {
            return cursor < list.size();
        }
    }

    @Override
    public T next() {
        synchronized (list) {
            if (cursor >= list.size()) {
                throw new NoSuchElementException();
            }
            last = cursor++;
            return list.get(last);
        }
    }

    @Override
    public void remove() {
        synchronized (list) {
            if (last < 0) {
                throw new IllegalStateException();
            }
            list.remove(last);
            // After next the cursor stands past the removed element; after previous it stands on it.
            if (last < cursor) {
                cursor--;
            }
            last = -1;
        }
    }
}
