/*
 * In-memory list of pending events with a soft limit of five: addEvent never refuses, and isFull
 * only tells EventStore to flush before adding. drainEvents returns a copy and empties the list.
 */
package app.analytics.impl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class EventQueue {

    private int maxSize = 5;
    private final List<JSONObject> events = new ArrayList<>();

    public List<JSONObject> drainEvents() {
        List<JSONObject> batch = new ArrayList<>(events);
        events.clear();
        return batch;
    }

    void addEvent(JSONObject event) {
        events.add(event);
    }

    public boolean isEmpty() {
        return events.isEmpty();
    }

    boolean isFull() {
        return events.size() >= maxSize;
    }
}
