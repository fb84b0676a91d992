/*
 * Reports whether an item is new, deleted, changed or the same.
 */
package com.pritario.bpo.jedilib.tools;

public interface Diffed {
    boolean isNew();

    boolean isDeleted();

    boolean isChanged();

    boolean isSame();
}
