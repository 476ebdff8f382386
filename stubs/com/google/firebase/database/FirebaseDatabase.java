// Stand-in for the Firebase Realtime Database (not served by any registry here): a small working
// in-memory replacement. One tree per process, shared by every app; value listeners are called on
// the main thread, at once when added and after every change that touches their node.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    /** Integer keys ("0", "1", "10") first, by value; then the other keys as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        final boolean ia = a.matches("0|[1-9]\\d{0,8}");
        final boolean ib = b.matches("0|[1-9]\\d{0,8}");
        if (ia && ib) return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        if (ia != ib) return ia ? -1 : 1;
        return a.compareTo(b);
    };

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** A node holds either a leaf value or children; an empty node does not exist. */
    static final class Node {
        Object value;
        final TreeMap<String, Node> children = new TreeMap<>(KEY_ORDER);

        boolean isEmpty() {
            return value == null && children.isEmpty();
        }

        Node copy() {
            final Node copy = new Node();
            copy.value = value;
            for (Map.Entry<String, Node> child : children.entrySet()) {
                copy.children.put(child.getKey(), child.getValue().copy());
            }
            return copy;
        }
    }

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private final Node root = new Node();
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushTime;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance(FirebaseApp app) {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, new ArrayList<>()).child(path);
    }

    /** Unique keys that sort in the order they were made. */
    synchronized String pushKey() {
        lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        return String.format("-%015d", lastPushTime);
    }

    /** Stores value at path (a List as children "0", "1", …); null removes the node. */
    void set(List<String> path, Object value) {
        synchronized (this) {
            Node node = root;
            for (String key : path) {
                Node next = node.children.get(key);
                if (next == null) {
                    next = new Node();
                    node.children.put(key, next);
                }
                node = next;
            }
            node.value = null;
            node.children.clear();
            fill(node, value);
            prune(root, path, 0);
        }
        changed(path);
    }

    private static void fill(Node node, Object value) {
        if (value instanceof List) {
            final List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                final Node child = new Node();
                fill(child, list.get(i));
                if (!child.isEmpty()) node.children.put(String.valueOf(i), child);
            }
        } else {
            node.value = value;
        }
    }

    /** Drops the empty nodes along path, deepest first. */
    private static void prune(Node node, List<String> path, int depth) {
        if (depth == path.size()) return;
        final Node child = node.children.get(path.get(depth));
        if (child == null) return;
        prune(child, path, depth + 1);
        if (child.isEmpty()) node.children.remove(path.get(depth));
    }

    /** A copy of the node at path, or null when there is none. */
    synchronized Node copyAt(List<String> path) {
        Node node = root;
        for (String key : path) {
            node = node.children.get(key);
            if (node == null) return null;
        }
        return node.copy();
    }

    void addListener(DatabaseReference ref, ValueEventListener listener) {
        final Registration registration = new Registration(ref.path, listener);
        synchronized (this) {
            registrations.add(registration);
        }
        post(ref, registration);
    }

    synchronized void removeListener(DatabaseReference ref, ValueEventListener listener) {
        final Iterator<Registration> iterator = registrations.iterator();
        while (iterator.hasNext()) {
            final Registration registration = iterator.next();
            if (registration.listener == listener && registration.path.equals(ref.path)) {
                iterator.remove();
            }
        }
    }

    /** Notifies the listeners at, above or below the changed path. */
    private void changed(List<String> path) {
        final List<Registration> touched = new ArrayList<>();
        synchronized (this) {
            for (Registration registration : registrations) {
                if (startsWith(path, registration.path) || startsWith(registration.path, path)) {
                    touched.add(registration);
                }
            }
        }
        for (Registration registration : touched) {
            post(new DatabaseReference(this, registration.path), registration);
        }
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    /** Delivers a snapshot taken now, on the main thread, unless the listener is removed first. */
    private void post(DatabaseReference ref, Registration registration) {
        final DataSnapshot snapshot = new DataSnapshot(ref, copyAt(ref.path));
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (!registrations.contains(registration)) return;
            }
            registration.listener.onDataChange(snapshot);
        });
    }
}
