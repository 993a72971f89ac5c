// Stand-in for the Umeng analytics SDK's MobclickAgent, written from this app's calls; not that SDK's code.
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps every event in memory, in order, instead of sending it. */
public class MobclickAgent {
    public static final List<Event> EVENTS = new CopyOnWriteArrayList<>();

    public static class Event {
        public final String id;
        public final Map<String, Object> params;

        Event(String id, Map<String, Object> params) {
            this.id = id;
            this.params = params;
        }
    }

    public static void onEvent(Context context, String eventId) {
        EVENTS.add(new Event(eventId, new HashMap<>()));
    }

    /** The map is copied: callers reuse and change theirs afterwards. */
    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        EVENTS.add(new Event(eventId, new HashMap<>(map)));
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
