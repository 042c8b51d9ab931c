/*
 * Pairs an event type string with a source value of any type, both set at construction and read
 * through getters.
 */
package com.cytetra.funnyringtones.listener;

public class Event<T> {
    private String eventType;
    private T source;

    public Event(String eventType, T source) {
        this.eventType = eventType;
        this.source = source;
    }

    public String getEventType() {
        return eventType;
    }

    public T getSource() {
        return source;
    }
}
