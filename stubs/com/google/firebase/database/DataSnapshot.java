// Stand-in for the Firebase SDK's DataSnapshot, which no registry here serves.
package com.google.firebase.database;

import java.util.List;

/**
 * The value at a path when the event was made; it never changes afterwards.
 */
public class DataSnapshot {

    private final String path;
    private final Object value;

    DataSnapshot(String path, Object value) {
        this.path = path;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /**
     * The last segment of the path, or null at the root.
     */
    public String getKey() {
        List<String> segments = FirebaseDatabase.segments(path);
        return segments.isEmpty() ? null : segments.get(segments.size() - 1);
    }

    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.MAPPER.convertValue(value, valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        return FirebaseDatabase.MAPPER.convertValue(value,
                FirebaseDatabase.MAPPER.getTypeFactory().constructType(typeIndicator.getType()));
    }
}
