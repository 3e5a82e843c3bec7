// Stand-in for the Firebase Realtime Database: one in-memory tree of Maps, Lists, Strings, Numbers
// and Booleans; listeners hear about every change under or above their path on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private static long lastPushTime;

    private final Map<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private Handler handler;
    private boolean persistenceEnabled;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /**
     * Only stored; nothing reaches disk, and Firebase throws if this comes after other use.
     */
    public void setPersistenceEnabled(boolean enabled) {
        persistenceEnabled = enabled;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /**
     * '-' plus 16 hex digits of a clock-seeded counter rising per call; Firebase keys are 20
     * characters with random bits.
     */
    static synchronized String pushKey() {
        lastPushTime = Math.max(System.currentTimeMillis() * 1000, lastPushTime + 1);
        return String.format("-%016x", lastPushTime);
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String key : segments(path)) {
            node = childOf(node, key);
        }
        return BeanMapper.copy(node);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object value) {
        String[] keys = segments(path);
        if (keys.length == 0) {
            root.clear();
            // A non-Map root value leaves the tree empty; Firebase stores a leaf at the root.
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
        } else {
            List<Map<String, Object>> parents = new ArrayList<>();
            Map<String, Object> node = root;
            boolean missing = false;
            for (int i = 0; i < keys.length - 1 && !missing; i++) {
                parents.add(node);
                Object next = node.get(keys[i]);
                if (!(next instanceof Map)) {
                    missing = value == null;
                    next = new TreeMap<String, Object>();
                    if (!missing) {
                        node.put(keys[i], next);
                    }
                }
                node = (Map<String, Object>) next;
            }
            if (value != null) {
                node.put(keys[keys.length - 1], value);
            } else if (!missing) {
                node.remove(keys[keys.length - 1]);
                // Empty nodes do not exist: prune them upwards.
                for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                    parents.get(i).remove(keys[i]);
                    node = parents.get(i);
                }
            }
        }
        // Related listeners hear every write even when their data is unchanged; Firebase fires
        // only on real changes.
        for (Registration registration : new ArrayList<>(registrations)) {
            if (related(path, registration.query.path)) {
                deliver(registration.query, registration.listener, registration);
            }
        }
    }

    synchronized void listen(Query query, ValueEventListener listener) {
        Registration registration = new Registration(query, listener);
        registrations.add(registration);
        deliver(query, listener, registration);
    }

    synchronized void unlisten(ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).listener == listener) {
                registrations.remove(i);
            }
        }
    }

    synchronized void deliver(Query query, final ValueEventListener listener, final Registration registration) {
        final DataSnapshot snapshot = query.snapshot();
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (registration != null && !registrations.contains(registration)) {
                        return;
                    }
                }
                listener.onDataChange(snapshot);
            }
        });
    }

    static Object childOf(Object node, String key) {
        if (node instanceof Map) {
            return ((Map<?, ?>) node).get(key);
        }
        if (node instanceof List) {
            try {
                return ((List<?>) node).get(Integer.parseInt(key));
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
