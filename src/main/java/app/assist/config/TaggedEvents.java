/*
 * Parses a "tagged_events" object whose "events" value is an array of arrays of event objects. The
 * result is a list of lists. fromJson returns null when the object is null or "events" is missing
 * or empty, and otherwise parses the events and reads the "action" string.
 */
package app.assist.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaggedEvents {
    public TaggedEvents(List<List<TaggedEvent>> events, String action) {

    }

    public static TaggedEvents fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        JSONArray eventsJson = json.optJSONArray("events");
        if (eventsJson == null || eventsJson.length() == 0) {
            return null;
        }
        List<List<TaggedEvent>> events = parseEvents(eventsJson);
        String action = json.optString("action");
        return new TaggedEvents(events, action);
    }

    /**
     * Entries that are not arrays are skipped with no list added, and items that are not objects
     * are dropped. An inner array left empty still adds an empty list. For example,
     * [[{...},5],"x",[]] gives two lists: one with one event and one empty.
     */
    private static List<List<TaggedEvent>> parseEvents(JSONArray eventsArr) {
        List<List<TaggedEvent>> events = new ArrayList<>();

        for (int i = 0; i< eventsArr.length(); i++) {
            List<TaggedEvent> tagEvents = new ArrayList<>();
            JSONArray eventsArray = eventsArr.optJSONArray(i);
            if (eventsArray == null) {
                continue;
            }
            for (int j = 0; j < eventsArray.length(); j++) {
                JSONObject eventJson = eventsArray.optJSONObject(j);
                if (eventJson != null) {
                    TaggedEvent taggedEvent = TaggedEvent.fromJson(eventJson);
                    tagEvents.add(taggedEvent);
                }
            }
            events.add(tagEvents);
        }
        return events;
    }
}
