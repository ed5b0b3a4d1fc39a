/*
 * Carries one EventType, fixed at construction, from the sender to every subscriber.
 */
package com.pelrenia.originalitytreasure.event;

import com.pelrenia.originalitytreasure.model.EventType;

/**
 * The EventBus message that tells subscribers an account-state event happened.
 */
public class EventAction {

    private final EventType type;

    public EventAction(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }
}
