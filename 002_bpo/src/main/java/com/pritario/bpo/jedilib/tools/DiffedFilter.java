/*
 * A predicate over Diffed items, driven by one switch per diff status.
 */
package com.pritario.bpo.jedilib.tools;

import java.util.function.Predicate;

public interface DiffedFilter<T extends Diffed> extends Predicate<T> {
    boolean isNewEnabled();

    boolean isDeletedEnabled();

    boolean isChangedEnabled();

    boolean isSameEnabled();

    /**
     * Passes an item when any enabled switch matches its status; with all switches off, nothing
     * passes.
     */
    default boolean test(T diffed) {
        return (isNewEnabled() && diffed.isNew()) || (isDeletedEnabled() && diffed.isDeleted()) || (isChangedEnabled() && diffed.isChanged()) || (isSameEnabled() && diffed.isSame());
    }
}
