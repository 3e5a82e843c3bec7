// Stand-in for a Firebase Realtime Database query: a path, optionally filtered by a child's value.
package com.google.firebase.database;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final Object equalTo;

    Query(FirebaseDatabase database, String path, String orderBy, Object equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.deliver(this, listener, null);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    DataSnapshot snapshot() {
        Object value = database.read(path);
        // Without orderByChild the filter is skipped; Firebase would compare priorities.
        if (orderBy != null && equalTo != null && value instanceof Map) {
            // Matches stay in key order; Firebase orders a query's children by the ordered child's
            // value.
            Map<String, Object> matches = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (Objects.equals(equalTo, FirebaseDatabase.childOf(entry.getValue(), orderBy))) {
                    matches.put((String) entry.getKey(), entry.getValue());
                }
            }
            value = matches.isEmpty() ? null : matches;
        }
        return new DataSnapshot(new DatabaseReference(database, path), value);
    }
}
