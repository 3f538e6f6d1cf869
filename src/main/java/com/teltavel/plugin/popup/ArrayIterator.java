/*
 * Walks an array from the first slot to the last as a read-only Iterator. index holds the next
 * slot to return; it starts at 0, and next() advances it by one.
 */
package com.teltavel.plugin.popup;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArrayIterator<T> implements Iterator<T>, MappedMarker {
    public final T[] array;
    public int index;

    @Override
    public boolean hasNext() {
        return this.index < this.array.length;
    }

    @Override
    public T next() {
        try {
            T[] array = this.array;
            int i = this.index;
            this.index = i + 1;
            return array[i];
        } catch (ArrayIndexOutOfBoundsException e) {
            // Takes back the increment so that an exhausted call leaves index unchanged, then
            // reports the end as a NoSuchElementException, as the Iterator contract expects.
            this.index--;
            throw new NoSuchElementException(e.getMessage());
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public ArrayIterator(T[] array) {
        if (array == null) {
            Intrinsics.throwParameterIsNullNPE("array");
            throw null;
        }
        this.array = array;
    }
}
