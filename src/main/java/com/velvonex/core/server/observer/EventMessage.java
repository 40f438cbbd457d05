/*
 * Immutable pair of an analysis event name and the Context it was raised in. ObserverManager uses
 * the context only to reach the application context.
 */
package com.velvonex.core.server.observer;

import android.content.Context;

/**
 * One analysis event: its name and the context it happened in.
 */
public class EventMessage {

    private final String event;
    private final Context context;

    public EventMessage(String event, Context context) {
        this.event = event;
        this.context = context;
    }

    public String getEvent() {
        return event;
    }

    public Context getContext() {
        return context;
    }
}
