package com.cytetra.funnyringtones.listener;

/**
 * Common interface to represent an event listener
 */
public interface EventListener<T> {

    /**
     * The method to call when an event occurs
     *
     * @param evt The source event
     */
    void onEvent(Event<T> evt);

}
