// Stand-in for the Firebase Realtime Database's DataSnapshot (not served by any registry here): a
// copy of one node of the in-memory tree, taken when the event was raised.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final FirebaseDatabase.Node node;

    DataSnapshot(DatabaseReference ref, FirebaseDatabase.Node node) {
        this.ref = ref;
        this.node = node;
    }

    public boolean exists() {
        return node != null && !node.isEmpty();
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        final List<DataSnapshot> children = new ArrayList<>();
        if (node != null) {
            for (Map.Entry<String, FirebaseDatabase.Node> child : node.children.entrySet()) {
                children.add(new DataSnapshot(ref.child(child.getKey()), child.getValue()));
            }
        }
        return children;
    }

    /** A leaf's stored object; for a node with children, a map of their values in key order. */
    public Object getValue() {
        if (node == null) return null;
        if (node.children.isEmpty()) return node.value;
        final Map<String, Object> values = new LinkedHashMap<>();
        for (DataSnapshot child : getChildren()) {
            values.put(child.ref.path.get(child.ref.path.size() - 1), child.getValue());
        }
        return values;
    }

    public DatabaseReference getRef() {
        return ref;
    }
}
