// Stand-in for the Firebase SDK's FirebaseDatabase, which no registry here serves.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * One tree of plain values (maps, strings, numbers and booleans) for the whole process, so every
 * app instance in it shares the data. A write replaces the maps on its path instead of changing
 * them, so a snapshot handed out never changes. Listeners hear changes on the main looper, always
 * after the call that registered them or wrote has returned.
 */
public class FirebaseDatabase {

    static final ObjectMapper MAPPER = new ObjectMapper()
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushTime;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * The tree lives in memory only, so there is nothing to persist.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /**
     * Milliseconds since the epoch, raised by one where needed so each key sorts after the last.
     */
    synchronized String nextPushKey() {
        lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        return String.format("-%015d", lastPushTime);
    }

    /**
     * Writes each value at its path in one step, then tells the listeners whose value changed.
     */
    synchronized void write(Map<String, Object> values) {
        Object before = root;
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            root = set(root, segments(entry.getKey()), 0, toPlain(entry.getValue(), now));
        }
        for (Registration registration : registrations) {
            registration.onWrite(get(before, registration.path), get(root, registration.path));
        }
    }

    synchronized void listen(String path, Object listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        if (listener instanceof ValueEventListener) {
            registration.deliver(null, new DataSnapshot(path, get(root, path)), null);
        } else {
            registration.onWrite(null, get(root, path));
        }
    }

    synchronized void readOnce(final String path, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(path, get(root, path));
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    synchronized void unlisten(String path, Object listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.path.equals(path) && registration.listener == listener) {
                registrations.remove(registration);
            }
        }
    }

    private synchronized boolean isListening(Registration registration) {
        return registrations.contains(registration);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static List<String> segments(String path) {
        List<String> result = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                result.add(segment);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Object get(Object node, String path) {
        for (String segment : segments(path)) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(segment) : null;
        }
        return node;
    }

    /**
     * Returns a copy of node with value at path; a map left empty becomes null, so it disappears.
     */
    @SuppressWarnings("unchecked")
    private static Object set(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> copy = node instanceof Map
                ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        String key = path.get(index);
        Object child = set(copy.get(key), path, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /**
     * Objects become maps of their properties, enums their names, and ServerValue.TIMESTAMP the
     * time of the write.
     */
    @SuppressWarnings("unchecked")
    private static Object toPlain(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (ServerValue.TIMESTAMP.equals(value)) {
            return now;
        }
        if (!(value instanceof Map)) {
            return toPlain(MAPPER.convertValue(value, Map.class), now);
        }
        Map<String, Object> result = new TreeMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
            Object child = toPlain(entry.getValue(), now);
            if (child != null) {
                result.put(entry.getKey(), child);
            }
        }
        return result.isEmpty() ? null : result;
    }

    private class Registration {
        private final String path;
        private final Object listener;

        private Registration(String path, Object listener) {
            this.path = path;
            this.listener = listener;
        }

        /**
         * Posts the events that turn before into after, and none when they are equal.
         */
        @SuppressWarnings("unchecked")
        private void onWrite(Object before, Object after) {
            if (listener instanceof ValueEventListener) {
                if (!Objects.equals(before, after)) {
                    deliver(null, new DataSnapshot(path, after), null);
                }
                return;
            }
            Map<String, Object> oldChildren = before instanceof Map
                    ? (Map<String, Object>) before : Collections.<String, Object>emptyMap();
            Map<String, Object> newChildren = after instanceof Map
                    ? (Map<String, Object>) after : Collections.<String, Object>emptyMap();
            for (Map.Entry<String, Object> entry : oldChildren.entrySet()) {
                if (!newChildren.containsKey(entry.getKey())) {
                    deliver("removed", new DataSnapshot(path + "/" + entry.getKey(), entry.getValue()), null);
                }
            }
            String previousKey = null;
            for (Map.Entry<String, Object> entry : newChildren.entrySet()) {
                Object old = oldChildren.get(entry.getKey());
                DataSnapshot snapshot = new DataSnapshot(path + "/" + entry.getKey(), entry.getValue());
                if (old == null) {
                    deliver("added", snapshot, previousKey);
                } else if (!old.equals(entry.getValue())) {
                    deliver("changed", snapshot, previousKey);
                }
                previousKey = entry.getKey();
            }
        }

        private void deliver(final String event, final DataSnapshot snapshot, final String previousKey) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isListening(Registration.this)) {
                        return;
                    }
                    if (event == null) {
                        ((ValueEventListener) listener).onDataChange(snapshot);
                    } else if (event.equals("added")) {
                        ((ChildEventListener) listener).onChildAdded(snapshot, previousKey);
                    } else if (event.equals("changed")) {
                        ((ChildEventListener) listener).onChildChanged(snapshot, previousKey);
                    } else {
                        ((ChildEventListener) listener).onChildRemoved(snapshot);
                    }
                }
            });
        }
    }
}
