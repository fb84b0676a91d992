/*
 * Presents a writable collection together with an optional defaults collection as one set. Lookups
 * and iteration see both, skipping defaults that are already present. add writes only to the
 * backing collection, and remove is refused.
 */
package com.pritario.bpo.rcutil.edifact.common.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class SetWithDefaults<T> extends AbstractSet<T> {
    private final Collection<T> collection;
    private final Collection<T> defaults;

    @Override
    public boolean contains(Object o) {
        return collection.contains(o) || (defaults != null && defaults.contains(o));
    }

    @Override
    public Iterator<T> iterator() {
        if (defaults == null) {
            return collection.iterator();
        } else {
            // Builds a fresh merged list on each call: collection [a, b] with defaults [b, c]
            // iterates a, b, c, and the copy is wrapped as unmodifiable.
            Collection<T> all = new ArrayList<>(collection.size() + defaults.size());
            all.addAll(collection);
            defaults.forEach(t -> {
                if (!all.contains(t)) {
                    all.add(t);
                }
            });
            return Collections.unmodifiableCollection(all).iterator();
        }
    }

    @Override
    public int size() {
        if (defaults == null) {
            return collection.size();
        } else {
            int size = 0;
            // With defaults present, the size must be counted through the merged iterator, because
            // overlap keeps the two sizes from adding up; the example above gives 3, not 4.
            for (Iterator<T> iterator = iterator(); iterator.hasNext();) {
                size++;
                iterator.next();
            }
            return size;
        }
    }

    @Override
    public boolean isEmpty() {
        return collection.isEmpty() && (defaults == null || defaults.isEmpty());
    }

    @Override
    public boolean add(T t) {
        return collection.add(t);
    }

    @Override
    public boolean remove(Object o) {
        throw new UnsupportedOperationException();
    }

    public SetWithDefaults(Collection<T> collection, Collection<T> defaults) {
        this.collection = collection;
        this.defaults = defaults;
    }
}
