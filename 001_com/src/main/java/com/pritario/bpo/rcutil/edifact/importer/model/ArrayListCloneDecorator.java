package com.pritario.bpo.rcutil.edifact.importer.model;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Read-only live view over a list; clone() gives a modifiable ArrayList copy of its current
 * elements.
 */
class ArrayListCloneDecorator<T> extends AbstractList<T> implements Cloneable {

    private final List<T> delegate;

    ArrayListCloneDecorator(List<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public T get(int index) {
        return delegate.get(index);
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public Object clone() {
        return new ArrayList<>(delegate);
    }
}
