package com.pritario.bpo.jedilib.view;

import java.util.EventListener;

/**
 * If an instance implements this interface and the selected element changes, it should call all
 * registered listeners, that implement the {@link ElementSelectionListener}-functional-interface.
 *
 * @param <T> element type
 */
public interface ElementSelectionListenerCaller<T> extends EventListener {

    /**
     * adds a listener
     *
     * @param listener ElementSelectionListener
     */
    void addElementSelectionListener(ElementSelectionListener<T> listener);

    /**
     * removes a listener
     *
     * @param listener ElementSelectionListener
     */
    void removeElementSelectionListener(ElementSelectionListener<T> listener);
}
