/*
 * An ArrayList subclass whose overridden methods each lock on the list itself, so single calls
 * from several threads do not interleave. Iteration is delegated to ConcurrentIterator and
 * ConcurrentListIterator, which receive this list. subList returns an independent copy, not a
 * view. Compound steps such as check-then-add still need the caller to synchronize on the list.
 */
package com.pelmedex.utils.collect;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A wrapper for ArrayList which synchronizes the needed methods.<br>
 * This class uses {@link ConcurrentIterator} to access data.
 */
public class ConcurrentArrayList<T> extends ArrayList<T> {

    /**
     * Methods not overridden here, such as sort or removeIf, run without this list's lock.
     */
    public ConcurrentArrayList() {
        super();
    }

    public ConcurrentArrayList(int initial_capacity) {
        super(initial_capacity);
    }

    public ConcurrentArrayList(Collection<? extends T> c) {
        super(c);
    }

    /**
     * Sizes the backing store to the array length, then adds each element in order, keeping nulls
     * and duplicates. A null array throws a NullPointerException at c.length.
     */
    public ConcurrentArrayList(T[] c) {
        super(c.length);
        for (T element : c) {
            add(element);
        }
    }

    @Override
    public synchronized int size() {
        return super.size();
    }

    @Override
    public synchronized boolean isEmpty() {
        return super.isEmpty();
    }

    @Override
    public synchronized boolean contains(Object o) {
        return super.contains(o);
    }

    /**
     * The lock is held only while the iterator object is created. Any locking during later
     * traversal is up to ConcurrentIterator.
     */
    @Override
    public synchronized ConcurrentIterator<T> iterator() {
        return new ConcurrentIterator<T>(this);
    }

    @Override
    public synchronized Object[] toArray() {
        return super.toArray();
    }

    @Override
    public synchronized <T1> T1[] toArray(T1[] a) {
        return super.toArray(a);
    }

    @Override
    public synchronized boolean add(T t) {
        return super.add(t);
    }

    @Override
    public synchronized boolean remove(Object o) {
        return super.remove(o);
    }

    @Override
    public synchronized boolean containsAll(Collection<?> c) {
        return super.containsAll(c);
    }

    @Override
    public synchronized boolean addAll(Collection<? extends T> c) {
        return super.addAll(c);
    }

    @Override
    public synchronized boolean addAll(int index, Collection<? extends T> c) {
        return super.addAll(index, c);
    }

    @Override
    public synchronized boolean removeAll(Collection<?> c) {
        return super.removeAll(c);
    }

    @Override
    public synchronized boolean retainAll(Collection<?> c) {
        return super.retainAll(c);
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    @Override
    public synchronized T get(int index) {
        return super.get(index);
    }

    @Override
    public synchronized T set(int index, T element) {
        return super.set(index, element);
    }

    @Override
    public synchronized void add(int index, T element) {
        super.add(index, element);
    }

    @Override
    public synchronized T remove(int index) {
        return super.remove(index);
    }

    @Override
    public synchronized int indexOf(Object o) {
        return super.indexOf(o);
    }

    @Override
    public synchronized int lastIndexOf(Object o) {
        return super.lastIndexOf(o);
    }

    @Override
    public synchronized ConcurrentListIterator<T> listIterator() {
        return new ConcurrentListIterator<T>(this, 0);
    }

    /**
     * The index may range from 0 to size; listIterator() is the same as passing 0.
     */
    @Override
    public synchronized ConcurrentListIterator<T> listIterator(int index) {
        return new ConcurrentListIterator<T>(this, index);
    }

    /**
     * The view from super.subList is copied while the lock is held, so the result is independent.
     * For [a,b,c,d], subList(1,3) gives a new list [b,c], and writes to it do not reach this list.
     * Indices out of range throw as in ArrayList.
     */
    @Override
    public synchronized ConcurrentArrayList<T> subList(int from_index, int to_index) {
        return new ConcurrentArrayList<T>(super.subList(from_index, to_index));
    }

    @Override
    public synchronized void ensureCapacity(int min_capacity) {
        super.ensureCapacity(min_capacity);
    }

    @Override
    public synchronized void trimToSize() {
        super.trimToSize();
    }

    /**
     * Returns a shallow copy taken under the lock, so the copy shares element objects with this
     * list.
     */
    @Override
    public synchronized Object clone() {
        return super.clone();
    }
}
