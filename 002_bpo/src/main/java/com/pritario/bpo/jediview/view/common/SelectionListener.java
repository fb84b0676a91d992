package com.pritario.bpo.jediview.view.common;

/**
 * Listener to get notified if the user selected something.
 *
 * @param <T> the type of the selected thing
 */
public interface SelectionListener<T> {
    /**
     * called if the user selected the {@code selected}
     *
     * @param selected the item selected by the user
     */
    void selected(T selected);
}
