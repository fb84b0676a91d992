package com.pritario.bpo.jedilib.view;

import java.util.EventListener;

/**
 * Listener to notify when the user changes the selection inside an ElementSelectionListenerCaller
 *
 * @param <T> element type
 */
public interface ElementSelectionListener<T> extends EventListener {

    /**
     * this method is called whenever the selected element of an ElementSelectionListenerCaller is
     * changed.
     *
     * @param oldElement the old selected element
     * @param newElement the new selected element
     */
    void itemSelected(T oldElement, T newElement);
}
